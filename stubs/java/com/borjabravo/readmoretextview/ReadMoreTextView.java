// Stand-in for ReadMoreTextView (com.borjabravo.readmoretextview), which no registry serves.
// Written from the app's only caller (activity/videoseries/BookmarkedVideoDetailActivity), which
// finds it by id and calls setText(CharSequence); it never asks for trimming, so the text is
// shown whole.
package com.borjabravo.readmoretextview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ReadMoreTextView extends AppCompatTextView {

    public ReadMoreTextView(Context context) {
        super(context);
    }

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
