/*
 * Builds the two tabs in onCreate by pairing a TabLayout with a ViewPager. Both fragments are
 * created here and handed to a tab adapter together with the list of labels. The tab strip gets
 * its labels from that adapter, so the titles list decides what the tabs read, and the fragments
 * decide what each page holds.
 */
package com.tordero.iasprep.activity;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseBackActivity;
import com.tordero.iasprep.adapter.announcements.AnnouncementsTabAdapter;
import com.tordero.iasprep.fragment.ActiveAnnouncementsFragment;
import com.tordero.iasprep.fragment.OldAnnouncementsFragment;

import java.util.ArrayList;

/**
 * Two-tab pager of general announcements, with ACTIVE first and OLD second. It shares the class
 * schedule screen's layout.
 */
public class AnnouncementsActivity extends BaseBackActivity {

    TabLayout announcementsTabLayout;
    ViewPager vpAnnouncements;
    ActiveAnnouncementsFragment activeAnnouncementsFragment;
    OldAnnouncementsFragment oldAnnouncementsFragment;
    AnnouncementsTabAdapter announcementsTabAdapter;
    ArrayList<String> tabTitles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setUpAnnouncements looks up scheduleTabLayout and vpSchedule, which come from this
        // layout. Switching to another layout means changing those ids as well.
        setContentView(R.layout.activity_class_schedule);
        getSupportActionBar().setTitle("Announcements");
        setUpAnnouncements();
    }

    private void setUpAnnouncements() {
        announcementsTabLayout = findViewById(R.id.scheduleTabLayout);
        vpAnnouncements = (ViewPager) findViewById(R.id.vpSchedule);

        activeAnnouncementsFragment = new ActiveAnnouncementsFragment();
        oldAnnouncementsFragment = new OldAnnouncementsFragment();
        tabTitles = new ArrayList<>();
        // Title order must match the order of the fragments passed to the adapter.
        tabTitles.add("ACTIVE");
        tabTitles.add("OLD");
        // The adapter takes the fragment manager, both fragments and the titles in a single call,
        // so the pages are fixed at two.
        announcementsTabAdapter = new AnnouncementsTabAdapter(getSupportFragmentManager(), activeAnnouncementsFragment, oldAnnouncementsFragment, tabTitles);
        vpAnnouncements.setAdapter(announcementsTabAdapter);
        // This has to come after setAdapter. setupWithViewPager builds the tabs from the adapter's
        // page titles and keeps tab taps and page swipes in step.
        announcementsTabLayout.setupWithViewPager(vpAnnouncements);
    }
}
