/*
 * Hosts the five tabs and routes toolbar actions to whichever tab fragment is current. A tab tap
 * goes through onClick to showTab. showTab ends any running selection mode, restores a toolbar
 * that a tab altered and loads the media lists for Albums, Images and Videos. It then replaces the
 * container with a new fragment and marks the tab's view as selected. currentFragment is the
 * shared state that the sort, slide show and back handling inspect with instanceof. setActionBar
 * and the action mode callbacks keep actionBarMode and selectionMode up to date.
 */
package darkshadow.photo.gallery.hd.album.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import darkshadow.photo.gallery.hd.album.R;
import darkshadow.photo.gallery.hd.album.activity.pinlock.PinLockScreenActivity;
import darkshadow.photo.gallery.hd.album.fragment.AlbumFragment;
import darkshadow.photo.gallery.hd.album.fragment.ImageFragment;
import darkshadow.photo.gallery.hd.album.fragment.PrivateFragment;
import darkshadow.photo.gallery.hd.album.fragment.TimeLineFragmentNew;
import darkshadow.photo.gallery.hd.album.fragment.VideoFragment;
import darkshadow.photo.gallery.hd.album.utils.AppUtils;
import darkshadow.photo.gallery.hd.album.utils.Constants;

/**
 * The main screen: a toolbar, the tabs Timeline, Albums, Images, Videos and Private, and the
 * fragment of the chosen tab. The tabs share Constants.IMAGE_LIST, so only one tab's fragment
 * exists at a time and it is built anew whenever its tab is chosen.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The index in this array is the tab index showTab takes: 0 for Timeline through 4 for
     * Private.
     */
    private static final int[] TAB_IDS = {R.id.tabTimeline, R.id.tabAlbums, R.id.tabImages, R.id.tabVideos, R.id.tabPrivate};

    private Activity activity = this;
    private Fragment currentFragment;
    private TextView txtToolbarTitle;
    /**
     * 1 while the timeline's month panel is open, 0 otherwise.
     */
    private int actionBarMode = 0;
    /**
     * The selection mode a tab's grid started, ended when another tab is chosen.
     */
    private ActionMode selectionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bindToolBar();
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        showTab(0);
    }

    /**
     * Also called from showTab to undo a tab's toolbar changes: it re-attaches the toolbar and
     * resets the title to the app name.
     */
    public void bindToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.selector_btn_back);
        txtToolbarTitle = (TextView) toolbar.findViewById(R.id.txtToolbarTitle);
        txtToolbarTitle.setText(R.string.app_name);
    }

    /**
     * showTab treats any non-zero mode as a toolbar it must restore; passing 0 marks the toolbar
     * as plain.
     */
    public void setActionBar(boolean showBack, int mode) {
        actionBarMode = mode;
        getSupportActionBar().setDisplayHomeAsUpEnabled(showBack);
    }

    public void setToolbarTitle(String title) {
        txtToolbarTitle.setText(title);
    }

    @Override
    public void onClick(View v) {
        // A view id that matches no entry leaves the tab unchanged.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                showTab(i);
            }
        }
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        // Kept so showTab can end it.
        selectionMode = mode;
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        // Also runs when showTab finishes the mode, which leaves the field null.
        selectionMode = null;
    }

    private void showTab(int index) {
        // Ended before the fragment is replaced, so the old grid's selection does not outlive it.
        if (selectionMode != null) {
            selectionMode.finish();
        }
        if (actionBarMode != 0) {
            bindToolBar();
            setActionBar(false, 0);
        }
        // Albums, Images and Videos read the loaded media; Timeline loads it itself.
        if (index >= 1 && index <= 3) {
            // Called before the fragment is created, so the new fragment finds the lists already
            // filled.
            AppUtils.fetchAllData(activity);
            AppUtils.fetchAlbum(activity);
        }
        switch (index) {
            case 0:
                currentFragment = new TimeLineFragmentNew();
                break;
            case 1:
                currentFragment = new AlbumFragment();
                break;
            case 2:
                currentFragment = new ImageFragment();
                break;
            case 3:
                currentFragment = new VideoFragment();
                break;
            // Index 4, and any out-of-range index, shows the Private tab.
            default:
                currentFragment = new PrivateFragment();
                break;
        }
        // replace removes the previous tab's fragment, so the container never holds more than one
        // tab fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, currentFragment).commit();
        for (int i = 0; i < TAB_IDS.length; i++) {
            // Exactly one tab view ends up selected: the one at index.
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sort, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_sort:
                openSortDialog();
                break;
            case R.id.menu_setting:
                startActivity(new Intent(activity, PinLockScreenActivity.class));
                break;
            case R.id.menu_slide_show:
                // Images runs its own slide show from its first item. Videos and Timeline open
                // SlideShowActivity at position 0 over IMAGE_LIST, but only when the list isn't
                // empty. Other tabs do nothing.
                if (currentFragment instanceof ImageFragment) {
                    ((ImageFragment) currentFragment).startSlideShow(0);
                } else if ((currentFragment instanceof VideoFragment || currentFragment instanceof TimeLineFragmentNew)
                        && Constants.IMAGE_LIST.size() > 0) {
                    Intent intent = new Intent(activity, SlideShowActivity.class);
                    intent.putExtra(Constants.INT_position, 0);
                    startActivity(intent);
                }
                break;
        }
        // Always passed on to the superclass, even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Confirming the sort dialog re-sorts the Images or Videos tab shown.
     */
    private void openSortDialog() {
        AppUtils.openSortDialog(activity, new Runnable() {
            @Override
            public void run() {
                try {
                    if (currentFragment instanceof ImageFragment) {
                        ((ImageFragment) currentFragment).sortList();
                    } else if (currentFragment instanceof VideoFragment) {
                        ((VideoFragment) currentFragment).sortList();
                    }
                } catch (Exception e) {
                    // The Videos tab has no adapter to refresh while it holds no videos.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The timeline's month panel closes first.
        if (currentFragment instanceof TimeLineFragmentNew && !((TimeLineFragmentNew) currentFragment).fragmentBackPress()) {
            return;
        }
        super.onBackPressed();
    }
}
