/*
 * Text view that applies a bold font bundled in the app assets, so instances created from code and
 * from XML look the same.
 */
package com.tordero.iasprep.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

// A TextView that uses the Roboto Bold font from the app assets
public class HeaderTextView extends AppCompatTextView {

    /**
     * The path is relative to the assets folder; createFromAsset throws if the file is missing, so
     * construction would fail.
     */
    String fontName = "font/Roboto-Bold.ttf";

    public HeaderTextView(Context context) {
        super(context);
        setTypeface(Typeface.createFromAsset(context.getAssets(), fontName));
    }

    public HeaderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), fontName));
    }

    public HeaderTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Typeface.createFromAsset(context.getAssets(), fontName));
    }

    /**
     * Adds no drawing of its own; all rendering is done by the superclass.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
