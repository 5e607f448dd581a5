/*
 * Previews and saves a colour-filtered copy of one image file. The click listeners built in
 * onCreate store the chosen filter's ColorMatrix in colorMatrix and tint the on-screen preview
 * with it. saveImage later reads that same field, so the saved file always matches the last filter
 * tapped. The preview is drawn by Glide, but saving decodes the file at imgPath again and redraws
 * it through the filter, so the preview's size has no effect on the output.
 */
package darkshadow.photo.gallery.hd.album.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import darkshadow.photo.gallery.hd.album.R;
import darkshadow.photo.gallery.hd.album.application.GlideApp;
import darkshadow.photo.gallery.hd.album.model.Filter;
import darkshadow.photo.gallery.hd.album.utils.AppUtils;
import darkshadow.photo.gallery.hd.album.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Applies a colour filter to the image at INT_imgPath. Save writes the result as a new JPEG into
 * the gallery directory; the original is never changed.
 */
public class EditorActivity extends AppCompatActivity {
    /**
     * Each Filter's id selects a case in getColorMatrix; id 0 falls to the default there and
     * yields no filter.
     */
    private static final Filter[] FILTERS = {
            new Filter(0, "Original"), new Filter(1, "Grey"), new Filter(2, "Sepia"), new Filter(3, "Invert")
    };

    private Activity activity = this;
    private ImageView imgEditor;
    private String imgPath;
    /**
     * Null until a filter is tapped, and again after Original is tapped; saveImage then copies the
     * pixels unchanged.
     */
    private ColorMatrix colorMatrix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.selector_btn_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imgPath = getIntent().getStringExtra(Constants.INT_imgPath);
        imgEditor = (ImageView) findViewById(R.id.imgEditor);
        // Only the on-screen preview; saveImage never uses the bitmap Glide loads here.
        GlideApp.with(activity).load(imgPath).placeholder(R.drawable.placeholder).into(imgEditor);

        LinearLayout llFilters = (LinearLayout) findViewById(R.id.llFilters);
        for (final Filter filter : FILTERS) {
            // attachToRoot is false, so the inflated row itself is returned as the TextView and is
            // added explicitly below; each row's listener captures its own final filter.
            TextView txtFilter = (TextView) LayoutInflater.from(activity).inflate(R.layout.adapter_filter, llFilters, false);
            txtFilter.setText(filter.getFilterName());
            txtFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    colorMatrix = getColorMatrix(filter.getImgFilterID());
                    // A null matrix clears any earlier tint, which is how Original undoes a
                    // filter.
                    imgEditor.setColorFilter(colorMatrix == null ? null : new ColorMatrixColorFilter(colorMatrix));
                }
            });
            llFilters.addView(txtFilter);
        }

        findViewById(R.id.txtSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });
    }

    /**
     * Null for the original colours.
     */
    private static ColorMatrix getColorMatrix(int filterId) {
        ColorMatrix matrix = new ColorMatrix();
        switch (filterId) {
            case 1:
                // Saturation 0 gives each pixel one luminance value in R, G and B.
                matrix.setSaturation(0);
                return matrix;
            case 2:
                matrix.setSaturation(0);
                ColorMatrix tint = new ColorMatrix();
                tint.setScale(1f, 0.9f, 0.7f, 1f);
                // postConcat makes the tint apply after the greyscale step, scaling red by 1,
                // green by 0.9 and blue by 0.7; a grey of 200 becomes (200, 180, 140).
                matrix.postConcat(tint);
                return matrix;
            case 3:
                // Each colour channel becomes 255 minus itself and alpha is kept, so red 30
                // becomes 225.
                matrix.set(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
                return matrix;
            default:
                return null;
        }
    }

    private void saveImage() {
        // Decodes at full resolution from the path. It is null when the file can't be decoded, and
        // then the screen stays open.
        Bitmap source = BitmapFactory.decodeFile(imgPath);
        if (source == null) {
            Toast.makeText(activity, "Image can not be saved", Toast.LENGTH_SHORT).show();
            return;
        }
        // A fresh ARGB_8888 bitmap of the source's size, because the filter is applied while the
        // source is drawn onto it with the paint.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        if (colorMatrix != null) {
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        }
        new Canvas(result).drawBitmap(source, 0, 0, paint);

        // A new file name on each save, from getTimeNow, so the file at imgPath is never
        // overwritten.
        File file = new File(AppUtils.createGalleryDirectory(), AppUtils.getTimeNow() + ".jpg");
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            // Quality 100; JPEG keeps no alpha channel.
            result.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "Image can not be saved", Toast.LENGTH_SHORT).show();
            return;
        }
        // Reached only after the stream closed without an exception; finish then closes the
        // editor.
        AppUtils.refreshMediaStore(activity, file);
        Toast.makeText(activity, "Saved to " + file.getParentFile().getName(), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
