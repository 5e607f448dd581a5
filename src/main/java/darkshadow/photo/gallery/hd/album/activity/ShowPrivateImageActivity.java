/*
 * Shows the vault's private media full screen in a swipeable pager, with actions on the page in
 * view: make public, edit, delete, slideshow, rename, set as and details. Every page and action
 * reads the shared static Constants.PRIVATE_IMAGE_LIST, which must be filled, and the start index
 * put in the intent, before launch. pagerPosition follows the page in view through onPageSelected
 * and showCurrentItem. Delete and make public remove the entry and call notifyDataSetChanged, then
 * close the screen when the list is empty or resync the title; make public first copies the file
 * back on a background task.
 */
package darkshadow.photo.gallery.hd.album.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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

import com.github.chrisbanes.photoview.PhotoView;

import darkshadow.photo.gallery.hd.album.R;
import darkshadow.photo.gallery.hd.album.application.GlideApp;
import darkshadow.photo.gallery.hd.album.model.CustomMediaPrivate;
import darkshadow.photo.gallery.hd.album.utils.AppUtils;
import darkshadow.photo.gallery.hd.album.utils.Constants;
import darkshadow.photo.gallery.hd.album.utils.DBHelper;
import darkshadow.photo.gallery.hd.album.utils.DialogDismiss;
import darkshadow.photo.gallery.hd.album.utils.ReaderViewPagerTransformer;
import darkshadow.photo.gallery.hd.album.widget.HackyViewPager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ShowPrivateImageActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds this instance so the anonymous listeners, the adapter and the task can pass it as a
     * Context.
     */
    private Activity activity = this;
    private HackyViewPager viewPager;
    /**
     * Flipped by each tap on a photo; true means the next tap hides the toolbar and the bottom
     * action bar.
     */
    private boolean flagVisible = false;
    /**
     * Index into PRIVATE_IMAGE_LIST of the page in view; rename, set as and details read it, while
     * make public, edit and slideshow ask the pager directly.
     */
    private int pagerPosition = 0;
    private Toolbar toolbar;
    private TextView txtImageName;
    private LinearLayout llOperation;
    private PopupWindow popupWindow;
    /**
     * Reassigned by rename, set as and details before use; the rename confirm handler reads the
     * name stored here when its dialog opened to recover the extension.
     */
    private File file;
    /**
     * Formats the item's taken time for the details dialog with English month names whatever the
     * device locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);
    private SimplePagerAdapter mAdapter;
    /**
     * Opened in onCreate; delete removes database rows through it, while make public opens a
     * helper of its own.
     */
    private DBHelper mDBHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_private_image);

        Window window = activity.getWindow();
        // The system-bar-backgrounds flag plus the cleared translucent flag are what let
        // setStatusBarColor paint the bar; that call exists only from Lollipop, hence the version
        // check.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.black));
        }

        mDBHelper = new DBHelper(activity);

        // Needs intent extras and an index valid for PRIVATE_IMAGE_LIST; a missing key falls back
        // to 0, and an index outside the list throws on the next line.
        pagerPosition = getIntent().getExtras().getInt(Constants.INT_position, 0);
        file = new File(Constants.PRIVATE_IMAGE_LIST.get(pagerPosition).getMediaNewPath());
        // The order matters: initPager uses viewPager and txtImageName, which the two calls before
        // it look up.
        bindToolbar();
        bindControl();
        initPager();
        toolbar.setVisibility(View.VISIBLE);
        llOperation.setVisibility(View.VISIBLE);
    }

    private void bindToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.selector_btn_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title view sits inside the toolbar layout; initPager replaces this placeholder with
        // the file name.
        txtImageName = (TextView) toolbar.findViewById(R.id.txtToolbarTitle);
        txtImageName.setText("Private Image");
    }

    private void bindControl() {
        viewPager = (HackyViewPager) findViewById(R.id.viewpager);
        llOperation = (LinearLayout) findViewById(R.id.llOperation);

        // All four action buttons route to this activity's onClick, which switches on the view id.
        findViewById(R.id.llPublic).setOnClickListener(this);
        findViewById(R.id.llEdit).setOnClickListener(this);
        findViewById(R.id.llDelete).setOnClickListener(this);

        findViewById(R.id.llMore).setOnClickListener(this);
    }

    private void initPager() {
        mAdapter = new SimplePagerAdapter();
        viewPager.setAdapter(mAdapter);
        // The jump to the start page happens before the listener is added, so onPageSelected does
        // not fire for it and the last line of this method sets the first title itself.
        viewPager.setCurrentItem(pagerPosition);
        viewPager.setPageTransformer(true, new ReaderViewPagerTransformer(ReaderViewPagerTransformer.TransformType.DEPTH));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pagerPosition = position;
                // Titles use the name from getMediaPath, the location the file is copied back to
                // when made public, not the private copy the pager loads.
                txtImageName.setText(new File(Constants.PRIVATE_IMAGE_LIST.get(pagerPosition).getMediaPath()).getName());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        txtImageName.setText(new File(Constants.PRIVATE_IMAGE_LIST.get(pagerPosition).getMediaPath()).getName());
    }

    /**
     * After a removal the next item takes the same index, so onPageSelected does not run; this
     * points pagerPosition and the title at the page shown.
     */
    private void showCurrentItem() {
        pagerPosition = viewPager.getCurrentItem();
        txtImageName.setText(new File(Constants.PRIVATE_IMAGE_LIST.get(pagerPosition).getMediaPath()).getName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled; it backs out like the back key, and the call
        // still falls through to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mDBHelper.close();
        // Only this viewer closes; the vault that opened it stays in the task.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Also reached when the last item is deleted or made public.
        mDBHelper.close();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llPublic:
                // Hands the entry under the current page to the background task; it leaves the
                // list only in onPostExecute after the copy succeeds.
                new RemoveFromPrivate().execute(Constants.PRIVATE_IMAGE_LIST.get(viewPager.getCurrentItem()));
                break;

            case R.id.llEdit:
                // Videos are refused with a toast; images open in EditorActivity with the private
                // copy's path.
                if (Constants.PRIVATE_IMAGE_LIST.get(viewPager.getCurrentItem()).getMediaType() != MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    Intent intent = new Intent(activity, EditorActivity.class);
                    intent.putExtra(Constants.INT_imgPath, Constants.PRIVATE_IMAGE_LIST.get(viewPager.getCurrentItem()).getMediaNewPath());
                    startActivity(intent);
                } else {
                    Toast.makeText(activity, "video can not edit", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.llDelete:
                // Deletion waits for confirmation in a custom dialog; cancel only dismisses it.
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
                    public void onClick(View view) {
                        try {

                            pagerPosition = viewPager.getCurrentItem();
                            // The private file is deleted first; only if that succeeds are the
                            // database row and the list entry removed, and the id is read before
                            // the removal shifts what the index points to.
                            if (AppUtils.deletePrivateFile(activity, Constants.PRIVATE_IMAGE_LIST.get(pagerPosition))) {
                                mDBHelper.removeFromPrivate(Constants.PRIVATE_IMAGE_LIST.get(pagerPosition).getMediaId());
                                Constants.PRIVATE_IMAGE_LIST.remove(pagerPosition);
                                // getCount now reports one fewer, and the pager rebuilds its pages
                                // through getItemPosition.
                                mAdapter.notifyDataSetChanged();
                                Toast.makeText(activity, "Delete successful", Toast.LENGTH_SHORT).show();
                                // Deleting the last item closes the screen, since showCurrentItem
                                // would index an empty list.
                                if (Constants.PRIVATE_IMAGE_LIST.size() <= 0) {
                                    finish();
                                } else {
                                    showCurrentItem();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The dialog closes whether the delete succeeded, failed or threw.
                        DialogDismiss.dismissWithCheck(dialog);
                    }
                });
                dialog.show();
                break;

            case R.id.llMore:
                // Popup items are routed to this same onClick; the favorite entry is hidden in the
                // private viewer.
                View popupMenuView = LayoutInflater.from(activity).inflate(R.layout.popup_menu_image, null);
                popupMenuView.findViewById(R.id.popupSlide).setOnClickListener(this);
                popupMenuView.findViewById(R.id.popupRename).setOnClickListener(this);
                popupMenuView.findViewById(R.id.popupSetAs).setOnClickListener(this);
                popupMenuView.findViewById(R.id.popupDetail).setOnClickListener(this);
                popupMenuView.findViewById(R.id.popupFavorite).setVisibility(View.GONE);

                final Window window = activity.getWindow();
                popupWindow = new PopupWindow(popupMenuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Focusable lets the back key dismiss the popup; outside touches dismiss it given
                // a background drawable, here a transparent one.
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Restores full opacity, undoing the dimming applied when the popup
                        // opened.
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        layoutParams.alpha = 1.0f;
                        window.setAttributes(layoutParams);
                    }
                });
                // AppUtils.getViewCoordinates supplies the x and y that, with START|TOP gravity,
                // place the popup by the More button.
                int[] pos = AppUtils.getViewCoordinates(findViewById(R.id.llMore), popupMenuView);
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // Dims the whole window to 70% opacity while the popup is open.
                layoutParams.alpha = 0.7f;
                window.setAttributes(layoutParams);
                popupWindow.showAtLocation(popupMenuView, Gravity.START | Gravity.TOP, pos[0], pos[1]);
                break;

            case R.id.popupSlide:
                // Each popup action dismisses the popup first, which also runs the opacity
                // restore.
                DialogDismiss.dismissPopupWindow(popupWindow);
                Intent intent = new Intent(activity, SlideShowPrivateActivity.class);
                // Starts the slideshow at the page in view.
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
                    // The name offered for editing comes from getMediaPath and is kept in file so
                    // the confirm handler can reuse its extension.
                    file = new File(Constants.PRIVATE_IMAGE_LIST.get(pagerPosition).getMediaPath());
                    // Example: "IMG_1.jpg" fills the field with "IMG_1". A name without a dot is
                    // shown whole.
                    int dot = file.getName().lastIndexOf(".");
                    String imgName = dot < 0 ? file.getName() : file.getName().substring(0, dot);
                    txtRename.setText(imgName);
                    txtRename.setSelection(imgName.length());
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
                    public void onClick(View view) {
                        try {
                            String imageName = txtRename.getText().toString();
                            if (!imageName.isEmpty()) {
                                // Re-appends the old extension: typing "beach" for "IMG_1.jpg"
                                // gives "beach.jpg". Empty input never reaches this line, and a
                                // name without a dot has no extension to re-append.
                                int dot = file.getName().lastIndexOf(".");
                                if (dot >= 0) imageName += file.getName().substring(dot, file.getName().length());
                                // AppUtils.renamePrivateFile returns the new path or null; null
                                // keeps the dialog open with a toast so another name can be tried.
                                String newPath = AppUtils.renamePrivateFile(activity, Constants.PRIVATE_IMAGE_LIST.get(pagerPosition), imageName);
                                if (newPath != null) {
                                    // Only the entry's getMediaPath value changes; the title shows
                                    // the new name at once.
                                    Constants.PRIVATE_IMAGE_LIST.get(pagerPosition).setMediaPath(newPath);
                                    txtImageName.setText(new File(newPath).getName());
                                    DialogDismiss.dismissWithCheck(dialogRename);
                                } else {
                                    Toast.makeText(activity, "Try different name", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Empty input keeps the dialog open and marks the field with an
                                // error.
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
                    // Sends the private copy as a file Uri with an image type through a chooser
                    // titled "Set as", whatever the entry's media type.
                    file = new File(Constants.PRIVATE_IMAGE_LIST.get(pagerPosition).getMediaNewPath());
                    Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setAsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    setAsIntent.setDataAndType(Uri.fromFile(file), "image/*");
                    setAsIntent.putExtra("mimeType", "image/*");
                    activity.startActivity(Intent.createChooser(setAsIntent, "Set as"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.popupDetail:
                DialogDismiss.dismissPopupWindow(popupWindow);
                final Dialog dialogDetail = new Dialog(activity, R.style.CustomDialog);
                dialogDetail.setContentView(R.layout.dialog_image_detail);

                try {
                    // Size, dimensions and path all come from the private copy; only the title
                    // uses the name from getMediaPath.
                    file = new File(Constants.PRIVATE_IMAGE_LIST.get(pagerPosition).getMediaNewPath());
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inJustDecodeBounds fills outWidth and outHeight without decoding pixels;
                    // when the file cannot be decoded, as with a video, both are -1.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(Constants.PRIVATE_IMAGE_LIST.get(pagerPosition).getMediaNewPath(), options);

                    ((TextView) dialogDetail.findViewById(R.id.txtTitle)).setText(new File(Constants.PRIVATE_IMAGE_LIST.get(pagerPosition).getMediaPath()).getName());
                    ((TextView) dialogDetail.findViewById(R.id.txtTime)).setText(dateFormat.format(new Date(Constants.PRIVATE_IMAGE_LIST.get(pagerPosition).getMediaTakenMilli())));
                    ((TextView) dialogDetail.findViewById(R.id.txtSize)).setText(AppUtils.getFileSize(file.length()));
                    ((TextView) dialogDetail.findViewById(R.id.txtWidth)).setText("" + options.outWidth);
                    ((TextView) dialogDetail.findViewById(R.id.txtHeight)).setText("" + options.outHeight);
                    ((TextView) dialogDetail.findViewById(R.id.txtPath)).setText(file.getAbsolutePath());

                    // Videos hide the width and height rows.
                    if (Constants.PRIVATE_IMAGE_LIST.get(pagerPosition).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                        dialogDetail.findViewById(R.id.rlWidth).setVisibility(View.GONE);
                        dialogDetail.findViewById(R.id.rlHeight).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialogDetail.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogDismiss.dismissWithCheck(dialogDetail);
                    }
                });
                dialogDetail.show();
                break;
        }
    }


    /**
     * Builds pages straight from PRIVATE_IMAGE_LIST, so any change to that list has to be followed
     * by notifyDataSetChanged.
     */
    public class SimplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return Constants.PRIVATE_IMAGE_LIST.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A fresh view per page; the view itself is the key handed back to the pager, which is
            // why isViewFromObject compares identity.
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_show_image_item, null);
            PhotoView photoView = (PhotoView) view.findViewById(R.id.photoView);
            final ImageView imgVideo = (ImageView) view.findViewById(R.id.imgVideo);

            // Videos show an overlay that hands the private path to AppUtils.videoIntent.
            if (Constants.PRIVATE_IMAGE_LIST.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                imgVideo.setVisibility(View.VISIBLE);
                imgVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click reads the list at click time through the captured position.
                        AppUtils.videoIntent(activity, Constants.PRIVATE_IMAGE_LIST.get(position).getMediaNewPath());
                    }
                });
            } else {
                imgVideo.setVisibility(View.GONE);
            }

            // Glide loads the private copy asynchronously with an 800 by 800 target instead of the
            // view's measured size.
            GlideApp.with(container.getContext()).load(Constants.PRIVATE_IMAGE_LIST.get(position).getMediaNewPath()).override(800, 800).into(photoView);
            // Tapping a photo shows or hides the toolbar and the action bar together.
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
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches pages the pager no longer keeps; their views are not reused.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returns the list index when the list holds the key object, otherwise POSITION_NONE,
            // which makes notifyDataSetChanged destroy that page and build it again from the
            // updated list.
            return (Constants.PRIVATE_IMAGE_LIST.contains(object)) ? (Constants.PRIVATE_IMAGE_LIST.indexOf(object)) : POSITION_NONE;
        }
    }


    /**
     * Moves one entry out of the vault: the file copy and database update run off the main thread
     * behind a progress dialog, then onPostExecute deletes the private copy and updates the pager.
     */
    public class RemoveFromPrivate extends AsyncTask<CustomMediaPrivate, Void, String> {
        DBHelper dbHelper;
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses its own helper, closed in onPostExecute, rather than the activity's.
            dbHelper = new DBHelper(activity);
            dialog = new Dialog(activity, R.style.CustomDialog);
            dialog.setContentView(R.layout.dialog_progress);
            // Not cancelable, so the back key cannot close it while the copy runs.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(CustomMediaPrivate... params) {
            // Stays null on a failed copy, on a destination missing after the copy, or on any
            // exception.
            String result = null;

            try {
                File sourceFile = new File(params[0].getMediaNewPath());
                File destFile = new File(params[0].getMediaPath());
                // Copies from the private path back to getMediaPath; the database row goes only
                // once the destination exists, and the media store is refreshed with the restored
                // file.
                if (AppUtils.copyFileToOther(sourceFile.getAbsolutePath(), destFile.getAbsolutePath())) {
                    if (destFile.exists()) {
                        dbHelper.removeFromPrivate(params[0].getMediaId());
                        AppUtils.refreshMediaStore(activity, destFile);
                        result = "success";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            DialogDismiss.dismissWithCheck(dialog);
            dbHelper.close();
            // Any result other than "success" only closes the dialog and helper; the entry stays
            // in the list and on screen.
            if ("success".equalsIgnoreCase(result)) {
                try {
                    // Works on the page current when the task finishes; the list entry is removed
                    // and the toast shown only if deleting the private file succeeds.
                    pagerPosition = viewPager.getCurrentItem();
                    if (AppUtils.deletePrivateFile(activity, Constants.PRIVATE_IMAGE_LIST.get(pagerPosition))) {
                        Constants.PRIVATE_IMAGE_LIST.remove(pagerPosition);
                        mAdapter.notifyDataSetChanged();
                        Toast.makeText(activity, "Remove from private", Toast.LENGTH_SHORT).show();
                    }
                    // Runs whether or not that deletion succeeded; an empty list closes the
                    // screen, otherwise the title follows the page now shown.
                    if (Constants.PRIVATE_IMAGE_LIST.size() <= 0) {
                        finish();
                    } else {
                        showCurrentItem();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
