/*
 * Shows the media of one album in a grid and runs batch actions on the items the user checks. The
 * album comes from the launching intent, and FetchAlbumItem fills the shared Constants.IMAGE_LIST
 * from the favorites database or from Constants.CUSTOM_MEDIA_ARRAY_LIST. Only after that does it
 * attach AdapterAlbumItem and the multi-choice listener. Each batch task reads the adapter's
 * itemChecked flags by position in IMAGE_LIST. It works on the files and database off the UI
 * thread, then trims IMAGE_LIST and ends the action mode on the UI thread. On leaving,
 * onBackPressed writes the album's new cover path and item count back into
 * Constants.ALBUM_LIST_NEW at albumPosition.
 */
package darkshadow.photo.gallery.hd.album.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import darkshadow.photo.gallery.hd.album.R;
import darkshadow.photo.gallery.hd.album.adapter.FolderAdapter;
import darkshadow.photo.gallery.hd.album.application.GlideApp;
import darkshadow.photo.gallery.hd.album.model.Album;
import darkshadow.photo.gallery.hd.album.model.CustomMedia;
import darkshadow.photo.gallery.hd.album.utils.AppUtils;
import darkshadow.photo.gallery.hd.album.utils.Constants;
import darkshadow.photo.gallery.hd.album.utils.DBHelper;
import darkshadow.photo.gallery.hd.album.utils.DialogDismiss;
import darkshadow.photo.gallery.hd.album.utils.RandomStringGenerator;
import darkshadow.photo.gallery.hd.album.utils.SharedPref;

import java.io.File;
import java.util.ArrayList;

/**
 * Both the bottom operation bar and the "more" popup send their clicks to this activity's onClick,
 * so one switch handles every batch action.
 */
