/*
 * Backs the album grid with the shared list Constants.ALBUM_LIST_NEW. Each row shows an album's
 * cover, name and item count, and its more button opens a popup offering add to private, delete,
 * detail and rename. Add to private and delete run as AsyncTasks that walk the shared
 * Constants.CUSTOM_MEDIA_ARRAY_LIST, act on every item whose bucket id matches the album, and drop
 * the items they succeed on. Their onPostExecute removes the album from ALBUM_LIST_NEW and
 * refreshes the grid only when no item of that bucket remains. Rename moves the folder on disk and
 * passes the path change to FBRenameThread.
 */
package darkshadow.photo.gallery.hd.album.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import darkshadow.photo.gallery.hd.album.R;
import darkshadow.photo.gallery.hd.album.application.GlideApp;
import darkshadow.photo.gallery.hd.album.fileUtil.FBRenameThread;
import darkshadow.photo.gallery.hd.album.fileUtil.FileUtil;
import darkshadow.photo.gallery.hd.album.fileUtil.MediaStoreHelper;
import darkshadow.photo.gallery.hd.album.model.Album;
import darkshadow.photo.gallery.hd.album.model.CustomMedia;
import darkshadow.photo.gallery.hd.album.quickActionPopup.QuickActionItem;
import darkshadow.photo.gallery.hd.album.quickActionPopup.QuickActionPopup;
import darkshadow.photo.gallery.hd.album.utils.AppUtils;
import darkshadow.photo.gallery.hd.album.utils.Constants;
import darkshadow.photo.gallery.hd.album.utils.DBHelper;
import darkshadow.photo.gallery.hd.album.utils.DialogDismiss;
import darkshadow.photo.gallery.hd.album.utils.RandomStringGenerator;

import java.io.File;

public class AlbumAdapterNew extends BaseAdapter {

    /**
     * Hosting Activity, used for inflation, Glide, dialogs, toasts and DBHelper; its main looper
     * also backs the Handler given to MediaStoreHelper on rename.
     */
    private Activity context;

    /**
     * Action ids given to each QuickActionItem and matched in onItemClick; they only need to be
     * distinct from one another.
     */
    private final static int ID_PRIVATE = 1;
    private final static int ID_DELETE = 2;
    private final static int ID_DETAIL = 3;
    private final static int ID_RENAME = 4;


