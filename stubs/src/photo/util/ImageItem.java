// Stands in for photo.util.ImageItem (a local photo-picker library, not published): one picked
// image, by its file path.
package photo.util;

import android.graphics.Bitmap;

public class ImageItem {

    private String imagePath;
    private String thumbnailPath;
    private boolean isSelected;
    private Bitmap bitmap;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
        bitmap = null;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /** The image scaled down to about 256 px on its longer side, decoded once. */
    public Bitmap getBitmap() {
        if (bitmap == null && imagePath != null) {
            bitmap = Bimp.decode(imagePath.replace("file://", ""), 256);
        }
        return bitmap;
    }
}
