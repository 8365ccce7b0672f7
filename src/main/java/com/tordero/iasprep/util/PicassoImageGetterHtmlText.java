/*
 * Supplies images for HTML shown in an HtmlTextView. getDrawable returns an empty, zero-size
 * drawable at once and starts a Picasso load into it. When the bitmap arrives, setDrawable sizes
 * it against the screen width and re-sets the text view's text so the spans re-measure and the
 * image appears. Screen size comes from the context when it is a BaseActivity; any other context
 * leaves both sizes at 0.
 */
package com.tordero.iasprep.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class PicassoImageGetterHtmlText implements Html.ImageGetter {

    Context context;
    private HtmlTextView textView = null;

    int screenWidth;
    int screenHeight;

    public PicassoImageGetterHtmlText() {
        super();
    }

    public PicassoImageGetterHtmlText(Context context, final HtmlTextView textView) {
        super();
        this.context = context;
        this.textView = textView;

        try {
            // A context that is not a BaseActivity fails the cast, and the catch leaves the sizes
            // at 0.
            screenWidth = ((BaseActivity) context).getScreenWidth();
            screenHeight = ((BaseActivity) context).getScreenHeight();
        } catch (Exception e) {
            // not using base activity used in other places
        }
    }

    @Override
    public Drawable getDrawable(String source) {

        // A new placeholder for each image source, serving as both the returned drawable and the
        // Picasso target.
        BitmapDrawablePlaceHolder bitmapDrawablePlaceHolder = new BitmapDrawablePlaceHolder();

        // Picasso hands the placeholder resource to onPrepareLoad, which ignores it, so the image
        // area stays blank until the bitmap loads. A failed load leaves it blank and zero-sized.
        Picasso.with(context)
                .load(source)
                .placeholder(R.drawable.vajiram_logo_placeholder)
                .into(bitmapDrawablePlaceHolder);

        return bitmapDrawablePlaceHolder;
    }

    private class BitmapDrawablePlaceHolder extends BitmapDrawable implements Target {

        protected Drawable drawable;

        @Override
        public void draw(final Canvas canvas) {
            // Until a bitmap arrives there is nothing to draw, and the bounds are still zero.
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        public void setDrawable(Drawable drawable) {
            try {
                this.drawable = drawable;

                //set bounds
                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();

                double scaleFactor = getScaleFactor(width);
                width = (int) (width * scaleFactor);
                height = (int) (height * scaleFactor);

                // Both the inner drawable and this wrapper get the bounds, because the text layout
                // measures the wrapper while drawing goes to the inner one.
                drawable.setBounds(0, 0, width, height);
                this.setBounds(0, 0, width, height);
                if (textView != null) {
                    // Setting the same text again makes the view lay out its spans anew at the new
                    // image size.
                    textView.setText(textView.getText());
                }
            } catch (Exception e) {
            }
        }

        /**
         * Scale factor that fits the image width into the screen width.
         */
        private double getScaleFactor(int originalWidth) {
            android.util.Log.d("Picasso", "Width -" + originalWidth + " " + screenWidth);
            // Picks the largest listed factor whose scaled width stays under the screen width
            // minus 60. On a 1080-wide screen the limit is 1020: width 300 gets 3.05 (915), and
            // width 2000 gets .5 (1000). Width 5000 fits none and is scaled to the limit itself.
            if (originalWidth * 4 < screenWidth - 60) {
                return 4;
            } else if (originalWidth * 3.05 < screenWidth - 60) {
                return 3.05;
            } else if (originalWidth * 2.5 < screenWidth - 60) {
                return 2.5;
            } else if (originalWidth * 2 < screenWidth - 60) {
                return 2;
            } else if (originalWidth * 1.4 < screenWidth - 60) {
                return 1.4;
            } else if (originalWidth * 1.3 < screenWidth - 60) {
                return 1.3;
            } else if (originalWidth * 1.2 < screenWidth - 60) {
                return 1.2;
            } else if (originalWidth * 1.1 < screenWidth - 60) {
                return 1.1;
            } else if (originalWidth < screenWidth - 60){
                return 1;
            } else if (originalWidth * 0.75 < screenWidth - 60) {
                return .75;
            } else if (originalWidth * .5 < screenWidth - 60) {
                return .5;
            } else if (originalWidth * .25 < screenWidth - 60) {
                return .25;

            } else {
                // A screen width of 60 or less keeps the image at its own size. That includes the
                // 0 left by a non-BaseActivity context: with it, every comparison above fails for
                // any non-negative width, so such contexts always land here.
                return screenWidth - 60 > 0 ? (double) (screenWidth - 60) / originalWidth : 1;
            }

        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Wraps the bitmap with the context's resources so its density matches the display.
            setDrawable(new BitmapDrawable(context.getResources(), bitmap));
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }
}
