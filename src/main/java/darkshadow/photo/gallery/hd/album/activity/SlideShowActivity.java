/*
 * Steps through a list one image at a time on a timer. showSlide loads the item at position and
 * schedules nextSlide on the main-thread handler. nextSlide advances position and calls showSlide
 * again, so only one delayed step is pending while the show runs. getCount and getPath are the
 * only places that touch the list, so a subclass changes the source by overriding them.
 */
package darkshadow.photo.gallery.hd.album.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.ImageView;

import darkshadow.photo.gallery.hd.album.R;
import darkshadow.photo.gallery.hd.album.application.GlideApp;
import darkshadow.photo.gallery.hd.album.utils.Constants;
import darkshadow.photo.gallery.hd.album.utils.SharedPref;

/**
 * Full screen slide show of Constants.IMAGE_LIST from INT_position: the next item every
 * "slideTimeDelay" seconds; it ends after the last one.
 */
public class SlideShowActivity extends AppCompatActivity {
    private ImageView imgSlide;
    private int position;
    private long delay;
    private final Handler handler = new Handler();
    private final Runnable nextSlide = new Runnable() {
        @Override
        public void run() {
            position++;
            showSlide();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_slide_show);
        imgSlide = (ImageView) findViewById(R.id.imgSlide);
        // Converts stored seconds to milliseconds: "3" gives 3000.
        delay = Integer.parseInt(SharedPref.getSharedPrefData(this, "slideTimeDelay")) * 1000L;
        position = getIntent().getIntExtra(Constants.INT_position, 0);
        showSlide();
    }

    private void showSlide() {
        // Also covers a start position past the end and an empty list: the activity closes at
        // once.
        if (position >= getCount()) {
            finish();
            return;
        }
        String path = getPath(position);
        imgSlide.setContentDescription(path);
        GlideApp.with(this).load(path).placeholder(R.drawable.placeholder).into(imgSlide);
        handler.postDelayed(nextSlide, delay);
    }

    protected int getCount() {
        return Constants.IMAGE_LIST.size();
    }

    protected String getPath(int index) {
        return Constants.IMAGE_LIST.get(index).getMediaPath();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending step so nextSlide cannot run after the activity is gone.
        handler.removeCallbacks(nextSlide);
        super.onDestroy();
    }
}
