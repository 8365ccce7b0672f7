/*
 * Subclasses the AndroidX ViewPager and overrides both of its touch callbacks so that they refuse
 * every event.
 */
package com.tordero.iasprep.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

// A ViewPager that ignores swipes; pages change only through setCurrentItem.
public class ScrollDisabledViewpager extends ViewPager {

    public ScrollDisabledViewpager(Context context) {
        super(context);
    }

    public ScrollDisabledViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning false consumes no gesture, so a drag never moves the pager.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Returning false here means the pager never takes a drag away from its children, so the views
     * inside a page still get their touches.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
}