    public AlbumAdapterNew(Activity context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // The grid's size follows the shared list, so any change to ALBUM_LIST_NEW must be
        // followed by notifyDataSetChanged on the UI thread.
        return Constants.ALBUM_LIST_NEW.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the boxed position, not the Album; code in this adapter reads
        // Constants.ALBUM_LIST_NEW directly instead.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        // A new row is inflated on every call and convertView is not reused, so each row gets its
        // own listeners bound to its position i.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_album, viewGroup, false);
        ImageView imgAlbum = (ImageView) view.findViewById(R.id.imgAlbum);
        final TextView txtAlbum = (TextView) view.findViewById(R.id.txtAlbum);
        ImageView imgVideo = (ImageView) view.findViewById(R.id.imgVideo);
        TextView txtCount = (TextView) view.findViewById(R.id.txtCount);
        // Any exception while filling the row is printed and the partly filled view is still
        // returned, so one bad entry does not stop the grid from drawing.
        try {
            // Wrapping the bucket name in File makes getName return its last path segment: a value
            // of DCIM/Trip would be labelled Trip.
            File bucketName = new File(Constants.ALBUM_LIST_NEW.get(i).getMediaBucketName());
            // The Favorite album loses its more button, so no popup can be opened for it, although
            // the listener set below is still attached to the hidden view.
            if(bucketName.getName().equalsIgnoreCase("Favorite")){
                view.findViewById(R.id.imgMore).setVisibility(View.GONE);
            }
            // Both branches load the same cover path at 250 by 250 pixels with the same
            // placeholder; only the video badge's visibility differs.
            if (Constants.ALBUM_LIST_NEW.get(i).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                imgVideo.setVisibility(View.VISIBLE);
                GlideApp.with(context)
                        .load(Constants.ALBUM_LIST_NEW.get(i).getMediaPath())
                        .placeholder(R.drawable.placeholder)
                        .override(250, 250)
                        .into(imgAlbum);
            } else {
                imgVideo.setVisibility(View.GONE);
                GlideApp.with(context)
                        .load(Constants.ALBUM_LIST_NEW.get(i).getMediaPath())
                        .placeholder(R.drawable.placeholder)
                        .override(250, 250)
                        .into(imgAlbum);
            }
            txtAlbum.setText(bucketName.getName());
            // The count is wrapped in brackets, so an album of 12 items shows (12).
            txtCount.setText("(" + Constants.ALBUM_LIST_NEW.get(i).getCount() + ")");
            view.findViewById(R.id.imgMore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QuickActionItem privateAction = new QuickActionItem(ID_PRIVATE, "Add to private", null);
                    QuickActionItem deleteAction = new QuickActionItem(ID_DELETE, "Delete", null);
                    QuickActionItem detailAction = new QuickActionItem(ID_DETAIL, "Detail", null);
                    QuickActionItem renameAction = new QuickActionItem(ID_RENAME, "Rename", null);


                    // A new popup is built on each tap, listing its items in the order private,
                    // delete, detail, rename.
                    final QuickActionPopup quickActionPopup = new QuickActionPopup(context, LinearLayout.VERTICAL);
                    quickActionPopup.addActionItem(privateAction);
                    quickActionPopup.addActionItem(deleteAction);
                    quickActionPopup.addActionItem(detailAction);
                    quickActionPopup.addActionItem(renameAction);
                    quickActionPopup.show(view);

                    quickActionPopup.setOnActionItemClickListener(new QuickActionPopup.OnActionItemClickListener() {
                        @Override
                        public void onItemClick(QuickActionPopup source, int pos, int actionId) {
                            // here we can filter which action item was clicked with pos or actionId parameter
                            switch (actionId) {
                                case ID_PRIVATE:
                                    // Passes the Album object itself, so the task later removes it
                                    // from ALBUM_LIST_NEW by equals and not by position i.
                                    new AddToPrivateAlbum().execute(Constants.ALBUM_LIST_NEW.get(i));
                                    break;
                                case ID_DELETE:
                                    final Dialog dialog = new Dialog(context, R.style.CustomDialog);
                                    dialog.setContentView(R.layout.dialog_delete);
                                    TextView txtWarning = (TextView) dialog.findViewById(R.id.txtWarning);
                                    TextView txtCancel = (TextView) dialog.findViewById(R.id.txtDialogCancel);
                                    TextView txtConfirm = (TextView) dialog.findViewById(R.id.txtDialogConfirm);
                                    // Uses the album's stored count, so a 12-item album reads "Are
                                    // you sure to delete 12 files?".
                                    txtWarning.setText("Are you sure to delete "+Constants.ALBUM_LIST_NEW.get(i).getCount()+" files?");

                                    txtCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            DialogDismiss.dismissWithCheck(dialog);
                                        }
                                    });

                                    txtConfirm.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The confirm dialog closes first; DeleteAlbum then
                                            // shows its own progress dialog that cannot be
                                            // cancelled.
                                            DialogDismiss.dismissWithCheck(dialog);
                                            new DeleteAlbum().execute(Constants.ALBUM_LIST_NEW.get(i));
                                        }
                                    });
                                    dialog.show();

                                    break;
                                case ID_DETAIL:
                                    AppUtils.getAlbumDetail(context, Constants.ALBUM_LIST_NEW.get(i));
                                    break;
                                case ID_RENAME:
                                    final Dialog renameDialog = new Dialog(context, R.style.CustomDialog);
                                    renameDialog.setContentView(R.layout.dialog_rename);
                                    TextView txtRenameCancel = (TextView) renameDialog.findViewById(R.id.txtDialogCancel);
                                    TextView txtRenameConfirm = (TextView) renameDialog.findViewById(R.id.txtDialogConfirm);
                                    final EditText txtRename = (EditText) renameDialog.findViewById(R.id.txtRename);
                                   final String albumName = Constants.ALBUM_LIST_NEW.get(i).getMediaBucketName();

                                  // The field is prefilled with the full bucket name, and the
                                  // cursor is placed at its end.
                                  txtRename.setText(albumName);
                                  txtRename.setSelection(albumName.length());


                                    txtRenameCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            DialogDismiss.dismissWithCheck(renameDialog);
                                        }
                                    });

                                    txtRenameConfirm.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                String alName = txtRename.getText().toString();
                                                // An empty name keeps the dialog open and marks the
                                                // field with an error, and nothing on disk changes.
                                                if (!alName.isEmpty()) {
                                                    // The album folder is taken as the parent of its
                                                    // cover file, and the new folder is a sibling of it:
                                                    // for a cover at /sdcard/DCIM/Trip/a.jpg and the
                                                    // name Beach, /sdcard/DCIM/Trip becomes
                                                    // /sdcard/DCIM/Beach.
                                                    File oldFolder=new File(Constants.ALBUM_LIST_NEW.get(i).getMediaPath()).getParentFile();
                                                    File newFolder=new File(oldFolder.getParentFile(),alName);
                                                    if(FileUtil.renameFolder(oldFolder,newFolder,context)) {
                                                        // FBRenameThread starts only after the folder move
                                                        // succeeds, with both absolute paths and a
                                                        // MediaStoreHelper whose Handler runs on the main
                                                        // looper. On failure the dialog stays open with a
                                                        // toast.
                                                        new FBRenameThread(oldFolder.getAbsolutePath(),newFolder.getAbsolutePath(),new MediaStoreHelper(context,new Handler(context.getMainLooper()))).start();

                                                        DialogDismiss.dismissWithCheck(renameDialog);
                                                    }
                                                    else
                                                        Toast.makeText(context, "Try different name", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    txtRename.requestFocus();
                                                    txtRename.setError("Album name can not be empty!");
                                                }
                                            }catch (Exception e){
                                                // Any exception during rename is printed and the
                                                // dialog is left open.
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    renameDialog.show();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    // setup on dismiss listener
                    quickActionPopup.setOnDismissListener(new QuickActionPopup.OnDismissListener() {
                        @Override
                        public void onDismiss() {

                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private class AddToPrivateAlbum extends AsyncTask<Album, Void, String> {

        /**
         * The progress dialog and DBHelper are created in onPreExecute on the UI thread and
         * released in onPostExecute, so the helper lives as long as the task.
         */
        Dialog dialog;
        DBHelper dbHelper;
        // Taken off the grid's list in onPostExecute, on the thread that the grid reads it on.
        Album chosenAlbum;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dbHelper = new DBHelper(context);
            dialog = new Dialog(context, R.style.CustomDialog);
            dialog.setContentView(R.layout.dialog_progress);
            // Cannot be cancelled, so the progress dialog stays up until onPostExecute closes it.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(Album... album) {
            String res = null;
            try {
                // Walks backwards so that remove(i) only shifts items already visited: in a list
                // of five, removing index 3 leaves indices 0 to 2, which are still to be checked,
                // where they were.
                for (int i = Constants.CUSTOM_MEDIA_ARRAY_LIST.size() - 1; i >= 0; i--) {
                    if (Constants.CUSTOM_MEDIA_ARRAY_LIST.get(i).getMediaBucketId().equals(album[0].getMediaBucketId())) {
                        File src = new File(Constants.CUSTOM_MEDIA_ARRAY_LIST.get(i).getMediaPath());
                        // The copy goes in the same folder as the original, under a 30-character
                        // random name from RandomStringGenerator.
                        File targetFile = new File(src.getParent() + File.separator + new RandomStringGenerator(30).nextString());

                        // An item leaves the list only when the copy succeeds, the copy exists on
                        // disk, and hideOriginal reports success. Any failing step leaves the item
                        // in place, and the check below then turns res back to null.
                        if (AppUtils.copyFileToOther(src.getAbsolutePath(), targetFile.getAbsolutePath())) {
                            if (targetFile.exists()) {
                                if (AppUtils.hideOriginal(context, dbHelper, Constants.CUSTOM_MEDIA_ARRAY_LIST.get(i), targetFile)) {
                                    Constants.CUSTOM_MEDIA_ARRAY_LIST.remove(i);
                                }
                            }
                        }
                    }
                }
                // Success, and the album's card goes, only when none of its items is left.
                res = "success";
                for (CustomMedia customMedia : Constants.CUSTOM_MEDIA_ARRAY_LIST) {
                    if (customMedia.getMediaBucketId().equals(album[0].getMediaBucketId())) res = null;
                }
                // Assigned only when both loops finish without an exception.
                chosenAlbum = album[0];
            } catch (Exception e) {
                e.printStackTrace();
            }

            return res;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            // The progress dialog closes whatever the result. When res is null, because an item of
            // the bucket is left or the work threw before "success" was set, the album stays and
            // no toast appears.
            DialogDismiss.dismissWithCheck(dialog);
            try {
                dbHelper.close();
                if (res != null) {
                    if (res.equals("success")) {
                        // remove(Object) matches by Album.equals, so the card goes wherever the
                        // album now sits in the list.
                        Constants.ALBUM_LIST_NEW.remove(chosenAlbum);
                        notifyDataSetChanged();
                        Toast.makeText(context, "Added to private", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class DeleteAlbum extends AsyncTask<Album, Void, String> {
        Dialog dialog;
        DBHelper dbHelper;
        // Taken off the grid's list in onPostExecute, on the thread that the grid reads it on.
        Album chosenAlbum;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dbHelper = new DBHelper(context);
            dialog = new Dialog(context, R.style.CustomDialog);
            dialog.setContentView(R.layout.dialog_progress);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(Album... album) {
            String res = null;
            try {
                // Same backward walk as in AddToPrivateAlbum, for the same index reason.
                for (int i = Constants.CUSTOM_MEDIA_ARRAY_LIST.size() - 1; i >= 0; i--) {
                    if (Constants.CUSTOM_MEDIA_ARRAY_LIST.get(i).getMediaBucketId().equals(album[0].getMediaBucketId())) {
                        // The favorite entry is removed by media id only after the file delete
                        // succeeds; a failed delete keeps both the favorite row and the list item.
                        if (AppUtils.deleteFile(context, Constants.CUSTOM_MEDIA_ARRAY_LIST.get(i))) {
                            dbHelper.removeFromFavorite(Constants.CUSTOM_MEDIA_ARRAY_LIST.get(i).getMediaId());
                            Constants.CUSTOM_MEDIA_ARRAY_LIST.remove(i);
                        }
                    }
                }
                // Success, and the album's card goes, only when none of its items is left.
                res = "success";
                for (CustomMedia customMedia : Constants.CUSTOM_MEDIA_ARRAY_LIST) {
                    if (customMedia.getMediaBucketId().equals(album[0].getMediaBucketId())) res = null;
                }
                chosenAlbum = album[0];
            } catch (Exception e) {
                e.printStackTrace();
            }

            return res;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            DialogDismiss.dismissWithCheck(dialog);
            try {
                dbHelper.close();
                if (res != null) {
                    if (res.equals("success")) {
                        // As in AddToPrivateAlbum, the card is removed by object, and the grid
                        // refreshes only when the bucket is left empty.
                        Constants.ALBUM_LIST_NEW.remove(chosenAlbum);
                        notifyDataSetChanged();
                        Toast.makeText(context, "Delete successful", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
