/*
 * Supplies the bookmarks screen's pager with one tab per entry in titles, mapping each title to a
 * fragment instance that was built elsewhere and passed in. getItem chooses the fragment by
 * searching the title for fixed substrings, so the order and wording of titles decide which
 * fragment appears at each position. getPageTitle and getCount read the same list, which keeps tab
 * labels, page count and page contents aligned.
 */
package com.tordero.iasprep.adapter.bookmarks;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.tordero.iasprep.fragment.ArticlesBookmarksFragment;
import com.tordero.iasprep.fragment.CurrentAffairsBookmarksFragment;
import com.tordero.iasprep.fragment.HandoutsBookmarksFragment;
import com.tordero.iasprep.fragment.MCQQuestionBookmarksFragment;
import com.tordero.iasprep.fragment.MCQTestBookmarksFragment;
import com.tordero.iasprep.fragment.MainsDailyBookmarkFragment;
import com.tordero.iasprep.fragment.MentorArticlesBookmarksFragment;
import com.tordero.iasprep.fragment.PrelimsQuestionBookmarkFragment;
import com.tordero.iasprep.fragment.PrelimsTestBookmarkFragment;
import com.tordero.iasprep.fragment.StudyMaterialBookmarksFragment;
import com.tordero.iasprep.fragment.VideosBookmarksFragment;
import com.tordero.iasprep.util.Log;

import java.util.ArrayList;

/**
 * FragmentPagerAdapter keeps each fragment it has added in the FragmentManager and finds it again
 * by item id, so getItem is called only the first time a position is shown.
 */
public class UserBookmarksAdapter extends FragmentPagerAdapter {
    CurrentAffairsBookmarksFragment currentAffairsBookmarksFragment;
    MCQTestBookmarksFragment mcqTestBookmarksFragment;
    MCQQuestionBookmarksFragment mcqQuestionBookmarksFragment;
    ArticlesBookmarksFragment articlesBookmarksFragment;
    StudyMaterialBookmarksFragment studyMaterialBookmarksFragment;
    HandoutsBookmarksFragment handoutsBookmarksFragment;
    VideosBookmarksFragment videosBookmarksFragment;
    PrelimsTestBookmarkFragment prelimsTestBookmarkFragment;
    PrelimsQuestionBookmarkFragment prelimsQuestionBookmarkFragment;
    MainsDailyBookmarkFragment mainsDailyBookmarkFragment;
    MentorArticlesBookmarksFragment mentorArticlesBookmarksFragment;

    /**
     * Its size is the page count, and each entry must contain one of the substrings getItem checks
     * for.
     */
    ArrayList<String> titles;
    Context context;

    /**
     * The titles argument sits between the prelims-question fragment and the mains fragment in
     * this parameter list, so callers must follow this exact order.
     */
    public UserBookmarksAdapter(Context context, FragmentManager fragmentManager, CurrentAffairsBookmarksFragment currentAffairsBookmarksFragment, MCQTestBookmarksFragment mcqTestBookmarksFragment, MCQQuestionBookmarksFragment mcqQuestionBookmarksFragment, ArticlesBookmarksFragment articlesBookmarksFragment, StudyMaterialBookmarksFragment studyMaterialBookmarksFragment, HandoutsBookmarksFragment handoutsBookmarksFragment, VideosBookmarksFragment videosBookmarksFragment, PrelimsTestBookmarkFragment prelimsTestBookmarkFragment, PrelimsQuestionBookmarkFragment prelimsQuestionBookmarkFragment, ArrayList<String> titles, MainsDailyBookmarkFragment mainsDailyBookmarkFragment, MentorArticlesBookmarksFragment mentorArticlesBookmarksFragment) {

        super(fragmentManager);
        this.context = context;
        this.currentAffairsBookmarksFragment = currentAffairsBookmarksFragment;
        this.mcqTestBookmarksFragment = mcqTestBookmarksFragment;
        this.mcqQuestionBookmarksFragment = mcqQuestionBookmarksFragment;
        this.articlesBookmarksFragment = articlesBookmarksFragment;
        this.studyMaterialBookmarksFragment = studyMaterialBookmarksFragment;
        this.handoutsBookmarksFragment = handoutsBookmarksFragment;
        this.videosBookmarksFragment = videosBookmarksFragment;
        this.prelimsTestBookmarkFragment = prelimsTestBookmarkFragment;
        this.prelimsQuestionBookmarkFragment = prelimsQuestionBookmarkFragment;
        this.titles = titles;
        this.mainsDailyBookmarkFragment = mainsDailyBookmarkFragment;
        this.mentorArticlesBookmarksFragment = mentorArticlesBookmarksFragment;

    }


    @Override
    public Fragment getItem(int position) {

        // The checks run in order and the first match wins; "Current" is tested first and "Mentor"
        // before "Articles", so "Mentor Articles" maps to the mentor fragment rather than the
        // articles one.
        String title = titles.get(position);
        if (title.contains("Current")) {
            return this.currentAffairsBookmarksFragment;
        } else if (title.contains("Mentor")) {
            return this.mentorArticlesBookmarksFragment;
        } else if (title.contains("Articles")) {
            return this.articlesBookmarksFragment;
        } else if (title.contains("MCQ Tests")) {
            return this.mcqTestBookmarksFragment;
        } else if (title.contains("MCQ Questions")) {
            return this.mcqQuestionBookmarksFragment;
        } else if (title.contains("Study Materials")) {
            return this.studyMaterialBookmarksFragment;
        } else if (title.contains("Handouts")) {
            return this.handoutsBookmarksFragment;
        } else if (title.contains("Videos")) {
            Log.d("Bookmark Adapter", "title -" + title);
            return this.videosBookmarksFragment;
        } else if (title.contains("Prelims Tests")) {
            return this.prelimsTestBookmarkFragment;
        } else if (title.contains("Prelims Questions")) {
            return this.prelimsQuestionBookmarkFragment;
        } else if (title.contains("Mains Questions")) {
            return this.mainsDailyBookmarkFragment;
        } else {
            // A title matching none of the substrings yields null instead of a fragment.
            return null;
        }
    }


    @Override
    public long getItemId(int position) {
        // The inherited id is the position itself, so a fragment added for a position stays tied
        // to that position even if titles is later reordered.
        return super.getItemId(position);
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        // The number of tabs follows the length of titles, not how many fragments were passed in.
        return titles.size();
    }
}
