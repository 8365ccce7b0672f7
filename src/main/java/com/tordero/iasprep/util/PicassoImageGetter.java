package com.tordero.iasprep.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tordero.iasprep.activity.base.BaseActivity;

/**
 * The plain TextView counterpart of PicassoImageGetterHtmlText: an empty drawable is returned at
 * once and filled when Picasso delivers the bitmap, then the text is set again so it re-measures.
 */
public class PicassoImageGetter implements Html.ImageGetter {

    Context context;
    private TextView textView;

    int screenWidth;

    public PicassoImageGetter(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;

        // Screen size is known only inside BaseActivity; elsewhere images keep their own width.
        try {
            screenWidth = ((BaseActivity) context).getScreenWidth();
        } catch (Exception e) {
        }
    }

    @Override
    public Drawable getDrawable(String source) {
        BitmapDrawablePlaceHolder placeHolder = new BitmapDrawablePlaceHolder();
        Picasso.with(context)
                .load(source)
                .into(placeHolder);
        return placeHolder;
    }

    private class BitmapDrawablePlaceHolder extends BitmapDrawable implements Target {

        protected Drawable drawable;

        @Override
        public void draw(final Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();

            // Images wider than the screen (less a 60 px margin) are shrunk to fit it.
            int maxWidth = screenWidth - 60;
            if (maxWidth > 0 && width > maxWidth) {
                height = height * maxWidth / width;
                width = maxWidth;
            }

            drawable.setBounds(0, 0, width, height);
            setBounds(0, 0, width, height);
            if (textView != null) {
                textView.setText(textView.getText());
            }
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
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
