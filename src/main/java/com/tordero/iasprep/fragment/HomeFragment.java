/*
 * Sets up the home feed pager. The public and exclusive feed fragments are always built, and the
 * titles list holds one or two entries depending on whether the user is an internal student. For
 * everyone else the tab strip is hidden.
 */
package com.tordero.iasprep.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tordero.iasprep.R;
import com.tordero.iasprep.adapter.FeedViewpagerAdapter;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

/**
 * Home page 0: the public feed, plus the exclusive feed as a second tab for internal students.
 * In exclusive mode the exclusive tab is shown first.
 */
public class HomeFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        TabLayout feedTabLayout = view.findViewById(R.id.feedTabLayout);
        ViewPager feedViewPager = view.findViewById(R.id.feedViewPager);

        Boolean isInternalStudent = SharedPreferenceManager.getInstance(getContext()).isInternalStudent();
        ArrayList<String> titles = new ArrayList<>();
        titles.add(getResources().getString(R.string.feed_tab_public));
        if (isInternalStudent) {
            titles.add(getResources().getString(R.string.feed_tab_exclusive));
        }

        // Both fragments are passed every time; only the number of titles changes between the two
        // kinds of user.
        feedViewPager.setAdapter(new FeedViewpagerAdapter(getActivity(), getChildFragmentManager(),
                new FeedFragment(), new ExclusiveFeedFragment(), titles));
        feedTabLayout.setupWithViewPager(feedViewPager);
        feedTabLayout.setVisibility(isInternalStudent ? View.VISIBLE : View.GONE);
        // Index 1 is the exclusive tab. It is opened first only when the user is an internal
        // student and exclusive mode is on.
        if (isInternalStudent && SharedPreferenceManager.getInstance(getContext()).getExclusiveMode()) {
            feedViewPager.setCurrentItem(1);
        }
        return view;
    }
}
