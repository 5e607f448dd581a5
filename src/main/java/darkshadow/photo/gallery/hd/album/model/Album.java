/*
 * Mutable holder describing one media bucket: an id, a display name, a path, a count and a type
 * code. The constructor sets all five fields and the setters can replace any of them, with no
 * validation.
 */
package darkshadow.photo.gallery.hd.album.model;

public class Album {
    private String mediaBucketId;
    private String mediaBucketName;
    private String mediaPath;
    /**
     * The count is stored exactly as given; nothing in this class keeps it in step with any list
     * of media.
     */
    private int count;
    private int mediaType;

    public Album(String mediaBucketId, String mediaBucketName, String mediaPath, int count, int mediaType) {
        this.mediaBucketId = mediaBucketId;
        this.mediaBucketName = mediaBucketName;
        this.mediaPath = mediaPath;
        this.count = count;
        this.mediaType = mediaType;
    }


    public String getMediaBucketId() {
        return mediaBucketId;
    }

    public void setMediaBucketId(String mediaBucketId) {
        this.mediaBucketId = mediaBucketId;
    }

    public String getMediaBucketName() {
        return mediaBucketName;
    }

    public void setMediaBucketName(String mediaBucketName) {
        this.mediaBucketName = mediaBucketName;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public String toString() {
        // Joins the five fields with single spaces inside braces, so a null name or path prints as
        // the word null, and values that contain spaces cannot be split back apart.
        return "Album{ "+ mediaBucketId+" "+  mediaBucketName+" "+  mediaPath+" "+  count+" "+mediaType +" }";
    }
}
