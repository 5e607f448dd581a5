/*
 * Shows the albums of Constants.ALBUM_LIST_NEW in a grid and opens the tapped album in
 * AlbumItemActivity. The click handler reads the album straight from the shared list by grid
 * position, so the adapter and the list must keep the same order.
 */
package darkshadow.photo.gallery.hd.album.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import darkshadow.photo.gallery.hd.album.R;
import darkshadow.photo.gallery.hd.album.activity.AlbumItemActivity;
import darkshadow.photo.gallery.hd.album.adapter.AlbumAdapterNew;
import darkshadow.photo.gallery.hd.album.model.Album;
import darkshadow.photo.gallery.hd.album.utils.Constants;

import java.io.File;

/**
 * The Albums tab: one card per album of Constants.ALBUM_LIST_NEW; a tap opens the album.
 */
public class AlbumFragment extends Fragment {
    /**
     * Set in onCreateView, which runs before onResume uses it.
     */
    private AlbumAdapterNew mAlbumAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        GridView gvAlbum = (GridView) view.findViewById(R.id.gvAlbum);
        mAlbumAdapter = new AlbumAdapterNew(getActivity());
        gvAlbum.setAdapter(mAlbumAdapter);
        gvAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is also passed on as INT_albumPosition, the album's index in the shared
                // list.
                Album album = Constants.ALBUM_LIST_NEW.get(position);
                // The last path segment of the bucket name serves both as the name sent to the
                // album screen and as the text compared with "Favorite".
                String albumName = new File(album.getMediaBucketName()).getName();
                // Reset on every tap, so a flag left true by the Favorite album is cleared when
                // any other album opens; the match ignores case.
                Constants.flagForFavorite = albumName.equalsIgnoreCase("Favorite");
                Intent intent = new Intent(getActivity(), AlbumItemActivity.class);
                intent.putExtra(Constants.INT_albumPosition, position);
                intent.putExtra(Constants.INT_albumName, albumName);
                intent.putExtra(Constants.INT_bucketId, album.getMediaBucketId());
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An album screen writes its new cover and count, or its removal, back into the list.
        mAlbumAdapter.notifyDataSetChanged();
    }
}
