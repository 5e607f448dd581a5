/*
 * Shows the device's media grouped into timeline sections: a grid of sections read from
 * Constants.SECTION_LIST, and a sliding panel (llAlbum) whose grid shows one section's items from
 * Constants.IMAGE_LIST. FetchTimeLineData loads everything in the background when the view is
 * built and then installs the section tap handler, which records timeStamp and albumPosition and
 * starts FetchTLAlbumItem to filter CUSTOM_MEDIA_ARRAY_LIST into IMAGE_LIST. A long press starts a
 * multi-select action mode that fills the item adapter's itemChecked array. The bottom bar and
 * popup then start AsyncTasks that walk itemChecked as IMAGE_LIST indices, and the removing tasks
 * apply their list changes in onPostExecute. fragmentBackPress closes the panel and writes the
 * item count and cover back into the open section's entry.
 */
package darkshadow.photo.gallery.hd.album.fragment;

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
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewCompat;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import darkshadow.photo.gallery.hd.album.activity.MainActivity;
import darkshadow.photo.gallery.hd.album.activity.ShowImageActivity;
import darkshadow.photo.gallery.hd.album.adapter.FolderAdapter;
import darkshadow.photo.gallery.hd.album.application.GlideApp;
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
 * Serves as the click listener for the four bottom-bar buttons and the three popup entries;
 * onClick tells them apart by view id.
 */
public class TimeLineFragmentNew extends Fragment implements View.OnClickListener {

    /**
     * gvTimeLineAlbum lists the sections; gvTimeLineAlbumItem is the item grid inside the llAlbum
     * panel.
     */
    private GridView gvTimeLineAlbum, gvTimeLineAlbumItem;
    /**
     * timeStamp is the section key that FetchTLAlbumItem compares with each media's taken time;
     * parentName is the destination folder for CopyMultiple and MoveMultiple, set just before
     * either one is executed.
     */
    private String timeStamp, parentName;
    /**
     * Picks between CopyMultiple and MoveMultiple in openCopyMoveDialog; the Copy To and Move To
     * popup entries set it right before opening that dialog.
     */
    private boolean flagCopy = true;
    /**
     * The panel's visibility is what fragmentBackPress uses to decide whether a section is open.
     */
    private RelativeLayout llAlbum;
    private Animation animRightToLeft, animLeftToRight;
    private LinearLayout llOperation;
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode; the item adapter draws
     * selection overlays only while it is set, and onResume skips its refresh while it is set.
     */
    private ActionMode mActionMode;
    private Activity activity;
    private InterstitialAd mFacebookAds;
    /**
     * Drives the select-all menu item: true means the next tap checks every item, false means it
     * unchecks every item. It is reset to true each time a new action mode starts.
     */
    private boolean canAddItem;
    /**
     * Index into SECTION_LIST of the open section; fragmentBackPress updates or removes that entry
     * when the panel closes.
     */
    private int albumPosition = 0;
    private TLAlbumAdapter mTlAlbumAdapter;
    private TLAlbumItemAdapter mTlAlbumItemAdapter;
    private PopupWindow popupWindow;

