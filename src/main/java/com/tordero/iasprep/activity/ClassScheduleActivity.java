/*
 * Shows class schedule announcements in two swipeable tabs, ACTIVE and OLD, each backed by its own
 * fragment. onCreate builds a fresh fragment pair and title list and wraps them in a
 * ScheduleTabAdapter held in public static fields. It then links the TabLayout to the ViewPager.
 * onDestroy drops the static adapter only if it still belongs to this screen's pager.
 */
package com.tordero.iasprep.activity;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseBackActivity;
import com.tordero.iasprep.adapter.classschedule.ScheduleTabAdapter;
import com.tordero.iasprep.fragment.ActiveClassScheduleFragment;
import com.tordero.iasprep.fragment.OldClassScheduleAnnouncements;

import java.util.ArrayList;

public class ClassScheduleActivity extends BaseBackActivity {


    //Class Schedule Tabs
    TabLayout scheduleTabLayout;
    ViewPager vpSchedule;
    OldClassScheduleAnnouncements oldAnnouncementsFragment;
    ActiveClassScheduleFragment activeAnnouncementsFragment;
    /**
     * These are static and replaced on every onCreate; onDestroy releases this screen's adapter.
     */
    public static ScheduleTabAdapter scheduleTabAdapter;
    public static ArrayList<String> tabTitles;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_schedule);
        getSupportActionBar().setTitle("Class Schedule");
        setUpAnnouncements();
    }

    @Override
    public void onDestroy() {
        // The identity check keeps a newer instance's adapter: if another ClassScheduleActivity
        // has already replaced scheduleTabAdapter, destroying this older one leaves that adapter
        // in place.
        if (vpSchedule != null && scheduleTabAdapter == vpSchedule.getAdapter()) {
            scheduleTabAdapter = null;
        }
        super.onDestroy();
    }

    private void setUpAnnouncements() {
        scheduleTabLayout = findViewById(R.id.scheduleTabLayout);
        vpSchedule = (ViewPager) findViewById(R.id.vpSchedule);

        tabTitles = new ArrayList<>();
        activeAnnouncementsFragment = new ActiveClassScheduleFragment();
        oldAnnouncementsFragment = new OldClassScheduleAnnouncements();
        tabTitles.clear();
        // Titles are added in the same order as the fragments are passed to the adapter, active
        // first and old second.
        tabTitles.add("ACTIVE");
        tabTitles.add("OLD");
        scheduleTabAdapter = new ScheduleTabAdapter(getSupportFragmentManager(), activeAnnouncementsFragment, oldAnnouncementsFragment, tabTitles);
        vpSchedule.setAdapter(scheduleTabAdapter);
        // setupWithViewPager builds the tabs from the adapter's page titles and keeps tab
        // selection and swiping in step; it runs after setAdapter so the tabs come from this
        // adapter.
        scheduleTabLayout.setupWithViewPager(vpSchedule);

        vpSchedule.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        });

    }
}
