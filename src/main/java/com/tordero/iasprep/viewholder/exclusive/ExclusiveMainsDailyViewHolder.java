/*
 * Binds one exclusive-feed card for a daily mains answer-writing question. bindData parses the
 * item's JSON string into a MainsDailyQuestionList, shows the HTML question, date and bookmark
 * state, fills a horizontal list of subject tags and sets up the detail click handlers. The share
 * and bookmark handlers are attached in the constructor and read the mainsDailyQuestionList field
 * when clicked, so they act on the last bound item. Strings come from languageContext, while the
 * view's context is used for activities, icons, preferences and the BaseActivity bookmark calls
 * under the type code "MDQ".
 */
package com.tordero.iasprep.viewholder.exclusive;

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
import com.tordero.iasprep.model.feed.ExclusiveItemFeed;
import com.tordero.iasprep.model.mainsquestions.MainsDailyQuestionList;
import com.tordero.iasprep.model.mainsquestions.Subject;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ExclusiveMainsDailyViewHolder extends RecyclerView.ViewHolder {

    private static String TAG = ExclusiveMainsDailyViewHolder.class.getSimpleName() ;
    LinearLayout mainsDailyDetailLayout;
    CustomTextView txtMainsDailyQuestion;
    Context context;
    RelativeLayout viewAnswerLayout;

    RelativeLayout bookmarkLayout;
    CustomTextView txtBookmarkMainsDaily;
    ImageView imgBookmarkMainsDaily;
    RecyclerView rvTagMains;
    CustomTextView txtImportantMainsDailyDate;
    RelativeLayout premiumLayout;

    /**
     * Null until the first successful bind. After a failed parse it keeps the previously bound
     * item, though the card is then hidden.
     */
    MainsDailyQuestionList mainsDailyQuestionList;
    /**
     * Given the adapter position after the model flag and the BaseActivity call have been updated.
     */
    OnBookmarkChangedListener onBookmarkChangedListeners;
    /**
     * Used only for localized strings, kept apart from the view's own context.
     */
    Context languageContext;
    RelativeLayout shareLayout;

    public ExclusiveMainsDailyViewHolder(View itemView, OnBookmarkChangedListener onBookmarkChangedListener , Context languageContext) {
        super(itemView);
        onBookmarkChangedListeners = onBookmarkChangedListener;
        this.languageContext=languageContext;
        context=itemView.getContext();
        mainsDailyDetailLayout = itemView.findViewById(R.id.mainsDailyDetailLayout);
        txtMainsDailyQuestion = itemView.findViewById(R.id.txtMainsDailyQuestion);
        viewAnswerLayout = itemView.findViewById(R.id.viewAnswerLayout);
        bookmarkLayout = itemView.findViewById(R.id.bookmarkLayout);
        txtBookmarkMainsDaily = itemView.findViewById(R.id.txtBookmarkMainsDaily);
        imgBookmarkMainsDaily = itemView.findViewById(R.id.imgBookmarkMainsDaily);
        premiumLayout = itemView.findViewById(R.id.premiumLayout);
        txtImportantMainsDailyDate=itemView.findViewById(R.id.txtImportantMainsDailyDate);
        rvTagMains=itemView.findViewById(R.id.rvTagMains);
        shareLayout=itemView.findViewById(R.id.shareLayout);


        // No try block here, so an exception from this click, such as one before any item is
        // bound, is not caught in this handler.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                String shareTitle = languageContext.getResources().getString(R.string.mains_dialog_title);
                // Html.fromHtml drops the markup and toString drops the styling, so the shared
                // question is plain text.
                String dialogTitle = Html.fromHtml(mainsDailyQuestionList.getQuestionText()).toString();
                String dialogText = languageContext.getResources().getString(R.string.mains_dialog_text);
                String playStoreLink = languageContext.getResources().getString(R.string.playstore);
                // Four parts separated by blank lines: heading, plain question text, description
                // text and the store link resource.
                String shareBody =  shareTitle +
                        "\n\n" + dialogTitle +
                        "\n\n" + dialogText +
                        "\n\n" + playStoreLink;

                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Mains Daily Answer Writing from Example Academy");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });

        bookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // The model flag decides the toggle. A null flag counts as not bookmarked,
                    // as in bindData.
                    if(Boolean.TRUE.equals(mainsDailyQuestionList.getIsBookmarked())){
                        // The icon, label and model flag change before BaseActivity is called. If
                        // that call throws, the catch only logs it, and the UI and flag stay
                        // changed.
                        imgBookmarkMainsDaily.setImageResource(R.drawable.bookmark);
                        txtBookmarkMainsDaily.setText(languageContext.getResources().getString(R.string.bookmark));
                        mainsDailyQuestionList.setIsBookmarked(false);
                        ((BaseActivity) context).removeBookmark(mainsDailyQuestionList.getId(),"MDQ");
                        // getAdapterPosition is the holder's current position, not the position
                        // passed to bindData.
                        onBookmarkChangedListeners.onUnBookmarked(getAdapterPosition());
                    }else{
                        imgBookmarkMainsDaily.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                        txtBookmarkMainsDaily.setText(languageContext.getResources().getString(R.string.bookmarked));
                        mainsDailyQuestionList.setIsBookmarked(true);
                        ((BaseActivity) context).addBookmark(mainsDailyQuestionList.getId(),"MDQ");
                        onBookmarkChangedListeners.onBookmarked(getAdapterPosition());
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                    Log.e(TAG,"Unexpected error...");
                }
            }
        });
    }


    /**
     * Only IOException, which includes Jackson parse errors, is caught here; any other runtime
     * exception reaches the caller. The card is hidden on a parse failure.
     */
    public void bindData(ExclusiveItemFeed exclusiveItemFeed, int position) {
        try{
            // The whole itemView is made visible again because a failed parse on an earlier bind
            // of this recycled holder set it to GONE.
            itemView.setVisibility(View.VISIBLE);
            ObjectMapper objectMapper=new ObjectMapper();
            // Parsing builds a new ObjectMapper on every bind, and a parse failure leaves the
            // earlier field value in place.
            mainsDailyQuestionList = objectMapper.readValue(exclusiveItemFeed.getFeedItemString(),MainsDailyQuestionList.class);

            txtMainsDailyQuestion.setText(Html.fromHtml(mainsDailyQuestionList.getQuestionText()));

            txtImportantMainsDailyDate.setText(mainsDailyQuestionList.getDate());
            // A null bookmark flag shows the "bookmark" state, the same reading the click handler
            // uses.
            if(mainsDailyQuestionList.getIsBookmarked()!=null && mainsDailyQuestionList.getIsBookmarked()){
                imgBookmarkMainsDaily.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                txtBookmarkMainsDaily.setText(languageContext.getResources().getString(R.string.bookmarked));
            }else{
                imgBookmarkMainsDaily.setImageResource(R.drawable.bookmark);
                txtBookmarkMainsDaily.setText(languageContext.getResources().getString(R.string.bookmark));
            }

            Boolean isFullTest = false;
            // Only an explicit false marks the question as restricted. A null value is treated as
            // public.
            if(mainsDailyQuestionList.getIsSharedPublicly()!=null && (!mainsDailyQuestionList.getIsSharedPublicly())){
                isFullTest = true;
            }

            SharedPreferenceManager sharedPreferenceManager = SharedPreferenceManager.getInstance(context);

            Boolean isInternalStudent = sharedPreferenceManager.isInternalStudent();

            // The premium overlay shows only for a restricted question and an internal student.
            // Otherwise it is set to GONE, which clears any state left by a previous bind.
            if(isFullTest==true && isInternalStudent==true){
                premiumLayout.setVisibility(View.VISIBLE);
            }else{
                premiumLayout.setVisibility(View.GONE);
            }

            List<Subject> subjectslists=mainsDailyQuestionList.getSubjects();
            ArrayList<Subject> subjectsList=(ArrayList<Subject>)subjectslists;
            // A new adapter and layout manager are attached on every bind, so the subject tags
            // always match the current item.
            MainsDailySubjectAdapter mainsDailySubjectAdapter=new MainsDailySubjectAdapter(context,subjectsList);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);

            rvTagMains.setLayoutManager(linearLayoutManager);
            rvTagMains.setAdapter(mainsDailySubjectAdapter);

            // Created during binding, so these areas have no click handler until the first
            // successful bind. The handler reads the id field at click time.
            View.OnClickListener detailClickListener = new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MainsQuestionDetailActivity.class);
                    intent.putExtra("question_id",mainsDailyQuestionList.getId());
                    // Only CLEAR_TOP is added, without NEW_TASK, so starting the activity works
                    // from the item view's context as it is.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            };

            mainsDailyDetailLayout.setOnClickListener(detailClickListener);
            viewAnswerLayout.setOnClickListener(detailClickListener);
        }catch (IOException e){
            // Hiding the whole itemView keeps a card that failed to parse off screen.
            e.printStackTrace();
            itemView.setVisibility(View.GONE);
        }
    }
}
