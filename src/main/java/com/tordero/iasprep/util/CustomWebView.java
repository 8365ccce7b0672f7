package com.tordero.iasprep.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.tordero.iasprep.fragment.DynamicChapterFragment;

/**
 * A WebView that stops the surrounding chapter pager from swiping while it is being touched, so
 * wide content can be scrolled sideways; swiping is allowed again when the touch ends.
 */
public class CustomWebView extends WebView {

    private DynamicChapterFragment fragment;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFragment(DynamicChapterFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (fragment != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    fragment.setViewPager(false);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    fragment.setViewPager(true);
                    break;
            }
        }
        return super.onTouchEvent(event);
    }
}
