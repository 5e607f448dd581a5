/*
 * Mutable holder with the same seven fields as CustomMedia plus an eighth string, mediaNewPath,
 * kept beside mediaPath so one record can carry two paths at once. The fields have package-private
 * access, so classes in this package can read and write them directly without the setters. An
 * object is built either empty or from all eight values, and nothing is validated.
 */
package darkshadow.photo.gallery.hd.album.model;

public class CustomMediaPrivate {
    int mediaId;
    int mediaType;
    long mediaTakenMilli;
    String mediaTakenTime;
    String mediaBucketId;
    String mediaParent;
    String mediaPath;
    /**
     * Stored apart from mediaPath; neither path is derived from or checked against the other.
     */
    String mediaNewPath;

    /**
     * Leaves every number at zero and every String, including both paths, at null.
     */
    public CustomMediaPrivate() {
    }

    /**
     * Arguments follow field order with the two paths last, mediaPath before mediaNewPath, so
     * passing them in swapped order still compiles.
     */
    public CustomMediaPrivate(int mediaId, int mediaType, long mediaTakenMilli, String mediaTakenTime, String mediaBucketId, String mediaParent, String mediaPath, String mediaNewPath) {
        this.mediaId = mediaId;
        this.mediaType = mediaType;
        this.mediaTakenMilli = mediaTakenMilli;
        this.mediaTakenTime = mediaTakenTime;
        this.mediaBucketId = mediaBucketId;
        this.mediaParent = mediaParent;
        this.mediaPath = mediaPath;
        this.mediaNewPath = mediaNewPath;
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

    public String getMediaNewPath() {
        return mediaNewPath;
    }

    public void setMediaNewPath(String mediaNewPath) {
        this.mediaNewPath = mediaNewPath;
    }

    @Override
    public String toString() {
        // Unlike CustomMedia, prints all eight fields and quotes each String, so a null field
        // prints as 'null' in quotes, the same as that literal text.
        return "CustomMediaPrivate{" +
                "mediaId=" + mediaId +
                ", mediaType=" + mediaType +
                ", mediaTakenMilli=" + mediaTakenMilli +
                ", mediaTakenTime='" + mediaTakenTime + '\'' +
                ", mediaBucketId='" + mediaBucketId + '\'' +
                ", mediaParent='" + mediaParent + '\'' +
                ", mediaPath='" + mediaPath + '\'' +
                ", mediaNewPath='" + mediaNewPath + '\'' +
                '}';
    }
}
