/*
 * Drives a three-page introduction pager. Each page inflates a fixed layout, and each contains a
 * login area whose tap starts LoginActivity and finishes the hosting activity. instantiateItem
 * adds the page view to the container and returns that same view as the page key. isViewFromObject
 * matches pages by identity, and destroyItem removes the view again.
 */
package com.tordero.iasprep.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;

public class ShowcaseAdapter extends PagerAdapter {
    private static final String TAG = ShowcaseAdapter.class.getSimpleName();

    Context context;
    Activity activity;

    public ShowcaseAdapter(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        if (position == 0) {
            view = layoutInflater.inflate(R.layout.layout_showcase_currentaffairs, container, false);
        } else if (position == 1){
            view = layoutInflater.inflate(R.layout.layout_showcase_mcq, container, false);
        } else if (position == 2){
            view = layoutInflater.inflate(R.layout.layout_showcase_materials, container, false);
        } else {
            // ViewPager only requests positions below getCount, so with a count of 3 this branch
            // is not reached.
            return null;
        }

        // Every page layout must contain loginLayout, or the listener call below throws a
        // NullPointerException.
        RelativeLayout loginLayout = view.findViewById(R.id.loginLayout);

        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchLoginScreen();
            }
        });

        container.addView(view);
        return view;
    }

    private void launchLoginScreen(){
        Intent intent = new Intent(context, LoginActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when context is not an Activity.
        // Finishing the activity afterwards drops the introduction from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        activity.finish();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the View that instantiateItem returned for this position.
        View view = (View)object;
        container.removeView(view);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view is its own key, so an identity comparison is enough.
        return view == object;
    }
}
