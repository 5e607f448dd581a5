/*
 * Shows the user's private media in a grid behind a PIN screen. Every file is read from and
 * written back to the shared Constants.PRIVATE_IMAGE_LIST. The PIN overlay is visible when the
 * view is created, and only onPinCorrect starts FetchPrivateFile, which loads the list from
 * DBHelper and then attaches the adapter, the item-click handler and the multi-select action mode.
 * From that action mode, DeleteFromPrivate or RemoveFromPrivate work on the positions marked in
 * the adapter's itemChecked array. Each of those tasks removes the handled entries from the shared
 * list on the UI thread before refreshing the grid. A forgot-PIN panel compares a typed answer
 * with the stored "securityAns" and, if they match, displays the stored "pinLock" value.
 */
package darkshadow.photo.gallery.hd.album.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import darkshadow.photo.gallery.hd.album.R;
import darkshadow.photo.gallery.hd.album.activity.ShowPrivateImageActivity;
import darkshadow.photo.gallery.hd.album.application.GlideApp;
import darkshadow.photo.gallery.hd.album.model.CustomMediaPrivate;
import darkshadow.photo.gallery.hd.album.pinlock.PinEntryAuthenticationListener;
import darkshadow.photo.gallery.hd.album.pinlock.PinView;
import darkshadow.photo.gallery.hd.album.utils.AppUtils;
import darkshadow.photo.gallery.hd.album.utils.Constants;
import darkshadow.photo.gallery.hd.album.utils.DBHelper;
import darkshadow.photo.gallery.hd.album.utils.DialogDismiss;
import darkshadow.photo.gallery.hd.album.utils.SharedPref;

import java.io.File;
import java.util.ArrayList;

/**
 * Fragment that gates a grid of private media behind a PinView, listening for the PIN results
 * itself. It owns the action mode used for multi-select, and its inner tasks and adapter share
 * that mode through mActionMode.
 */
public class PrivateFragment extends Fragment implements PinEntryAuthenticationListener {
    private GridView gvPrivate;
    private LinearLayout rlNoMedia;
    private PrivateFileAdapter privateFileAdapter;
    /**
     * Set to true the first time setUserVisibleHint reports the fragment as visible, and never
     * cleared here.
     */
    private boolean hasBeenShown = false;
    /**
     * Current multi-select mode, or null when none is open. The adapter reads it to decide whether
     * to draw selection overlays, and the two tasks and onPause finish it through this field.
     */
    private ActionMode mActionMode;
    /**
     * True means the next press of the select menu item checks every item; false means it unchecks
     * every item. It is reset to true each time an action mode is created.
     */
    private boolean canAddItem;

    private RelativeLayout rlPin;
    private LinearLayout layoutLock;
    private PinView pinView;
    private TextView txtForgetPass;
    private LinearLayout layoutForgotPass;
    private LinearLayout btnDone;
    private ImageView btnBack;
    private TextView edtQue;

