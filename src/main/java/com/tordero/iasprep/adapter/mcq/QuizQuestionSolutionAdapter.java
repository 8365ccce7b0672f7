/*
 * Binds a scrollable list of solved questions, one row per QuestionSolution, each with a result
 * banner, question number, bookmark toggle, HTML question text, a nested option list and an HTML
 * explanation. onBindViewHolder does all the work: it sets the banner from the solved flag and
 * marked ids, rewrites list markup into bullet paragraphs, renders HTML with remote images, puts
 * tables behind a link, opens links in an external app and shows the first image full size on tap,
 * then hands the options to QuizOptionSolutionAdapter. Colours and drawables come from context,
 * which is cast to BaseActivity for bookmarks and tables, while label strings come from
 * languageContext.
 */
package com.tordero.iasprep.adapter.mcq;

import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.model.mcq.Option;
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

public class QuizQuestionSolutionAdapter extends RecyclerView.Adapter<QuizQuestionSolutionAdapter.QuizQuestionSolutionHolder> {
    private static final String TAG = QuizQuestionSolutionAdapter.class.getSimpleName();
    /**
     * Used for colours, drawables, the font size preference and starting activities; the casts to
     * BaseActivity require it to be one.
     */
    Context context;
    ArrayList<QuestionSolution> questionSolutions;
    Boolean isLiveTest;
    /**
     * Last image URL picked from a question tap; it is shared by all rows, so each tap overwrites
     * it.
     */
    String questionImageUrl;
    /**
     * Same as questionImageUrl, but set by taps on an explanation.
     */
    String imageUrl;

    /**
     * Only label strings are read from it; colours and drawables come from context.
     */
    Context languageContext;

    public QuizQuestionSolutionAdapter(Context context, ArrayList<QuestionSolution> questionSolutions, Boolean isLiveTest, Context languageContext) {
        this.context = context;
        this.questionSolutions = questionSolutions;
        this.isLiveTest = isLiveTest;
        this.languageContext = languageContext;
    }