    /**
     * Shared by bindControl, which reads the ad flag, and displayIntertatialAds, which writes it.
     */
    SharedPreferences pref;
    SharedPreferences.Editor edit;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * bindControl must run before loadData, because loadData sets adapters on the grids that
     * bindControl looks up. FetchTimeLineData starts last, because its onPostExecute notifies
     * mTlAlbumAdapter and sets the section grid's click listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_time_line, container, false);
        // Cached so that the dialogs, toasts and AsyncTasks below have a Context without calling
        // getActivity each time.
        activity = getActivity();
        bindControl(view);
        loadData();
        new FetchTimeLineData().execute();
        return view;
    }

    /**
     * Finds the views, loads the two slide animations used to open and close the panel, and
     * registers the bottom-bar buttons. It also loads the interstitial ad when the stored
     * preference allows it.
     */
    private void bindControl(View view) {
        animRightToLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.right_to_left);
        animLeftToRight = AnimationUtils.loadAnimation(getActivity(), R.anim.left_to_right);

        gvTimeLineAlbum = (GridView) view.findViewById(R.id.gvTimeLineAlbum);
        gvTimeLineAlbumItem = (GridView) view.findViewById(R.id.gvTimeLineItem);
        // The column count is stored as a string preference and parsed here, so a non-numeric
        // value throws NumberFormatException.
        gvTimeLineAlbumItem.setNumColumns(Integer.parseInt(SharedPref.getSharedPrefData(getActivity(), "gridColumn")));
        llAlbum = (RelativeLayout) view.findViewById(R.id.llAlbum);
        llOperation = (LinearLayout) view.findViewById(R.id.llOperation);
        // Hidden until onPrepareActionMode shows it, so the operation bar appears only while items
        // are being selected.
        llOperation.setVisibility(View.GONE);

        // View.setElevation exists only from Lollipop onward; the ViewCompat call covers older
        // releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            llOperation.setElevation(AppUtils.DPtoPX(getActivity(), 400));
        }
        else {
            ViewCompat.setElevation(llOperation, AppUtils.DPtoPX(getActivity(), 400));
        }

        view.findViewById(R.id.llPrivate).setOnClickListener(this);
        view.findViewById(R.id.llFavorite).setOnClickListener(this);
        view.findViewById(R.id.llDelete).setOnClickListener(this);
        view.findViewById(R.id.llMore).setOnClickListener(this);

        pref = getActivity().getSharedPreferences(Constants.PRFS_NAME, Context.MODE_PRIVATE);
        edit = pref.edit();

        // Loads the interstitial only when the stored PRFS_ADS1 value equals the constant itself;
        // displayIntertatialAds overwrites this value after it shows an ad.
        if (pref.getString(Constants.PRFS_ADS1, "").equals(Constants.PRFS_ADS1)) {
            loadInterstitialAd();
        }

    }

    /**
     * Wires both adapters to the grids and sets up tap-to-view and modal multi-selection on the
     * item grid. Both adapters read the static Constants lists directly, so the grids stay empty
     * until the fetch tasks fill those lists and call notifyDataSetChanged.
     */
    private void loadData() {

        Log.i("Gallery", "TimeLineFragmentNew Loading");

        mTlAlbumAdapter = new TLAlbumAdapter(getActivity());
        gvTimeLineAlbum.setAdapter(mTlAlbumAdapter);

        mTlAlbumItemAdapter = new TLAlbumItemAdapter(getActivity());
        gvTimeLineAlbumItem.setAdapter(mTlAlbumItemAdapter);
        // Sets the same column count again; onResume later updates it when the preference changes.
        gvTimeLineAlbumItem.setNumColumns(Integer.parseInt(SharedPref.getSharedPrefData(activity, "gridColumn")));
        // In modal mode a long press starts an ActionMode through the listener set below, which
        // replaces the null listener set on the next line.
        gvTimeLineAlbumItem.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        gvTimeLineAlbumItem.setMultiChoiceModeListener(null);
        gvTimeLineAlbumItem.setTextFilterEnabled(true);
        gvTimeLineAlbumItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only the grid position goes into the intent; it indexes Constants.IMAGE_LIST,
                // the list behind this grid.
                Intent intent = new Intent(activity, ShowImageActivity.class);
                intent.putExtra(Constants.INT_position, position);
                startActivity(intent);
            }
        });

        gvTimeLineAlbumItem.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // Shows checked out of total, for example "3 / 20" with three of twenty items
                // checked.
                mode.setTitle(gvTimeLineAlbumItem.getCheckedItemCount() + " / " + gvTimeLineAlbumItem.getCount());
                // Keeps the adapter's itemChecked in step with the GridView's own checked state;
                // the action tasks read itemChecked, not the GridView.
                mTlAlbumItemAdapter.toggleSelection(position, checked);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // The framework creates the mode before it reports the first checked item, so
                // resetData sizes itemChecked to IMAGE_LIST before any toggleSelection writes into
                // it.
                mActionMode = mode;
                canAddItem = true;
                mTlAlbumItemAdapter.resetData();
                mode.getMenuInflater().inflate(R.menu.menu_select, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu itself was not changed.
                llOperation.setVisibility(View.VISIBLE);
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_select:

                        // The first tap checks every item and switches the icon to "select none";
                        // the next tap unchecks them all and switches it back.
                        if (canAddItem) {
                            item.setIcon(R.mipmap.icon_select_none);
                            canAddItem = false;

                            for (int i = 0; i < mTlAlbumItemAdapter.itemChecked.length; i++) {
                                mTlAlbumItemAdapter.itemChecked[i] = true;
                                // setItemChecked reports back through onItemCheckedStateChanged,
                                // which updates the title and writes the same value into
                                // itemChecked.
                                gvTimeLineAlbumItem.setItemChecked(i, true);
                            }
                        }
                        else {
                            item.setIcon(R.mipmap.icon_select_all);
                            canAddItem = true;

                            for (int i = 0; i < mTlAlbumItemAdapter.itemChecked.length; i++) {
                                mTlAlbumItemAdapter.itemChecked[i] = false;
                                // When no item is left checked, the framework's modal wrapper
                                // finishes the action mode, so "select none" also ends selection
                                // and runs onDestroyActionMode.
                                gvTimeLineAlbumItem.setItemChecked(i, false);
                            }
                        }
                        break;
                }
                // Returning false leaves the mode open after the menu tap.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clears every flag and the id map, then sets mActionMode to null, so the next
                // redraw shows no overlays. Each task's call to mActionMode.finish lands here, and
                // removeSelection's notifyDataSetChanged is what redraws the item grid after a
                // task changes IMAGE_LIST.
                llOperation.setVisibility(View.GONE);

                for (int i = 0; i < mTlAlbumItemAdapter.itemChecked.length; i++) {
                    mTlAlbumItemAdapter.itemChecked[i] = false;
                }
                mTlAlbumItemAdapter.removeSelection();
                mActionMode = null;
            }
        });
    }

    /**
     * Runs only outside selection mode: it applies a changed column preference and redraws the
     * items, or closes the open section through fragmentBackPress when IMAGE_LIST has become
     * empty.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mActionMode == null) {
            if (mTlAlbumItemAdapter != null) {
                // The column preference can change while this screen is not in front; the grid is
                // reset only when the value differs.
                int column = Integer.parseInt(SharedPref.getSharedPrefData(activity, "gridColumn"));
                if (gvTimeLineAlbumItem.getNumColumns() != column) {
                    gvTimeLineAlbumItem.setNumColumns(column);
                }
                if (Constants.IMAGE_LIST.size() > 0) {
                    mTlAlbumItemAdapter.notifyDataSetChanged();
                }
                else {
                    fragmentBackPress();
                }
            }
        }
    }

    /**
     * Returns false after closing an open section and true when no section was open, or when the
     * closing step threw. Before closing, it syncs the section entry with what is left. For
     * example, a section showing 12 items that had 3 deleted gets itemCount 9, and its cover
     * becomes IMAGE_LIST's first path if that path differs.
     */
    public boolean fragmentBackPress() {

        try {
            if (llAlbum.getVisibility() == View.VISIBLE) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).bindToolBar();
                    ((MainActivity) getActivity()).setActionBar(false, 0);
                }

                // A count of zero means every item in the section was removed, so the section
                // entry itself is dropped, which shifts later SECTION_LIST indices down by one.
                if (gvTimeLineAlbumItem.getCount() == 0) {
                    Constants.SECTION_LIST.remove(albumPosition);
                }
                else {
                    // getCount returns IMAGE_LIST's size, so IMAGE_LIST.get(0) exists on this
                    // branch.
                    if(!Constants.SECTION_LIST.get(albumPosition).getCover().equals(Constants.IMAGE_LIST.get(0).getMediaPath())) {
                        Constants.SECTION_LIST.get(albumPosition).setCover(Constants.IMAGE_LIST.get(0).getMediaPath());
                    }
                    Constants.SECTION_LIST.get(albumPosition).setItemCount(gvTimeLineAlbumItem.getCount());
                }

                // Redraws the section grid so that the changed count, the new cover or the dropped
                // entry shows up.
                mTlAlbumAdapter.notifyDataSetChanged();

                llAlbum.startAnimation(animLeftToRight);
                llAlbum.setVisibility(View.GONE);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return true;
    }

    /**
     * Called after tasks that remove items; when the open section has emptied, it closes the panel
     * and drops the section.
     */
    private void checkDataEmpty() {
        if (Constants.IMAGE_LIST.size() <= 0) {
            fragmentBackPress();
        }
    }

    /**
     * Offers three exits: cancel, pick an existing album, or create a new one. Either choice sets
     * parentName and then starts CopyMultiple or MoveMultiple according to flagCopy, once the
     * dialog is dismissed, so the task's own progress dialog is the only one shown.
     */
    public void openCopyMoveDialog() {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_move_copy);
        dialog.setCancelable(false);

        if (flagCopy) {
            ((TextView) dialog.findViewById(R.id.txtTitleBottomSheet)).setText("Copy To");
        }
        else {
            ((TextView) dialog.findViewById(R.id.txtTitleBottomSheet)).setText("Move To");
        }


        dialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogDismiss.dismissWithCheck(dialog);
            }
        });


        ListView listView = (ListView) dialog.findViewById(R.id.listViewFolder);

        // The album list is filled on demand, on the UI thread, only when it is empty.
        if (Constants.ALBUM_LIST_NEW.size() <= 0) {
            AppUtils.fetchAlbum(getActivity());
        }

        listView.setAdapter(new FolderAdapter(activity, Constants.ALBUM_LIST_NEW));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogDismiss.dismissWithCheck(dialog);
                // An album entry holds a media file path, and its parent folder is the
                // destination: ".../Album/a.jpg" gives ".../Album".
                File file = new File(Constants.ALBUM_LIST_NEW.get(position).getMediaPath());
                parentName = file.getParent();
                if (flagCopy) {
                    new CopyMultiple().execute();
                }
                else {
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
                    public void onClick(View v) {
                        String albumName = txtNewAlbum.getText().toString();
                        // An empty name is rejected with an inline error and the dialog stays
                        // open; otherwise the folder is created under
                        // AppUtils.createGalleryDirectory(), or reused if it already exists.
                        if (!albumName.isEmpty()) {
                            File file = new File(AppUtils.createGalleryDirectory(), albumName);
                            if (!file.exists()) {
                                file.mkdir();
                            }
                            // Absolute path of the new or existing folder, joined with each source
                            // file name inside the tasks.
                            parentName = file.getAbsolutePath();

                            DialogDismiss.dismissWithCheck(createDialog);

                            if (flagCopy) {
                                new CopyMultiple().execute();
                            }
                            else {
                                new MoveMultiple().execute();
                            }
                        }
                        else {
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


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llPrivate:
                // Each bottom-bar action runs as an AsyncTask over the items checked in
                // itemChecked.
                new AddPrivateMultiple().execute();
                break;

            case R.id.llFavorite:
                new AddFavoriteMultiple().execute();
                break;

            case R.id.llDelete:

                // Delete goes through a confirmation dialog first; only Confirm starts
                // DeleteMultiple.
                final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
                dialog.setContentView(R.layout.dialog_delete);

                TextView txtWarning = (TextView) dialog.findViewById(R.id.txtWarning);
                TextView txtCancel = (TextView) dialog.findViewById(R.id.txtDialogCancel);
                TextView txtConfirm = (TextView) dialog.findViewById(R.id.txtDialogConfirm);

                // The count comes from the GridView's checked state, for example "Are you sure to
                // delete 3 files?".
                txtWarning.setText("Are you sure to delete " + gvTimeLineAlbumItem.getCheckedItemCount() + " files?");

                txtCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogDismiss.dismissWithCheck(dialog);
                    }
                });

                txtConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogDismiss.dismissWithCheck(dialog);
                        new DeleteMultiple().execute();
                    }
                });

                dialog.show();

                break;

            case R.id.llMore:
                // The popup entries register this same fragment as their listener, so their taps
                // return to this method under the popup ids handled below.
                View popupView = LayoutInflater.from(activity).inflate(R.layout.popup_menu_album_item, null);

                popupView.findViewById(R.id.popupCopyTo).setOnClickListener(this);
                popupView.findViewById(R.id.popupMoveTo).setOnClickListener(this);
                popupView.findViewById(R.id.popupShare).setOnClickListener(this);

                // The activity window is dimmed to 0.7 alpha while the popup is open, and the
                // dismiss listener puts it back to 1.
                final Window window = activity.getWindow();

                popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = window.getAttributes();
                        lp.alpha = 1f;
                        window.setAttributes(lp);
                    }
                });

                // v is the tapped llMore view; findViewById on a view with that id returns the
                // view itself. The two returned values are used as x and y with START and TOP
                // gravity.
                final int[] coordinates = AppUtils.getViewCoordinates(v.findViewById(R.id.llMore), popupView);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = 0.7f;
                window.setAttributes(lp);

                popupWindow.showAtLocation(popupView, Gravity.START | Gravity.TOP, coordinates[0], coordinates[1]);
                break;


            case R.id.popupCopyTo:
                // Each popup entry dismisses the popup first, which also restores the window alpha
                // through the dismiss listener.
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
     * One cell per SECTION_LIST entry, showing its cover, timestamp and item count. getItem
     * returns the position rather than the entry, and each cell is inflated fresh without reusing
     * convertView.
     */
    private class TLAlbumAdapter extends BaseAdapter {

        Context context;

        public TLAlbumAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return Constants.SECTION_LIST.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_timeline_album, parent, false);

            ImageView imgCover = (ImageView) rootView.findViewById(R.id.imgCover);
            TextView txtTimeStamp = (TextView) rootView.findViewById(R.id.txtAlbum);
            TextView txtCount = (TextView) rootView.findViewById(R.id.txtCount);

            // The cover path is loaded at 250x250 with a placeholder while it loads.
            GlideApp.with(context)
                    .load(Constants.SECTION_LIST.get(position).getCover())
                    .placeholder(R.drawable.placeholder)
                    .override(250, 250)
                    .into(imgCover);

            txtTimeStamp.setText(Constants.SECTION_LIST.get(position).getTimestamp());
            // Shown in brackets, for example "(12)".
            txtCount.setText("(" + Constants.SECTION_LIST.get(position).getItemCount() + ")");
            return rootView;
        }
    }


    /**
     * One cell per IMAGE_LIST entry, with a selection overlay and a video badge. It keeps
     * selection in two forms: itemChecked by index, which the tasks read, and mSelectedItemsIds.
     * Both are allocated only in resetData, at the start of an action mode.
     */
    private class TLAlbumItemAdapter extends BaseAdapter {
        /**
         * Its length is fixed to IMAGE_LIST's size when selection starts, and every task uses its
         * indices as IMAGE_LIST indices. IMAGE_LIST must therefore keep its order until the mode
         * ends.
         */
        public boolean[] itemChecked;
        Context context;
        private SparseBooleanArray mSelectedItemsIds;

        public TLAlbumItemAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return Constants.IMAGE_LIST.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Records a check change in both selection stores and redraws, so the overlay follows the
         * GridView's state.
         */
        public void toggleSelection(int position, boolean value) {
            itemChecked[position] = value;
            if (value) {
                mSelectedItemsIds.put(position, value);
            }
            else {
                mSelectedItemsIds.delete(position);
            }
            notifyDataSetChanged();
        }

        /**
         * Called from onDestroyActionMode; the redraw it triggers is what refreshes the grid after
         * a task has changed IMAGE_LIST.
         */
        public void removeSelection() {
            mSelectedItemsIds.clear();
            notifyDataSetChanged();
        }

        /**
         * Sized to IMAGE_LIST's current size, all false, when the action mode is created.
         */
        public void resetData() {
            itemChecked = new boolean[Constants.IMAGE_LIST.size()];
            mSelectedItemsIds = new SparseBooleanArray();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;

            // Recycled cells keep their views in a ViewHolder tag, so findViewById runs only when
            // a cell is first inflated.
            View rootView = view;

            if (view == null) {
                rootView = LayoutInflater.from(context).inflate(R.layout.adapter_album_item, null);

                holder = new ViewHolder();

                holder.imgView = (ImageView) rootView.findViewById(R.id.imgView);
                holder.imgVideo = (ImageView) rootView.findViewById(R.id.imgVideo);
                holder.llSelected = (RelativeLayout) rootView.findViewById(R.id.llSelected);

                rootView.setTag(holder);
            }
            else {
                holder = (ViewHolder) rootView.getTag();
            }

            try {
                if (Constants.IMAGE_LIST.size() > 0) {
                    // The overlay shows only during an action mode and only for checked positions;
                    // outside selection it is always hidden.
                    if (mActionMode != null) {
                        if (itemChecked[position]) {
                            holder.llSelected.setVisibility(View.VISIBLE);
                        }
                        else {
                            holder.llSelected.setVisibility(View.GONE);
                        }
                    }
                    else {
                        holder.llSelected.setVisibility(View.GONE);
                    }

                    // Videos get the video overlay icon. Both branches load the same
                    // 250x250 thumbnail.
                    if (Constants.IMAGE_LIST.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                        holder.imgVideo.setVisibility(View.VISIBLE);

                        GlideApp.with(context)
                                .load(Constants.IMAGE_LIST.get(position).getMediaPath())
                                .placeholder(R.drawable.placeholder)
                                .override(250, 250)
                                .into(holder.imgView);
                    }
                    else {
                        holder.imgVideo.setVisibility(View.GONE);

                        GlideApp.with(context)
                                .load(Constants.IMAGE_LIST.get(position).getMediaPath())
                                .placeholder(R.drawable.placeholder)
                                .override(250, 250)
                                .into(holder.imgView);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return rootView;
        }

        public class ViewHolder {
            ImageView imgView, imgVideo;
            RelativeLayout llSelected;
        }
    }


    /**
     * Collects the media whose taken time equals timeStamp exactly, building the list in the
     * background, and then swaps it into IMAGE_LIST on the UI thread.
     */
    private class FetchTLAlbumItem extends AsyncTask<Void, Void, Void> {
        // Built off the UI thread; IMAGE_LIST, which the item grid reads, takes it in
        // onPostExecute.
        ArrayList<CustomMedia> items = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for (CustomMedia mediaModel : Constants.CUSTOM_MEDIA_ARRAY_LIST) {
                if (mediaModel.getMediaTakenTime().equals(timeStamp)) {
                    items.add(mediaModel);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Cleared and refilled on the UI thread so the item grid never reads a half-built
            // list.
            Constants.IMAGE_LIST.clear();
            Constants.IMAGE_LIST.addAll(items);

            if (mTlAlbumItemAdapter != null) {
                mTlAlbumItemAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Copies each checked item into parentName under its own file name. Sources stay where they
     * are, so neither list changes; failed picks the toast text.
     */
    private class CopyMultiple extends AsyncTask<Void, Void, Void> {
        Dialog dialog;
        // Set when a copy fails or throws, so that the toast does not report success.
        boolean failed;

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
                // Walks from the highest index down, the same order as the removing tasks.
                for (int i = mTlAlbumItemAdapter.itemChecked.length - 1; i >= 0; i--) {
                    if (mTlAlbumItemAdapter.itemChecked[i]) {
                        File file = new File(Constants.IMAGE_LIST.get(i).getMediaPath());
                        // Keeps the source file name: ".../a.jpg" becomes parentName + "/a.jpg".
                        File newFile = new File(parentName, file.getName());
                        if (AppUtils.copyFileToOther(file.getAbsolutePath(), newFile.getAbsolutePath())) {
                            if (newFile.exists()) {
                                // The media store is told about the new file only when the copy
                                // reported success and the file exists.
                                AppUtils.refreshMediaStore(activity, newFile);
                            }
                        } else {
                            failed = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogDismiss.dismissWithCheck(dialog);

            // Finishing the mode clears the selection through onDestroyActionMode.
            if (mActionMode != null) {
                mActionMode.finish();
            }

            Toast.makeText(activity, failed ? "Copy failed" : "Copy successful", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Copies every checked item into parentName and then deletes the source, removing it from
     * IMAGE_LIST, CUSTOM_MEDIA_ARRAY_LIST and favorites.
     */
    private class MoveMultiple extends AsyncTask<Void, Void, Void> {
        Dialog dialog;
        DBHelper dbHelper;
        // Collected off the UI thread and taken off the shared lists in onPostExecute, on the
        // thread that the grid reads them on.
        ArrayList<CustomMedia> removed = new ArrayList<>();
        // Set when an item is not moved, so that the toast does not report success.
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opened on the UI thread for the whole task and closed in onPostExecute.
            dbHelper = new DBHelper(activity);
            dialog = new Dialog(activity, R.style.CustomDialog);
            dialog.setContentView(R.layout.dialog_progress);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Same backwards walk as DeleteMultiple. Moved items leave the lists in
                // onPostExecute, so every index stays stable here.
                for (int i = mTlAlbumItemAdapter.itemChecked.length - 1; i >= 0; i--) {
                    if (mTlAlbumItemAdapter.itemChecked[i]) {
                        File file = new File(Constants.IMAGE_LIST.get(i).getMediaPath());
                        File newFile = new File(parentName, file.getName());
                        if (AppUtils.copyFileToOther(file.getAbsolutePath(), newFile.getAbsolutePath())) {
                            if (newFile.exists()) {
                                AppUtils.refreshMediaStore(activity, newFile);
                                // The source is deleted only after the copy succeeded and the new
                                // file exists; a successful delete also removes the item's
                                // favorite row by media id.
                                if (AppUtils.deleteFile(activity, Constants.IMAGE_LIST.get(i))) {
                                    dbHelper.removeFromFavorite(Constants.IMAGE_LIST.get(i).getMediaId());
                                    removed.add(Constants.IMAGE_LIST.get(i));
                                } else {
                                    failed = true;
                                }
                            }
                        } else {
                            failed = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Out of the master list too, so that reopening the month does not bring them back.
            Constants.CUSTOM_MEDIA_ARRAY_LIST.removeAll(removed);
            // No direct notify is needed here: finishing the action mode runs removeSelection,
            // which redraws the grid from the shrunken list.
            Constants.IMAGE_LIST.removeAll(removed);
            dbHelper.close();
            DialogDismiss.dismissWithCheck(dialog);

            if (mActionMode != null) {
                mActionMode.finish();
            }

            Toast.makeText(activity, failed ? "Move failed" : "Move successful", Toast.LENGTH_SHORT).show();
            // If every item in the section was moved, this closes the panel and drops the section.
            checkDataEmpty();
        }
    }


    /**
     * Shows a blocking progress dialog while AppUtils loads all media and the sections, and then
     * copies every media item into IMAGE_LIST. The section tap handler is installed only in
     * onPostExecute, so taps before loading finishes do nothing.
     */
    private class FetchTimeLineData extends AsyncTask<Void, Void, Void> {
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new Dialog(getActivity(), R.style.CustomDialog);
            dialog.setContentView(R.layout.dialog_progress);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                AppUtils.fetchAllData(getActivity());
                AppUtils.fetchSection(getActivity());

                // Filled with all media here; opening a section replaces it with that section's
                // items.
                Constants.IMAGE_LIST.clear();
                for (CustomMedia mediaModel : Constants.CUSTOM_MEDIA_ARRAY_LIST) {
                    Constants.IMAGE_LIST.add(mediaModel);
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

            if (mTlAlbumAdapter != null) {
                mTlAlbumAdapter.notifyDataSetChanged();
            }

            gvTimeLineAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Both values are set before FetchTLAlbumItem starts, because its background
                    // loop reads timeStamp and fragmentBackPress later uses albumPosition.
                    albumPosition = position;
                    timeStamp = Constants.SECTION_LIST.get(position).getTimestamp();

                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).setToolbarTitle(timeStamp);
                        ((MainActivity) getActivity()).setActionBar(true, 1);
                    }
                    // The panel slides in and becomes visible at once; its grid fills when
                    // FetchTLAlbumItem's onPostExecute notifies the adapter.
                    llAlbum.startAnimation(animRightToLeft);
                    llAlbum.setVisibility(View.VISIBLE);

                    new FetchTLAlbumItem().execute();

                    // Opening a section is the point where an already loaded interstitial gets
                    // shown.
                    if (mFacebookAds != null) {
                        if (mFacebookAds.isAdLoaded()) {
                            displayIntertatialAds();
                        }
                    }


                }
            });

        }
    }

    /**
     * Builds a share URI for each checked item in ascending index order, then hands the list to
     * AppUtils.shareMultipleFile after ending selection. Nothing is removed from the lists.
     */
    private class ShareMultiple extends AsyncTask<Void, Void, Void> {
        Dialog dialog;
        ArrayList<Uri> shareList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new Dialog(activity, R.style.CustomDialog);
            dialog.setContentView(R.layout.dialog_progress);
            dialog.setCancelable(false);
            dialog.show();
            // Emptied before the background loop fills it, so only this run's URIs go out.
            shareList.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                for (int i = 0; i < mTlAlbumItemAdapter.itemChecked.length; i++) {
                    if (mTlAlbumItemAdapter.itemChecked[i]) {
                        File file = new File(Constants.IMAGE_LIST.get(i).getMediaPath());
                        Uri uri;
                        try {
                            // FileProvider.getUriForFile throws when the file lies outside the
                            // provider's configured paths; in that case a plain file URI is used
                            // instead.
                            uri = FileProvider.getUriForFile(activity, "darkshadow.photo.gallery.hd.album.provider", file);
                        } catch (Exception e) {
                            e.printStackTrace();
                            uri = Uri.fromFile(file);
                        }
                        shareList.add(uri);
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

            // Called even when no URI was collected, with an empty list.
            AppUtils.shareMultipleFile(activity, shareList);
        }
    }


    private class DeleteMultiple extends AsyncTask<Void, Void, Void> {
        Dialog dialog;
        DBHelper dbHelper;
        // Set when a delete fails or throws, so that the toast does not report success.
        boolean failed;
        // Collected off the UI thread and taken off the shared lists in onPostExecute, on the
        // thread that the grid reads them on.
        ArrayList<CustomMedia> removed = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opened on the UI thread for the favorite cleanup and closed in onPostExecute.
            dbHelper = new DBHelper(activity);

            dialog = new Dialog(activity, R.style.CustomDialog);
            dialog.setContentView(R.layout.dialog_progress);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Walk the selection from the highest index down. IMAGE_LIST keeps its positions
                // while this runs, so every index still points at the item it had when
                // itemChecked was built.
                for (int i = mTlAlbumItemAdapter.itemChecked.length - 1; i >= 0; i--) {
                    if (mTlAlbumItemAdapter.itemChecked[i]) {
                        // The favorite row is removed only when the file delete succeeds; a failed
                        // delete leaves the item in both lists.
                        if (AppUtils.deleteFile(activity, Constants.IMAGE_LIST.get(i))) {
                            dbHelper.removeFromFavorite(Constants.IMAGE_LIST.get(i).getMediaId());
                            removed.add(Constants.IMAGE_LIST.get(i));
                        } else {
                            failed = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Taking the items out of the master list as well keeps them from coming back when the
            // section is reopened.
            Constants.CUSTOM_MEDIA_ARRAY_LIST.removeAll(removed);
            Constants.IMAGE_LIST.removeAll(removed);
            dbHelper.close();
            DialogDismiss.dismissWithCheck(dialog);

            if (mActionMode != null) {
                mActionMode.finish();
            }
            // failed picks the toast, so one failed item out of five still reports "Delete
            // failed".
            Toast.makeText(activity, failed ? "Delete failed" : "Delete successful", Toast.LENGTH_SHORT).show();
            mTlAlbumItemAdapter.notifyDataSetChanged();
            checkDataEmpty();
        }
    }


    /**
     * Hides each checked item by copying it, in its own folder, to a 30-character random name,
     * then handing the original, the copy and dbHelper to AppUtils.hideOriginal. Items for which
     * hideOriginal returns true leave both lists in onPostExecute.
     */
    private class AddPrivateMultiple extends AsyncTask<Void, Void, Void> {
        Dialog dialog;
        DBHelper dbHelper;
        // Collected off the UI thread and taken off the shared lists in onPostExecute, on the
        // thread that the grid reads them on.
        ArrayList<CustomMedia> removed = new ArrayList<>();
        // Set when an item is not hidden, so that the toast does not report success.
        boolean failed;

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
                // Backwards walk, as in DeleteMultiple; hidden items leave the lists in
                // onPostExecute.
                for (int i = mTlAlbumItemAdapter.itemChecked.length - 1; i >= 0; i--) {
                    if (mTlAlbumItemAdapter.itemChecked[i]) {
                        File file = new File(Constants.IMAGE_LIST.get(i).getMediaPath());
                        // The copy keeps the source folder but gets no extension:
                        // ".../Camera/a.jpg" gives ".../Camera/" followed by 30 generated
                        // characters.
                        File newFile = new File(file.getParent() + File.separator + new RandomStringGenerator(30).nextString());
                        if (AppUtils.copyFileToOther(file.getAbsolutePath(), newFile.getAbsolutePath())) {
                            if (newFile.exists()) {
                                // Only a true result from hideOriginal counts as hidden; false
                                // sets failed and keeps the item in the lists.
                                if (AppUtils.hideOriginal(activity, dbHelper, Constants.IMAGE_LIST.get(i), newFile)) {
                                    removed.add(Constants.IMAGE_LIST.get(i));
                                } else {
                                    failed = true;
                                }
                            }
                        } else {
                            failed = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Constants.CUSTOM_MEDIA_ARRAY_LIST.removeAll(removed);
            Constants.IMAGE_LIST.removeAll(removed);
            DialogDismiss.dismissWithCheck(dialog);
            dbHelper.close();

            if (mActionMode != null) {
                mActionMode.finish();
            }

            Toast.makeText(activity, failed ? "Add to private failed" : "Added to private", Toast.LENGTH_SHORT).show();
            mTlAlbumItemAdapter.notifyDataSetChanged();
            checkDataEmpty();
        }
    }

    /**
     * Adds each checked item to the favorites table; the shared lists stay untouched, and the
     * toast always reports success.
     */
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
                for (int i = mTlAlbumItemAdapter.itemChecked.length - 1; i >= 0; i--) {
                    if (mTlAlbumItemAdapter.itemChecked[i]) {
                        // A constraint violation on one item, such as a row that already exists,
                        // is caught here so the loop goes on to the next checked item.
                        try {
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




    /*
       Facebook ads
    */

    private void loadInterstitialAd() {
        Constants.setFacebookTest();
        Log.d("load", "function");
        try {
            // The ad unit id comes from a string resource; loadAd below fetches the ad in the
            // background, and isAdLoaded is checked later when a section opens.
            mFacebookAds = new InterstitialAd(getActivity(), getResources().getString(R.string.fb_intertatials_ads1));
            mFacebookAds.setAdListener(new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {

                    Log.d("Erro load", adError.getErrorMessage());
                    Log.d("Erro Code", "" + adError.getErrorCode());

                }

                @Override
                public void onAdLoaded(Ad ad) {

                    Log.d("call post", "method");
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
            // Any failure while building or loading the ad is only printed, leaving mFacebookAds
            // set or null as far as construction got.
            mFacebookAds.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows a non-cancelable full-screen progress dialog for 1000 ms, then shows the loaded
     * interstitial and stores "ads11" under PRFS_ADS1. That stored value is what bindControl
     * compares on later view creation.
     */
    public void displayIntertatialAds() {
        if (mFacebookAds != null) {
            if (mFacebookAds.isAdLoaded()) {
                final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                progressDialog.setMessage("Loading Ads");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
                // The Handler binds to the calling thread; the call comes from a section tap on
                // the UI thread, so the delayed runnable runs there too.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Constants.dismissWithCheck(progressDialog);
                        try {
                            if (mFacebookAds != null) {
                                mFacebookAds.show();

                                // If the fragment is detached during the delay, getActivity
                                // returns null, and the resulting exception is caught by the
                                // surrounding catch.
                                pref = getActivity().getSharedPreferences(Constants.PRFS_NAME, Context.MODE_PRIVATE);
                                edit = pref.edit();
                                edit.putString(Constants.PRFS_ADS1, "ads11");
                                edit.commit();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            }
        }
    }


}
