/*
 * Carries a load result from ImageLoadTask to ImageHandler: the target view, the URL used as its
 * tag, and a bitmap that may be null.
 */
package app.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageMessage {

    public ImageView imageView;
    public String tag;
    public Bitmap bitmap;

    public ImageMessage(ImageView imageView, String tag, Bitmap bitmap) {
        this.imageView = imageView;
        this.tag = tag;
        this.bitmap = bitmap;
    }
}
