/*
 * Shows every image entry from the shared media list in a grid and runs batch operations on the
 * images the user selects. A background task filters Constants.CUSTOM_MEDIA_ARRAY_LIST into the
 * static Constants.IMAGE_LIST, sorts it and then attaches the adapter and the selection listener.
 * During a long-press action mode the adapter's itemChecked array records which grid positions are
 * checked. The operation bar and its popup start private, favorite, delete, share, copy and move
 * tasks that read those indices in the background. The delete, private and move tasks then take
 * the entries they handled off IMAGE_LIST on the UI thread. For copy and move, the dialogs set
 * flagCopy and parentName before the task that reads them starts.
 */
package darkshadow.photo.gallery.hd.album.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewCompat;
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

import darkshadow.photo.gallery.hd.album.R;
import darkshadow.photo.gallery.hd.album.activity.ShowImageActivity;
import darkshadow.photo.gallery.hd.album.activity.SlideShowActivity;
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
 * Grid fragment whose adapter, selection array and destination folder are shared by the nested
 * tasks and dialogs below.
 */
public class ImageFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView and used as the Context for every dialog, task and toast.
     */
    private Context activity;
    private GridView gvImage;
    /**
     * Stays null until FetchImage finishes with a non-empty list; onResume and sortList check for
     * null before they use it.
     */
    private AdapterImage mAdapterImage;
    /**
     * Operation bar that is visible only while the action mode is active.
     */
    private LinearLayout llOperation;
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode; getView and onResume use
     * it to tell whether selection mode is on.
     */
    private ActionMode mActionMode;
    /**
     * True when the next tap on the select menu item should check all items, and false when it
     * should clear them.
     */
    private boolean canAddItem;
    /**
     * Chooses between CopyMultiple and MoveMultiple; it must be set before openCopyMoveDialog,
     * which reads it for the title and for the task it starts.
     */
    private boolean flagCopy = true;
    /**
     * Kept in a field so the popup's own item clicks, handled in onClick, can dismiss it.
     */
    private PopupWindow popupWindow;
    /**
     * Absolute path of the destination folder, set by the copy/move dialogs just before
     * CopyMultiple or MoveMultiple starts.
     */
    private String parentName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The layout is inflated without attaching; the fragment manager adds the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_image, container, false);

        activity = getActivity();
        // Controls must be bound before FetchImage runs, because its onPostExecute sets the
        // adapter and listeners on gvImage.
        bindControl(view);

        new FetchImage().execute();

        return view;
    }

    private void bindControl(View view) {
        gvImage = (GridView) view.findViewById(R.id.gvImage);
        // The column count is stored as a string preference and must parse as an int, otherwise
        // parseInt throws NumberFormatException and the view is not created.
        gvImage.setNumColumns(Integer.parseInt(SharedPref.getSharedPrefData(getActivity(), "gridColumn")));
        // Modal multi-choice lets a long press start an action mode, but the real listener is only
        // installed once FetchImage has a non-empty list to show.
        gvImage.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        gvImage.setMultiChoiceModeListener(null);
        gvImage.setTextFilterEnabled(true);

        llOperation = (LinearLayout) view.findViewById(R.id.llOperation);
        llOperation.setVisibility(View.GONE);

        // Lifts the bar by 400dp, converted to pixels; older platforms go through ViewCompat
        // because View.setElevation needs Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            llOperation.setElevation(AppUtils.DPtoPX(getActivity(), 400));
        else ViewCompat.setElevation(llOperation, AppUtils.DPtoPX(getActivity(), 400));

        // All five operation buttons report to this fragment's onClick.
        view.findViewById(R.id.llPrivate).setOnClickListener(this);
        view.findViewById(R.id.llUnFavorite).setOnClickListener(this);
        view.findViewById(R.id.llFavorite).setOnClickListener(this);
        view.findViewById(R.id.llDelete).setOnClickListener(this);
        view.findViewById(R.id.llMore).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Handles both the operation bar buttons and the popup menu items, since both register
        // this fragment as their listener.
        switch (view.getId()) {
            case R.id.llPrivate:
                new AddPrivateMultiple().execute();
                break;

            case R.id.llFavorite:
                new AddFavoriteMultiple().execute();
                break;

            case R.id.llDelete:

                final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
                dialog.setContentView(R.layout.dialog_delete);
                final TextView txtWarning = (TextView) dialog.findViewById(R.id.txtWarning);
                final TextView txtCancel = (TextView) dialog.findViewById(R.id.txtDialogCancel);
                final TextView txtConfirm = (TextView) dialog.findViewById(R.id.txtDialogConfirm);

                // The count comes from the grid's checked items, which at this point match the
                // true flags in itemChecked.
                txtWarning.setText("Are you sure to delete " + gvImage.getCheckedItemCount() + " files?");

                txtCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogDismiss.dismissWithCheck(dialog);
                    }
                });

                txtConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The confirm dialog closes before the delete task opens its own progress
                        // dialog.
                        DialogDismiss.dismissWithCheck(dialog);
                        new DeleteMultiple().execute();
                    }
                });

                dialog.show();
                break;

            case R.id.llMore:

                // The popup's copy, move and share entries also route back into this same onClick
                // switch.
                final View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_menu_album_item, null);
                contentView.findViewById(R.id.popupCopyTo).setOnClickListener(this);
                contentView.findViewById(R.id.popupMoveTo).setOnClickListener(this);
                contentView.findViewById(R.id.popupShare).setOnClickListener(this);

                // The activity window is dimmed to 0.7 alpha while the popup is shown; the dismiss
                // listener sets it back to 1 however the popup closes.
                final Window window = getActivity().getWindow();
                popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                popupWindow.setFocusable(true);
                // Focusable and outside-touchable, with a non-null background, so a tap outside or
                // the back key closes the popup and fires the dismiss listener.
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

                // Here view is the clicked llMore, and findViewById on a view returns the view
                // itself when the id matches; the two returned values are used as the popup's x
                // and y.
                int[] value = AppUtils.getViewCoordinates(view.findViewById(R.id.llMore), contentView);
                WindowManager.LayoutParams windowParams = window.getAttributes();
                windowParams.alpha = 0.7f;
                window.setAttributes(windowParams);

                popupWindow.showAtLocation(contentView, Gravity.TOP | Gravity.START, value[0], value[1]);
                break;

            case R.id.popupCopyTo:
                // The popup is closed before the dialog opens so the window dim is lifted first.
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

    public void openCopyMoveDialog() {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_move_copy);
        // Not cancelable, so it closes only through Cancel, a folder pick or Create New.
        dialog.setCancelable(false);

        if (flagCopy)
            ((TextView) dialog.findViewById(R.id.txtTitleBottomSheet)).setText("Copy To");
        else
            ((TextView) dialog.findViewById(R.id.txtTitleBottomSheet)).setText("Move To");
        dialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogDismiss.dismissWithCheck(dialog);
            }
        });

        ListView listView = (ListView) dialog.findViewById(R.id.listViewFolder);
        // Loads the album list on demand when nothing has filled it yet, before the folder adapter
        // reads it.
        if (Constants.ALBUM_LIST_NEW.size() <= 0)
            AppUtils.fetchAlbum(getActivity());

        listView.setAdapter(new FolderAdapter(activity, Constants.ALBUM_LIST_NEW));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                DialogDismiss.dismissWithCheck(dialog);
                // The destination is the folder that holds the album's media path; for example an
                // entry /x/Album/a.jpg gives parentName /x/Album.
                File parent = new File(Constants.ALBUM_LIST_NEW.get(i).getMediaPath());
                parentName = parent.getParent();

                if (flagCopy)
                    new CopyMultiple().execute();
                else new MoveMultiple().execute();
            }
        });

        dialog.findViewById(R.id.txtDialogCreateNew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogDismiss.dismissWithCheck(dialog);

                // A second dialog asks for the name of a new album folder; the picker dialog is
                // already closed by then.
                final Dialog createDialog = new Dialog(activity, R.style.CustomDialog);
                createDialog.setContentView(R.layout.dialog_create_new);
                final EditText txtNewAlbum = (EditText) createDialog.findViewById(R.id.txtNewAlbum);

                createDialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogDismiss.dismissWithCheck(createDialog);
                    }
                });

                createDialog.findViewById(R.id.txtDialogConfirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String albumName = txtNewAlbum.getText().toString();
                        // An empty name keeps the dialog open and marks the field with an error; a
                        // name of only spaces is not empty and passes this check.
                        if (!albumName.isEmpty()) {
                            // The new folder is made directly under the gallery directory with
                            // mkdir, so only one level is created, and only if it does not already
                            // exist.
                            File folder = new File(AppUtils.createGalleryDirectory(), albumName);
                            if (!folder.exists())
                                folder.mkdir();
                            // parentName is set before the task starts, because the task reads it
                            // from the background thread.
                            parentName = folder.getAbsolutePath();

                            DialogDismiss.dismissWithCheck(createDialog);

                            if (flagCopy) new CopyMultiple().execute();
                            else new MoveMultiple().execute();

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

    private void checkDataEmpty() {
        if (Constants.IMAGE_LIST.size() <= 0) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only outside selection mode and only after the adapter exists, so a grid that
        // is mid-selection keeps its checked state.
        if (mActionMode == null && mAdapterImage != null) {
            // The column preference is read again so that a change made elsewhere takes effect
            // when the fragment comes back.
            int col = Integer.parseInt(SharedPref.getSharedPrefData(activity, "gridColumn"));
            if (gvImage.getNumColumns() != col)
                gvImage.setNumColumns(col);

            if (Constants.IMAGE_LIST.size() > 0)
                mAdapterImage.notifyDataSetChanged();
        }
    }

    /**
     * Public entry point that sorts IMAGE_LIST in place and redraws the grid; any exception is
     * printed, logged to Crashlytics and not rethrown.
     */
    public void sortList() {
        try {
            if (mAdapterImage != null) {
                AppUtils.sortImageList(getActivity());
                mAdapterImage.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Rebuilds IMAGE_LIST from the full media list and then wires the grid to it.
     */
    private class FetchImage extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing the list and the adapter on the UI thread first means onResume and sortList
            // skip their work until the new adapter exists.
            Constants.IMAGE_LIST.clear();
            mAdapterImage = null;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Keeps only entries whose media type is image, in the order of the source list,
            // before sorting.
            for (CustomMedia mediaBean : Constants.CUSTOM_MEDIA_ARRAY_LIST)
                if (mediaBean.getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
                    Constants.IMAGE_LIST.add(mediaBean);
            AppUtils.sortImageList(getActivity());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (Constants.IMAGE_LIST == null)
                return;

            // With an empty list no adapter or selection listener is set, so long-press selection
            // stays off and a toast is shown instead.
            if (Constants.IMAGE_LIST.size() > 0) {
                mAdapterImage = null;
                mAdapterImage = new AdapterImage(getActivity());
                gvImage.setAdapter(mAdapterImage);

                gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(getActivity(), ShowImageActivity.class);
                        // Passes the tapped grid position, which indexes the sorted IMAGE_LIST.
                        intent.putExtra(Constants.INT_position, position);
                        startActivity(intent);
                    }
                });

                gvImage.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                    @Override
                    public void onItemCheckedStateChanged(ActionMode mode, int position,
                                                          long id, boolean checked) {

                        // Title shows checked/total, for example "3 / 20".
                        mode.setTitle("" + gvImage.getCheckedItemCount() + " / " + gvImage.getCount());
                        // Mirrors the grid's checked state into itemChecked, which every batch
                        // task reads.
                        mAdapterImage.toggleSelection(position, checked);
                    }

                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        mActionMode = mode;
                        canAddItem = true;
                        // Sizes itemChecked to the list as it is now, so all later task indices
                        // refer to positions as of the start of this action mode.
                        mAdapterImage.resetData();
                        mode.getMenuInflater().inflate(R.menu.menu_select, menu);
                        return true;
                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        // Shows the operation bar; returning false tells the framework the menu
                        // was not changed.
                        llOperation.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_select:
                                // Toggles select-all and select-none. Each setItemChecked call in
                                // modal mode also comes back through onItemCheckedStateChanged,
                                // and the framework ends the action mode once the checked count
                                // drops to zero. For example, selecting all in a 20-item grid sets
                                // the title to "20 / 20".
                                if (canAddItem) {
                                    item.setIcon(R.mipmap.icon_select_none);
                                    canAddItem = false;
                                    for (int i = 0; i < mAdapterImage.itemChecked.length; i++) {
                                        mAdapterImage.itemChecked[i] = true;
                                        gvImage.setItemChecked(i, true);
                                    }
                                    mode.setTitle("" + gvImage.getCheckedItemCount() + " / " + gvImage.getCount());
                                } else {
                                    item.setIcon(R.mipmap.icon_select_all);
                                    canAddItem = true;
                                    for (int i = 0; i < mAdapterImage.itemChecked.length; i++) {
                                        mAdapterImage.itemChecked[i] = false;
                                        gvImage.setItemChecked(i, false);
                                    }
                                    mode.setTitle("" + gvImage.getCheckedItemCount() + " / " + gvImage.getCount());
                                }
                                break;
                        }
                        return false;
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        // Hides the bar and clears every flag; removeSelection redraws the grid,
                        // and with mActionMode then null getView hides all the selection overlays.
                        llOperation.setVisibility(View.GONE);
                        for (int i = 0; i < mAdapterImage.itemChecked.length; i++)
                            mAdapterImage.itemChecked[i] = false;
                        mAdapterImage.removeSelection();
                        mActionMode = null;
                    }
                });
            } else
                Toast.makeText(getActivity(), "No Image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adapter that reads IMAGE_LIST directly, so any change to that list shows up after the next
     * notifyDataSetChanged.
     */
    private class AdapterImage extends BaseAdapter {

        Context context;
        /**
         * Positions that are currently checked; it exists only after resetData.
         */
        private SparseBooleanArray mSelectedItemsIds;
        /**
         * One flag per list position at the start of the action mode, indexed by grid position.
         */
        public boolean[] itemChecked;

        public AdapterImage(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return Constants.IMAGE_LIST.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; item data is always looked up in IMAGE_LIST by
            // position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * resetData must have run first, because both itemChecked and mSelectedItemsIds are null
         * until then.
         */
        public void toggleSelection(int position, boolean value) {
            itemChecked[position] = value;
            if (value)
                mSelectedItemsIds.put(position, value);
            else
                mSelectedItemsIds.delete(position);
            notifyDataSetChanged();
        }

        public void removeSelection() {
            mSelectedItemsIds.clear();
            notifyDataSetChanged();
        }

        public void resetData() {
            // New arrays start all false, so each action mode begins with nothing selected.
            itemChecked = new boolean[Constants.IMAGE_LIST.size()];
            mSelectedItemsIds = new SparseBooleanArray();
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View v = view;
            ViewHolder viewHolder;

            // A new row is inflated only when there is no recycled view; otherwise the holder
            // stored in its tag saves the findViewById calls.
            if (view == null) {
                v = LayoutInflater.from(context).inflate(R.layout.adapter_album_item, null);
                viewHolder = new ViewHolder();
                viewHolder.imgView = (ImageView) v.findViewById(R.id.imgView);
                viewHolder.imgVideo = (ImageView) v.findViewById(R.id.imgVideo);
                viewHolder.llSelected = (RelativeLayout) v.findViewById(R.id.llSelected);
                v.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) v.getTag();

            if (Constants.IMAGE_LIST.size() > 0) {

                // The selection overlay is shown only in action mode and only for checked
                // positions; recycled rows get it reset in every case.
                if (mActionMode != null) {
                    if (itemChecked[position])
                        viewHolder.llSelected.setVisibility(View.VISIBLE);
                    else viewHolder.llSelected.setVisibility(View.GONE);
                } else
                    viewHolder.llSelected.setVisibility(View.GONE);


                // The video badge is shown only for entries of video type; both branches load the
                // same path at 250x250 with the same placeholder.
                if (Constants.IMAGE_LIST.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    viewHolder.imgVideo.setVisibility(View.VISIBLE);
                    GlideApp.with(context)
                            .load(Constants.IMAGE_LIST.get(position).getMediaPath())
                            .placeholder(R.drawable.placeholder)
                            .override(250, 250)
                            .into(viewHolder.imgView);
                } else {
                    viewHolder.imgVideo.setVisibility(View.GONE);
                    GlideApp.with(context)
                            .load(Constants.IMAGE_LIST.get(position).getMediaPath())
                            .placeholder(R.drawable.placeholder)
                            .override(250, 250)
                            .into(viewHolder.imgView);
                }
            }

            return v;
        }

        public class ViewHolder {
            ImageView imgView, imgVideo;
            RelativeLayout llSelected;
        }
    }

    private class AddPrivateMultiple extends AsyncTask<Void, Void, Void> {

        DBHelper dbHelper;
        Dialog dialog;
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
                // IMAGE_LIST keeps its positions while this runs, so itemChecked indices match
                // its positions as they were when the action mode started.
                for (int i = mAdapterImage.itemChecked.length - 1; i >= 0; i--) {
                    if (mAdapterImage.itemChecked[i]) {
                        File oldFile = new File(Constants.IMAGE_LIST.get(i).getMediaPath());
                        // hidden copy under a random name in the same folder
                        File privateFile = new File(oldFile.getParent() + File.separator + new RandomStringGenerator(30).nextString());
                        // The original is deleted only after the copy succeeded, the new file
                        // exists on disk and its private record is written, so a failed step
                        // leaves the image in place and in the list, and the copy and its record
                        // go.
                        if (AppUtils.copyFileToOther(oldFile.getAbsolutePath(), privateFile.getAbsolutePath())) {
                            if (privateFile.exists()) {
                                if (AppUtils.hideOriginal(activity, dbHelper, Constants.IMAGE_LIST.get(i), privateFile)) {
                                    // Entries are only collected here; the shared list itself is
                                    // changed on the UI thread in onPostExecute.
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
            // Entries that failed any step were never collected, so they stay in the grid.
            Constants.IMAGE_LIST.removeAll(removed);
            DialogDismiss.dismissWithCheck(dialog);
            // The database helper is closed only after the background loop is done with it.
            dbHelper.close();
            if (mActionMode != null)
                mActionMode.finish();

            Toast.makeText(activity, "Added to private", Toast.LENGTH_SHORT).show();
            mAdapterImage.notifyDataSetChanged();

            checkDataEmpty();
        }
    }

    private class AddFavoriteMultiple extends AsyncTask<Void, Void, Void> {

        DBHelper dbHelper;
        Dialog dialog;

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
                // Each checked image is added to favorites; a constraint failure on one item is
                // printed and the loop goes on, while any other exception ends the loop.
                for (int i = mAdapterImage.itemChecked.length - 1; i >= 0; i--)
                    if (mAdapterImage.itemChecked[i])
                        try {
                            dbHelper.addToFavorite(Constants.IMAGE_LIST.get(i));
                        } catch (SQLiteConstraintException e) {
                            e.printStackTrace();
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
            // The list itself is not changed; finishing the action mode redraws the grid without
            // the selection overlays.
            if (mActionMode != null)
                mActionMode.finish();
            Toast.makeText(activity, "Added to favorite", Toast.LENGTH_SHORT).show();
        }
    }

    private class DeleteMultiple extends AsyncTask<Void, Void, Void> {

        DBHelper dbHelper;
        Dialog dialog;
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
                // Only images that deleteFile reports as deleted lose their favorite record and
                // are queued for removal from the list.
                for (int i = mAdapterImage.itemChecked.length - 1; i >= 0; i--)
                    if (mAdapterImage.itemChecked[i]) {
                        if (AppUtils.deleteFile(activity, Constants.IMAGE_LIST.get(i))) {
                            dbHelper.removeFromFavorite(Constants.IMAGE_LIST.get(i).getMediaId());
                            removed.add(Constants.IMAGE_LIST.get(i));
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
            // Removes the entries by object rather than by index, so the order of removal makes no
            // difference.
            Constants.IMAGE_LIST.removeAll(removed);
            dbHelper.close();
            DialogDismiss.dismissWithCheck(dialog);
            if (mActionMode != null)
                mActionMode.finish();
            Toast.makeText(activity, "Delete successful", Toast.LENGTH_SHORT).show();
            mAdapterImage.notifyDataSetChanged();

            checkDataEmpty();
        }
    }

    private class ShareMultiple extends AsyncTask<Void, Void, Void> {

        Dialog dialog;
        /**
         * Holds the content or file URIs that are handed to the share call.
         */
        ArrayList shareList = new ArrayList();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new Dialog(activity, R.style.CustomDialog);
            dialog.setContentView(R.layout.dialog_progress);
            dialog.setCancelable(false);
            dialog.show();
            shareList.clear();
        }

        @Override
        protected Void doInBackground(Void... aVoid) {
            try {
                // Walks in ascending order, so the shared URIs follow grid order.
                for (int i = 0; i < mAdapterImage.itemChecked.length; i++)
                    if (mAdapterImage.itemChecked[i]) {
                        final File file = new File(Constants.IMAGE_LIST.get(i).getMediaPath());
                        try {
                            // The authority string must match a FileProvider authority declared
                            // for the app; if getUriForFile throws, a plain file URI is used for
                            // that file instead.
                            shareList.add(FileProvider.getUriForFile(
                                    activity,
                                    "darkshadow.photo.gallery.hd.album.provider",
                                    file));
                        } catch (Exception e) {
                            e.printStackTrace();
                            shareList.add(Uri.fromFile(file));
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
            if (mActionMode != null)
                mActionMode.finish();

            // Runs after the action mode ends, with however many URIs were collected.
            AppUtils.shareMultipleFile(activity, shareList);
        }
    }

    private class CopyMultiple extends AsyncTask<Void, Void, Void> {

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
                // Each copy keeps the source file's name inside parentName; a copy is registered
                // with the media store only when it exists afterwards.
                for (int i = mAdapterImage.itemChecked.length - 1; i >= 0; i--)
                    if (mAdapterImage.itemChecked[i]) {
                        File oldFile = new File(Constants.IMAGE_LIST.get(i).getMediaPath());
                        File newFile = new File(parentName, oldFile.getName());
                        if (AppUtils.copyFileToOther(oldFile.getAbsolutePath(), newFile.getAbsolutePath()))
                            if (newFile.exists())
                                AppUtils.refreshMediaStore(activity, newFile);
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
            // A copy leaves IMAGE_LIST as it is, so nothing is removed from the grid.
            if (mActionMode != null)
                mActionMode.finish();
            Toast.makeText(activity, "Copy successful", Toast.LENGTH_SHORT).show();
        }
    }

    private class MoveMultiple extends AsyncTask<Void, Void, Void> {

        DBHelper dbHelper;
        Dialog dialog;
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
                for (int i = mAdapterImage.itemChecked.length - 1; i >= 0; i--)
                    if (mAdapterImage.itemChecked[i]) {
                        File oldFile = new File(Constants.IMAGE_LIST.get(i).getMediaPath());
                        // The target keeps the source name inside the chosen folder, for example
                        // /x/Album/a.jpg.
                        File newFile = new File(parentName, oldFile.getName());
                        // A move is a copy followed by a delete. The original is removed only once
                        // the copy exists, and its favorite entry and list entry only if that
                        // delete succeeded.
                        if (AppUtils.copyFileToOther(oldFile.getAbsolutePath(), newFile.getAbsolutePath()))
                            if (newFile.exists()) {
                                // The media store is told about the new file before the original
                                // is deleted.
                                AppUtils.refreshMediaStore(activity, newFile);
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
            // Finishing the action mode below refreshes the grid.
            Constants.IMAGE_LIST.removeAll(removed);
            dbHelper.close();
            DialogDismiss.dismissWithCheck(dialog);
            if (mActionMode != null)
                mActionMode.finish();
            Toast.makeText(activity, "Move successful", Toast.LENGTH_SHORT).show();

            checkDataEmpty();
        }
    }

    /**
     * Public helper that opens the slideshow at the given list position.
     */
    public void startSlideShow(int position) {
        Intent intent = new Intent(activity, SlideShowActivity.class);
        intent.putExtra(Constants.INT_position, position);
        startActivity(intent);
    }
}
