/*
 * Runs on the main thread and applies a load result to its ImageView only if the view's tag still
 * equals the URL the load started with, so a reused view doesn't show an older image. A null
 * bitmap shows errorId when one is set.
 */
package app.imageloader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

public class ImageHandler extends Handler {
    public ImageHandler() {
        // Binding to the main looper means handleMessage runs on the UI thread from any sending
        // thread.
        super(Looper.getMainLooper());
    }
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        ImageMessage holder = (ImageMessage) msg.obj;
        ImageView imageView = holder.imageView;
        if (((String) imageView.getTag()).equals(holder.tag)) {
            if (holder.bitmap != null) {
                imageView.setImageBitmap(holder.bitmap);
            } else {
                if (ImageConfig.errorId > 0) {
                    imageView.setImageResource(ImageConfig.errorId);
                }
            }
        }
    }
}
