/*
 * Binds each MainsDailyQuestionList to a card that shows the question HTML, its date, a bookmark
 * toggle, a premium badge and a horizontal strip of subject tags, which a nested
 * MainsDailySubjectAdapter fills. The click handlers in the ViewHolder read the item through
 * getAdapterPosition at click time, so they act on whatever entry the card shows at that moment. A
 * bookmark tap updates the card and calls addBookmark or removeBookmark on the host
 * MainsMonthActivity with type "MDQ". It then flips the model flag and raises
 * MainsDailyFragment.BOOKMARK_CHANGES. Sharing and opening the detail screen both start activities
 * from that same host.
 */
package com.tordero.iasprep.adapter.mainsquestions;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.mainsquestions.MainsMonthActivity;
import com.tordero.iasprep.activity.mainsquestions.MainsQuestionDetailActivity;
import com.tordero.iasprep.fragment.MainsDailyFragment;
import com.tordero.iasprep.model.mainsquestions.MainsDailyQuestionList;
import com.tordero.iasprep.model.mainsquestions.Subject;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class MainsDailyAdapter extends RecyclerView.Adapter<MainsDailyAdapter.ViewHolder> {

    /**
     * Host activity: it is the Context for preferences, layout managers and the bookmark icon, it
     * starts the share and detail activities, and it receives bookmark add and remove calls.
     */
    MainsMonthActivity mainsMonthActivity;
    /**
     * Held by reference, not copied. Bookmark taps mutate these items in place, so a later rebind
     * of the same row shows the toggled state.
     */
    List<MainsDailyQuestionList> mainsList;
    /**
     * Every user-visible string in this adapter is looked up through this context's resources, not
     * the activity's.
     */
    Context languageContext;

    public MainsDailyAdapter(MainsMonthActivity MainsTestSeriesActivity, List<MainsDailyQuestionList> mainsList, int position, Context languageContext) {
        this.mainsMonthActivity = MainsTestSeriesActivity;
        this.mainsList = mainsList;
        this.languageContext = languageContext;
    }


    @NonNull
    @Override
    public MainsDailyAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is passed
        // only so the root's layout params resolve against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_important_mains_daily, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MainsDailyAdapter.ViewHolder holder, final int position) {

        final MainsDailyQuestionList mainsDailyQuestionList = mainsList.get(position);

        // The question text arrives as HTML markup and is rendered as styled text.
        holder.txtMainsDailyQuestion.setText(Html.fromHtml(mainsDailyQuestionList.getQuestionText()));
        holder.txtImportantMainsDailyDate.setText(mainsDailyQuestionList.getDate());

        // A null flag counts as not bookmarked. Both branches set both the icon and the label
        // because holders are recycled and would otherwise keep the previous item's state.
        if (mainsDailyQuestionList.getIsBookmarked() != null && mainsDailyQuestionList.getIsBookmarked()) {
            // The filled icon comes from Helper, which chooses it from the activity's mode. The
            // unbookmarked icon is one fixed drawable.
            holder.imgBookmarkMainsDaily.setImageResource(Helper.getBookmarkIconBasedOnMode(mainsMonthActivity));
            holder.txtBookmarkMainsDaily.setText(languageContext.getResources().getString(R.string.bookmarked));
        } else {
            holder.imgBookmarkMainsDaily.setImageResource(R.drawable.bookmark);
            holder.txtBookmarkMainsDaily.setText(languageContext.getResources().getString(R.string.bookmark));
        }

        // Premium only when isSharedPublicly is explicitly false. A null value counts as public.
        Boolean toolsPremium = false;

        // Questions not shared publicly are premium
        if (mainsDailyQuestionList.getIsSharedPublicly() != null && !mainsDailyQuestionList.getIsSharedPublicly()) {
            toolsPremium = true;
        }

        Boolean studentIsInternal = SharedPreferenceManager.getInstance(mainsMonthActivity).isInternalStudent();

        // The badge needs both conditions. For example, isSharedPublicly=false with a non-internal
        // student gives toolsPremium true but hides the badge.
        if (toolsPremium && studentIsInternal) {
            holder.premiumLayout.setVisibility(View.VISIBLE);
        } else {
            holder.premiumLayout.setVisibility(View.GONE);
        }

        // The cast succeeds only if getSubjects returns an ArrayList at runtime, because
        // MainsDailySubjectAdapter takes that concrete type.
        ArrayList<Subject> subjectArrayList = (ArrayList<Subject>) mainsDailyQuestionList.getSubjects();

        // A new subject adapter and layout manager are built on every bind, so a recycled row's
        // tag strip is fully replaced with this item's subjects.
        MainsDailySubjectAdapter mainsSubjectAdapter = new MainsDailySubjectAdapter(mainsMonthActivity, subjectArrayList);
        holder.rvTagMains.setLayoutManager(new LinearLayoutManager(mainsMonthActivity, LinearLayoutManager.HORIZONTAL, false));
        holder.rvTagMains.setAdapter(mainsSubjectAdapter);
    }

    @Override
    public int getItemCount() {
        return mainsList.size();
    }

    /**
     * Non-static inner class so the listeners can reach mainsList, languageContext and
     * mainsMonthActivity of the enclosing adapter. Listeners are attached once per holder, not per
     * bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout mainsDailyDetailLayout;
        CustomTextView txtMainsDailyQuestion;
        RelativeLayout viewAnswerLayout;
        RelativeLayout bookmarkLayout;
        CustomTextView txtBookmarkMainsDaily;
        ImageView imgBookmarkMainsDaily;
        RelativeLayout premiumLayout;
        CustomTextView txtImportantMainsDailyDate;
        RelativeLayout shareLayout;
        RecyclerView rvTagMains;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mainsDailyDetailLayout = itemView.findViewById(R.id.mainsDailyDetailLayout);
            txtMainsDailyQuestion = itemView.findViewById(R.id.txtMainsDailyQuestion);
            viewAnswerLayout = itemView.findViewById(R.id.viewAnswerLayout);
            bookmarkLayout = itemView.findViewById(R.id.bookmarkLayout);
            txtBookmarkMainsDaily = itemView.findViewById(R.id.txtBookmarkMainsDaily);
            imgBookmarkMainsDaily = itemView.findViewById(R.id.imgBookmarkMainsDaily);
            premiumLayout = itemView.findViewById(R.id.premiumLayout);
            txtImportantMainsDailyDate = itemView.findViewById(R.id.txtImportantMainsDailyDate);

            shareLayout = itemView.findViewById(R.id.shareLayout);
            rvTagMains = itemView.findViewById(R.id.rvTagMains);

            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // NO_POSITION is returned when the row has been removed, or the data changed
                    // and no layout has run since. The share is skipped then.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    MainsDailyQuestionList mainsDailyQuestionList = mainsList.get(getAdapterPosition());

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);

                    String header = languageContext.getResources().getString(R.string.mains_dialog_title);
                    // The HTML is reduced to plain text because the intent is sent as text/plain.
                    String text = Html.fromHtml(mainsDailyQuestionList.getQuestionText()).toString();
                    String textTwo = languageContext.getResources().getString(R.string.mains_dialog_text);
                    String playStoreText = languageContext.getResources().getString(R.string.playstore);

                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Mains Daily Answer Writing from Example Academy");
                    // The body is the title, the question, the closing text and the store text,
                    // each separated by a blank line.
                    sendIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            header + "\n\n" + text + "\n\n" + textTwo + "\n\n" + playStoreText);

                    // createChooser shows the app picker each time instead of using a remembered
                    // default.
                    mainsMonthActivity.startActivity(Intent.createChooser(sendIntent, "Share via"));
                }
            });

            bookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Boolean.TRUE.equals treats null as not bookmarked, as onBindViewHolder
                        // does. The card is updated first, then the activity is told, then the
                        // model flag is set. Any exception in these steps, including an index
                        // error from a -1 position, is caught and logged instead of propagating.
                        if (Boolean.TRUE.equals(mainsList.get(getAdapterPosition()).getIsBookmarked())) {
                            imgBookmarkMainsDaily.setImageResource(R.drawable.bookmark);
                            txtBookmarkMainsDaily.setText(languageContext.getResources().getString(R.string.bookmark));
                            mainsMonthActivity.removeBookmark(mainsList.get(getAdapterPosition()).getId(), "MDQ");
                            mainsList.get(getAdapterPosition()).setIsBookmarked(false);

                        } else {
                            imgBookmarkMainsDaily.setImageResource(Helper.getBookmarkIconBasedOnMode(mainsMonthActivity));
                            txtBookmarkMainsDaily.setText(languageContext.getResources().getString(R.string.bookmarked));
                            mainsMonthActivity.addBookmark(mainsList.get(getAdapterPosition()).getId(), "MDQ");
                            mainsList.get(getAdapterPosition()).setIsBookmarked(true);
                        }
                        // Static flag on MainsDailyFragment, set to true after a toggle in either
                        // direction.
                        MainsDailyFragment.BOOKMARK_CHANGES = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("MainsAdapter", "Unexpected error...");
                    }
                }
            });

            // One listener is shared by the whole card and the view-answer button. Both open the
            // detail screen for the item's id under the extra "question_id".
            View.OnClickListener viewDetailClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Intent intent = new Intent(mainsMonthActivity, MainsQuestionDetailActivity.class);
                    intent.putExtra("question_id", mainsList.get(getAdapterPosition()).getId());
                    // With CLEAR_TOP, an existing MainsQuestionDetailActivity in the task has the
                    // activities above it cleared instead of a second copy being stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mainsMonthActivity.startActivity(intent);
                }
            };

            mainsDailyDetailLayout.setOnClickListener(viewDetailClickListener);
            viewAnswerLayout.setOnClickListener(viewDetailClickListener);
        }
    }
}
