/*
 * Shows the shared media list as a timeline grid of dated sections, with the sectioned adapter
 * base placing header rows between the thumbnail cells. The section count, the items per section
 * and the header text come from Constants.SECTION_LIST. Each cell's media is read from
 * Constants.IMAGE_LIST at the cell's absolute position, so both static lists must describe the
 * same items in the same order. The base class asks for a holder per view type and binds headers
 * and items separately. Tapping a thumbnail opens ShowImageActivity at that position.
 */
package darkshadow.photo.gallery.hd.album.adapter;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import darkshadow.photo.gallery.hd.album.R;
import darkshadow.photo.gallery.hd.album.activity.ShowImageActivity;
import darkshadow.photo.gallery.hd.album.application.GlideApp;
import darkshadow.photo.gallery.hd.album.utils.Constants;

public class TimeLineAdapterNew extends SectionedRecyclerViewAdapter<TimeLineAdapterNew.MainViewHolder> {

    /**
     * Used for Glide loads and for starting the viewer activity, so it must stay valid while cells
     * are bound and clicked.
     */
    private Context context;

    public TimeLineAdapterNew(Context context) {
        this.context = context;
    }

    @Override
    public int getSectionCount() {
        return Constants.SECTION_LIST.size();
    }

    @Override
    public int getItemCount(int section) {
        // Starts as the section index, so if the lookup throws, the section number itself is
        // returned as the count.
        int count = section;
        try {
            count = Constants.SECTION_LIST.get(section).getItemCount();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return count;
    }

    @Override
    public void onBindHeaderViewHolder(MainViewHolder holder, final int section) {
        holder.txtHeader.setText(Constants.SECTION_LIST.get(section).getTimestamp());
    }

    @Override
    public void onBindViewHolder(final MainViewHolder holder, final int section, int relativePosition, final int absolutePosition) {
        try {
            // absolutePosition indexes IMAGE_LIST directly, so that list must be ordered the way
            // the sections lay out their items. A video gets the video overlay; both branches
            // load a 250x250 thumbnail.
            if (Constants.IMAGE_LIST.get(absolutePosition).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                holder.imgVideo.setVisibility(View.VISIBLE);
                GlideApp.with(context).load(Constants.IMAGE_LIST.get(absolutePosition).getMediaPath()).placeholder(R.drawable.placeholder)
                        .override(250, 250).into(holder.imgView);
            } else {
                holder.imgVideo.setVisibility(View.GONE);
                GlideApp.with(context).load(Constants.IMAGE_LIST.get(absolutePosition).getMediaPath()).placeholder(R.drawable.placeholder)
                        .override(250, 250).into(holder.imgView);
            }


            // The listener captures this cell's absolutePosition, and the viewer receives it under
            // Constants.INT_position as its index into IMAGE_LIST. Each rebind replaces the
            // listener with one for the new position.
            holder.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ShowImageActivity.class);
                    intent.putExtra(Constants.INT_position, absolutePosition);
                    context.startActivity(intent);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        // Any type other than the header type inflates the item layout.
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                layout = R.layout.adapter_time_line_header;
                break;
            case VIEW_TYPE_ITEM:
                layout = R.layout.adapter_time_line;
                break;
            default:
                layout = R.layout.adapter_time_line;
                break;
        }
        View v = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
        return new MainViewHolder(v);
    }

    public class MainViewHolder extends RecyclerView.ViewHolder {

        TextView txtHeader;
        ImageView imgView, imgVideo;


        /**
         * One holder class serves both layouts. findViewById yields null for ids missing from the
         * inflated layout, so header holders lack the image views and item holders lack txtHeader.
         * Each bind method touches only the fields its own layout has.
         */
        public MainViewHolder(View itemView) {
            super(itemView);
            txtHeader = (TextView) itemView.findViewById(R.id.txtHeader);
            imgView = itemView.findViewById(R.id.imageView);
            imgVideo = itemView.findViewById(R.id.imgVideo);
        }
    }
}
