/*
 * Shows the shared media list Constants.IMAGE_LIST as a swipeable full-screen pager. It opens at
 * the position passed in the launching intent and adds an action bar (private, share, edit,
 * delete) and a popup menu (slideshow, rename, set as, favorite, details). pagerPosition and file
 * follow the visible page: onPageSelected sets them on a swipe, and showCurrentItem sets them
 * after a removal, though several actions read viewPager.getCurrentItem() directly instead. Delete
 * and move-to-private remove entries from the shared static list and notify the adapter, and the
 * screen finishes once the list is empty. An interstitial ad is loaded only when a stored
 * preference matches, then shown one second after it loads.
 */
package darkshadow.photo.gallery.hd.album.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.chrisbanes.photoview.PhotoView;

import darkshadow.photo.gallery.hd.album.R;
import darkshadow.photo.gallery.hd.album.application.GlideApp;
import darkshadow.photo.gallery.hd.album.model.CustomMedia;
import darkshadow.photo.gallery.hd.album.utils.AppUtils;
import darkshadow.photo.gallery.hd.album.utils.Constants;
import darkshadow.photo.gallery.hd.album.utils.DBHelper;
import darkshadow.photo.gallery.hd.album.utils.DialogDismiss;
import darkshadow.photo.gallery.hd.album.utils.RandomStringGenerator;
import darkshadow.photo.gallery.hd.album.utils.ReaderViewPagerTransformer;
import darkshadow.photo.gallery.hd.album.widget.HackyViewPager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * One click listener serves both the bottom bar and the popup rows, since the popup registers this
 * same object; onClick dispatches on the clicked view's id.
 */
