// Stand-in for GifImageView (pl.droidsonroids.gif, android-gif-drawable), which no registry serves
// here. The app only finds it by id in its adapters and view holders and uses ImageView members,
// so this is a plain ImageView (a GIF source shows its first frame).
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
