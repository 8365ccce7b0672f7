/*
 * Supplies a two-page pager for the class schedule, with the active schedule fragment at page 0
 * and the old announcements fragment on every other page. Both fragments are built by the caller
 * and reused as given. The titles list sets the page count and the tab labels.
 */
package com.tordero.iasprep.adapter.classschedule;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.tordero.iasprep.fragment.ActiveClassScheduleFragment;
import com.tordero.iasprep.fragment.OldClassScheduleAnnouncements;

import java.util.ArrayList;

public class ScheduleTabAdapter extends FragmentPagerAdapter {

    ActiveClassScheduleFragment activeAnnouncementsFragment;
    OldClassScheduleAnnouncements oldAnnouncementsFragment;
    ArrayList<String> titles;

    public ScheduleTabAdapter(FragmentManager fm, ActiveClassScheduleFragment activeAnnouncementsFragment, OldClassScheduleAnnouncements oldAnnouncementsFragment, ArrayList<String> titles) {
        super(fm);
        this.activeAnnouncementsFragment = activeAnnouncementsFragment;
        this.oldAnnouncementsFragment = oldAnnouncementsFragment;
        this.titles = titles;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // With two titles, position 0 returns the active fragment and position 1 the old one; any
        // higher position would also return the old one.
        if (position == 0) {
            return activeAnnouncementsFragment;
        } else {
            return oldAnnouncementsFragment;
        }
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        // The page count follows the titles list, so it should hold one entry per fragment.
        return titles.size();
    }
}