    /**
     * Ids equal positions, so a given id changes if the list is reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Giving each position its own view type means RecyclerView only reuses a holder for that same
     * position, so state set only in some branches, such as the divider or the image click
     * listeners, stays with its own row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    @NonNull
    @Override
    public QuizQuestionSolutionAdapter.QuizQuestionSolutionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_quizquestion, parent, false);

        return new QuizQuestionSolutionAdapter.QuizQuestionSolutionHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QuizQuestionSolutionAdapter.QuizQuestionSolutionHolder quizQuestionSolutionHolder, final int position) {
        // Declared final so the click listeners below act on this row's solution.
        final QuestionSolution questionSolution = this.questionSolutions.get(position);

        // Four outcomes: true shows a green right label; false with no marked ids shows a blue
        // not-attempted label; false with marked ids shows a red wrong label; null also shows blue
        // not attempted. The false branch needs a non-null marked list.
        if (questionSolution.getHasSolvedCorrectly() != null) {
            if (questionSolution.getHasSolvedCorrectly()) {
                quizQuestionSolutionHolder.questionRightWrongLayout.setBackgroundColor(context.getResources().getColor(R.color.green));
                quizQuestionSolutionHolder.txtQuestionRightWrong.setText(languageContext.getResources().getString(R.string.question_attempt_right));
            } else {
                if (questionSolution.getMarkedOptionIdList().size() == 0) {
                    quizQuestionSolutionHolder.questionRightWrongLayout.setBackgroundColor(context.getResources().getColor(R.color.blue));
                    quizQuestionSolutionHolder.txtQuestionRightWrong.setText(languageContext.getResources().getString(R.string.question_did_not_attempt));
                } else {
                    quizQuestionSolutionHolder.questionRightWrongLayout.setBackgroundColor(context.getResources().getColor(R.color.red));
                    quizQuestionSolutionHolder.txtQuestionRightWrong.setText(languageContext.getResources().getString(R.string.question_attempt_wrong));
                }
            }
        } else {
            quizQuestionSolutionHolder.questionRightWrongLayout.setBackgroundColor(context.getResources().getColor(R.color.blue));
            quizQuestionSolutionHolder.txtQuestionRightWrong.setText(languageContext.getResources().getString(R.string.question_did_not_attempt));
        }
        // The banner is made visible for every row, whatever its state.
        quizQuestionSolutionHolder.questionRightWrongLayout.setVisibility(View.VISIBLE);

        // Numbering is 1-based, e.g. position 4 shows "Q5.".
        quizQuestionSolutionHolder.txtQuestionNumber.setText("Q" + (position + 1) + ".");

        ImageView imgBookmark = quizQuestionSolutionHolder.imgBookmarkQuestion;
        RelativeLayout bookmarkQuestionLayout = quizQuestionSolutionHolder.bookmarkQuestionLayout;

        // A bookmarked question gets the icon Helper picks for the current mode; otherwise the
        // plain bookmark drawable is shown.
        if (questionSolution.getIs_bookmarked()) {
            imgBookmark.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
        } else {
            imgBookmark.setImageResource(R.drawable.bookmark);
        }
        bookmarkQuestionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap reads the current flag and flips it, updating the icon, the captured
                // solution and the list entry at this position, then asks the activity to add or
                // remove the bookmark with the "DMQ" type. Because the flag is read at tap time,
                // repeated taps alternate.
                if (questionSolution.getIs_bookmarked()) {
                    imgBookmark.setImageResource(R.drawable.bookmark);
                    questionSolution.setIs_bookmarked(false);
                    questionSolutions.get(position).setIs_bookmarked(false);
                    ((BaseActivity) context).removeBookmark(questionSolution.getId(), "DMQ");
                } else {
                    imgBookmark.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                    questionSolutions.get(position).setIs_bookmarked(true);
                    questionSolution.setIs_bookmarked(true);
                    ((BaseActivity) context).addBookmark(questionSolution.getId(), "DMQ");
                }
            }
        });

        final HtmlTextView txtQuestion = quizQuestionSolutionHolder.txtQuestion;
        // The font size comes from the saved reading preference on each bind.
        txtQuestion.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());

        // To add right bullet in html
        String htmlQuestionText = questionSolution.getQuestionText().replace("<ul>", "<p>");
        // Example: "<li>x</li>" becomes "<p>&emsp; &#9679; x</p><br>". Each item is rendered as
        // its own indented paragraph with a bullet glyph and a line break after it.
        htmlQuestionText = htmlQuestionText.replace("</ul>", "</p>");
        // Replacement is plain text, so only tags written exactly as <ul>, </ul>, <li> and </li>
        // are rewritten; a tag with attributes, such as <li class="a">, is left as it is.
        htmlQuestionText = htmlQuestionText.replace("<li>", "<p>&emsp; &#9679; ");
        htmlQuestionText = htmlQuestionText.replace("</li>", "</p><br>");
        // Images in the HTML are fetched through the Picasso-based getter into this view.
        txtQuestion.setHtml(htmlQuestionText, new PicassoImageGetterHtmlText(context, txtQuestion));


        // Show tables in the question text behind a clickable link
        if (questionSolution.getQuestionText().contains("<table")) {
            // The check reads the original text, not the rewritten one, and any "<table" substring
            // triggers it. Text selection is turned off here and on in the other branch, so both
            // states are set explicitly.
            txtQuestion.setTextIsSelectable(false);
            // Taps on a table link are handled by ClickableTableSpanImpl with the activity.
            txtQuestion.setClickableTableSpan(new ClickableTableSpanImpl((BaseActivity) this.context));
            // Setting custom LinkSpan text - This makes the text inside the LinkSpan change to @string/view_table
            DrawTableLinkSpan tableLinkSpan = new DrawTableLinkSpan();
            tableLinkSpan.setTableLinkText(languageContext.getResources().getString(R.string.view_table));
            tableLinkSpan.setTextColor(context.getResources().getColor(R.color.orange));
            txtQuestion.setDrawTableLinkSpan(tableLinkSpan);
            txtQuestion.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
            // The HTML is set again because the first setHtml ran before the table link span, its
            // label and its colour were assigned, so only this second pass draws the tables as the
            // link.
            txtQuestion.setHtml(htmlQuestionText, new PicassoImageGetterHtmlText(context, txtQuestion));
        } else {
            txtQuestion.setTextIsSelectable(true);
            txtQuestion.setHighlightColor(this.context.getResources().getColor(R.color.textCopy));
        }
        // Open links in an external app
        if (questionSolution.getQuestionText().contains("href")) {
            // Returning true marks the click as handled, so the movement method does nothing
            // further with the URL. A failure to start an activity, for example when no app can
            // open the URL, is logged and reported in a toast.
            BetterLinkMovementMethod.linkifyHtml(txtQuestion).setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
                @Override
                public boolean onClick(TextView textView, String url) {
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // NEW_TASK lets the activity start from a context that may not be an
                        // activity; CLEAR_TOP clears activities above an existing instance of the
                        // target in its task.
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(browserIntent);
                    } catch (Exception e) {
                        Log.e(TAG, "Error while opening Link: " + e.toString());
                        Toast.makeText(context, "Unable to open link", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
            });
        }
        // Show the first image of the question full size on click
        if (questionSolution.getQuestionText().contains("src")) {
            // The listener covers the whole question view, and the text is searched for a src
            // value only when it is tapped.
            quizQuestionSolutionHolder.txtQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The non-greedy group takes only the first src value, e.g. src="a.png" ...
                    // src="b.png" gives a.png. If nothing matches, no popup is shown.
                    Pattern pattern = Pattern.compile("src=\"(.*?)\"");
                    Matcher matcher = pattern.matcher(questionSolution.getQuestionText());
                    if (matcher.find()) {
                        Log.d("Adapter", "Print -" + matcher.group(1));
                        questionImageUrl = matcher.group(1);
                        // The popup is anchored to the question view and receives the URL exactly
                        // as it appears in the HTML.
                        new PhotoFullPopupWindow(context, R.layout.popup_photo_full, quizQuestionSolutionHolder.txtQuestion, questionImageUrl, null);
                    }
                }
            });
        }

        RecyclerView rvOptions = quizQuestionSolutionHolder.rvOptions;
        // A new layout manager and option adapter are made on each bind, so the nested list always
        // matches this question.
        rvOptions.setLayoutManager(new LinearLayoutManager(this.context, RecyclerView.VERTICAL, false));

        // The marked list may be null, which the option adapter treats as no marks. Both casts
        // need the model to return ArrayList instances.
        ArrayList<String> markedOptions = (ArrayList<String>) questionSolution.getMarkedOptionIdList();

        QuizOptionSolutionAdapter quizOptionAdapter = new QuizOptionSolutionAdapter(this.context, (ArrayList<Option>) questionSolution.getOptions(), markedOptions);
        rvOptions.setAdapter(quizOptionAdapter);


        final HtmlTextView txtExplanation = quizQuestionSolutionHolder.txtExplanation;
        txtExplanation.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());

        // To add right bullet in html
        String htmlExplanationText = questionSolution.getExplanationText().replace("<ul>", "<p>");
        // Same list rewrite as for the question, applied to the explanation.
        htmlExplanationText = htmlExplanationText.replace("</ul>", "</p>");
        htmlExplanationText = htmlExplanationText.replace("<li>", "<p>&emsp; &#9679; ");
        htmlExplanationText = htmlExplanationText.replace("</li>", "</p><br>");
        txtExplanation.setHtml(htmlExplanationText, new PicassoImageGetterHtmlText(context, txtExplanation));


        // Show tables in the explanation text behind a clickable link
        if (questionSolution.getExplanationText().contains("<table")) {
            // Mirrors the question's table handling, including the second setHtml once the span is
            // set.
            txtExplanation.setTextIsSelectable(false);
            txtExplanation.setClickableTableSpan(new ClickableTableSpanImpl((BaseActivity) this.context));
            // Setting custom LinkSpan text - This makes the text inside the LinkSpan change to @string/view_table
            DrawTableLinkSpan tableLinkSpan = new DrawTableLinkSpan();
            tableLinkSpan.setTableLinkText(languageContext.getResources().getString(R.string.view_table));
            tableLinkSpan.setTextColor(context.getResources().getColor(R.color.orange));
            txtExplanation.setDrawTableLinkSpan(tableLinkSpan);
            txtExplanation.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
            txtExplanation.setHtml(htmlExplanationText, new PicassoImageGetterHtmlText(context, txtExplanation));
        } else {
            txtExplanation.setTextIsSelectable(true);
            txtExplanation.setHighlightColor(this.context.getResources().getColor(R.color.textCopy));
        }
        // Open links in an external app
        if (questionSolution.getExplanationText().contains("href")) {
            // Links in the explanation open the same way: a failed start is logged and reported in
            // a toast, and returning true stops any further handling.
            BetterLinkMovementMethod.linkifyHtml(txtExplanation).setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
                @Override
                public boolean onClick(TextView textView, String url) {
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(browserIntent);
                    } catch (Exception e) {
                        Log.e(TAG, "Error while opening Link: " + e.toString());
                        Toast.makeText(context, "Unable to open link", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
            });
        }
        // Show the first image of the explanation full size on click
        if (questionSolution.getExplanationText().contains("src")) {
            // Tapping the explanation opens its first image, and the URL is kept in imageUrl.
            quizQuestionSolutionHolder.txtExplanation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same first-src rule as for the question. No popup is shown when nothing
                    // matches.
                    Pattern pattern = Pattern.compile("src=\"(.*?)\"");
                    Matcher matcher = pattern.matcher(questionSolution.getExplanationText());
                    if (matcher.find()) {
                        Log.d("Adapter", "Print -" + matcher.group(1));
                        imageUrl = matcher.group(1);
                        new PhotoFullPopupWindow(context, R.layout.popup_photo_full, quizQuestionSolutionHolder.txtExplanation, imageUrl, null);
                    }
                }
            });
        }
        CustomTextView txtExplanationHeader = quizQuestionSolutionHolder.txtExplanationHeader;
        txtExplanationHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
        // Bold is added on top of the header's current typeface.
        txtExplanationHeader.setTypeface(txtExplanationHeader.getTypeface(), Typeface.BOLD);

        // The explanation is shown for every row.
        quizQuestionSolutionHolder.explanationLayout.setVisibility(View.VISIBLE);

        // Every row but the last gets the divider, and the last row leaves it as it is; with three
        // rows, positions 0 and 1 show it.
        if (position != questionSolutions.size() - 1) {
            quizQuestionSolutionHolder.bottomDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields an empty view.
        return (this.questionSolutions != null) ? this.questionSolutions.size() : 0;
    }

    /**
     * Holds the row's views, looked up once at creation, so binding does no further searches.
     */
    public class QuizQuestionSolutionHolder extends RecyclerView.ViewHolder {
        public RelativeLayout questionRightWrongLayout;
        public CustomTextView txtQuestionRightWrong, txtQuestionNumber, txtExplanationHeader;
        public HtmlTextView txtExplanation, txtQuestion;
        public ImageView imgBookmarkQuestion;
        public RecyclerView rvOptions;
        public View bottomDivider;
        public RelativeLayout explanationLayout, bookmarkQuestionLayout;


        public QuizQuestionSolutionHolder(View view) {
            super(view);
            questionRightWrongLayout = view.findViewById(R.id.questionRightWrongLayout);
            txtQuestionRightWrong = view.findViewById(R.id.txtQuestionRightWrong);
            txtQuestionNumber = (CustomTextView) view.findViewById(R.id.txtQuestionNumber);
            imgBookmarkQuestion = view.findViewById(R.id.imgBookmarkQuestion);
            txtQuestion = (HtmlTextView) view.findViewById(R.id.txtQuestion);
            bookmarkQuestionLayout = view.findViewById(R.id.bookmarkQuestionLayout);
            txtExplanation = (HtmlTextView) view.findViewById(R.id.txtExplanation);
            rvOptions = (RecyclerView) view.findViewById(R.id.rvOptions);
            explanationLayout = view.findViewById(R.id.explanationLayout);
            txtExplanationHeader = (CustomTextView) view.findViewById(R.id.txtExplanationHeader);
            bottomDivider = view.findViewById(R.id.bottomDivider);
        }
    }
}
