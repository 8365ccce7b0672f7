/*
 * Renders a list of bookmarked multiple-choice questions, one row each. Each row shows the test
 * title, the question HTML, an option list driven by QuizOptionSolutionAdapter, and the
 * explanation HTML. Binding rewrites list tags, loads inline images, and adds table links,
 * external-link handling and tap-to-enlarge images to both HTML views. Tapping a row's bookmark
 * area opens a confirmation dialog. Confirming removes the item from the list the adapter was
 * given, updates the bookmark count kept by BookmarksActivity, and lets the fragment either show
 * its empty message or fetch more rows.
 */
package com.tordero.iasprep.adapter.bookmarks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.activity.bookmarks.BookmarksActivity;
import com.tordero.iasprep.adapter.mcq.QuizOptionSolutionAdapter;
import com.tordero.iasprep.fragment.MCQQuestionBookmarksFragment;
import com.tordero.iasprep.model.mcq.QuestionSolution;
import com.tordero.iasprep.util.ClickableTableSpanImpl;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.PhotoFullPopupWindow;
import com.tordero.iasprep.util.PicassoImageGetterHtmlText;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.sufficientlysecure.htmltextview.DrawTableLinkSpan;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class BookmarkedQuestionsAdapter extends RecyclerView.Adapter<BookmarkedQuestionsAdapter.QuestionHolder> {
    private static final String TAG = BookmarkedQuestionsAdapter.class.getSimpleName();
    /**
     * Last image URL taken from a tapped question. A single field serves every row, so each tap
     * overwrites it.
     */
    String questionImageUrl;
    /**
     * Same as questionImageUrl, but filled from explanation taps.
     */
    String imageUrl;
    /**
     * Used for resources, preferences and starting activities. It is also cast to BaseActivity for
     * table links and to BookmarksActivity for removal, so it must be an activity of those types.
     */
    Context context;
    ArrayList<QuestionSolution> questionSolutions;
    MCQQuestionBookmarksFragment mcqQuestionBookmarksFragment;
    /**
     * Used only for the dialog's strings, so the confirmation text follows this context's
     * resources rather than those of context.
     */
    Context languageContext;

    /**
     * Stores the passed list itself rather than a copy, so removals made by the dialog are seen by
     * anyone else holding that list.
     */
    public BookmarkedQuestionsAdapter(Context activity, ArrayList<QuestionSolution> questionSolutions, MCQQuestionBookmarksFragment mcqQuestionBookmarksFragment, Context languageContext) {
        this.context = activity;
        this.questionSolutions = questionSolutions;
        this.mcqQuestionBookmarksFragment = mcqQuestionBookmarksFragment;
        this.languageContext = languageContext;
    }

    @Override
    public QuestionHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing false leaves attaching the row to the RecyclerView, while the parent still
        // supplies the layout parameters.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_quizquestion, viewGroup, false);
        return new QuestionHolder(view);
    }

    @Override
    public void onBindViewHolder(final QuestionHolder quizQuestionSolutionHolder, final int position) {
        final QuestionSolution questionSolution = questionSolutions.get(position);
        // The header slot named for a question number actually shows the test title, in bold.
        quizQuestionSolutionHolder.txtQuestionNumber.setText(questionSolution.getTestTitle());
        quizQuestionSolutionHolder.txtQuestionNumber.setTypeface(quizQuestionSolutionHolder.txtQuestionNumber.getTypeface(), Typeface.BOLD);

        quizQuestionSolutionHolder.imgBookmarkQuestion.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
        // The reading font size comes from saved preferences, so each bind picks up the current
        // setting.
        quizQuestionSolutionHolder.txtQuestion.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
        // Lists are flattened into paragraphs with a bullet. For example, "<ul><li>A</li></ul>"
        // becomes "<p><p>&emsp; &#9679; A</p><br></p>". The table, href and src checks below test
        // the raw text, not this rewritten copy.
        String question = questionSolutions.get(position).getQuestionText().replace("<ul>", "<p>").replace("</ul>", "</p>").replace("<li>", "<p>&emsp; &#9679; ").replace("</li>", "</p><br>");
        quizQuestionSolutionHolder.txtQuestion.setHtml(question, new PicassoImageGetterHtmlText(context, quizQuestionSolutionHolder.txtQuestion));
        // Check if the text contains a table
        if (questionSolutions.get(position).getQuestionText().contains("<table")) {
            // Text that contains a table is made non-selectable, and text without one is made
            // selectable.
            quizQuestionSolutionHolder.txtQuestion.setTextIsSelectable(false);
            // Add click span for table
            quizQuestionSolutionHolder.txtQuestion.setClickableTableSpan(new ClickableTableSpanImpl((BaseActivity) context));

            // The table is shown as an orange link with this label, and the clickable table span
            // handles the tap on that link.
            DrawTableLinkSpan tableLinkSpan = new DrawTableLinkSpan();
            tableLinkSpan.setTableLinkText("[Click here to view Table]");

            tableLinkSpan.setTextColor(context.getResources().getColor(R.color.orange));
            quizQuestionSolutionHolder.txtQuestion.setDrawTableLinkSpan(tableLinkSpan);
            quizQuestionSolutionHolder.txtQuestion.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
            // Rendering a second time, after the table span settings are installed, lets this text
            // use them; the render above ran before they were set.
            quizQuestionSolutionHolder.txtQuestion.setHtml(question, new PicassoImageGetterHtmlText(context, quizQuestionSolutionHolder.txtQuestion));

        } else {
            // Text contains no Table
            quizQuestionSolutionHolder.txtQuestion.setTextIsSelectable(true);
            // Sets the highlight colour used when the selectable text is selected.
            quizQuestionSolutionHolder.txtQuestion.setHighlightColor(context.getResources().getColor(R.color.textCopy));
        }

        // The plain substring test decides whether link clicks are routed through
        // BetterLinkMovementMethod for this view.
        if (questionSolutions.get(position).getQuestionText().contains("href")) {
            BetterLinkMovementMethod.linkifyHtml(quizQuestionSolutionHolder.txtQuestion).setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
                @Override
                public boolean onClick(TextView textView, String url) {
                    // Open the tapped URL in an external viewer
                    try {
                        // Opens the URL in whatever app handles it. The flags start it in a new
                        // task and clear any activities above an existing instance.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        // If no app can open the URL, or parsing fails, the error is logged and a
                        // toast is shown instead of letting the exception escape the click.
                        Log.e(TAG, "Error while opening Link: " + e.toString());
                        Toast.makeText(context, "Unable to open link", Toast.LENGTH_SHORT).show();
                    }
                    // Returning true marks the click as handled, so no further handling of the
                    // link takes place.
                    return true;
                }

            });
        }
        // This is a plain substring test on the raw HTML, so any text containing "src" makes the
        // whole question view respond to taps.
        if (questionSolutions.get(position).getQuestionText().contains("src")) {
            quizQuestionSolutionHolder.txtQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("ADAPTER", "Enter question");
                    // The non-greedy group stops at the first closing quote, and only the first
                    // src attribute is used. If nothing matches, no popup is shown.
                    Pattern pattern = Pattern.compile("src=\"(.*?)\"");
                    // Matches against the raw question text of the position captured at bind time.
                    // For example, the text <img src="a.png"> yields "a.png".
                    Matcher matcher = pattern.matcher(questionSolutions.get(position).getQuestionText());

                    if (matcher.find()) {
                        // The extracted URL is kept in the shared field and handed to the
                        // full-screen photo popup.
                        questionImageUrl = matcher.group(1);
                        // Initialize a new instance of popup window
                        new PhotoFullPopupWindow(context, R.layout.popup_photo_full, quizQuestionSolutionHolder.txtQuestion, questionImageUrl, null);
                    }
                }
            });
        } else {
            // Rows are recycled, so a listener left over from an earlier image question must be
            // cleared here.
            quizQuestionSolutionHolder.txtQuestion.setOnClickListener(null);
        }

        // Set Options list
        quizQuestionSolutionHolder.rvOptions.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        // This cast succeeds only if the model returns an ArrayList at runtime; any other List
        // type throws ClassCastException.
        ArrayList<String> markedOptionIdList = (ArrayList<String>) questionSolution.getMarkedOptionIdList();

        // The raw cast hands the option list to QuizOptionSolutionAdapter together with the marked
        // option ids.
        QuizOptionSolutionAdapter quizOptionSolutionAdapter = new QuizOptionSolutionAdapter(context, (ArrayList) questionSolution.getOptions(), markedOptionIdList);
        quizQuestionSolutionHolder.rvOptions.setAdapter(quizOptionSolutionAdapter);

        // The explanation goes through the same steps as the question. The only difference is that
        // a closing list item becomes "</p><br/>".
        quizQuestionSolutionHolder.txtExplanation.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
        String explanation = questionSolution.getExplanationText().replace("<ul>", "<p>").replace("</ul>", "</p>").replace("<li>", "<p>&emsp; &#9679; ").replace("</li>", "</p><br/>");
        quizQuestionSolutionHolder.txtExplanation.setHtml(explanation, new PicassoImageGetterHtmlText(context, quizQuestionSolutionHolder.txtExplanation));

        // Same table handling as for the question: selection is off, an orange link replaces the
        // table, and the text is rendered again.
        if (questionSolution.getExplanationText().contains("<table")) {
            quizQuestionSolutionHolder.txtExplanation.setTextIsSelectable(false);
            // Add click span for table
            quizQuestionSolutionHolder.txtExplanation.setClickableTableSpan(new ClickableTableSpanImpl((BaseActivity) context));

            DrawTableLinkSpan tableLinkSpan = new DrawTableLinkSpan();
            tableLinkSpan.setTableLinkText("[Click here to view Table]");

            tableLinkSpan.setTextColor(context.getResources().getColor(R.color.orange));
            quizQuestionSolutionHolder.txtExplanation.setDrawTableLinkSpan(tableLinkSpan);
            quizQuestionSolutionHolder.txtExplanation.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
            quizQuestionSolutionHolder.txtExplanation.setHtml(explanation, new PicassoImageGetterHtmlText(context, quizQuestionSolutionHolder.txtExplanation));

        } else {
            // Text contains no Table
            quizQuestionSolutionHolder.txtExplanation.setTextIsSelectable(true);
            quizQuestionSolutionHolder.txtExplanation.setHighlightColor(context.getResources().getColor(R.color.textCopy));
        }

        // Link taps in the explanation open externally, with the same logging and toast on
        // failure.
        if (questionSolution.getExplanationText().contains("href")) {
            BetterLinkMovementMethod.linkifyHtml(quizQuestionSolutionHolder.txtExplanation).setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
                @Override
                public boolean onClick(TextView textView, String url) {
                    // Open the tapped URL in an external viewer
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Log.e(TAG, "Error while opening Link: " + e.toString());
                        Toast.makeText(context, "Unable to open link", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }

            });
        }
        // Writes the full raw explanation HTML to the debug log on every bind.
        Log.d("Adapter", "Explain -" + questionSolutions.get(position).getExplanationText());


        // Any explanation containing "src" makes the whole explanation view tappable. Otherwise
        // the listener is cleared for recycled rows.
        if (questionSolutions.get(position).getExplanationText().contains("src")) {
            quizQuestionSolutionHolder.txtExplanation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The non-greedy group stops at the first closing quote, and only the first
                    // match is used. If nothing matches, no popup appears.
                    Pattern pattern = Pattern.compile("src=\"(.*?)\"");
                    Matcher matcher = pattern.matcher(questionSolutions.get(position).getExplanationText());

                    if (matcher.find()) {
                        imageUrl = matcher.group(1);
                        // Initialize a new instance of popup window
                        new PhotoFullPopupWindow(context, R.layout.popup_photo_full, quizQuestionSolutionHolder.txtExplanation, imageUrl, null);
                    }
                }
            });
        } else {
            quizQuestionSolutionHolder.txtExplanation.setOnClickListener(null);
        }

        // The explanation header follows the same reading font size and is set to bold.
        quizQuestionSolutionHolder.txtExplanationHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
        quizQuestionSolutionHolder.txtExplanationHeader.setTypeface(quizQuestionSolutionHolder.txtExplanationHeader.getTypeface(), Typeface.BOLD);

        // Display explanation layout
        quizQuestionSolutionHolder.explanationLayout.setVisibility(View.VISIBLE);
        // Only the last row hides its divider. With 5 items, positions 0 to 3 show it and position
        // 4 does not.
        if (position != questionSolutions.size() - 1)
            quizQuestionSolutionHolder.bottomDivider.setVisibility(View.VISIBLE);
        else
            quizQuestionSolutionHolder.bottomDivider.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return questionSolutions != null ? questionSolutions.size() : 0;

    }

    /**
     * Needs context to be a BookmarksActivity, because the dialog builder and the removal both
     * cast it.
     */
    private void showRemoveBookmarkConfirmation(QuestionSolution questionSolution, int adapterPosition) {
        AlertDialog.Builder builder = new AlertDialog.Builder((BookmarksActivity) context);
        builder.setMessage(languageContext.getResources().getString(R.string.remove_bookmark_test));
        // The confirming "yes" label sits on the negative button and "no" on the positive button,
        // so removal runs from the negative slot.
        builder.setNegativeButton(languageContext.getResources().getString(R.string.article_dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The item is located by indexOf rather than by the passed position, so the right
                // entry is removed even if the list shifted after the dialog opened. If the item
                // is already gone, nothing happens.
                int index = questionSolutions.indexOf(questionSolution);
                if (index < 0) {
                    return;
                }
                ((BookmarksActivity) context).removeBookmark(questionSolution.getId(), "DMQ");
                questionSolutions.remove(index);

                // Decrements the count held statically by BookmarksActivity, which the checks
                // below read.
                BookmarksActivity.reduceQuestionBookmarksByOne();

                // A full refresh rebinds every row, which also updates the divider on what is now
                // the last row.
                notifyDataSetChanged();

                // With 3 or fewer rows left: a count of 0 shows the empty message. An empty list
                // with a nonzero count schedules a delayed load. Otherwise more rows load while
                // the count exceeds the list size. For example, a count of 9 with 3 rows loaded
                // calls loadMore.
                if (questionSolutions.size() <= 3) {
                    //reach end after deletion, load if any more left, or show no bookmarks message
                    if (BookmarksActivity.getQuestionBookmarksCount() == 0) {
                        MCQQuestionBookmarksFragment.showNoBookmarksMessage();
                    } else {
                        if (questionSolutions.size() == 0) {
                            mcqQuestionBookmarksFragment.loadAfterSomeTime();
                        } else if (BookmarksActivity.getQuestionBookmarksCount() > questionSolutions.size()) {
                            mcqQuestionBookmarksFragment.loadMore();
                        }

                    }

                }

            }
        });

        builder.setPositiveButton(languageContext.getResources().getString(R.string.article_dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing "no" only closes the dialog and leaves the bookmark in place.
                dialog.dismiss();
            }
        });


        // Back or an outside tap dismisses the dialog without removing anything.
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Looks up each view once. The casts must match the widget types in layout_quizquestion, or
     * construction throws.
     */
    public class QuestionHolder extends RecyclerView.ViewHolder {
        public CustomTextView txtQuestionNumber;
        public ImageView imgBookmarkQuestion;
        public HtmlTextView txtQuestion;
        public RelativeLayout bookmarkQuestionLayout;
        public RecyclerView rvOptions;
        public RelativeLayout explanationLayout;
        public HtmlTextView txtExplanation;
        public CustomTextView txtExplanationHeader;
        public View bottomDivider;

        public QuestionHolder(View view) {
            super(view);
            this.txtQuestionNumber = (CustomTextView) view.findViewById(R.id.txtQuestionNumber);
            this.imgBookmarkQuestion = (ImageView) view.findViewById(R.id.imgBookmarkQuestion);
            this.txtQuestion = (HtmlTextView) view.findViewById(R.id.txtQuestion);
            this.bookmarkQuestionLayout = (RelativeLayout) view.findViewById(R.id.bookmarkQuestionLayout);
            this.rvOptions = (RecyclerView) view.findViewById(R.id.rvOptions);
            this.explanationLayout = (RelativeLayout) view.findViewById(R.id.explanationLayout);
            this.txtExplanation = (HtmlTextView) view.findViewById(R.id.txtExplanation);
            this.txtExplanationHeader = (CustomTextView) view.findViewById(R.id.txtExplanationHeader);
            bottomDivider = view.findViewById(R.id.bottomDivider);
            // The listener is attached once per holder and reads the adapter position at click
            // time, so it always acts on the row's current item after earlier removals.
            bookmarkQuestionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // NO_POSITION occurs while the row is being removed or rebound. The tap is
                    // ignored then rather than indexing the list with -1.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    QuestionSolution questionSolution = questionSolutions.get(position);
                    showRemoveBookmarkConfirmation(questionSolution, position);
                }
            });
        }


    }


}
