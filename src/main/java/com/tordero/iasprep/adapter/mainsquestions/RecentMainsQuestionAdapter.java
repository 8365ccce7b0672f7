/*
 * Shows a feed of recent daily mains questions as cards and wires each card's taps: opening the
 * question detail, sharing the question as text, toggling its bookmark and showing the premium
 * message. Binding only sets the question text and the bookmark icon. All click handlers are
 * attached once per holder in its constructor and find the current row through getAdapterPosition,
 * so they follow rows that move. The feed list is shared by reference with the caller and is
 * changed in place when a bookmark is toggled. The bookmark and premium taps cast the context to
 * BaseActivity.
 */
package com.tordero.iasprep.adapter.mainsquestions;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.activity.mainsquestions.MainsQuestionDetailActivity;
import com.tordero.iasprep.model.mainsquestions.MainsDailyQuestionList;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

public class RecentMainsQuestionAdapter extends RecyclerView.Adapter<RecentMainsQuestionAdapter.RecentMainsQuestionHolder> {

    private static final String TAG = RecentMainsQuestionAdapter.class.getSimpleName();
    private Context context;
    ArrayList<MainsDailyQuestionList> mainsQuestionsFeed;

    public RecentMainsQuestionAdapter(Context context, ArrayList<MainsDailyQuestionList> mainsQuestionsFeed) {
        this.context = context;
        this.mainsQuestionsFeed = mainsQuestionsFeed;
    }

    @NonNull
    @Override
    public RecentMainsQuestionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_mains_daily_card, parent, false);
        return new RecentMainsQuestionHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecentMainsQuestionHolder holder, int position) {
        MainsDailyQuestionList mainsQuestion = mainsQuestionsFeed.get(position);
        // The question text carries HTML markup, which Html.fromHtml turns into styled text.
        holder.txtMainsDailyQuestion.setText(Html.fromHtml(mainsQuestion.getQuestionText()));
        // Passing the current typeface with BOLD keeps its font family and only forces the bold
        // style.
        holder.txtMainsDailyQuestion.setTypeface(holder.txtMainsDailyQuestion.getTypeface(), Typeface.BOLD);
        // A bookmarked question gets the icon Helper picks for the current mode, and any other
        // gets the fixed bookmark drawable, so a recycled card is always reset to one of the two.
        if(mainsQuestion.getIsBookmarked()) {
            holder.imgBookmarkMainsDaily.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
        } else {
            holder.imgBookmarkMainsDaily.setImageResource(R.drawable.bookmark);
        }
    }

    @Override
    public int getItemCount() {
        return mainsQuestionsFeed != null ? mainsQuestionsFeed.size() : 0;
    }

    public class RecentMainsQuestionHolder extends RecyclerView.ViewHolder {
        LinearLayout mainsDailyDetailLayout;
        CustomTextView txtMainsDailyQuestion;
        RelativeLayout viewAnswerLayout;
        RelativeLayout bookmarkLayout;
        CustomTextView txtBookmarkMainsDaily;
        ImageView imgBookmarkMainsDaily;
        RelativeLayout premiumLayout;
        RelativeLayout shareLayout;

        public RecentMainsQuestionHolder(@NonNull final View itemView) {
            super(itemView);
            mainsDailyDetailLayout = itemView.findViewById(R.id.mainsDailyDetailLayout);
            txtMainsDailyQuestion = itemView.findViewById(R.id.txtMainsDailyQuestion);
            viewAnswerLayout = itemView.findViewById(R.id.viewAnswerLayout);
            bookmarkLayout = itemView.findViewById(R.id.bookmarkLayout);
            txtBookmarkMainsDaily = itemView.findViewById(R.id.txtBookmarkMainsDaily);
            imgBookmarkMainsDaily = itemView.findViewById(R.id.imgBookmarkMainsDaily);
            premiumLayout = itemView.findViewById(R.id.premiumLayout);
            shareLayout = itemView.findViewById(R.id.shareLayout);

            // One listener serves both the card body and the view-answer row, so both open the
            // same detail screen.
            View.OnClickListener onOpenQuestionDetailClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // NO_POSITION means the holder is no longer bound to a row, for example while
                    // it is being removed, so the tap is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The whole current feed, not just the tapped question, is saved to
                    // preferences before the detail screen starts.
                    SharedPreferenceManager preferenceManager= SharedPreferenceManager.getInstance(context);
                    preferenceManager.saveRecentMainsQuestionsList(mainsQuestionsFeed);

                    Intent intent = new Intent(context, MainsQuestionDetailActivity.class);
                    // The detail screen receives only the question id, under the key
                    // "question_id".
                    intent.putExtra("question_id", mainsQuestionsFeed.get(getAdapterPosition()).getId());
                    // With CLEAR_TOP, if a detail screen is already in the task, the activities
                    // above it are closed and it is reused instead of a new one being stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            };

            mainsDailyDetailLayout.setOnClickListener(onOpenQuestionDetailClickListener);
            viewAnswerLayout.setOnClickListener(onOpenQuestionDetailClickListener);

            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    MainsDailyQuestionList mainsQuestion = mainsQuestionsFeed.get(getAdapterPosition());
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    String shareTitle = context.getResources().getString(R.string.mains_dialog_title);
                    // Calling toString on the Html.fromHtml result drops the markup, so the shared
                    // text is plain.
                    String questionTitle = Html.fromHtml(mainsQuestion.getQuestionText()).toString();
                    String shareMessage = context.getResources().getString(R.string.mains_dialog_text);
                    String playstoreLink = context.getResources().getString(R.string.playstore);

                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Mains Daily Answer Writing from Example Academy");
                    // The body is four parts separated by blank lines: title, question text as
                    // shown (markup converted to plain text), message and store link.
                    intent.putExtra(Intent.EXTRA_TEXT, shareTitle + "\n\n" + questionTitle + "\n\n" + shareMessage + "\n\n" + playstoreLink);
                    // The chooser asks the user to pick the sharing app each time instead of going
                    // to a default.
                    context.startActivity(Intent.createChooser(intent, "Share via"));
                }
            });

            bookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception here, for example from casting the context to BaseActivity or
                    // from reading the list at an unbound position, is logged and swallowed.
                    try {
                        MainsDailyQuestionList mainsDailyQuestionList = mainsQuestionsFeed.get(getAdapterPosition());
                        // The current flag sets the direction, and each branch runs in the same
                        // order: icon, then the BaseActivity bookmark call with type "MDQ", then
                        // the flag in the shared list is flipped so the next bind and the next tap
                        // see the new state.
                        if (mainsDailyQuestionList.getIsBookmarked()) {
                            imgBookmarkMainsDaily.setImageResource(R.drawable.bookmark);
                            ((BaseActivity)context).removeBookmark(mainsDailyQuestionList.getId(), "MDQ");
                            mainsQuestionsFeed.get(getAdapterPosition()).setIsBookmarked(false);
                        } else {
                            imgBookmarkMainsDaily.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                            ((BaseActivity)context).addBookmark(mainsDailyQuestionList.getId(), "MDQ");
                            mainsQuestionsFeed.get(getAdapterPosition()).setIsBookmarked(true);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Unexpected error...");
                    }
                }
            });

            // This tap needs no row, so it has no NO_POSITION check and shows the same message for
            // every card.
            premiumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity)context).showPremiumMessage();
                }
            });
        }
    }
}
