/*
 * Shows the video entries of a shared media list in a grid and runs bulk actions on a
 * multi-selection of them. FetchVideo filters Constants.CUSTOM_MEDIA_ARRAY_LIST into
 * Constants.IMAGE_LIST on a background thread, sorts it, and then builds AdapterVideo and wires
 * the tap and multi-choice listeners. Starting the selection mode sizes AdapterVideo.itemChecked
 * to IMAGE_LIST, and each bulk task walks that array, pairing index i with IMAGE_LIST index i.
 * Each task shows a non-cancelable progress dialog, does its file or database work in
 * doInBackground, and then updates IMAGE_LIST, ends the action mode and shows a toast on the UI
 * thread. Copy and move read their target folder from parentName, which the folder dialog sets
 * before it starts the task.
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

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;

import darkshadow.photo.gallery.hd.album.R;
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

public class VideoFragment extends Fragment implements View.OnClickListener {
    private GridView gvVideo;
    private PopupWindow popupWindow;
    /**
     * Destination folder for CopyMultiple and MoveMultiple. It is either the parent of the chosen
     * album entry's media path or the path of a newly created album folder, and it is assigned
     * before the task runs because doInBackground reads it.
     */
    private String parentName;
    /**
     * canAddItem decides whether the select menu item checks all items or clears them, and it is
     * set back to true whenever the action mode is created. flagCopy picks CopyMultiple (true) or
     * MoveMultiple (false) in openCopyMoveDialog and is set by the popup entries.
     */
    private boolean canAddItem, flagCopy = true;
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode. getView shows selection
     * overlays only while it is set, onResume skips its refresh while it is set, and every task
     * ends it after its work.
     */
    private ActionMode mActionMode;
    private LinearLayout llOperation;
    /**
     * Captured in onCreateView and used by the inner tasks for dialogs, the database helper, file
     * operations and toasts.
     */
    private Context activity;
    /**
     * Stays null until FetchVideo finds at least one video, which is why onResume checks it before
     * refreshing.
     */
    private AdapterVideo mAdapterVideo;
    /**
     * Requests the native ads. nativeAdScrollView holds the loaded ads once the listener builds
     * it.
     */
    private NativeAdsManager manager;
    private NativeAdScrollView nativeAdScrollView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        activity = getActivity();
        // Binding runs before FetchVideo starts, so gvVideo and llOperation already exist when the
        // task's onPostExecute sets the adapter and listeners.
        bindControl(view);
        showHScroll();
        new FetchVideo().execute();
        return view;
    }

    private void bindControl(View view) {
        gvVideo = view.findViewById(R.id.gvVideo);
        // The column count is stored as a string preference. A value that is not a decimal integer
        // makes Integer.parseInt throw here.
        gvVideo.setNumColumns(Integer.parseInt(SharedPref.getSharedPrefData(getActivity(), "gridColumn")));
        // Modal multi-choice starts with no listener. FetchVideo installs the real one once there
        // is data to select.
        gvVideo.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        gvVideo.setMultiChoiceModeListener(null);
        gvVideo.setTextFilterEnabled(true);

        llOperation = view.findViewById(R.id.llOperation);
        // The operation bar stays hidden until onPrepareActionMode shows it, and
        // onDestroyActionMode hides it again.
        llOperation.setVisibility(View.GONE);
        // Elevation is set directly from API 21 and through ViewCompat below that. Both paths
        // convert 400 dp to pixels with AppUtils.DPtoPX.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            llOperation.setElevation(AppUtils.DPtoPX(getActivity(), 400));
        } else {
            ViewCompat.setElevation(llOperation, AppUtils.DPtoPX(getActivity(), 400));
        }

        // All five buttons share this fragment's onClick, which dispatches on the view id.
        view.findViewById(R.id.llPrivate).setOnClickListener(this);
        view.findViewById(R.id.llUnFavorite).setOnClickListener(this);
        view.findViewById(R.id.llFavorite).setOnClickListener(this);
        view.findViewById(R.id.llDelete).setOnClickListener(this);
        view.findViewById(R.id.llMore).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh runs only when no selection is active and FetchVideo has already built the
        // adapter. It re-reads the column preference so a value changed elsewhere is applied when
        // the fragment returns.
        if (mActionMode == null) {
            if (mAdapterVideo != null) {
                int column = Integer.parseInt(SharedPref.getSharedPrefData(activity, "gridColumn"));
                if (gvVideo.getNumColumns() != column) {
                    gvVideo.setNumColumns(column);
                }
                // The adapter is redrawn only when the shared list still has entries.
                if (Constants.IMAGE_LIST.size() > 0)
                    mAdapterVideo.notifyDataSetChanged();

            }
        }
    }

    @Override
    public void onClick(View v) {
        // Handles both the operation bar buttons and the popup entries, because the popup built in
        // the llMore case registers this same listener.
        switch (v.getId()) {
            case R.id.llPrivate:
                new AddPrivateMultiple().execute();
                break;

            case R.id.llFavorite:
                new AddFavoriteMultiple().execute();
                break;

            case R.id.llDelete:
                final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
                dialog.setContentView(R.layout.dialog_delete);
                TextView txtWarning = dialog.findViewById(R.id.txtWarning);
                TextView txtCancel = dialog.findViewById(R.id.txtDialogCancel);
                TextView txtConfirm = dialog.findViewById(R.id.txtDialogConfirm);
                // The count in the warning comes from the grid's checked items, for example "Are
                // you sure to delete 3 files?" when three tiles are checked.
                txtWarning.setText("Are you sure to delete " + gvVideo.getCheckedItemCount() + " files?");
                txtCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogDismiss.dismissWithCheck(dialog);
                    }
                });
                txtConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes before DeleteMultiple starts, so nothing is deleted
                        // unless the user confirms.
                        DialogDismiss.dismissWithCheck(dialog);
                        new DeleteMultiple().execute();
                    }
                });
                dialog.show();
                break;
            case R.id.llMore:
                LayoutInflater inflater = LayoutInflater.from(activity);
                // The popup offers copy, move and share. Its entries come back to this same
                // switch, which first dismisses the popup.
                View popupView = inflater.inflate(R.layout.popup_menu_album_item, null);
                popupView.findViewById(R.id.popupCopyTo).setOnClickListener(this);
                popupView.findViewById(R.id.popupMoveTo).setOnClickListener(this);
                popupView.findViewById(R.id.popupShare).setOnClickListener(this);
                // While the popup is open the activity window is dimmed to 0.7 alpha, and the
                // dismiss listener sets it back to 1.
                final Window window = getActivity().getWindow();
                popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        layoutParams.alpha = 1f;
                        window.setAttributes(layoutParams);
                    }
                });
                // v is the llMore view itself, and findViewById returns a view when its own id
                // matches. The popup is therefore placed from llMore's coordinates, adjusted for
                // the popup view by AppUtils.getViewCoordinates.
                int positionXY[] = AppUtils.getViewCoordinates(v.findViewById(R.id.llMore), popupView);
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.alpha = 0.7f;
                window.setAttributes(layoutParams);
                popupWindow.showAtLocation(popupView, Gravity.START | Gravity.TOP, positionXY[0], positionXY[1]);
                break;
            case R.id.popupCopyTo:
                DialogDismiss.dismissPopupWindow(popupWindow);
                // The flag is set before the dialog opens because both the folder list and the
                // create-new path read it when they pick the task.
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
     * Builds a folder picker from Constants.ALBUM_LIST_NEW with a "Copy To" or "Move To" title.
     * Picking a folder or creating one sets parentName and starts the task chosen by flagCopy.
     */
    public void openCopyMoveDialog() {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_move_copy);
        // The dialog cannot be cancelled, so only its cancel button, a folder choice or the
        // create-new button closes it.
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
        ListView listView = dialog.findViewById(R.id.listViewFolder);
        // The album list is loaded only when it is empty, which reuses an earlier result.
        if (Constants.ALBUM_LIST_NEW.size() <= 0)
            AppUtils.fetchAlbum(getActivity());
        listView.setAdapter(new FolderAdapter(activity, Constants.ALBUM_LIST_NEW));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogDismiss.dismissWithCheck(dialog);
                // The target is the directory that holds the chosen album entry's media file, not
                // that file itself.
                File file = new File(Constants.ALBUM_LIST_NEW.get(position).getMediaPath());
                parentName = file.getParent();
                if (flagCopy) {
                    new CopyMultiple().execute();
                } else {
                    new MoveMultiple().execute();
                }
            }
        });

        // Replaces the picker with a name prompt. The new folder sits under the directory from
        // AppUtils.createGalleryDirectory(), and a folder that already has that name is reused.
        dialog.findViewById(R.id.txtDialogCreateNew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogDismiss.dismissWithCheck(dialog);
                final Dialog createDialog = new Dialog(activity, R.style.CustomDialog);
                createDialog.setContentView(R.layout.dialog_create_new);
                final EditText txtNewAlbum = createDialog.findViewById(R.id.txtNewAlbum);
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
                        // An empty name keeps the prompt open and shows an error on the field. No
                        // folder is made and no task starts.
                        if (!albumName.isEmpty()) {
                            File root = new File(AppUtils.createGalleryDirectory(), albumName);
                            if (!root.exists())
                                root.mkdir();
                            parentName = root.getAbsolutePath();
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

    private void checkDataEmpty() {
        if (Constants.IMAGE_LIST.size() <= 0) {
        }
    }

    /**
     * Re-sorts the shared list through AppUtils and redraws it. It must be called only after
     * FetchVideo has created mAdapterVideo.
     */
    public void sortList() {
        AppUtils.sortImageList(getActivity());
        mAdapterVideo.notifyDataSetChanged();
    }

    /**
     * Requests five native ads with the unit id from R.string.fb_native_ads2. Once they load, a
     * horizontal scroller of 100-height ad views is appended to hscrollContainer. Any failure
     * while setting up or showing the ads is caught and ignored, so the grid works without them.
     */
    public void showHScroll() {

        //FB ads
        Constants.setFacebookTest();

        try {
            manager = new NativeAdsManager(getContext(), getResources().getString(R.string.fb_native_ads2), 5);
            manager.setListener(new NativeAdsManager.Listener() {
                @Override
                public void onAdsLoaded() {
                    try {
                        nativeAdScrollView = new NativeAdScrollView(
                                getContext(), manager, NativeAdView.Type.HEIGHT_100);
                        // getView() is null once the fragment's view is gone. The resulting
                        // exception is caught, and the ads are then not shown.
                        LinearLayout hscrollContainer = getView().findViewById(R.id.hscrollContainer);

                        hscrollContainer.addView(nativeAdScrollView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onAdError(AdError adError) {

                }
            });
            // MediaCacheFlag.ALL asks the library to cache all of each ad's media before the ads
            // are reported loaded.
            manager.loadAds(NativeAd.MediaCacheFlag.ALL);
        } catch (Exception e) { }

    }


    /**
     * Moves the checked videos into parentName. Only originals whose delete succeeds leave
     * IMAGE_LIST and the favorites table.
     */
    private class MoveMultiple extends AsyncTask<Void, Void, Void> {
        DBHelper dbHelper;
        Dialog dialog;
        // Collected off the UI thread and taken off the shared list in onPostExecute, on the
        // thread that the grid reads it on.
        ArrayList<CustomMedia> removed = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The helper is opened on the UI thread before the work and closed in onPostExecute,
            // after the loop no longer needs it.
            dbHelper = new DBHelper(activity);
            dialog = new Dialog(activity, R.style.CustomDialog);
            dialog.setContentView(R.layout.dialog_progress);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Same pairing of itemChecked index and IMAGE_LIST index. Nothing is removed from
                // IMAGE_LIST here, so the backward order only keeps the same walk as the other
                // bulk tasks; moved videos leave it in onPostExecute.
                for (int i = mAdapterVideo.itemChecked.length - 1; i >= 0; i--) {
                    if (mAdapterVideo.itemChecked[i]) {
                        File fileOld = new File(Constants.IMAGE_LIST.get(i).getMediaPath());
                        // The moved file keeps its name and only changes folder. For example, a
                        // video at path A/clip.mp4 moved into B becomes B/clip.mp4.
                        File fileNew = new File(parentName, fileOld.getName());
                        // A move is a copy followed by deleting the original. The original is
                        // deleted only when the copy reports success and the new file exists. Its
                        // favorite row and list entry are dropped only when that delete succeeds.
                        if (AppUtils.copyFileToOther(fileOld.getAbsolutePath(), fileNew.getAbsolutePath())) {
                            if (fileNew.exists()) {
                                // The new file is registered with the media store before the
                                // original is removed.
                                AppUtils.refreshMediaStore(activity, fileNew);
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
            // Finishing the action mode below refreshes the grid.
            Constants.IMAGE_LIST.removeAll(removed);
            dbHelper.close();
            DialogDismiss.dismissWithCheck(dialog);
            // Finishing the mode runs onDestroyActionMode, which clears itemChecked. It happens
            // here, after doInBackground has finished reading the array.
            if (mActionMode != null)
                mActionMode.finish();
            Toast.makeText(activity, "Move successful", Toast.LENGTH_SHORT).show();
            checkDataEmpty();
        }
    }

    /**
     * Copies the checked videos into parentName under their own names. The originals stay, so
     * IMAGE_LIST and the database are not touched.
     */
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
                for (int i = mAdapterVideo.itemChecked.length - 1; i >= 0; i--) {
                    if (mAdapterVideo.itemChecked[i]) {
                        File fileOld = new File(Constants.IMAGE_LIST.get(i).getMediaPath());
                        File fileNew = new File(parentName, fileOld.getName());
                        if (AppUtils.copyFileToOther(fileOld.getAbsolutePath(), fileNew.getAbsolutePath())) {
                            if (fileNew.exists()) {
                                // Only a copy that reports success and exists on disk is
                                // registered with the media store.
                                AppUtils.refreshMediaStore(activity, fileNew);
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
            DialogDismiss.dismissWithCheck(dialog);
            if (mActionMode != null)
                mActionMode.finish();
            Toast.makeText(activity, "Copy successful", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Collects a URI for each checked video and hands the list to AppUtils.shareMultipleFile once
     * the progress dialog is gone.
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
            // The list is cleared here as well as created empty, so it holds only this run's URIs.
            shareList.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Walks forward because nothing is removed, so the shared URIs follow grid order.
                for (int i = 0; i < mAdapterVideo.itemChecked.length; i++) {
                    if (mAdapterVideo.itemChecked[i]) {
                        File file = new File(Constants.IMAGE_LIST.get(i).getMediaPath());
                        try {
                            // A content URI under the app's provider authority is used first. If
                            // FileProvider throws for this file, for example because its folder is
                            // outside the provider's configured paths, a plain file URI is shared
                            // instead.
                            shareList.add(FileProvider.getUriForFile(activity, "darkshadow.photo.gallery.hd.album.provider", file));
                        } catch (Exception e) {
                            e.printStackTrace();
                            shareList.add(Uri.fromFile(file));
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
            // The mode ends before sharing starts, so the selection is already cleared when the
            // share screen opens.
            if (mActionMode != null)
                mActionMode.finish();
            AppUtils.shareMultipleFile(activity, shareList);
        }
    }

    /**
     * Deletes the checked videos after the user confirms in onClick. Only items whose delete
     * succeeds lose their favorite row and leave IMAGE_LIST.
     */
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
                // Constants.IMAGE_LIST keeps its positions while this runs, so itemChecked[i]
                // still refers to the same item; deleted items leave it in onPostExecute.
                for (int i = mAdapterVideo.itemChecked.length - 1; i >= 0; i--) {
                    if (mAdapterVideo.itemChecked[i]) {
                        // AppUtils.deleteFile receives the whole media entry, not just its path.
                        // Its boolean result decides whether the cleanup steps below run.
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
            Constants.IMAGE_LIST.removeAll(removed);
            dbHelper.close();
            DialogDismiss.dismissWithCheck(dialog);
            if (mActionMode != null)
                mActionMode.finish();
            Toast.makeText(activity, "Delete successful", Toast.LENGTH_SHORT).show();
            // The explicit redraw also covers the case where no action mode is active, so finish()
            // has not refreshed the grid.
            mAdapterVideo.notifyDataSetChanged();
            checkDataEmpty();
        }
    }

    /**
     * Adds each checked video to the favorites table. The grid and IMAGE_LIST are left as they
     * are.
     */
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
                for (int i = mAdapterVideo.itemChecked.length - 1; i >= 0; i--) {
                    if (mAdapterVideo.itemChecked[i]) {
                        try {
                            // A constraint violation on one item is logged and the loop moves on,
                            // so the other checked items are still added.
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
            // The database is closed after the background loop, the only place the helper is used.
            dbHelper.close();
            if (mActionMode != null)
                mActionMode.finish();
            Toast.makeText(activity, "Added to favorite", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves the checked videos into the private store. hideOriginal gets the helper, the media
     * entry and the renamed copy, and its result decides whether the entry leaves the grid.
     */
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
                // Walks backwards like the delete loop; hidden items leave IMAGE_LIST in
                // onPostExecute.
                for (int i = mAdapterVideo.itemChecked.length - 1; i >= 0; i--) {
                    if (mAdapterVideo.itemChecked[i]) {
                        File from = new File(Constants.IMAGE_LIST.get(i).getMediaPath());
                        // The private copy goes into the same folder under a random 30-character
                        // name. The database records the item with the new path, and the original
                        // is then deleted. When either step fails the video stays public, and the
                        // copy and its record go.
                        File to = new File(from.getParent() + File.separator + new RandomStringGenerator(30).nextString());
                        if (AppUtils.copyFileToOther(from.getAbsolutePath(), to.getAbsolutePath())) {
                            if (to.exists()) {
                                if (AppUtils.hideOriginal(activity, dbHelper, Constants.IMAGE_LIST.get(i), to)) {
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
            // Items are removed on the UI thread before the redraw below, so getCount and getView
            // see the shorter list together.
            Constants.IMAGE_LIST.removeAll(removed);
            DialogDismiss.dismissWithCheck(dialog);
            dbHelper.close();
            if (mActionMode != null)
                mActionMode.finish();
            Toast.makeText(activity, "Added to private", Toast.LENGTH_SHORT).show();
            mAdapterVideo.notifyDataSetChanged();
            checkDataEmpty();
        }
    }

    /**
     * Rebuilds the grid's data from the shared media list and, when there is at least one video,
     * installs the adapter and listeners.
     */
    private class FetchVideo extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing the list and dropping the adapter first means onResume does not redraw a
            // stale adapter while the scan runs.
            Constants.IMAGE_LIST.clear();
            mAdapterVideo = null;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for (CustomMedia customMedia : Constants.CUSTOM_MEDIA_ARRAY_LIST) {
                // Keeps only the videos. getView checks the same value to
                // decide whether to show imgVideo.
                if (customMedia.getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    Constants.IMAGE_LIST.add(customMedia);
                }
            }
            // Sorting happens on the background thread, before the adapter is created, so the
            // first draw is already in order.
            AppUtils.sortImageList(getActivity());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // With no videos no adapter is set, mAdapterVideo stays null and only the toast
            // appears.
            if (Constants.IMAGE_LIST != null) {
                if (Constants.IMAGE_LIST.size() > 0) {
                    mAdapterVideo = null;
                    mAdapterVideo = new AdapterVideo(getActivity());
                    gvVideo.setAdapter(mAdapterVideo);
                    gvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(getActivity(), ShowImageActivity.class);
                            // Only the grid position is passed, so the opened screen has to rely
                            // on IMAGE_LIST keeping this same order.
                            intent.putExtra(Constants.INT_position, position);
                            startActivity(intent);
                        }
                    });
                    gvVideo.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                        @Override
                        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                            // The title shows checked over total. For example, 3 checked out of 12
                            // videos reads "3 / 12".
                            mode.setTitle(gvVideo.getCheckedItemCount() + " / " + gvVideo.getCount());
                            mAdapterVideo.toggleSelection(position, checked);
                        }

                        @Override
                        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                            // resetData gives a new all-false itemChecked sized to the current
                            // list. Because it runs as the mode is created, the first
                            // checked-state callback finds a fresh array.
                            mActionMode = mode;
                            canAddItem = true;
                            mAdapterVideo.resetData();
                            mode.getMenuInflater().inflate(R.menu.menu_select, menu);
                            return true;
                        }

                        @Override
                        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                            // The operation bar is shown whenever the mode is prepared. Returning
                            // false tells the framework the menu was not changed here.
                            llOperation.setVisibility(View.VISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.menu_select:

                                    // The first tap checks every position in both the adapter
                                    // array and the grid and switches the icon to select-none. The
                                    // next tap clears them all. With 12 videos the title goes from
                                    // "12 / 12" to "0 / 12".
                                    if (canAddItem) {
                                        item.setIcon(R.mipmap.icon_select_none);
                                        canAddItem = false;
                                        for (int i = 0; i < mAdapterVideo.itemChecked.length; i++) {
                                            mAdapterVideo.itemChecked[i] = true;
                                            gvVideo.setItemChecked(i, true);
                                        }
                                        mode.setTitle(gvVideo.getCheckedItemCount() + " / " + gvVideo.getCount());
                                    } else {
                                        item.setIcon(R.mipmap.icon_select_all);
                                        canAddItem = true;
                                        for (int i = 0; i < mAdapterVideo.itemChecked.length; i++) {
                                            mAdapterVideo.itemChecked[i] = false;
                                            gvVideo.setItemChecked(i, false);
                                        }
                                        mode.setTitle(gvVideo.getCheckedItemCount() + " / " + gvVideo.getCount());
                                    }
                                    break;
                            }
                            return false;
                        }

                        @Override
                        public void onDestroyActionMode(ActionMode mode) {
                            // Resets all selection state and nulls mActionMode, so getView hides
                            // the overlays and onResume can refresh again.
                            llOperation.setVisibility(View.GONE);
                            for (int i = 0; i < mAdapterVideo.itemChecked.length; i++) {
                                mAdapterVideo.itemChecked[i] = false;
                            }
                            mAdapterVideo.removeSelection();
                            mActionMode = null;
                        }
                    });
                } else {
                    Toast.makeText(getActivity(), "No Image", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Draws IMAGE_LIST as thumbnail tiles. Positions serve as both item and id, and itemChecked
     * runs parallel to the list, marking the selected positions.
     */
    private class AdapterVideo extends BaseAdapter {
        Context context;
        private SparseBooleanArray mSelectedItemsIds;
        public boolean[] itemChecked;


        public AdapterVideo(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return Constants.IMAGE_LIST.size();
        }

        @Override
        public Object getItem(int position) {
            // The position itself is returned in place of a media entry. Callers read IMAGE_LIST
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Keeps itemChecked and the sparse array in step for one position, then redraws so that
         * tile's overlay changes. It needs resetData to have run first.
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

        /**
         * Called when the action mode is created. An array sized to the list now stays valid only
         * while the list length does not change during the selection.
         */
        public void resetData() {
            itemChecked = new boolean[Constants.IMAGE_LIST.size()];
            mSelectedItemsIds = new SparseBooleanArray();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // A tile is inflated only when no recycled view is passed in. Recycled views reuse the
            // holder stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_album_item, null);
                viewHolder = new ViewHolder();
                viewHolder.imgView = convertView.findViewById(R.id.imgView);
                viewHolder.imgVideo = convertView.findViewById(R.id.imgVideo);
                viewHolder.llSelected = convertView.findViewById(R.id.llSelected);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (Constants.IMAGE_LIST.size() > 0) {
                if (mActionMode != null) {
                    // The selected overlay shows only while a mode is active and this position is
                    // checked. Outside a mode every recycled tile is reset to hidden.
                    if (itemChecked[position])
                        viewHolder.llSelected.setVisibility(View.VISIBLE);
                    else
                        viewHolder.llSelected.setVisibility(View.GONE);
                } else
                    viewHolder.llSelected.setVisibility(View.GONE);

                // Both branches load the thumbnail at 250x250 with a placeholder. They differ only
                // in whether the video badge is shown.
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
            return convertView;
        }

        /**
         * Caches the three child views of a tile so recycled views skip findViewById.
         */
        public class ViewHolder {
            ImageView imgView;
            ImageView imgVideo;
            RelativeLayout llSelected;
        }
    }
}
