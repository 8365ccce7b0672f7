/*
 * Shows one daily mains question card in a RecyclerView list: question text, date, subject tags in
 * a horizontal list, a bookmark toggle, a share action and a premium overlay. The constructor
 * looks up the views and attaches the share and bookmark listeners, which read the
 * mainsDailyQuestionList field when tapped. bindData parses the item's JSON into that field, fills
 * the views and attaches new detail-screen listeners on each bind. Labels come from
 * languageContext's resources, while context, the view's own, starts activities, reads preferences
 * and is cast to BaseActivity for bookmark calls.
 */
package com.tordero.iasprep.viewholder;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.activity.mainsquestions.MainsQuestionDetailActivity;
import com.tordero.iasprep.adapter.mainsquestions.MainsDailySubjectAdapter;
import com.tordero.iasprep.interfaces.OnBookmarkChangedListener;
import com.tordero.iasprep.model.feed.ItemFeed;
import com.tordero.iasprep.model.mainsquestions.MainsDailyQuestionList;
import com.tordero.iasprep.model.mainsquestions.Subject;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;

public class MainsDailyViewHolder extends RecyclerView.ViewHolder {
    private static String TAG = MainsDailyViewHolder.class.getSimpleName();
    final OnBookmarkChangedListener onBookmarkChangedListeners;
    LinearLayout mainsDailyDetailLayout;
    CustomTextView txtMainsDailyQuestion, txtBookmarkMainsDaily, txtImportantMainsDailyDate;
    ImageView imgBookmarkMainsDaily;
    RelativeLayout viewAnswerLayout, bookmarkLayout, premiumLayout, shareLayout;
    RecyclerView rvTagMains;
    /**
     * Item from the latest bindData call; null before the first bind, and read by every click
     * listener when tapped.
     */
    MainsDailyQuestionList mainsDailyQuestionList;
    Context context;
    Context languageContext;

