/*
 * A text view that loads the bundled BebasNeue-Bold font from assets in all three constructors, so
 * it gets that face whether built in code or inflated from XML, with or without a default style;
 * onDraw only defers to the parent.
 */
package com.tordero.iasprep.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class LogoTextView extends AppCompatTextView {

    /**
     * Path relative to the app's assets folder, read by Typeface.createFromAsset.
     */
    String fontName = "font/BebasNeue-Bold.ttf";

    public LogoTextView(Context context) {
        super(context);

        Typeface font = Typeface.createFromAsset(context.getAssets(),fontName);

        setTypeface(font);
    }

    public LogoTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        Typeface font = Typeface.createFromAsset(context.getAssets(),fontName);

        setTypeface(font);
    }

    public LogoTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        Typeface font = Typeface.createFromAsset(context.getAssets(),fontName);

        setTypeface(font);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


}