    private EditText edtPass;
    /**
     * Ten PIN key view ids in keypad order, ending with pin0; bindControl stores the view for
     * resourceLayout[i] in imgArray[i].
     */
    private int resourceLayout[] = {
            R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4, R.id.pin5,
            R.id.pin6, R.id.pin7, R.id.pin8, R.id.pin9, R.id.pin0};
    private ImageView[] imgArray;
    private InputMethodManager inputMethodManager;
    private TextView txtPass;
    /**
     * Count of wrong PINs reported by PinView during this fragment's life; it is not reset here.
     */
    private int wrongPassCounter = 0;
    private RelativeLayout relDot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_private, container, false);
        // The views must be bound before clickEvent, because clickEvent installs listeners on
        // those fields.
        bindControl(view);
        clickEvent();

        // The PIN overlay covers the grid until onPinCorrect hides it and starts the load.
        rlPin.setVisibility(View.VISIBLE);

        return view;
    }

    private void bindControl(View view) {
        gvPrivate = view.findViewById(R.id.gvPrivate);
        // The column count comes from the "gridColumn" preference. It must be a decimal integer
        // string, because Integer.parseInt throws on anything else.
        gvPrivate.setNumColumns(Integer.parseInt(SharedPref.getSharedPrefData(getActivity(), "gridColumn")));
        gvPrivate.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        // The real MultiChoiceModeListener is set only in FetchPrivateFile.onPostExecute, once the
        // list and the adapter exist.
        gvPrivate.setMultiChoiceModeListener(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            gvPrivate.setNestedScrollingEnabled(true);
        }
        rlNoMedia = view.findViewById(R.id.rlNoMedia);
        rlPin = view.findViewById(R.id.rlPin);
        layoutLock = view.findViewById(R.id.layoutLock);

        pinView = view.findViewById(R.id.pinView);
        relDot = view.findViewById(R.id.relDot);
        // Registers this fragment as the PinEntryAuthenticationListener, so PinView calls
        // onPinCorrect or onPinWrong after an entry.
        pinView.setModeAuthenticate(this);
        txtForgetPass = view.findViewById(R.id.txtForgetPass);
        layoutForgotPass = view.findViewById(R.id.layoutForgotPass);
        btnDone = view.findViewById(R.id.btnDone);
        btnBack = view.findViewById(R.id.btnBack);
        edtPass = view.findViewById(R.id.edtPass);
        edtQue = view.findViewById(R.id.edtQue);
        txtPass = view.findViewById(R.id.txtPass);

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The stored security question is shown above the answer field in the forgot-PIN panel.
        edtQue.setText(SharedPref.getSharedPrefData(getActivity(), "securityQue"));

        imgArray = new ImageView[10];
        for (int i = 0; i < imgArray.length; i++) {
            imgArray[i] = view.findViewById(resourceLayout[i]);
        }
    }

    private void clickEvent() {
        // The dot row stays invisible for the lifetime of this view, since nothing shown here
        // makes it visible again.
        relDot.setVisibility(View.INVISIBLE);
        txtForgetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the lock keypad for the forgot-PIN panel and opens the keyboard on the
                // answer field.
                layoutForgotPass.setVisibility(View.VISIBLE);
                layoutLock.setVisibility(View.GONE);
                txtForgetPass.setVisibility(View.GONE);
                showSoftKeyboard(inputMethodManager, edtPass);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverses the swap above and disables the answer field again, so it cannot take
                // focus while hidden.
                layoutForgotPass.setVisibility(View.GONE);
                layoutLock.setVisibility(View.VISIBLE);
                txtForgetPass.setVisibility(View.VISIBLE);
                dismissSoftKeyboard(inputMethodManager, edtPass);

            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currentPass = SharedPref.getSharedPrefData(getActivity(), "pinLock");
                // The typed answer must equal the stored "securityAns" exactly, case included,
                // because String.equals is used. The field is cleared on both outcomes.
                if (edtPass.getText().toString().equals(SharedPref.getSharedPrefData(getActivity(), "securityAns"))) {
                    txtPass.setText("Your password is :- " + currentPass);
                    edtPass.setText("");
                } else {
                    edtPass.setText("");
                    Toast.makeText(getActivity(), "Enter ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Makes the field unfocusable and disabled before hiding the keyboard, so a later tap cannot
     * bring the keyboard back until showSoftKeyboard runs.
     */
    public void dismissSoftKeyboard(InputMethodManager mgr, EditText edt) {
        edt.setFocusable(false);
        edt.setEnabled(false);
        edt.setFocusableInTouchMode(false);
        edt.setClickable(false);

        mgr.hideSoftInputFromWindow(edt.getWindowToken(), 0);
        edt.clearFocus();
    }

    /**
     * Undoes dismissSoftKeyboard's flags first, because a disabled field cannot take focus. It
     * then forces the keyboard open with SHOW_FORCED.
     */
    public void showSoftKeyboard(InputMethodManager mgr, EditText edt) {
        edt.setFocusable(true);
        edt.setEnabled(true);
        edt.setFocusableInTouchMode(true);
        edt.setClickable(true);

        mgr.toggleSoftInputFromWindow(edt.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        edt.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the grid when returning to a non-empty list. An empty list shows the no-media
        // layout even before the PIN is entered.
        if (Constants.PRIVATE_IMAGE_LIST.size() > 0) {
            if (privateFileAdapter != null) {
                privateFileAdapter.notifyDataSetChanged();
            }
        } else {
            rlNoMedia.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes multi-select when the fragment pauses, which runs onDestroyActionMode and clears
        // the selection.
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !hasBeenShown) {
            hasBeenShown = true;
        }
        // When the page is hidden, for example by swiping away in a pager, any open selection mode
        // is ended and the field is cleared right away.
        if (!isVisibleToUser) {
            if (mActionMode != null) {
                mActionMode.finish();
                mActionMode = null;
            }
        }
    }

    private void loadData() {
        Log.i("Gallery", "PrivateFragment Loading");
        // Runs only from onPinCorrect, so nothing is read from the database until the PIN has been
        // accepted.
        new FetchPrivateFile().execute();
    }

    @Override
    public void onPinCorrect() {
        // The entered digits are cleared before the overlay is hidden, so the keypad starts empty
        // if the overlay is shown again.
        pinView.clearPin();
        rlPin.setVisibility(View.GONE);
        loadData();
    }

    @Override
    public void onPinWrong() {
        wrongPassCounter++;
        // The forgot-PIN link appears when the third wrong PIN is reported. Because the check is
        // for equality, later wrong entries leave it as it is.
        if (wrongPassCounter == 3) {
            txtForgetPass.setVisibility(View.VISIBLE);
        }
    }

    private class FetchPrivateFile extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The shared list is emptied on the UI thread before the background read replaces it.
            Constants.PRIVATE_IMAGE_LIST.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                DBHelper dbHelper = new DBHelper(getActivity());
                // The whole list is swapped for the one DBHelper returns. If the read throws, the
                // list cleared in onPreExecute stays empty.
                Constants.PRIVATE_IMAGE_LIST = dbHelper.getPrivateData();
                dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (Constants.PRIVATE_IMAGE_LIST != null) {
                // A new adapter is created on every load, and it reads the shared list directly
                // for its count and items.
                privateFileAdapter = new PrivateFileAdapter(getActivity());
                gvPrivate.setAdapter(privateFileAdapter);
                rlNoMedia.setVisibility(View.GONE);
                gvPrivate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(getActivity(), ShowPrivateImageActivity.class);
                        // Passes the grid position, which is also the index into
                        // PRIVATE_IMAGE_LIST, to ShowPrivateImageActivity.
                        intent.putExtra(Constants.INT_position, position);
                        startActivity(intent);
                    }
                });
                gvPrivate.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                    @Override
                    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                        // The title shows checked against total, for example "3 / 10" after three
                        // of ten items are checked.
                        mode.setTitle(gvPrivate.getCheckedItemCount() + " / " + gvPrivate.getCount());
                        privateFileAdapter.toggleSelection(position, checked);
                    }

                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        // mActionMode is set before resetData so that getView, which tests
                        // mActionMode, finds itemChecked already sized to the current list.
                        mActionMode = mode;
                        canAddItem = true;
                        privateFileAdapter.resetData();
                        mode.getMenuInflater().inflate(R.menu.menu_private, menu);
                        return true;
                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        // Returning false tells the framework the menu was not changed after
                        // creation.
                        return false;
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_delete:
                                final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
                                dialog.setContentView(R.layout.dialog_delete);
                                TextView txtWarning = dialog.findViewById(R.id.txtWarning);
                                TextView txtCancel = dialog.findViewById(R.id.txtDialogCancel);
                                TextView txtConfirm = dialog.findViewById(R.id.txtDialogConfirm);
                                // The count is read when the menu item is pressed. Deletion starts
                                // only from the confirm button, after the dialog closes.
                                txtWarning.setText("Are you sure to delete " + gvPrivate.getCheckedItemCount() + " files?");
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
                                        new DeleteFromPrivate().execute();
                                    }
                                });
                                dialog.show();
                                return true;
                            case R.id.menu_public:
                                // Moving files back to public storage starts at once, with no
                                // confirmation dialog.
                                new RemoveFromPrivate().execute();
                                return true;
                            case R.id.menu_select:
                                // Each setItemChecked call also fires onItemCheckedStateChanged,
                                // which writes the same value into itemChecked through
                                // toggleSelection and updates the title.
                                if (canAddItem) {
                                    item.setIcon(R.mipmap.icon_select_none);
                                    canAddItem = false;
                                    for (int i = 0; i < privateFileAdapter.itemChecked.length; i++) {
                                        privateFileAdapter.itemChecked[i] = true;
                                        gvPrivate.setItemChecked(i, true);
                                    }
                                } else {
                                    item.setIcon(R.mipmap.icon_select_all);
                                    canAddItem = true;
                                    for (int i = 0; i < privateFileAdapter.itemChecked.length; i++) {
                                        privateFileAdapter.itemChecked[i] = false;
                                        gvPrivate.setItemChecked(i, false);
                                    }
                                }
                                return true;
                            default:
                                return false;
                        }
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        // Clears every mark so that a later task or getView does not act on a
                        // stale selection. removeSelection then redraws the grid without overlays.
                        for (int i = 0; i < privateFileAdapter.itemChecked.length; i++) {
                            privateFileAdapter.itemChecked[i] = false;
                        }
                        privateFileAdapter.removeSelection();
                        mActionMode = null;
                    }
                });
            } else {
                // A null list from the database is replaced with an empty one, so getCount and the
                // size checks elsewhere always have a list to read.
                Constants.PRIVATE_IMAGE_LIST = new ArrayList<>();
                Constants.PRIVATE_IMAGE_LIST.clear();
                rlNoMedia.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Moves the checked private files back to their original public paths, drops their database
     * rows and deletes the private copies, behind a non-cancelable progress dialog.
     */
    private class RemoveFromPrivate extends AsyncTask<Void, Void, String> {
        DBHelper dbHelper;
        Dialog dialog;
        // Collected off the UI thread and taken off the shared list in onPostExecute, on the
        // thread that the grid reads it on.
        ArrayList<CustomMediaPrivate> removed = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dbHelper = new DBHelper(getActivity());
            dialog = new Dialog(getActivity(), R.style.CustomDialog);
            dialog.setContentView(R.layout.dialog_progress);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String result = null;
            try {
                CustomMediaPrivate mediaPrivate;
                File privateFile, publicFile;
                // Index i in itemChecked is the same index in PRIVATE_IMAGE_LIST. The list is not
                // changed during the loop, so every index stays valid while the loop runs.
                for (int i = privateFileAdapter.itemChecked.length - 1; i >= 0; i--) {
                    if (privateFileAdapter.itemChecked[i]) {
                        try {
                            //select private file from private file list
                            mediaPrivate = Constants.PRIVATE_IMAGE_LIST.get(i);

                            //create new file which is to be paste
                            privateFile = new File(mediaPrivate.getMediaNewPath());
                            // getMediaPath is the location the file is copied back to;
                            // getMediaNewPath is where the private copy currently lives.
                            publicFile = new File(mediaPrivate.getMediaPath());

                            //copy private file to public location
                            if (AppUtils.copyFileToOther(privateFile.getAbsolutePath(), publicFile.getAbsolutePath())) {
                                //if new file exists, delete from private location
                                if (publicFile.exists()) {
                                    //remove from database
                                    dbHelper.removeFromPrivate(mediaPrivate.getMediaId());
                                    //now refresh public location
                                    AppUtils.refreshMediaStore(getActivity(), publicFile);
                                    //delete file from private location
                                    AppUtils.deletePrivateFile(getActivity(), mediaPrivate);
                                    //remove from private file list
                                    removed.add(mediaPrivate);
                                }
                            }
                        } catch (SQLiteConstraintException e) {
                            // Only a constraint error on one item is caught here, and the loop
                            // moves on to the next index. Any other exception jumps to the outer
                            // catch and ends the loop with result still null.
                            e.printStackTrace();
                        }
                    }
                }
                // "success" means only that the loop finished. Items whose copy failed, or whose
                // public file was missing, are left in the list.
                result = "success";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Entries collected before any failure are removed even when result is null. For
            // example, if the third of five checked files throws, the two already moved still
            // leave the list.
            Constants.PRIVATE_IMAGE_LIST.removeAll(removed);
            dbHelper.close();
            // Closed on every outcome; a null result is a failure that threw along the way.
            DialogDismiss.dismissWithCheck(dialog);
            // Finishing the action mode runs onDestroyActionMode, which clears itemChecked after
            // the background loop has used it.
            if (mActionMode != null) {
                mActionMode.finish();
            }
            // equalsIgnoreCase on the literal accepts a null result and returns false, so a failed
            // run gets no refresh and no toast.
            boolean isDone = "success".equalsIgnoreCase(result);
            try {
                if (isDone) {
                    if (Constants.PRIVATE_IMAGE_LIST.size() > 0) {
                        if (privateFileAdapter != null) {
                            privateFileAdapter.notifyDataSetChanged();
                        }
                    } else {
                        rlNoMedia.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(getActivity(), "Remove from private", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Permanently removes the checked private files and their database rows. It runs only from the
     * confirm button of the delete dialog.
     */
    private class DeleteFromPrivate extends AsyncTask<Void, Void, String> {
        DBHelper dbHelper;
        Dialog dialog;
        // Collected off the UI thread and taken off the shared list in onPostExecute, on the
        // thread that the grid reads it on.
        ArrayList<CustomMediaPrivate> removed = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dbHelper = new DBHelper(getActivity());
            dialog = new Dialog(getActivity(), R.style.CustomDialog);
            dialog.setContentView(R.layout.dialog_progress);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String result = null;
            try {
                for (int i = privateFileAdapter.itemChecked.length - 1; i >= 0; i--) {
                    if (privateFileAdapter.itemChecked[i]) {
                        try {
                            CustomMediaPrivate mediaPrivate = Constants.PRIVATE_IMAGE_LIST.get(i);
                            // The database row is removed and the entry queued only when
                            // deletePrivateFile reports true. A file that could not be deleted
                            // keeps both its row and its grid item.
                            if (AppUtils.deletePrivateFile(getActivity(), mediaPrivate)) {
                                dbHelper.removeFromPrivate(mediaPrivate.getMediaId());
                                removed.add(mediaPrivate);
                            }
                        } catch (SQLiteConstraintException e) {
                            e.printStackTrace();
                        }
                    }
                }
                result = "success";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Removal from the shared list happens here on the UI thread, where getView reads it,
            // rather than inside the background loop.
            Constants.PRIVATE_IMAGE_LIST.removeAll(removed);
            dbHelper.close();
            // Closed on every outcome; a null result is a failure that threw along the way.
            DialogDismiss.dismissWithCheck(dialog);
            if (mActionMode != null) {
                mActionMode.finish();
            }
            // A null result, meaning the loop threw, skips the refresh and the toast. The dialog
            // and the action mode are still closed above.
            boolean isDone = "success".equalsIgnoreCase(result);
            try {
                if (isDone) {
                    if (Constants.PRIVATE_IMAGE_LIST.size() > 0) {
                        if (privateFileAdapter != null) {
                            privateFileAdapter.notifyDataSetChanged();
                        }
                    } else {
                        rlNoMedia.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(getActivity(), "Delete successful", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adapter with no list of its own. It reads the count and items from
     * Constants.PRIVATE_IMAGE_LIST on each call and keeps per-position selection state for the
     * action mode.
     */
    private class PrivateFileAdapter extends BaseAdapter {
        Context context;

        public PrivateFileAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return Constants.PRIVATE_IMAGE_LIST.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the media object; callers use the position as an
            // index into the shared list.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * One flag per list position, created in resetData when an action mode starts. It is null
         * until the first action mode, and the tasks read it to decide what to act on.
         */
        public boolean[] itemChecked;
        private SparseBooleanArray mSelectedItemsIds;
        /**
         * Called for every check change, including the select-all loop. The position must be below
         * the size recorded by resetData.
         */
        public void toggleSelection(int position, boolean value) {
            itemChecked[position] = value;
            if (value) {
                mSelectedItemsIds.put(position, value);
            } else {
                mSelectedItemsIds.delete(position);
            }
            notifyDataSetChanged();
        }

        public void removeSelection() {
            mSelectedItemsIds.clear();
            notifyDataSetChanged();
        }

        public void resetData() {
            // The array is sized to the list when the action mode opens, for example ten items
            // give ten false flags.
            itemChecked = new boolean[Constants.PRIVATE_IMAGE_LIST.size()];
            mSelectedItemsIds = new SparseBooleanArray();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                // A new row is inflated only when no recycled view is given. Its child views are
                // cached in a ViewHolder kept in the view's tag, so recycled rows skip
                // findViewById.
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_private, null);

                holder = new ViewHolder();
                holder.imgView = convertView.findViewById(R.id.imgView);
                holder.imgVideo = convertView.findViewById(R.id.imgVideo);
                holder.llSelected = convertView.findViewById(R.id.llSelected);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (Constants.PRIVATE_IMAGE_LIST.size() > 0) {
                // Selection overlays are drawn only while an action mode is open. Outside it,
                // itemChecked may be null or stale, so it is not read.
                if (mActionMode != null) {
                    if (itemChecked[position]) {
                        holder.llSelected.setVisibility(View.VISIBLE);
                    } else {
                        holder.llSelected.setVisibility(View.GONE);
                    }
                } else {
                    holder.llSelected.setVisibility(View.GONE);
                }

                // Both branches load the private copy at a fixed 250 by 250 size. Video items also
                // show the imgVideo overlay.
                if (Constants.PRIVATE_IMAGE_LIST.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    holder.imgVideo.setVisibility(View.VISIBLE);
                    GlideApp.with(context).load(Constants.PRIVATE_IMAGE_LIST.get(position).getMediaNewPath()).placeholder(R.drawable.placeholder).override(250, 250).into(holder.imgView);
                } else {
                    holder.imgVideo.setVisibility(View.GONE);
                    GlideApp.with(context).load(Constants.PRIVATE_IMAGE_LIST.get(position).getMediaNewPath()).placeholder(R.drawable.placeholder).override(250, 250).into(holder.imgView);
                }
            }
            return convertView;
        }

        /**
         * Holds a row's child views so getView can rebind a recycled row without looking them up
         * again.
         */
        public class ViewHolder {
            ImageView imgView;
            ImageView imgVideo;
            RelativeLayout llSelected;
        }
    }
}