    public MainsDailyViewHolder(View view, OnBookmarkChangedListener onBookmarkChangedListeners, Context languageContext) {
        super(view);
        this.onBookmarkChangedListeners = onBookmarkChangedListeners;
        this.languageContext = languageContext;
        this.context = view.getContext();
        mainsDailyDetailLayout = (LinearLayout) view.findViewById(R.id.mainsDailyDetailLayout);
        txtMainsDailyQuestion = (CustomTextView) view.findViewById(R.id.txtMainsDailyQuestion);
        viewAnswerLayout = (RelativeLayout) view.findViewById(R.id.viewAnswerLayout);
        bookmarkLayout = (RelativeLayout) view.findViewById(R.id.bookmarkLayout);
        txtBookmarkMainsDaily = (CustomTextView) view.findViewById(R.id.txtBookmarkMainsDaily);
        imgBookmarkMainsDaily = (ImageView) view.findViewById(R.id.imgBookmarkMainsDaily);
        premiumLayout = (RelativeLayout) view.findViewById(R.id.premiumLayout);
        txtImportantMainsDailyDate = (CustomTextView) view.findViewById(R.id.txtImportantMainsDailyDate);
        rvTagMains = (RecyclerView) view.findViewById(R.id.rvTagMains);
        shareLayout = (RelativeLayout) itemView.findViewById(R.id.shareLayout);

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a plain-text send intent of four blocks separated by blank lines (heading
                // string, question, text string, store link string) and opens the system chooser.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                String textBelowTitle = languageContext.getResources().getString(R.string.mains_dialog_title);
                // The question text is shared as shown, its markup converted to plain text.
                String questionTitle = Html.fromHtml(mainsDailyQuestionList.getQuestionText()).toString();
                String textBelowLink = languageContext.getResources().getString(R.string.mains_dialog_text);
                String playstoreLink = languageContext.getResources().getString(R.string.playstore);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Mains Daily Answer Writing from Example Academy");
                sendIntent.putExtra(Intent.EXTRA_TEXT, textBelowTitle + "\n" + "\n" + questionTitle + "\n" + "\n" + textBelowLink + "\n" + "\n" + playstoreLink);
                context.startActivity(Intent.createChooser(sendIntent, "Share via"));
            }
        });

        bookmarkLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The state comes from the model flag, and Boolean.TRUE.equals treats null as
                    // not bookmarked, so a null flag leads to bookmarking. Icon and label change,
                    // then the flag, then the BaseActivity call with type code MDQ, then the
                    // listener with the adapter position (NO_POSITION, -1, if the holder has
                    // none).
                    if (Boolean.TRUE.equals(mainsDailyQuestionList.getIsBookmarked())) {
                        imgBookmarkMainsDaily.setImageResource(R.drawable.bookmark);
                        txtBookmarkMainsDaily.setText(languageContext.getResources().getString(R.string.bookmark));
                        mainsDailyQuestionList.setIsBookmarked(false);
                        ((BaseActivity) context).removeBookmark(mainsDailyQuestionList.getId(), "MDQ");
                        onBookmarkChangedListeners.onUnBookmarked(getAdapterPosition());
                    } else {
                        imgBookmarkMainsDaily.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                        txtBookmarkMainsDaily.setText(languageContext.getResources().getString(R.string.bookmarked));
                        mainsDailyQuestionList.setIsBookmarked(true);
                        ((BaseActivity) context).addBookmark(mainsDailyQuestionList.getId(), "MDQ");
                        onBookmarkChangedListeners.onBookmarked(getAdapterPosition());
                    }
                } catch (Exception e) {
                    // Failures here, including a context that is not a BaseActivity, are logged
                    // and not rethrown.
                    e.printStackTrace();
                    Log.e(TAG, "Unexpected error...");
                }
            }
        });
    }

    public void bindData(final ItemFeed itemFeed, int postion) {

        // Only the IOException from parsing is caught; any other exception thrown while binding
        // reaches the caller.
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            mainsDailyQuestionList = objectMapper.readValue(itemFeed.getFeedItemString(), MainsDailyQuestionList.class);
            // The card is made visible again because an earlier parse failure on this recycled
            // holder may have hidden it.
            itemView.setVisibility(View.VISIBLE);
            txtMainsDailyQuestion.setText(Html.fromHtml(mainsDailyQuestionList.getQuestionText()));
            txtImportantMainsDailyDate.setText(mainsDailyQuestionList.getDate());
            if (mainsDailyQuestionList.getIsBookmarked() != null && mainsDailyQuestionList.getIsBookmarked()) {
                imgBookmarkMainsDaily.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                txtBookmarkMainsDaily.setText(languageContext.getResources().getString(R.string.bookmarked));
            } else {
                imgBookmarkMainsDaily.setImageResource(R.drawable.bookmark);
                txtBookmarkMainsDaily.setText(languageContext.getResources().getString(R.string.bookmark));
            }
            // Items not shared publicly are premium content
            Boolean isPremium = (mainsDailyQuestionList.getIsSharedPublicly() != null && !mainsDailyQuestionList.getIsSharedPublicly()) ? true : false;
            // The overlay shows only when isSharedPublicly is explicitly false and the user is
            // stored as an internal student; a null sharing flag counts as public.
            Boolean isInternal = SharedPreferenceManager.getInstance(context).isInternalStudent();
            if (isPremium && isInternal) {
                premiumLayout.setVisibility(View.VISIBLE);
            } else {
                premiumLayout.setVisibility(View.GONE);
            }
            // The subject list is cast to ArrayList for the adapter. A new adapter and a
            // horizontal layout manager are set on each bind, replacing the previous item's tags.
            ArrayList<Subject> subjects = (ArrayList<Subject>) mainsDailyQuestionList.getSubjects();
            MainsDailySubjectAdapter subjectAdapter = new MainsDailySubjectAdapter(context, subjects);
            rvTagMains.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            rvTagMains.setAdapter(subjectAdapter);
            // The listener captures no item and reads the field when tapped; both the question
            // area and the answer button open the detail screen with the question id.
            View.OnClickListener articleDetailClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mainsDailyDetailIntent = new Intent(context, MainsQuestionDetailActivity.class);
                    mainsDailyDetailIntent.putExtra("question_id", mainsDailyQuestionList.getId());
                    // CLEAR_TOP reuses an existing detail activity in the task by finishing the
                    // ones above it; unlike the MCQ test launch, no NEW_TASK flag is added.
                    mainsDailyDetailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(mainsDailyDetailIntent);
                }
            };
            mainsDailyDetailLayout.setOnClickListener(articleDetailClickListener);
            viewAnswerLayout.setOnClickListener(articleDetailClickListener);
        } catch (IOException e) {
            // On a parse failure, the card is hidden, so a recycled card neither shows nor acts on
            // the previous bind's question.
            itemView.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }
}
