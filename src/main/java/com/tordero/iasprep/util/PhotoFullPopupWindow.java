/*
 * Full-screen popup that shows one image with pinch zoom up to 6x and a close button. Given a
 * bitmap, it displays it at once over a background made from that bitmap. Otherwise it loads
 * imagePath with Glide, keeps a spinner up until the image is ready, and shows itself centred over
 * backgroundView. Only that path branch calls showAtLocation, so with a bitmap the caller shows
 * the popup.
 */
package com.tordero.iasprep.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.tordero.iasprep.R;

import uk.co.senab.photoview.PhotoView;

/**
 * Simple PopupWindow to view Image in fullScreen
 */
public class PhotoFullPopupWindow extends PopupWindow {

    View view;

    PhotoView photoView;

    ViewGroup parent;

    final ProgressBar loading;

    Context mContext;

    private static PhotoFullPopupWindow instance = null;

    public PhotoFullPopupWindow(Context context, int width, View backgroundView, String imagePath, Bitmap bitmap) {
        // The content view is inflated with no parent and handed to the superclass, and the window
        // fills the screen in both directions.
        super(((LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popup_photo_full, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            setElevation(5.0f);

        this.mContext = context;

        view = getContentView();

        ImageButton closeButton = (ImageButton) view.findViewById(R.id.ib_close);

        // Close the popup window on button click
        setOutsideTouchable(true);
        // Being focusable lets the popup take key input, so the back key can dismiss it as well as
        // the close button.
        setFocusable(true);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        photoView = (PhotoView) view.findViewById(R.id.image);
        loading = (ProgressBar) view.findViewById(R.id.loading);


        photoView.setMaximumScale(6);

        // The image's direct parent is kept so the background from the bitmap can be set behind
        // it.
        parent = (ViewGroup) photoView.getParent();

        if (bitmap != null) {

            loading.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                // The bitmap is shrunk to 50 by 50 before Constants.fastblur, and the result is
                // stretched over the parent as its background. setBackground needs API 16, so
                // older versions take the Palette colour instead.
                Drawable d = new BitmapDrawable(mContext.getResources(), Constants.fastblur(Bitmap.createScaledBitmap(bitmap, 50, 50, true)));
                parent.setBackground(d);
            } else {
                onPalette(Palette.from(bitmap).generate());
            }

            photoView.setImageBitmap(bitmap);

        } else {

            Log.d("PopUp","image -"+imagePath);

            loading.setIndeterminate(true);
            loading.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(imagePath)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                            // Returning false leaves failure handling to Glide; the spinner stays
                            // visible.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            loading.setVisibility(View.GONE);
                            // Returning false lets Glide put the drawable into photoView itself;
                            // this listener only hides the spinner.
                            return false;
                        }
                    }).into(photoView);

            showAtLocation(backgroundView, Gravity.CENTER, 0, 0);
        }

    }

    /**
     * Paints the photo's grandparent, one level above where the blur goes, with the palette's dark
     * vibrant colour, or gray when it has none. A null palette changes nothing.
     */
    public void onPalette(Palette palette) {
        if (null != palette) {
            ViewGroup parent = (ViewGroup) photoView.getParent().getParent();
            parent.setBackgroundColor(palette.getDarkVibrantColor(Color.GRAY));
        }
    }
}