public class ShowImageActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Kept as a field so anonymous listeners and the inner adapter and task can use the activity
     * as their Context.
     */
    private Activity activity = this;
    private Toolbar toolbar;
    private TextView txtImageName;
    private HackyViewPager viewPager;
    /**
     * Shared by every page; each photo tap flips it, so the first tap sets the toolbar and action
     * bar VISIBLE and the next one hides them.
     */
    private boolean flagVisible = false;
    private SimplePagerAdapter mAdapter;
    /**
     * Index into Constants.IMAGE_LIST of the page the rename, set-as and details actions act on;
     * it must be kept in range whenever the list shrinks.
     */
    private int pagerPosition = 0;
    private LinearLayout llOperation;
    /**
     * Share uses this File as is without re-reading the list, so it is only current if
     * onPageSelected, showCurrentItem or rename last set it.
     */
    private File file;
    /**
     * Pattern gives the full English month name, day, four-digit year and 12-hour time with an
     * AM/PM marker, used by the details dialog.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);
    private DBHelper mDBHelper;
    private PopupWindow popupWindow;
    /**
     * Reassigned again when the ad is displayed; both the load check and the post-display write
     * use the Constants.PRFS_NAME file.
     */
    SharedPreferences pref;
    SharedPreferences.Editor edit;
    /**
     * Stays null unless bindControl chose to load an ad, which is why onDestroy and
     * displayIntertatialAds test for null.
     */
    private InterstitialAd mFacebookAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);

        Window window = activity.getWindow();
        // Drawing system bar backgrounds and clearing the translucent flag are both needed for
        // setStatusBarColor to take effect; that call only exists from Lollipop on, hence the
        // version guard.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.black));
        }

        mDBHelper = new DBHelper(activity);
        // getExtras() must not be null, so the intent has to carry extras; the list must already
        // be filled and the position within range, or initData throws.
        pagerPosition = getIntent().getExtras().getInt(Constants.INT_position, 0);

        // Order matters: initData writes the title and uses viewPager, so the toolbar and controls
        // must be bound first.
        bindToolbar();
        bindControl();
        initData();
    }

    private void bindToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.selector_btn_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtImageName = (TextView) toolbar.findViewById(R.id.txtToolbarTitle);
        // Placeholder only; initData replaces it with the real file name.
        txtImageName.setText("Image");
    }

    private void bindControl() {
        viewPager = (HackyViewPager) findViewById(R.id.viewpager);
        llOperation = (LinearLayout) findViewById(R.id.llOperation);

        findViewById(R.id.llPrivate).setOnClickListener(this);
        findViewById(R.id.llShare).setOnClickListener(this);
        findViewById(R.id.llEdit).setOnClickListener(this);
        findViewById(R.id.llDelete).setOnClickListener(this);
        findViewById(R.id.llMore).setOnClickListener(this);

        pref = getSharedPreferences(Constants.PRFS_NAME, MODE_PRIVATE);
        edit = pref.edit();

        // The ad is requested only when the stored string equals the key name itself; an absent
        // key gives "" and skips loading.
        if (pref.getString(Constants.PRFS_ADS3, "").equals(Constants.PRFS_ADS3)) {
            loadInterstitialAd();
        }
    }

    private void initData() {
        // Throws IndexOutOfBoundsException if the intent position is outside the list.
        file = new File(Constants.IMAGE_LIST.get(pagerPosition).getMediaPath());

        mAdapter = new SimplePagerAdapter();
        viewPager.setAdapter(mAdapter);
        // The page-change listener is added after this call, so it is not notified for the
        // starting page; the title is set by hand below.
        viewPager.setCurrentItem(pagerPosition);

        // The true argument draws pages in reverse order, as depth-style transforms need.
        viewPager.setPageTransformer(true, new ReaderViewPagerTransformer(ReaderViewPagerTransformer.TransformType.DEPTH));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pagerPosition = position;
                file = new File(Constants.IMAGE_LIST.get(position).getMediaPath());
                txtImageName.setText(file.getName());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Equals pagerPosition here when that was in range, so this names the starting page's
        // file.
        txtImageName.setText(new File(Constants.IMAGE_LIST.get(viewPager.getCurrentItem()).getMediaPath()).getName());
    }

    /**
     * After a removal the next item takes the same index, so onPageSelected does not run; this
     * points pagerPosition, file and the title at the page shown.
     */
    private void showCurrentItem() {
        // After notifyDataSetChanged the pager keeps its current index within the new count, so
        // when the last entry was removed it moves to the new last one.
        pagerPosition = viewPager.getCurrentItem();
        file = new File(Constants.IMAGE_LIST.get(pagerPosition).getMediaPath());
        txtImageName.setText(file.getName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow reuses onBackPressed, so it also closes the database helper
            // and finishes.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The shared helper is closed on back navigation, and again in onDestroy for the other
        // ways out. The popup and dialog handlers must not be reached after this.
        mDBHelper.close();
        // Only this viewer closes; the screen that opened it stays in the task.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Also reached when the last item is deleted or hidden; the interstitial and its listener
        // are released with the screen.
        mDBHelper.close();
        if (mFacebookAds != null) {
            mFacebookAds.destroy();
        }
        // The super call comes last so the helper and ad are released while the activity is still
        // intact.
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llPrivate:
                // Passes the item object itself; the copy runs on a background thread while a
                // non-cancelable dialog covers the screen.
                new AddToPrivate().execute(Constants.IMAGE_LIST.get(viewPager.getCurrentItem()));
                break;
            case R.id.llShare:
                ArrayList<Uri> imgList = new ArrayList<>();

                try {
                    imgList.add(FileProvider.getUriForFile(activity, "darkshadow.photo.gallery.hd.album.provider", file));
                } catch (Exception e) {
                    e.printStackTrace();
                    imgList.add(Uri.fromFile(file));
                }

                AppUtils.shareMultipleFile(activity, imgList);
                break;
            case R.id.llEdit:
                // Only images open in the editor; videos get a toast.
                if (Constants.IMAGE_LIST.get(viewPager.getCurrentItem()).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    Toast.makeText(activity, "video can not edit", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(activity, EditorActivity.class);
                    // The editor receives the path, not the list position.
                    intent.putExtra(Constants.INT_imgPath, Constants.IMAGE_LIST.get(viewPager.getCurrentItem()).getMediaPath());
                    startActivity(intent);
                }
                break;
            case R.id.llDelete:
                final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
                dialog.setContentView(R.layout.dialog_delete);
                TextView txtCancel = (TextView) dialog.findViewById(R.id.txtDialogCancel);
                TextView txtConfirm = (TextView) dialog.findViewById(R.id.txtDialogConfirm);

                txtCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogDismiss.dismissWithCheck(dialog);
                    }
                });
                txtConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The page index is read when the user confirms, so the entry removed
                            // is the one showing at that moment.
                            pagerPosition = viewPager.getCurrentItem();
                            // Only when deleteFile reports success are the favorite row and the
                            // list entry removed; on false the dialog still closes and
                            // showCurrentItem re-reads the unchanged page.
                            if (AppUtils.deleteFile(activity, Constants.IMAGE_LIST.get(pagerPosition))) {
                                mDBHelper.removeFromFavorite(Constants.IMAGE_LIST.get(pagerPosition).getMediaId());
                                // Removal by int index, which shifts every later entry down by
                                // one.
                                Constants.IMAGE_LIST.remove(pagerPosition);
                                // Every page key is a View, so getItemPosition returns
                                // POSITION_NONE for all of them and the pager rebuilds its pages
                                // from the shortened list.
                                mAdapter.notifyDataSetChanged();
                                Toast.makeText(activity, "Delete successful", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        DialogDismiss.dismissWithCheck(dialog);
                        // showCurrentItem would index an empty list, so an empty list ends the
                        // screen instead.
                        if (Constants.IMAGE_LIST.size() <= 0) {
                            finish();
                        } else {
                            showCurrentItem();
                        }
                    }
                });
                dialog.show();
                break;
            case R.id.llMore:
                LayoutInflater layoutInflater = LayoutInflater.from(activity);
                // Inflated with no parent so the popup's WRAP_CONTENT size applies rather than
                // root layout params.
                View contentView = layoutInflater.inflate(R.layout.popup_menu_image, null);

                // These rows call back into this same onClick, handled by the popup cases below.
                contentView.findViewById(R.id.popupSlide).setOnClickListener(this);
                contentView.findViewById(R.id.popupRename).setOnClickListener(this);
                contentView.findViewById(R.id.popupSetAs).setOnClickListener(this);
                contentView.findViewById(R.id.popupDetail).setOnClickListener(this);
                // When Constants.flagForFavorite is set, the favorite row is removed from the menu
                // and never gets a listener.
                if (Constants.flagForFavorite) {
                    contentView.findViewById(R.id.popupFavorite).setVisibility(View.GONE);
                } else {
                    contentView.findViewById(R.id.popupFavorite).setOnClickListener(this);
                }

                // Captured as final so the dismiss listener can restore the window alpha that is
                // dimmed below.
                final Window window = activity.getWindow();
                popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                // A non-null background together with outside-touchable lets a tap outside the
                // popup dismiss it.
                popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams params = window.getAttributes();
                        params.alpha = 1f;
                        window.setAttributes(params);
                    }
                });

                int[] xyLocation = AppUtils.getViewCoordinates(findViewById(R.id.llMore), contentView);
                WindowManager.LayoutParams params = window.getAttributes();
                // Dims the whole activity window while the popup shows; the dismiss listener sets
                // alpha back to 1.
                params.alpha = 0.7f;
                window.setAttributes(params);
                popupWindow.showAtLocation(contentView, Gravity.TOP | Gravity.START, xyLocation[0], xyLocation[1]);
                break;
            case R.id.popupSlide:
                // Every popup action dismisses the popup first, which also restores the window
                // alpha.
                DialogDismiss.dismissPopupWindow(popupWindow);
                Intent intent = new Intent(activity, SlideShowActivity.class);
                // The slideshow gets only a position, so it must read the same shared
                // Constants.IMAGE_LIST.
                intent.putExtra(Constants.INT_position, viewPager.getCurrentItem());
                startActivity(intent);
                break;
            case R.id.popupRename:
                DialogDismiss.dismissPopupWindow(popupWindow);

                final Dialog dialogRename = new Dialog(activity, R.style.CustomDialog);
                dialogRename.setContentView(R.layout.dialog_rename);
                TextView txtRenameCancel = (TextView) dialogRename.findViewById(R.id.txtDialogCancel);
                TextView txtRenameConfirm = (TextView) dialogRename.findViewById(R.id.txtDialogConfirm);
                final EditText txtRename = (EditText) dialogRename.findViewById(R.id.txtRename);

                try {
                    // Uses pagerPosition rather than the pager's current item, so the dialog
                    // relies on that field being up to date.
                    file = new File(Constants.IMAGE_LIST.get(pagerPosition).getMediaPath());
                    // A name with no dot is shown whole.
                    int dot = file.getName().lastIndexOf(".");
                    // For example "photo.png" gives dot = 5 and "photo"; "a.b.jpg" cuts only at
                    // the last dot, giving "a.b".
                    String img_name = dot < 0 ? file.getName() : file.getName().substring(0, dot);
                    txtRename.setText(img_name);
                    // Puts the cursor at the end of the prefilled name.
                    txtRename.setSelection(img_name.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                txtRenameCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogDismiss.dismissWithCheck(dialogRename);
                    }
                });

                txtRenameConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String name = txtRename.getText().toString();
                            // Only an empty string is rejected; a name of spaces passes through to
                            // renameFile.
                            if (!name.isEmpty()) {
                                // The original extension, dot included, is re-appended, so the
                                // user edits only the base name. For example, "trip" + ".jpg"
                                // gives "trip.jpg". A name with no dot has none to re-append.
                                int dot = file.getName().lastIndexOf(".");
                                if (dot >= 0) name += file.getName().substring(dot, file.getName().length());
                                // renameFile yields the new path, or null, which leaves the dialog
                                // open with a toast so another name can be tried.
                                String resultName = AppUtils.renameFile(activity, Constants.IMAGE_LIST.get(pagerPosition), name);
                                if (resultName != null) {
                                    // The shared item gets the new path so later reads of the list
                                    // see it; the page already on screen keeps the image it
                                    // loaded.
                                    Constants.IMAGE_LIST.get(pagerPosition).setMediaPath(resultName);
                                    file = new File(resultName);
                                    txtImageName.setText(new File(resultName).getName());
                                    DialogDismiss.dismissWithCheck(dialogRename);
                                } else {
                                    Toast.makeText(activity, "Try different name", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                txtRename.requestFocus();
                                txtRename.setError("Image name can not be empty!");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialogRename.show();
                break;
            case R.id.popupSetAs:
                DialogDismiss.dismissPopupWindow(popupWindow);
                try {
                    // The item is re-read here because file may still point at a page shown
                    // earlier.
                    file = new File(Constants.IMAGE_LIST.get(pagerPosition).getMediaPath());
                    Intent i = new Intent(Intent.ACTION_ATTACH_DATA);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.setDataAndType(Uri.fromFile(file), "image/*");
                    // The MIME type is sent both as the data type and as a "mimeType" extra for
                    // receivers that read the extra.
                    i.putExtra("mimeType", "image/*");
                    activity.startActivity(Intent.createChooser(i, "Set as"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.popupFavorite:
                DialogDismiss.dismissPopupWindow(popupWindow);
                try {
                    // The item is added only when getFavoriteData reports it absent, and
                    // flagFavoriteChange is then raised in Constants; a constraint error from a
                    // duplicate row is caught so it does not crash.
                    if (!mDBHelper.getFavoriteData(Constants.IMAGE_LIST.get(viewPager.getCurrentItem()).getMediaId())) {
                        mDBHelper.addToFavorite(Constants.IMAGE_LIST.get(viewPager.getCurrentItem()));
                        Constants.flagFavoriteChange = true;
                    }
                } catch (SQLiteConstraintException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.popupDetail:
                DialogDismiss.dismissPopupWindow(popupWindow);
                final Dialog dialogDetail = new Dialog(activity, R.style.CustomDialog);
                dialogDetail.setContentView(R.layout.dialog_image_detail);
                try {
                    file = new File(Constants.IMAGE_LIST.get(pagerPosition).getMediaPath());

                    ((TextView) dialogDetail.findViewById(R.id.txtTitle)).setText(file.getName());
                    ((TextView) dialogDetail.findViewById(R.id.txtTime)).setText(dateFormat.format(new Date(Constants.IMAGE_LIST.get(pagerPosition).getMediaTakenMilli())));
                    ((TextView) dialogDetail.findViewById(R.id.txtSize)).setText(AppUtils.getFileSize(file.length()));
                    ((TextView) dialogDetail.findViewById(R.id.txtPath)).setText(file.getAbsolutePath());
                    // A video is handled alike here and elsewhere in this class: no width/height
                    // rows, no editing, and a play button on the page.
                    if (Constants.IMAGE_LIST.get(pagerPosition).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                        dialogDetail.findViewById(R.id.rlWidth).setVisibility(View.GONE);
                        dialogDetail.findViewById(R.id.rlHeight).setVisibility(View.GONE);
                    } else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Only the header is read: decodeFile returns no bitmap but fills outWidth
                        // and outHeight, which stay -1 if the file cannot be decoded.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(Constants.IMAGE_LIST.get(pagerPosition).getMediaPath(), options);
                        ((TextView) dialogDetail.findViewById(R.id.txtWidth)).setText("" + options.outWidth);
                        ((TextView) dialogDetail.findViewById(R.id.txtHeight)).setText("" + options.outHeight);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                dialogDetail.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogDismiss.dismissWithCheck(dialogDetail);
                    }
                });
                dialogDetail.show();
                break;
        }
    }

    public class SimplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The count is read live from the shared list, so every change to that list must be
            // followed by notifyDataSetChanged.
            return Constants.IMAGE_LIST.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated with no parent; the view is added to the container by hand below.
            View layout = LayoutInflater.from(activity).inflate(R.layout.layout_show_image_item, null);
            final PhotoView photoView = (PhotoView) layout.findViewById(R.id.photoView);
            ImageView imgVideo = (ImageView) layout.findViewById(R.id.imgVideo);

            // For a video, a play icon is shown and zoom is turned off; tapping the icon hands the
            // path to AppUtils.videoIntent.
            if (Constants.IMAGE_LIST.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                imgVideo.setVisibility(View.VISIBLE);
                photoView.setZoomable(false);
                imgVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the list when tapped with the position captured at creation; pages
                        // are rebuilt after every removal, so the index matches the list again.
                        AppUtils.videoIntent(activity, Constants.IMAGE_LIST.get(position).getMediaPath());
                    }
                });
            } else {
                imgVideo.setVisibility(View.GONE);
            }

            // override(800, 800) bounds the decoded size so large files do not load at full
            // resolution.
            GlideApp.with(container.getContext())
                    .load(Constants.IMAGE_LIST.get(position).getMediaPath())
                    .override(800, 800)
                    .into(photoView);

            // Tapping any page toggles the toolbar and action bar together through the shared
            // flagVisible.
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (flagVisible) {
                        toolbar.setVisibility(View.GONE);
                        llOperation.setVisibility(View.GONE);
                        flagVisible = false;
                    } else {
                        toolbar.setVisibility(View.VISIBLE);
                        llOperation.setVisibility(View.VISIBLE);
                        flagVisible = true;
                    }
                }
            });

            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page View as its key, so identity against the view is
            // the match.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Keys are layout Views, never CustomMedia, so this lookup finds nothing and each page
            // gets POSITION_NONE, which makes notifyDataSetChanged recreate all pages.
            if (Constants.IMAGE_LIST.contains(object)) {
                return Constants.IMAGE_LIST.indexOf(object);
            } else {
                return POSITION_NONE;
            }
        }
    }

    /**
     * Moves one item to private storage in three steps: onPreExecute blocks the UI on the main
     * thread, doInBackground copies the file and records it, and onPostExecute deletes the
     * original and updates the list.
     */
    public class AddToPrivate extends AsyncTask<CustomMedia, Void, String> {

        DBHelper dbHelper;
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A separate helper is used by the background step and is closed in onPostExecute,
            // apart from the activity's mDBHelper.
            dbHelper = new DBHelper(activity);
            dialog = new Dialog(activity, R.style.CustomDialog);
            dialog.setContentView(R.layout.dialog_progress);
            // Non-cancelable so the list and pager cannot be changed by the user while the copy
            // runs.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(CustomMedia... params) {
            String result = null;

            try {
                // Copy the media under a random name beside the original, then record it as private
                File oldFile = new File(params[0].getMediaPath());
                // The copy goes in the same folder under a random 30-character name with no
                // extension.
                File newFile = new File(oldFile.getParent() + File.separator + new RandomStringGenerator(30).nextString());

                // A row is recorded only after a copy that reports success and whose file really
                // exists; the result is then the copy's path. Any failure or exception leaves the
                // result null, so the original is not deleted. A copy whose row is not written
                // goes again.
                if (AppUtils.copyFileToOther(oldFile.getAbsolutePath(), newFile.getAbsolutePath())) {
                    if (newFile.exists()) {
                        if (dbHelper.addToPrivate(params[0], newFile.getAbsolutePath())) {
                            result = newFile.getAbsolutePath();
                        } else {
                            // A copy without a private row is deleted, and the result stays null.
                            newFile.delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // The task's own helper is closed first; the activity's mDBHelper is used for any
                // rollback below.
                dbHelper.close();
                if (s != null) {
                    // Acts on the page showing now rather than on the item passed to execute;
                    // these are the same item only if the page did not change meanwhile.
                    pagerPosition = viewPager.getCurrentItem();
                    // The original is deleted on the main thread only after the private copy is
                    // recorded. If the delete fails, the item stays in the list and public, and
                    // the copy and its row go.
                    if (AppUtils.deleteFile(activity, Constants.IMAGE_LIST.get(pagerPosition))) {
                        Constants.IMAGE_LIST.remove(pagerPosition);
                        mAdapter.notifyDataSetChanged();
                        Toast.makeText(activity, "Added into private", Toast.LENGTH_SHORT).show();
                    } else {
                        // Rolls back by media id through the activity's helper and then deletes
                        // the copy at path s.
                        mDBHelper.removeFromPrivate(Constants.IMAGE_LIST.get(pagerPosition).getMediaId());
                        new File(s).delete();
                    }
                    DialogDismiss.dismissWithCheck(dialog);
                    if (Constants.IMAGE_LIST.size() <= 0) {
                        finish();
                    } else {
                        showCurrentItem();
                    }
                } else {
                    // A null result leaves the list and files as they were and shows no message.
                    DialogDismiss.dismissWithCheck(dialog);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loading is asynchronous; the outcome arrives through the listener, whose onAdLoaded shows
     * the ad straight away.
     */
    private void loadInterstitialAd() {
        Constants.setFacebookTest();
        Log.d("load", "function");

        try {
            // The placement id comes from a string resource.
            mFacebookAds = new InterstitialAd(this, getResources().getString(R.string.fb_intertatials_ads3));
            mFacebookAds.setAdListener(new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {

                    // A load error is only logged, and no ad is shown.
                    Log.d("Erro load", adError.getErrorMessage());
                    Log.d("Erro Code", adError.getErrorCode() + "");

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d("call post", "method");
                    displayIntertatialAds();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    mFacebookAds.show();
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                }

            });
            // Any exception while creating or loading the ad is swallowed so the viewer still
            // works.
            mFacebookAds.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the ad only when it is loaded: a full-screen, non-cancelable progress dialog shows for
     * 1000 ms, then the ad is shown and the preference is written.
     */
    public void displayIntertatialAds() {
        if (mFacebookAds != null && mFacebookAds.isAdLoaded()) {
            try {
                final ProgressDialog pd = new ProgressDialog(ShowImageActivity.this);
                pd.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                pd.setMessage("Loading Ads");
                pd.setCanceledOnTouchOutside(false);
                pd.setCancelable(false);
                pd.show();

                // A Handler made without arguments posts to the looper of the thread that creates
                // it.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Constants.dismissWithCheck(pd);
                        try {
                            if (mFacebookAds != null) {
                                mFacebookAds.show();
                                pref = getSharedPreferences(Constants.PRFS_NAME, MODE_PRIVATE);
                                edit = pref.edit();
                                edit.putString(Constants.PRFS_ADS3, "ads13");
                                // commit writes the preference synchronously before returning.
                                edit.commit();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);

            } catch (Exception e) {
                e.printStackTrace();
                // Besides the stack trace, the failure is reported to Crashlytics as a non-fatal
                // exception.
                Crashlytics.logException(e);
            }
        }
    }
}
