/*
 * Builds the home screen's pages by tab index, creating a new fragment for each requested page.
 * The internal-student flag from SharedPreferenceManager, read on every getItem call, changes what
 * positions 1, 3 and 8 show. Two branches pass an articles API path to ArticlesFragment through a
 * Bundle. The number of pages comes from the constructor, not from the switch.
 */
package com.tordero.iasprep.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.tordero.iasprep.fragment.ArticlesFragment;
import com.tordero.iasprep.fragment.ClassScheduleFragment;
import com.tordero.iasprep.fragment.CoursesFragment;
import com.tordero.iasprep.fragment.CurrentAffairsFragment;
import com.tordero.iasprep.fragment.HandoutsFragment;
import com.tordero.iasprep.fragment.HomeFragment;
import com.tordero.iasprep.fragment.MCQFragment;
import com.tordero.iasprep.fragment.MainsDailyFragment;
import com.tordero.iasprep.fragment.MainsTestSeriesFragment;
import com.tordero.iasprep.fragment.MentorArticlesFragment;
import com.tordero.iasprep.fragment.PrelimsTestSeriesFragment;
import com.tordero.iasprep.fragment.StudyMaterialFragment;
import com.tordero.iasprep.fragment.VideoFragment;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

public class HomePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Page count reported to the pager; only positions 0 to 12 have a fragment, so a larger value
     * would make getItem return null for the extra pages.
     */
    int mNumOfTabs;
    Context context;

    public HomePagerAdapter(Context container, FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.context = container;
        this.mNumOfTabs = NumOfTabs;
    }


    @Override
    public Fragment getItem(final int position) {
        Fragment fragment = null;
        SharedPreferenceManager.getInstance(context).getExclusiveMode();
        // The flag is read on each call, so a page created after it changes reflects the new
        // value, while pages already created keep the fragment they were built with.
        Boolean isInternalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();

        switch (position) {
            case 0:
                fragment = new HomeFragment();
                break;
            case 1:
                // Internal students get the articles list at position 1; others get current
                // affairs here and find the articles list at position 8 instead.
                if(isInternalStudent){
                    ArticlesFragment articlesFragment = new ArticlesFragment();
                    articlesFragment.setArguments(getArgumentForArticle("https://coaching.example/api/articles/"));
                    fragment = articlesFragment;
                }else {
                    fragment = new CurrentAffairsFragment();
                }
                break;
            case 2:
                fragment = new MCQFragment();
                break;
            case 3:
                // Internal students get handouts here; everyone else gets study material.
                if(isInternalStudent){
                    fragment = new HandoutsFragment();
                } else {
                    fragment = new StudyMaterialFragment();
                }
                break;
            case 4:
                fragment = new PrelimsTestSeriesFragment();
                break;
            case 5:
                fragment = new MainsDailyFragment();
                break;
            case 6:
                fragment = new VideoFragment();
                break;
            case 7:
                fragment = new MentorArticlesFragment();
                break;
            case 8:
                // Internal students get the class schedule here; everyone else gets the articles
                // list with the same endpoint used at position 1.
                if(isInternalStudent){
                    fragment = new ClassScheduleFragment();
                }else {
                    ArticlesFragment articlesFragment = new ArticlesFragment();
                    articlesFragment.setArguments(getArgumentForArticle("https://coaching.example/api/articles/"));
                    fragment = articlesFragment;
                }
                break;
            case 9:
                fragment = new CoursesFragment();
                break;
            case 10:
                fragment = new MainsTestSeriesFragment();
                break;
            case 11:
                fragment = new CurrentAffairsFragment();
                break;

            case 12:
                Log.d("HomePagerAdapter","positionOfFragment- "+position);
                fragment = new StudyMaterialFragment();
                break;
            // Any other position leaves fragment null, which is what getItem then returns.
            default:
                break;
        }

        return fragment;
    }

    /**
     * Wraps the endpoint under the key "article_api_path", the key under which ArticlesFragment
     * receives it through setArguments.
     */
    private Bundle getArgumentForArticle(String endPoint){
        Bundle bundle = new Bundle();
        bundle.putString("article_api_path", endPoint);
        return bundle;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    // Pages are never destroyed, so their fragments stay alive
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