public class AlbumItemActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Decides what the select-all menu item does next: true means the next tap checks everything.
     * onCreateActionMode resets it to true each time selection starts.
     */
    private boolean canAddItem;
    /**
     * Kept as a field so the anonymous listeners and AsyncTasks can reach the activity without
     * writing AlbumItemActivity.this.
     */
    private Activity activity = this;
    private Toolbar toolbar;
    private GridView gvAlbumItem;
    /**
     * Media bucket id from the intent. FetchAlbumItem keeps only the media whose bucket id equals
     * it, unless the favorites view is active.
     */
    private String bucketId;
    private String albumName;

    private AdapterAlbumItem mAdapterAlbumItem;

    private ActionMode mActionMode;
    /**
     * Index of this album in Constants.ALBUM_LIST_NEW. onBackPressed uses it to remove the album
     * or to update its cover and count.
     */
    private int albumPosition;
    /**
     * Held as a field so the popup's own item clicks, which land in onClick, can dismiss the
     * window that is showing.
     */
    private PopupWindow popupWindow;
    /**
     * Chooses between CopyMultiple (true) and MoveMultiple (false). onClick sets it just before
     * openCopyMoveDialog, and both the folder list and the create-new dialog read it.
     */
    private boolean flagCopy = true;
    /**
     * Absolute destination folder for CopyMultiple and MoveMultiple. It must be set on the UI
     * thread before either task starts, because their background loops read it.
     */
    private String parentName;
    /**
     * Bottom bar of batch actions. It is visible only while the multi-choice action mode is
     * active.
     */
    private LinearLayout llOperation;

    SharedPreferences pref;
    SharedPreferences.Editor edit;
    /**
     * Interstitial ad instance. It stays null unless bindControl found the matching stored flag
     * and loadInterstitialAd succeeded.
     */
    private InterstitialAd mFacebookAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_item);

        // getExtras() must not be null here, so the launching intent has to carry the album
        // position, name and bucket id, or onCreate throws.
        albumPosition = getIntent().getExtras().getInt(Constants.INT_albumPosition);
        albumName = getIntent().getExtras().getString(Constants.INT_albumName);
        bucketId = getIntent().getExtras().getString(Constants.INT_bucketId);
        bindToolbar();
        bindControl();

        // The load runs asynchronously, so until its onPostExecute the grid has no adapter and
        // mAdapterAlbumItem stays null. onResume and the sort callback check for that.
        new FetchAlbumItem().execute();
    }

    /**
     * The album name is shown in a custom title TextView inside the toolbar. bindToolbar must
     * therefore run after albumName is read in onCreate.
     */
    private void bindToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.selector_btn_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView textView = (TextView) toolbar.findViewById(R.id.txtToolbarTitle);
        textView.setText(albumName);
    }

    /**
     * Sets up the grid, the ad check and the operation bar. It must run after setContentView,
     * since every view is found by id.
     */
    private void bindControl() {
        gvAlbumItem = (GridView) findViewById(R.id.gvAlbumItem);
        // The column count is stored as a string preference and parsed here. A value that is not a
        // decimal integer makes parseInt throw and onCreate fail.
        gvAlbumItem.setNumColumns(Integer.parseInt(SharedPref.getSharedPrefData(activity, "gridColumn")));
        // Multi-choice modal mode is enabled now, but the real listener is attached only in
        // FetchAlbumItem.onPostExecute, once IMAGE_LIST and the adapter exist.
        gvAlbumItem.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        gvAlbumItem.setMultiChoiceModeListener(null);
        gvAlbumItem.setTextFilterEnabled(true);
        //Initializing SharedPreferences
        pref = getSharedPreferences(Constants.PRFS_NAME, MODE_PRIVATE);
        edit = pref.edit();

        // load the ad only when the stored ad flag matches
        if (pref.getString(Constants.PRFS_ADS2, "").equals(Constants.PRFS_ADS2)) {

            // Loading is asynchronous. The listener's onAdLoaded calls displayIntertatialAds, so
            // the ad shows on its own once it arrives.
            loadInterstitialAd();
        }

        llOperation = (LinearLayout) findViewById(R.id.llOperation);
        llOperation.setVisibility(View.GONE);
        // setElevation on View exists only from Lollipop, so older releases go through ViewCompat.
        // It sets the same elevation in both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            llOperation.setElevation(AppUtils.DPtoPX(activity, 400));
        else
            ViewCompat.setElevation(llOperation, AppUtils.DPtoPX(activity, 400));

        findViewById(R.id.llPrivate).setOnClickListener(this);
        findViewById(R.id.llUnFavorite).setOnClickListener(this);
        findViewById(R.id.llFavorite).setOnClickListener(this);
        findViewById(R.id.llDelete).setOnClickListener(this);
        findViewById(R.id.llMore).setOnClickListener(this);

        // Constants.flagForFavorite means this screen shows the favorites list. Only "unfavorite"
        // makes sense there, so only one of the two buttons is ever visible.
        if (Constants.flagForFavorite) {
            findViewById(R.id.llFavorite).setVisibility(View.GONE);
            findViewById(R.id.llUnFavorite).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.llFavorite).setVisibility(View.VISIBLE);
            findViewById(R.id.llUnFavorite).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped while an action mode is open or before the first load finishes. Refreshing then
        // could redraw the grid against a stale itemChecked array, or hit a null adapter.
        if (mActionMode == null && mAdapterAlbumItem != null) {
            // Re-reads the column setting, since the settings screen opened from the menu may have
            // changed it. The grid is only reset when the value really differs.
            int column = Integer.parseInt(SharedPref.getSharedPrefData(activity, "gridColumn"));
            if (gvAlbumItem.getNumColumns() != column) {
                gvAlbumItem.setNumColumns(column);
            }

            // IMAGE_LIST is a shared static list, so it may have been emptied while this screen
            // was hidden. An empty list sends the user back, which also drops the album in
            // onBackPressed.
            if (Constants.IMAGE_LIST.size() > 0) {
                mAdapterAlbumItem.notifyDataSetChanged();
            } else
                onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sort, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each case falls through to super.onOptionsItemSelected after doing its own work, so the
        // framework still sees every selection.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_sort:
                AppUtils.openSortDialog(activity, new Runnable() {
                    @Override
                    public void run() {
                        // Runs after the sort dialog closes. It re-sorts the shared IMAGE_LIST in
                        // place, and the adapter redraws because it reads that list directly.
                        AppUtils.sortImageList(activity);
                        if (mAdapterAlbumItem != null)
                            mAdapterAlbumItem.notifyDataSetChanged();
                    }
                });
                break;
            case R.id.menu_setting:
                startActivity(new Intent(activity, SettingActivity.class));
                break;
            case R.id.menu_slide_show:
                // The slideshow opens at index 0, the first item of the current order.
                Intent intent = new Intent(activity, SlideShowActivity.class);
                intent.putExtra(Constants.INT_position, 0);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A grid with no items means the album was emptied, so its entry is taken out of
        // ALBUM_LIST_NEW. Otherwise the entry is updated below before finishing.
        if (gvAlbumItem.getCount() == 0)
            Constants.ALBUM_LIST_NEW.remove(albumPosition);
        else {
            // Only after a favorite was added or removed is the favorites card at the front of
            // ALBUM_LIST_NEW rebuilt. It takes its cover, bucket and count from the first row the
            // database returns.
            if (Constants.flagFavoriteChange) {
                final DBHelper dbHelper = new DBHelper(activity);
                try {
                    ArrayList<CustomMedia> customMedias = dbHelper.getFavoriteFile();
                    if (customMedias != null) {
                        // Taking get(0) of an empty result throws. The outer catch then skips the
                        // favorites update, and the cover and count update further down still
                        // runs.
                        CustomMedia customMedia = customMedias.get(0);
                        if (customMedia != null) {
                            // If index 0 is already the favorites card it is updated in place.
                            // Otherwise a new card is inserted at index 0, which shifts every
                            // later card by one.
                            if (Constants.ALBUM_LIST_NEW.get(0).getMediaBucketName().equalsIgnoreCase("Favorite")) {
                                Constants.ALBUM_LIST_NEW.get(0).setMediaBucketId(customMedia.getMediaBucketId());
                                Constants.ALBUM_LIST_NEW.get(0).setMediaBucketName(customMedia.getMediaParent());
                                Constants.ALBUM_LIST_NEW.get(0).setMediaPath(customMedia.getMediaPath());
                                Constants.ALBUM_LIST_NEW.get(0).setCount(customMedias.size());
                                Constants.ALBUM_LIST_NEW.get(0).setMediaType(customMedia.getMediaType());
                            } else {
                                Constants.ALBUM_LIST_NEW.add(0, new Album(customMedia.getMediaBucketId(), customMedia.getMediaParent(), customMedia.getMediaPath(), customMedias.size(), customMedia.getMediaType()));
                                // The insert moves this album one card down.
                                albumPosition++;
                            }
                        }
                        // The database result was only needed for the first row and its size, so
                        // it is cleared here.
                        customMedias.clear();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dbHelper.close();
                }
            }

            try {
                // The album cover becomes the first item of the possibly re-sorted or trimmed
                // IMAGE_LIST. For example, after deleting the old first photo, the next photo
                // becomes the cover.
                if (!Constants.ALBUM_LIST_NEW.get(albumPosition).getMediaPath().equals(Constants.IMAGE_LIST.get(0).getMediaPath())) {
                    Constants.ALBUM_LIST_NEW.get(albumPosition).setMediaPath(Constants.IMAGE_LIST.get(0).getMediaPath());
                }
                // The count comes from the grid, which reports IMAGE_LIST.size() through the
                // adapter. It therefore reflects deletes, moves and hides done on this screen.
                Constants.ALBUM_LIST_NEW.get(albumPosition).setCount(gvAlbumItem.getCount());
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
        // finish() runs on both branches, so back always closes this screen after ALBUM_LIST_NEW
        // has been brought up to date.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks for a garbage collection after the activity's views and loaded thumbnails are torn
        // down. The VM may ignore the request.
        System.gc();
    }

    @Override
    public void onClick(View v) {
        // Batch actions start tasks that read the adapter's itemChecked array. These buttons are
        // only visible while an action mode is open, which is when that array exists.
        switch (v.getId()) {
            case R.id.llPrivate:
                new AddPrivateMultiple().execute();
                break;
            case R.id.llFavorite:
                // Marks that favorites changed, so onBackPressed rebuilds the favorites card in
                // ALBUM_LIST_NEW.
                Constants.flagFavoriteChange = true;
                new AddFavoriteMultiple().execute();
                break;
            case R.id.llUnFavorite:
                Constants.flagFavoriteChange = true;
                new RemoveFavoriteMultiple().execute();
                break;
            case R.id.llDelete:
                final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
                dialog.setContentView(R.layout.dialog_delete);
                final TextView txtWarning = (TextView) dialog.findViewById(R.id.txtWarning);
                final TextView txtCancel = (TextView) dialog.findViewById(R.id.txtDialogCancel);
                final TextView txtConfirm = (TextView) dialog.findViewById(R.id.txtDialogConfirm);
                // The count in the warning comes from the grid's checked state, which stays in
                // step with itemChecked through toggleSelection.
                txtWarning.setText("Are you sure to delete " + gvAlbumItem.getCheckedItemCount() + " files?");

                txtCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogDismiss.dismissWithCheck(dialog);
                    }
                });

                txtConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogDismiss.dismissWithCheck(dialog);
                        // The dialog closes before the task starts, and DeleteMultiple then shows
                        // its own progress dialog.
                        new DeleteMultiple().execute();
                    }
                });

                dialog.show();
                break;
            case R.id.llMore:
                // The popup's items use this activity as their click listener, so they come back
                // into this switch as the popup cases below.
                View view = LayoutInflater.from(activity).inflate(R.layout.popup_menu_album_item, null);
                view.findViewById(R.id.popupCopyTo).setOnClickListener(this);
                view.findViewById(R.id.popupMoveTo).setOnClickListener(this);
                view.findViewById(R.id.popupShare).setOnClickListener(this);

                // The window is captured so the dismiss listener can restore full opacity. The
                // code below dims the whole activity to 0.7 alpha while the popup is open.
                final Window window = activity.getWindow();
                popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams params = window.getAttributes();
                        params.alpha = 1f;
                        window.setAttributes(params);
                    }
                });

                // Places the popup at coordinates worked out from the "more" button and the popup
                // view, anchored from the top-start corner.
                int[] pos = AppUtils.getViewCoordinates(findViewById(R.id.llMore), view);
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 0.7f;
                window.setAttributes(params);
                popupWindow.showAtLocation(view, Gravity.START | Gravity.TOP, pos[0], pos[1]);
                break;

            // The popup is dismissed first, and its dismiss listener puts the window alpha back,
            // before the copy/move dialog opens.
            case R.id.popupCopyTo:
                DialogDismiss.dismissPopupWindow(popupWindow);
                flagCopy = true;
                openCopyMoveDialog();
                break;
            case R.id.popupMoveTo:
                DialogDismiss.dismissPopupWindow(popupWindow);
                flagCopy = false;
                openCopyMoveDialog();
                break;
            case R.id.popupShare:
                DialogDismiss.dismissPopupWindow(popupWindow);
                new ShareMultiple().execute();
                break;
        }
    }

    /**
     * Lets the user pick a destination album from ALBUM_LIST_NEW or make a new folder. Either way
     * it sets parentName and starts CopyMultiple or MoveMultiple according to flagCopy.
     */
    public void openCopyMoveDialog() {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_move_copy);
        // Not cancelable, so the dialog closes only through Cancel, a folder choice or create-new.
        dialog.setCancelable(false);
        if (flagCopy)
            ((TextView) dialog.findViewById(R.id.txtTitleBottomSheet)).setText("Copy To");
        else
            ((TextView) dialog.findViewById(R.id.txtTitleBottomSheet)).setText("Move To");
        dialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogDismiss.dismissWithCheck(dialog);
            }
        });

        ListView listView = (ListView) dialog.findViewById(R.id.listViewFolder);
        // The folder list shows the same ALBUM_LIST_NEW entries that position i indexes in the
        // click handler below.
        FolderAdapter adapter = new FolderAdapter(activity, Constants.ALBUM_LIST_NEW);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                DialogDismiss.dismissWithCheck(dialog);
                // An album stores only its cover file's path, so the destination folder is taken
                // as that file's parent directory.
                File file = new File(Constants.ALBUM_LIST_NEW.get(i).getMediaPath());
                parentName = file.getParent();
                if (flagCopy) {
                    new CopyMultiple().execute();
                } else {
                    new MoveMultiple().execute();
                }
            }
        });
        dialog.findViewById(R.id.txtDialogCreateNew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogDismiss.dismissWithCheck(dialog);
                final Dialog createDialog = new Dialog(activity, R.style.CustomDialog);
                createDialog.setContentView(R.layout.dialog_create_new);
                final EditText txtNewAlbum = (EditText) createDialog.findViewById(R.id.txtNewAlbum);

                createDialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogDismiss.dismissWithCheck(createDialog);
                    }
                });
                createDialog.findViewById(R.id.txtDialogConfirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String folderName = txtNewAlbum.getText().toString();
                        // An empty name keeps the dialog open and shows an error on the field, so
                        // no task starts without a destination.
                        if (!folderName.isEmpty()) {
                            // The new folder is made under the app's gallery directory. An
                            // existing folder of that name is reused, not treated as a failure.
                            File folder = new File(AppUtils.createGalleryDirectory(), folderName);
                            if (!folder.exists()) {
                                folder.mkdir();
                            }
                            parentName = folder.getAbsolutePath();
                            DialogDismiss.dismissWithCheck(createDialog);
                            if (flagCopy) {
                                new CopyMultiple().execute();
                            } else {
                                new MoveMultiple().execute();
                            }
                        } else {
                            txtNewAlbum.requestFocus();
                            txtNewAlbum.setError("Album name can not be empty!");
                        }
                    }
                });

                createDialog.show();
            }
        });
        dialog.show();
    }

    /**
     * Called after tasks that take items off IMAGE_LIST. If none are left it goes through
     * onBackPressed, which removes this album from ALBUM_LIST_NEW.
     */
    private void checkDataEmpty() {
        if (Constants.IMAGE_LIST.size() <= 0)
            onBackPressed();
    }


    //Load FB interstitial ad
    private void loadInterstitialAd() {
        // Runs the shared test-mode setup in Constants before the ad object is created.
        Constants.setFacebookTest();
        Log.d("load", "function");

        try {
            // Creation and loading sit in a try block, so a failure only logs and the screen works
            // without an ad.
            mFacebookAds = new InterstitialAd(this, getResources().getString(R.string.fb_intertatials_ads2));
            mFacebookAds.setAdListener(new InterstitialAdListener() {

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.d("Erro load", adError.getErrorMessage());
                    Log.d("Erro Code", adError.getErrorCode() + "");
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d("call post", "method");
                    // onAdLoaded is the only path to displayIntertatialAds, so the ad is shown as
                    // soon as it has loaded.
                    displayIntertatialAds();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    mFacebookAds.show();
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            mFacebookAds.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    // Display interstital Ads
    public void displayIntertatialAds() {
        // Does nothing unless the ad object exists and has finished loading. Otherwise it would
        // try to show an empty ad.
        if (mFacebookAds != null) {
            if (mFacebookAds.isAdLoaded()) {
                try {
                    // A fullscreen, non-cancelable progress dialog covers the screen for the delay
                    // before the ad appears.
                    final ProgressDialog pd = new ProgressDialog(this);
                    pd.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    pd.setMessage("Loading Ads");
                    pd.setCanceledOnTouchOutside(false);
                    pd.setCancelable(false);
                    pd.show();
                    Handler handler = new Handler();
                    // Runs on the main thread after 1000 ms. It closes the progress dialog first,
                    // then shows the ad.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            Constants.dismissWithCheck(pd);
                            try {
                                if (mFacebookAds != null) {
                                    mFacebookAds.show();
                                    pref = getSharedPreferences(Constants.PRFS_NAME, MODE_PRIVATE);
                                    edit = pref.edit();
                                    // Overwrites the stored flag once the ad is shown. bindControl
                                    // only loads an ad when this preference equals
                                    // Constants.PRFS_ADS2.
                                    edit.putString(Constants.PRFS_ADS2, "ads12");
                                    edit.commit();
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                        }
                    }, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        }
    }


    //AsyncTask MoveMultiple
    private class MoveMultiple extends AsyncTask<Void, Void, Void> {
        /**
         * Progress dialog, made and shown in onPreExecute and closed in onPostExecute.
         */
        Dialog dialog;
        /**
         * Opened in onPreExecute and closed in onPostExecute, so one database helper serves the
         * whole batch.
         */
        DBHelper dbHelper;
        // Collected off the UI thread and taken off the shared list in onPostExecute, on the
        // thread that the grid reads it on.
        ArrayList<CustomMedia> removed = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dbHelper = new DBHelper(activity);
            dialog = new Dialog(activity, R.style.CustomDialog);
            dialog.setContentView(R.layout.dialog_progress);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The list keeps its positions while this runs, so position i still names the
                // item checked at i.
                for (int i = mAdapterAlbumItem.itemChecked.length - 1; i >= 0; i--) {
                    if (mAdapterAlbumItem.itemChecked[i]) {
                        // The loop runs from the end, and the checked positions index IMAGE_LIST
                        // directly. For example, with flags [true, false, true], item 2 is handled
                        // before item 0.
                        File oldFile = new File(Constants.IMAGE_LIST.get(i).getMediaPath());
                        File newFile = new File(parentName, oldFile.getName());
                        // Copies the file into parentName under the same name, then rescans the
                        // copy. The original is deleted only if the copy reports success and the
                        // new file exists.
                        if (AppUtils.copyFileToOther(oldFile.getAbsolutePath(), newFile.getAbsolutePath())) {
                            if (newFile.exists()) {
                                AppUtils.refreshMediaStore(activity, newFile);
                                // A deleted file's favorite entry is also removed, so the database
                                // keeps no row for a path that is gone.
                                if (AppUtils.deleteFile(activity, Constants.IMAGE_LIST.get(i))) {
                                    dbHelper.removeFromFavorite(Constants.IMAGE_LIST.get(i).getMediaId());
                                    removed.add(Constants.IMAGE_LIST.get(i));
                                }

                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // removeAll matches by equals against the collected objects. Items whose copy or
            // delete failed stay in the grid.
            Constants.IMAGE_LIST.removeAll(removed);
            dbHelper.close();
            DialogDismiss.dismissWithCheck(dialog);
            // Ending the action mode runs onDestroyActionMode, which clears selection and calls
            // notifyDataSetChanged. That is how the grid redraws without the moved items.
            if (mActionMode != null) {
                mActionMode.finish();
            }
            Toast.makeText(activity, "Move successful", Toast.LENGTH_SHORT).show();
            checkDataEmpty();
        }
    }

    //AsyncTask CopyMultiple
    private class CopyMultiple extends AsyncTask<Void, Void, Void> {
        /**
         * Progress dialog shown for the length of the copy.
         */
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(activity, R.style.CustomDialog);
            dialog.setContentView(R.layout.dialog_progress);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // A copy leaves IMAGE_LIST unchanged, so no removal list is kept. The files in
                // this album stay as they were.
                for (int i = mAdapterAlbumItem.itemChecked.length - 1; i >= 0; i--) {
                    if (mAdapterAlbumItem.itemChecked[i]) {
                        File oldFile = new File(Constants.IMAGE_LIST.get(i).getMediaPath());
                        File newFile = new File(parentName, oldFile.getName());
                        if (AppUtils.copyFileToOther(oldFile.getAbsolutePath(), newFile.getAbsolutePath())) {
                            // The copy is handed to the media store only when it is really on
                            // disk, so the gallery index picks it up.
                            if (newFile.exists())
                                AppUtils.refreshMediaStore(activity, newFile);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogDismiss.dismissWithCheck(dialog);
            // Nothing was removed, so ending the action mode is enough. Its destroy callback
            // clears the highlights and redraws the grid.
            if (mActionMode != null) {
                mActionMode.finish();
            }
            Toast.makeText(activity, "Copy successful", Toast.LENGTH_SHORT).show();
        }
    }

    //AsyncTask ShareMultiple
    private class ShareMultiple extends AsyncTask<Void, Void, Void> {
        Dialog dialog;
        /**
         * Collects one Uri for each checked item, in grid order, for the share intent.
         */
        ArrayList shareList = new ArrayList();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(activity, R.style.CustomDialog);
            dialog.setContentView(R.layout.dialog_progress);
            dialog.setCancelable(false);
            dialog.show();
            // Cleared before the background step, so the list holds only this run's Uris.
            shareList.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // This task only reads IMAGE_LIST, so it walks forward to keep the share list in
                // display order.
                for (int i = 0; i < mAdapterAlbumItem.itemChecked.length; i++) {
                    if (mAdapterAlbumItem.itemChecked[i]) {
                        File filePath = new File(Constants.IMAGE_LIST.get(i).getMediaPath());
                        try {
                            // A content Uri from the app's FileProvider authority is used where
                            // possible, so receiving apps can read the file through a granted Uri.
                            shareList.add(FileProvider.getUriForFile(activity, "darkshadow.photo.gallery.hd.album.provider", filePath));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // getUriForFile throws when the path is outside the provider's
                            // configured roots. The item is then shared as a plain file Uri.
                            shareList.add(Uri.fromFile(filePath));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogDismiss.dismissWithCheck(dialog);
            if (mActionMode != null) {
                mActionMode.finish();
            }
            // Ending the action mode first clears the selection. The shared Uris are already
            // copied into shareList, so clearing does not affect them.
            AppUtils.shareMultipleFile(activity, shareList);
        }
    }

    //AsyncTask DeleteMultiple
    private class DeleteMultiple extends AsyncTask<Void, Void, Void> {
        /**
         * Progress dialog shown while files are being deleted.
         */
        Dialog dialog;
        DBHelper dbHelper;
        // Collected off the UI thread and taken off the shared list in onPostExecute, on the
        // thread that the grid reads it on.
        ArrayList<CustomMedia> removed = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dbHelper = new DBHelper(activity);
            dialog = new Dialog(activity, R.style.CustomDialog);
            dialog.setContentView(R.layout.dialog_progress);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Position i names the item checked at i, as in MoveMultiple.
                for (int i = mAdapterAlbumItem.itemChecked.length - 1; i >= 0; i--) {
                    if (mAdapterAlbumItem.itemChecked[i]) {
                        // Only a successful delete drops the favorite row and queues the item for
                        // removal. A failed delete leaves it visible.
                        if (AppUtils.deleteFile(activity, Constants.IMAGE_LIST.get(i))) {
                            dbHelper.removeFromFavorite(Constants.IMAGE_LIST.get(i).getMediaId());
                            removed.add(Constants.IMAGE_LIST.get(i));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Removal happens here on the UI thread, after the background loop, so the adapter
            // never sees the list shrink while it draws.
            Constants.IMAGE_LIST.removeAll(removed);
            dbHelper.close();
            DialogDismiss.dismissWithCheck(dialog);
            if (mActionMode != null) {
                mActionMode.finish();
            }
            Toast.makeText(activity, "Delete successful", Toast.LENGTH_SHORT).show();
            // The grid is refreshed explicitly, and checkDataEmpty then leaves the screen if the
            // album is now empty.
            mAdapterAlbumItem.notifyDataSetChanged();
            checkDataEmpty();
        }
    }

    //AsyncTask RemoveFavoriteMultiple
    private class RemoveFavoriteMultiple extends AsyncTask<Void, Void, Void> {
        /**
         * Progress dialog shown while favorite rows are removed.
         */
        Dialog dialog;
        DBHelper dbHelper;
        // Collected off the UI thread and taken off the shared list in onPostExecute, on the
        // thread that the grid reads it on.
        ArrayList<CustomMedia> removed = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dbHelper = new DBHelper(activity);
            dialog = new Dialog(activity, R.style.CustomDialog);
            dialog.setContentView(R.layout.dialog_progress);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                for (int i = mAdapterAlbumItem.itemChecked.length - 1; i >= 0; i--) {
                    if (mAdapterAlbumItem.itemChecked[i]) {
                        try {
                            // Only the favorite row is removed; the file stays. The item still
                            // leaves IMAGE_LIST because the unfavorite button appears only on the
                            // favorites view.
                            dbHelper.removeFromFavorite(Constants.IMAGE_LIST.get(i).getMediaId());
                            removed.add(Constants.IMAGE_LIST.get(i));
                        } catch (SQLiteConstraintException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Only items whose row removal did not throw a constraint exception are taken off the
            // grid.
            Constants.IMAGE_LIST.removeAll(removed);
            DialogDismiss.dismissWithCheck(dialog);
            dbHelper.close();
            if (mActionMode != null) {
                mActionMode.finish();
            }
            Toast.makeText(activity, "Remove from favorite", Toast.LENGTH_SHORT).show();
            mAdapterAlbumItem.notifyDataSetChanged();
            checkDataEmpty();
        }
    }

    //AsyncTask AddFavoriteMultiple
    private class AddFavoriteMultiple extends AsyncTask<Void, Void, Void> {
        Dialog dialog;
        DBHelper dbHelper;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dbHelper = new DBHelper(activity);
            dialog = new Dialog(activity, R.style.CustomDialog);
            dialog.setContentView(R.layout.dialog_progress);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                for (int i = mAdapterAlbumItem.itemChecked.length - 1; i >= 0; i--) {
                    if (mAdapterAlbumItem.itemChecked[i]) {
                        try {
                            // A constraint failure is caught per item, so it skips only that item
                            // and the loop goes on with the rest.
                            dbHelper.addToFavorite(Constants.IMAGE_LIST.get(i));
                        } catch (SQLiteConstraintException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogDismiss.dismissWithCheck(dialog);
            dbHelper.close();
            if (mActionMode != null) {
                mActionMode.finish();
            }
            Toast.makeText(activity, "Added to favorite", Toast.LENGTH_SHORT).show();
        }
    }

    //AsyncTask AddPrivateMultiple
    private class AddPrivateMultiple extends AsyncTask<Void, Void, Void> {
        /**
         * Hides each checked item. It copies the file to a 30-character random name in the same
         * folder, records the new path in the private table and deletes the original.
         */
        Dialog dialog;
        /**
         * Opened before the background loop because hideOriginal needs it to record the hidden
         * copy.
         */
        DBHelper dbHelper;
        // Collected off the UI thread and taken off the shared list in onPostExecute, on the
        // thread that the grid reads it on.
        ArrayList<CustomMedia> removed = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dbHelper = new DBHelper(activity);
            dialog = new Dialog(activity, R.style.CustomDialog);
            dialog.setContentView(R.layout.dialog_progress);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                for (int i = mAdapterAlbumItem.itemChecked.length - 1; i >= 0; i--) {
                    if (mAdapterAlbumItem.itemChecked[i]) {
                        File oldFile = new File(Constants.IMAGE_LIST.get(i).getMediaPath());
                        // The hidden copy stays in the original's folder. Only its name changes,
                        // to a random 30-character string with no extension.
                        File newFile = new File(oldFile.getParent() + File.separator + new RandomStringGenerator(30).nextString());
                        if (AppUtils.copyFileToOther(oldFile.getAbsolutePath(), newFile.getAbsolutePath())) {
                            if (newFile.exists()) {
                                // Only when hideOriginal reports success does the item leave the
                                // grid. If it fails, the random-named copy that was already
                                // written stays in the folder.
                                if (AppUtils.hideOriginal(activity, dbHelper, Constants.IMAGE_LIST.get(i), newFile)) {
                                    removed.add(Constants.IMAGE_LIST.get(i));
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Hidden items are removed from the shared list here, so the adapter redraws without
            // them before checkDataEmpty decides whether to leave.
            Constants.IMAGE_LIST.removeAll(removed);
            DialogDismiss.dismissWithCheck(dialog);
            dbHelper.close();
            if (mActionMode != null) {
                mActionMode.finish();
            }
            Toast.makeText(activity, "Added to private", Toast.LENGTH_SHORT).show();
            mAdapterAlbumItem.notifyDataSetChanged();
            checkDataEmpty();
        }
    }

    //AsyncTask FetchAlbumItem
    private class FetchAlbumItem extends AsyncTask<Void, Void, Void> {
        /**
         * Used only to read favorites, and closed in onPostExecute.
         */
        DBHelper dbHelper;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing the shared list and dropping the adapter in onPreExecute means no stale
            // items from another album can be drawn.
            Constants.IMAGE_LIST.clear();
            mAdapterAlbumItem = null;
            dbHelper = new DBHelper(activity);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (Constants.flagForFavorite) {
                // This branch replaces the list reference with the database result instead of
                // filling it. A null result is handled in onPostExecute by finishing.
                Constants.IMAGE_LIST = dbHelper.getFavoriteFile();
            } else {
                // Picks this album's items out of the global media list by bucket id, then sorts
                // them with the user's sort setting.
                for (CustomMedia customMedia : Constants.CUSTOM_MEDIA_ARRAY_LIST) {
                    if (customMedia.getMediaBucketId().equals(bucketId)) {
                        Constants.IMAGE_LIST.add(customMedia);
                    }
                }
                AppUtils.sortImageList(activity);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dbHelper.close();
            // Three outcomes: a null list closes the screen, a non-empty list wires up the grid,
            // and an empty list only shows a toast.
            if (Constants.IMAGE_LIST == null) {
                finish();
            } else if (Constants.IMAGE_LIST.size() > 0) {
                mAdapterAlbumItem = null;
                // The adapter is created only once IMAGE_LIST holds items, because getCount and
                // getView read that list directly.
                mAdapterAlbumItem = new AdapterAlbumItem(activity);
                gvAlbumItem.setAdapter(mAdapterAlbumItem);
                gvAlbumItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Intent intent = new Intent(activity, ShowImageActivity.class);
                        // Passes the grid position. It matches an IMAGE_LIST index because the
                        // adapter draws IMAGE_LIST in order.
                        intent.putExtra(Constants.INT_position, i);
                        startActivity(intent);
                    }
                });
                gvAlbumItem.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                    @Override
                    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                        // The title shows the grid's own checked count, while toggleSelection
                        // keeps the adapter flags in step for the batch tasks.
                        mode.setTitle(gvAlbumItem.getCheckedItemCount() + " Selected");
                        mAdapterAlbumItem.toggleSelection(position, checked);
                    }

                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        // Keeps the mode so tasks can end it, and so getView and onResume know
                        // selection is active.
                        mActionMode = mode;
                        canAddItem = true;
                        // Gives itemChecked a new array the size of the current list, so each new
                        // selection starts with nothing checked.
                        mAdapterAlbumItem.resetData();
                        mode.getMenuInflater().inflate(R.menu.menu_select, menu);
                        return true;
                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        llOperation.setVisibility(View.VISIBLE);
                        // Returning false tells the framework the menu was not changed. The bar is
                        // shown as a side effect of preparing the mode.
                        return false;
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_select:
                                // Select-all and select-none both update the adapter flags and the
                                // grid's checked state, so they stay equal. Each setItemChecked
                                // call also fires onItemCheckedStateChanged.
                                if (canAddItem) {
                                    item.setIcon(R.mipmap.icon_select_none);
                                    canAddItem = false;
                                    for (int i = 0; i < mAdapterAlbumItem.itemChecked.length; i++) {
                                        mAdapterAlbumItem.itemChecked[i] = true;
                                        gvAlbumItem.setItemChecked(i, true);
                                    }
                                    mode.setTitle(gvAlbumItem.getCheckedItemCount() + " Selected");
                                } else {
                                    item.setIcon(R.mipmap.icon_select_all);
                                    canAddItem = true;
                                    for (int i = 0; i < mAdapterAlbumItem.itemChecked.length; i++) {
                                        mAdapterAlbumItem.itemChecked[i] = false;
                                        gvAlbumItem.setItemChecked(i, false);
                                    }
                                    mode.setTitle("0 Selected");
                                }
                                break;
                        }
                        // Returning false reports the item as not handled, and the action mode
                        // stays open.
                        return false;
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        // Runs on every exit from selection, including after each batch task, so
                        // it hides the bar and clears every flag.
                        llOperation.setVisibility(View.GONE);
                        for (int i = 0; i < mAdapterAlbumItem.itemChecked.length; i++) {
                            mAdapterAlbumItem.itemChecked[i] = false;
                        }
                        mAdapterAlbumItem.removeSelection();
                        // A null mode lets onResume refresh again, and getView draws no selection
                        // overlay.
                        mActionMode = null;
                    }
                });
            } else {
                // An empty album leaves the grid without an adapter or a selection listener.
                Toast.makeText(activity, "No Image", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Draws IMAGE_LIST as thumbnails with a selection overlay. itemChecked is the selection the
     * batch tasks read, and it is only valid after resetData at the start of an action mode.
     */
    private class AdapterAlbumItem extends BaseAdapter {
        Context context;
        /**
         * Indexed by grid position and sized to IMAGE_LIST when the action mode starts. It is null
         * until the first action mode, so it is only touched while selection is active.
         */
        public boolean[] itemChecked;
        /**
         * Mirrors the checked positions. It is created by resetData and emptied by
         * removeSelection.
         */
        private SparseBooleanArray mSelectedItemsIds;

        public AdapterAlbumItem(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reads the shared static list on every call, so changes made elsewhere to IMAGE_LIST
            // show after notifyDataSetChanged.
            return Constants.IMAGE_LIST.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the media object. Callers look up IMAGE_LIST by
            // index instead.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Needs resetData to have run first, or both itemChecked and mSelectedItemsIds are null. A
         * position past the array's length throws.
         */
        public void toggleSelection(int position, boolean value) {
            itemChecked[position] = value;
            if (value)
                mSelectedItemsIds.put(position, value);
            else
                mSelectedItemsIds.delete(position);
            notifyDataSetChanged();
        }

        /**
         * Only the sparse map is cleared here. Callers such as onDestroyActionMode reset
         * itemChecked themselves before calling this.
         */
        public void removeSelection() {
            mSelectedItemsIds.clear();
            notifyDataSetChanged();
        }

        /**
         * Fixes the flag array to the list size at this moment. For a 12-item album that gives
         * positions 0 through 11, all false.
         */
        public void resetData() {
            itemChecked = new boolean[Constants.IMAGE_LIST.size()];
            mSelectedItemsIds = new SparseBooleanArray();
        }


        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Inflates and caches the child views only for a new cell. Recycled cells reuse the
            // holder stored in the tag.
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.adapter_album_item, null);
                holder = new ViewHolder();
                holder.imgView = (ImageView) view.findViewById(R.id.imgView);
                holder.imgVideo = (ImageView) view.findViewById(R.id.imgVideo);
                holder.llSelected = (RelativeLayout) view.findViewById(R.id.llSelected);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The overlay is shown only while an action mode is active, so itemChecked is read
            // only when it exists.
            if (Constants.IMAGE_LIST.size() > 0) {
                if (mActionMode != null) {
                    if (itemChecked[i]) {
                        holder.llSelected.setVisibility(View.VISIBLE);
                    } else {
                        holder.llSelected.setVisibility(View.GONE);
                    }
                } else {
                    holder.llSelected.setVisibility(View.GONE);
                }

                // Video items also show the video marker. Glide loads a 250 by 250 thumbnail from
                // the file path for both kinds, with a placeholder while it loads.
                if (Constants.IMAGE_LIST.get(i).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    holder.imgVideo.setVisibility(View.VISIBLE);
                    GlideApp.with(context).load(Constants.IMAGE_LIST.get(i).getMediaPath()).placeholder(R.drawable.placeholder).override(250, 250).into(holder.imgView);
                } else {
                    holder.imgVideo.setVisibility(View.GONE);
                    GlideApp.with(context).load(Constants.IMAGE_LIST.get(i).getMediaPath()).placeholder(R.drawable.placeholder).override(250, 250).into(holder.imgView);
                }
            }

            return view;
        }

        /**
         * Holds the cell's thumbnail, video marker and selection overlay, so getView avoids
         * findViewById on recycled cells.
         */
        public class ViewHolder {
            ImageView imgView;
            ImageView imgVideo;
            RelativeLayout llSelected;
        }
    }
}
