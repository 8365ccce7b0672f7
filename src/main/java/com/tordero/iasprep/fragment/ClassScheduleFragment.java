package com.tordero.iasprep.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tordero.iasprep.R;
import com.tordero.iasprep.adapter.classschedule.ScheduleTabAdapter;

import java.util.ArrayList;

/**
 * Hosts a ViewPager with two tabs, ACTIVE and OLD, connected to a TabLayout.
 */
public class ClassScheduleFragment extends BaseFragment {
    TabLayout scheduleTabLayout;
    /**
     * Both fields are static, so they are shared by all instances and replaced each time a view is
     * created; onDestroy releases this fragment's adapter.
     */
    public static ScheduleTabAdapter scheduleTabAdapter;
    ViewPager vpSchedule;
    public static ArrayList<String> tabTitles;
    ActiveClassScheduleFragment activeAnnouncementsFragment;
    OldClassScheduleAnnouncements oldAnnouncementsFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (vpSchedule != null && scheduleTabAdapter == vpSchedule.getAdapter()) {
            scheduleTabAdapter = null;
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class_schedule, container, false);
        setUpAnnouncements(view);
        return view;
    }

    private void setUpAnnouncements(View view) {
        scheduleTabLayout = view.findViewById(R.id.scheduleTabLayout);
        vpSchedule = view.findViewById(R.id.vpSchedule);
        tabTitles = new ArrayList<>();
        activeAnnouncementsFragment =new ActiveClassScheduleFragment();
        oldAnnouncementsFragment=new OldClassScheduleAnnouncements();
        tabTitles.clear();
        tabTitles.add("ACTIVE");
        tabTitles.add("OLD");
        // The fragment order must match tabTitles: index 0 is the active fragment and index 1 is
        // the old one. The adapter is given getChildFragmentManager(), so the pages are nested.
        scheduleTabAdapter = new ScheduleTabAdapter(getChildFragmentManager(), activeAnnouncementsFragment, oldAnnouncementsFragment, tabTitles);
        vpSchedule.setAdapter(scheduleTabAdapter);
        // setupWithViewPager builds the tabs from the adapter's pages, so it must run after
        // setAdapter.
        scheduleTabLayout.setupWithViewPager(vpSchedule);
        vpSchedule.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        });
    }
}
