/*
 * Adapts a list of albums to list rows, reusing row views that are passed back in. Each row shows
 * the last segment of the album's bucket name, its count in parentheses and a 100 by 100 thumbnail
 * of its media path.
 */
package darkshadow.photo.gallery.hd.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import darkshadow.photo.gallery.hd.album.R;
import darkshadow.photo.gallery.hd.album.application.GlideApp;
import darkshadow.photo.gallery.hd.album.model.Album;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of albums (cover, name, count) in the copy and move dialog. A row's position is its index
 * in the given list.
 */
public class FolderAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Album> albums;

    public FolderAdapter(Context context, ArrayList<Album> albums) {
        this.context = context;
        this.albums = albums;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int i) {
        return albums.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so callers can index albums with it directly.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row already has its children, so only the data is rebound below.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_folder, viewGroup, false);
        }
        // getName keeps only the last path segment: "/sdcard/DCIM/Camera" shows as "Camera", and a
        // plain name is shown unchanged.
        Album album = albums.get(i);
        ((TextView) view.findViewById(R.id.txtAlbum)).setText(new File(album.getMediaBucketName()).getName());
        ((TextView) view.findViewById(R.id.txtCount)).setText("(" + album.getCount() + ")");
        GlideApp.with(context).load(album.getMediaPath()).placeholder(R.drawable.placeholder)
                .override(100, 100).into((ImageView) view.findViewById(R.id.imgAlbum));
        return view;
    }
}
