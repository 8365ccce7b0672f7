/*
 * Supplies the announcement pager: position 0 returns the active-announcements fragment and every
 * other position returns the old-announcements fragment. The page count and the tab titles both
 * come from the titles list, so its size decides how many pages exist, and each title should match
 * the fragment returned at the same index.
 */
package com.tordero.iasprep.adapter.announcements;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.tordero.iasprep.fragment.ActiveAnnouncementsFragment;
import com.tordero.iasprep.fragment.OldAnnouncementsFragment;

import java.util.ArrayList;

public class AnnouncementsTabAdapter extends FragmentPagerAdapter {

    ArrayList<String> titles;
    ActiveAnnouncementsFragment activeAnnouncementsFragment;
    OldAnnouncementsFragment oldAnnouncementsFragment;

    public AnnouncementsTabAdapter(@NonNull FragmentManager fm, ActiveAnnouncementsFragment activeAnnouncementsFragment, OldAnnouncementsFragment oldAnnouncementsFragment, ArrayList<String> titles) {
        super(fm);
        this.activeAnnouncementsFragment = activeAnnouncementsFragment;
        this.oldAnnouncementsFragment = oldAnnouncementsFragment;
        this.titles = titles;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // With two titles, page 0 is active and page 1 is old; a third title would show the old
        // fragment again.
        if (position == 0)
            return activeAnnouncementsFragment;
        else
            return oldAnnouncementsFragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        return titles.size();
    }
}
