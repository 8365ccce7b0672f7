/*
 * Builds full-page views of MainsQuestionFeed entries for a ViewPager. instantiateItem inflates
 * the full daily-question layout and tags the page with its position. It then finds the question,
 * answer, feedback and rating views, bolds the heading labels and adds the page to the container.
 * The page View itself is the key that instantiateItem returns, so isViewFromObject compares by
 * identity and destroyItem removes that same view.
 */
package com.tordero.iasprep.adapter.mainsquestions;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tordero.iasprep.R;
import com.tordero.iasprep.model.feed.MainsQuestionFeed;
import com.tordero.iasprep.util.CustomTextView;

import java.util.ArrayList;

public class MainsQuestionsPagerAdapter extends PagerAdapter {

    Context context;
    ArrayList<MainsQuestionFeed> mainsQuestions;
    ViewPager vpMainsQuestions;
    private static final String TAG = MainsQuestionsPagerAdapter.class.getSimpleName();
    Boolean isBookmarked;

    /**
     * Keeps the context, the question list, the bookmark flag and the pager by reference.
     */
    public MainsQuestionsPagerAdapter(Context context, ArrayList<MainsQuestionFeed> mainsQuestions, Boolean isBookmarked, ViewPager vpMainsQuestions) {
        this.context = context;
        this.mainsQuestions = mainsQuestions;
        this.isBookmarked = isBookmarked;
        this.vpMainsQuestions = vpMainsQuestions;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page View as its key, so reference equality is enough to
        // match a view to its page.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // The position indexes mainsQuestions directly, so it must fall within the list's bounds.
        MainsQuestionFeed mainsQuestionOfDay = mainsQuestions.get(position);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot is false because the view is added to the container explicitly before
        // returning.
        View view = layoutInflater.inflate(R.layout.layout_mains_daily_full, container, false);

        // Gives each page a tag unique to its position, for example "MQ3" for position 3, which
        // findViewWithTag on the pager can match.
        view.setTag("MQ" + position);

        CustomTextView txtMainsDailyQuestion = view.findViewById(R.id.txtMainsDailyQuestion);
        CustomTextView txtMainsDailyDate = view.findViewById(R.id.txtMainsDailyDate);
        CustomTextView txtMainsDailyTag = view.findViewById(R.id.txtMainsDailyTag);
        CustomTextView txtMainsDailyModelAnswer = view.findViewById(R.id.txtMainsDailyModelAnswer);
        CustomTextView txtNoOtherAnswer = view.findViewById(R.id.txtNoOtherAnswer);

        RecyclerView rvOtherAnswers = view.findViewById(R.id.rvOtherAnswers);
        RelativeLayout uploadAnswerLayout = view.findViewById(R.id.uploadAnswerLayout);
        RelativeLayout noAnswerLayout = view.findViewById(R.id.noAnswerLayout);
        LinearLayout answerImagesLayout = view.findViewById(R.id.answerImagesLayout);
        RecyclerView rvAnswerImages = view.findViewById(R.id.rvAnswerImages);
        RelativeLayout noFeedbackLayout = view.findViewById(R.id.noFeedbackLayout);
        LinearLayout feedbackLayout = view.findViewById(R.id.feedbackLayout);
        CustomTextView txtRating = view.findViewById(R.id.txtRating);
        RecyclerView rvYellowStars = view.findViewById(R.id.rvYellowStars);
        RecyclerView rvGrayStars = view.findViewById(R.id.rvGrayStars);
        CustomTextView txtAnswerFeedback = view.findViewById(R.id.txtAnswerFeedback);

        CustomTextView txtOtherAnswers = view.findViewById(R.id.txtOtherAnswers);
        CustomTextView txtYourAnswer = view.findViewById(R.id.txtYourAnswer);
        CustomTextView txtModelAnswer = view.findViewById(R.id.txtModelAnswer);
        CustomTextView txtQuestion = view.findViewById(R.id.txtQuestion);
        RelativeLayout viewMoreOtherAnswersLayout = view.findViewById(R.id.viewMoreOtherAnswersLayout);

        // setTypeface with the current typeface and BOLD derives a bold variant of each label's
        // existing font instead of replacing the font family.
        txtOtherAnswers.setTypeface(txtOtherAnswers.getTypeface(), Typeface.BOLD);
        txtYourAnswer.setTypeface(txtYourAnswer.getTypeface(), Typeface.BOLD);
        txtModelAnswer.setTypeface(txtModelAnswer.getTypeface(), Typeface.BOLD);
        txtQuestion.setTypeface(txtQuestion.getTypeface(), Typeface.BOLD);
        txtMainsDailyQuestion.setTypeface(txtMainsDailyQuestion.getTypeface(), Typeface.BOLD);

        // PagerAdapter requires instantiateItem to add the page to the container itself before
        // returning its key.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Because the key is the View itself, it can be cast and removed directly, which undoes
        // the addView in instantiateItem.
        container.removeView((View) object);
    }


}
