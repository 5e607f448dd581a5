/*
 * Holds one timeline month: a label fixed at construction, plus a cover path and item count that
 * setters can replace later.
 */
package darkshadow.photo.gallery.hd.album.model;

/**
 * One month of the timeline: its label, the cover path and how many items it holds.
 */
public class Section {
    private String timestamp;
    private String cover;
    private int itemCount;

    public Section(String timestamp, String cover, int itemCount) {
        this.timestamp = timestamp;
        this.cover = cover;
        this.itemCount = itemCount;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
}
