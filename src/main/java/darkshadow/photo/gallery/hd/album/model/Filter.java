/*
 * Mutable pairing of an int filter id with a display name; the fields are package-private, so
 * same-package code may change them without the setters.
 */
package darkshadow.photo.gallery.hd.album.model;

public class Filter {

    int imgFilterID;
    String filterName;

    public Filter(int imgFilterID, String filterName) {
        this.imgFilterID = imgFilterID;
        this.filterName = filterName;
    }

    public int getImgFilterID() {
        return imgFilterID;
    }

    public void setImgFilterID(int imgFilterID) {
        this.imgFilterID = imgFilterID;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }
}
