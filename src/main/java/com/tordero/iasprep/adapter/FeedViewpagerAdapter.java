/*
 * Supplies the feed's tab pager with two prebuilt fragments, public and exclusive, choosing
 * between them by the text of each tab title. The titles list sets both the tab count and the
 * labels, so its order is the tab order.
 */
package com.tordero.iasprep.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.tordero.iasprep.fragment.ExclusiveFeedFragment;
import com.tordero.iasprep.fragment.FeedFragment;

import java.util.ArrayList;

public class FeedViewpagerAdapter extends FragmentStatePagerAdapter {
    // Context of the hosting activity
    Context context;
    /**
     * getItem returns these same instances each time it is called and never creates new ones.
     */
    FeedFragment publicFeedFragment;
    ExclusiveFeedFragment exclusiveFeedFragment;

    ArrayList<String> titles;

    // Constructor to initialize all the values
    public FeedViewpagerAdapter(FragmentActivity context,
                                FragmentManager supportFragmentManager,
                                FeedFragment feedFragment,
                                ExclusiveFeedFragment exclusiveFeedFragment,
                                ArrayList<String> titles
    ) {
        super(supportFragmentManager);
        this.context = context;
        this.titles = titles;
        this.publicFeedFragment = feedFragment;
        this.exclusiveFeedFragment = exclusiveFeedFragment;
    }

    // return the number of tabs
    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Fragment getItem(int position) {
        String title = titles.get(position);
        // "Exclusive" is tested first, so a title such as "Exclusive Feed" maps to the exclusive
        // fragment. Any other title, whether or not it contains "Public", gets the public
        // fragment.
        if (title.contains("Exclusive")) {
            return exclusiveFeedFragment;
        } else if (title.contains("Public")) {
            return publicFeedFragment;
        } else return publicFeedFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
