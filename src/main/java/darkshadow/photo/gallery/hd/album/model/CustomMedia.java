/*
 * Mutable holder for one media item: an int id, a type code, a taken time held both as
 * milliseconds and as a preformatted string, a bucket id, a parent and a path. An object can be
 * built empty and filled by setters, or built whole by the seven-argument constructor. No field is
 * checked or derived from another.
 */
package darkshadow.photo.gallery.hd.album.model;

public class CustomMedia {
    private int mediaId;
    private int mediaType;
    /**
     * The millisecond and string forms of the taken time are stored independently, so setting one
     * leaves the other unchanged and callers must keep them consistent.
     */
    private long mediaTakenMilli;
    private String mediaTakenTime;
    private String mediaBucketId;
    private String mediaParent;
    private String mediaPath;

    /**
     * Leaves the ints and the long at zero and every String at null until the setters run.
     */
    public CustomMedia() {
    }

    public CustomMedia(int mediaId, int mediaType, long mediaTakenMilli, String mediaTakenTime, String mediaBucketId, String mediaParent, String mediaPath) {
        this.mediaId = mediaId;
        this.mediaType = mediaType;
        this.mediaTakenMilli = mediaTakenMilli;
        this.mediaTakenTime = mediaTakenTime;
        this.mediaBucketId = mediaBucketId;
        this.mediaParent = mediaParent;
        this.mediaPath = mediaPath;

    }

    public int getMediaId() {
        return mediaId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public long getMediaTakenMilli() {
        return mediaTakenMilli;
    }

    public void setMediaTakenMilli(long mediaTakenMilli) {
        this.mediaTakenMilli = mediaTakenMilli;
    }

    public String getMediaTakenTime() {
        return mediaTakenTime;
    }

    public void setMediaTakenTime(String mediaTakenTime) {
        this.mediaTakenTime = mediaTakenTime;
    }

    public String getMediaBucketId() {
        return mediaBucketId;
    }

    public void setMediaBucketId(String mediaBucketId) {
        this.mediaBucketId = mediaBucketId;
    }

    public String getMediaParent() {
        return mediaParent;
    }

    public void setMediaParent(String mediaParent) {
        this.mediaParent = mediaParent;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    @Override
    public String toString() {
        // Prints only the id, parent and path, leaving out the type, taken time and bucket id, so
        // two objects can print the same text while differing.
        return "CustomMedia{" +
                "mediaId=" + mediaId +
                ", mediaParent='" + mediaParent + '\'' +
                ", mediaPath='" + mediaPath + '\'' +
                '}';
    }
}
