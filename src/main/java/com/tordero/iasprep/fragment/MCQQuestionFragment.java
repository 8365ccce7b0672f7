/*
 * Shows one multiple-choice question as a page of a quiz. onCreateView reads the position, attempt
 * number, live-test flag and a JSON question from the fragment arguments and parses the question
 * with Jackson; setupQuestion then builds the whole view from it. Question HTML is rewritten so
 * lists show as bullet paragraphs; a table becomes a tappable link, links open through an
 * ACTION_VIEW intent, and tapping text that has an image opens that image in a popup. Bookmark
 * taps and option taps update the on-screen state and write through to VajiDataBaseHelper, and
 * bookmark taps also reach the host BaseActivity. Saved answers are keyed by question id and
 * attempt number.
 */
package com.tordero.iasprep.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.adapter.mcq.QuizOptionAdapter;
import com.tordero.iasprep.database.VajiDataBaseHelper;
import com.tordero.iasprep.model.mcq.Option;
import com.tordero.iasprep.model.mcq.Question;
import com.tordero.iasprep.util.ClickableTableSpanImpl;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.PhotoFullPopupWindow;
import com.tordero.iasprep.util.PicassoImageGetterHtmlText;
import com.tordero.iasprep.util.QuestionType;
import com.tordero.iasprep.util.RecyclerViewOnClickListener;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.sufficientlysecure.htmltextview.DrawTableLinkSpan;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class MCQQuestionFragment extends BaseFragment {

    private static final String TAG = MCQQuestionFragment.class.getSimpleName();
    int position;
    Context context;
    Question question;
    HashMap<Integer, String> optionText;
    /**
     * Holds the current choice. Empty means nothing is chosen, a single-answer question holds one
     * option id, and a multiple-answer question holds ",id," markers, so choosing ids 7 then 9
     * gives ",7,,9,". Nothing here loads saved answers into it, so each new fragment instance
     * starts empty.
     */
    String selectedOptionId = "";
    /**
     * Passed with every save and remove so that answers are stored per attempt.
     */
    int attemptNumber;
    String questionImageUrl;

    /**
     * Boxed, but always set from getBoolean with a default of false, so it is non-null once
     * onCreateView has run. When true, the bookmark control is hidden.
     */
    Boolean isLiveTest;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_quizquestion, container, false);

        // getArguments() must be non-null. Missing ints default to 0 and the live-test flag
        // defaults to false.
        position = getArguments().getInt("position", 0);
        attemptNumber = getArguments().getInt("attempt_number", 0);
        isLiveTest = getArguments().getBoolean("is_live_test", false);
        String questionString = getArguments().getString("question");

        // A parse failure is only logged and leaves question null, yet setupQuestion reads
        // question without a check, so this string must hold valid question JSON.
        try {
            question = new ObjectMapper().readValue(questionString, Question.class);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error while fetching question details");
        }

        optionText = new HashMap<>();
        optionText.put(1, "A");
        optionText.put(2, "B");
        optionText.put(3, "C");
        optionText.put(4, "D");
        optionText.put(5, "E");

        // Runs only after question and the argument fields are set, because setupQuestion reads
        // all of them.
        setupQuestion(view);
        return view;
    }

    /**
     * Scrolls to the top and blocks focus for every descendant of the question layout before
     * filling in the question, the bookmark, the question text handlers and the option list. It
     * reads the fields set in onCreateView.
     */
    private void setupQuestion(View view) {
        ((NestedScrollView) view.findViewById(R.id.nsvQuestion)).scrollTo(0, 0);
        ((LinearLayout) view.findViewById(R.id.questionLayout)).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        final CustomTextView txtQuestionNumber = view.findViewById(R.id.txtQuestionNumber);
        // position is zero-based, so position 0 shows "Q1.".
        txtQuestionNumber.setText("Q" + (position + 1) + ".");

        final ImageView imgBookmarkQuestion = view.findViewById(R.id.imgBookmarkQuestion);
        RelativeLayout bookmarkQuestionLayout = view.findViewById(R.id.bookmarkQuestionLayout);

        if (isLiveTest) {
            bookmarkQuestionLayout.setVisibility(View.GONE);
        } else {
            // The database can only switch the flag on. A question whose parsed JSON already says
            // bookmarked stays bookmarked even if the database has no entry.
            final Boolean isQuestionBookmarked = VajiDataBaseHelper.getInstance(getContext()).isQuestionBookMarked(question.getId());
            // Keep the bookmark state on the question so later taps toggle correctly
            if (isQuestionBookmarked) {
                question.setBookmarked(true);
            }

            if (question.getBookmarked()) {
                // Helper picks the filled icon for the current mode, and R.drawable.bookmark
                // stands for not bookmarked.
                imgBookmarkQuestion.setImageResource(Helper.getBookmarkIconBasedOnMode(getContext()));
            } else {
                imgBookmarkQuestion.setImageResource(R.drawable.bookmark);
            }

            bookmarkQuestionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each toggle updates the icon, the model flag, the local database and the
                    // host activity in that order, passing "DMQ" with the id. The cast means the
                    // host must be a BaseActivity.
                    if (question.getBookmarked()) {
                        imgBookmarkQuestion.setImageResource(R.drawable.bookmark);
                        question.setBookmarked(false);
                        VajiDataBaseHelper.getInstance(getContext()).removeQuestionBookmarkFromDatabase(question.getId());
                        ((BaseActivity) getContext()).removeBookmark(question.getId(), "DMQ");
                    } else {
                        imgBookmarkQuestion.setImageResource(Helper.getBookmarkIconBasedOnMode(getContext()));
                        question.setBookmarked(true);
                        VajiDataBaseHelper.getInstance(getContext()).saveQuestionBookmarkInDatabase(question.getId());
                        ((BaseActivity) getContext()).addBookmark(question.getId(), "DMQ");
                    }
                }
            });
        }

        // The rewrites below work on a copy. The checks for "<table", "href" and "src" still test
        // the raw question text.
        HtmlTextView txtQuestion = view.findViewById(R.id.txtQuestion);

        // Lists are flattened into paragraphs: each item gets an em space and a bullet in front
        // and a line break after it. For example, "<ul><li>x</li></ul>" becomes "<p><p>&emsp;
        // &#9679; x</p><br></p>".
        String questionText = question.getQuestionText().replace("<ul>", "<p>");
        questionText = questionText.replace("</ul>", "</p>");
        questionText = questionText.replace("<li>", "<p>&emsp; &#9679; ");
        questionText = questionText.replace("</li>", "</p><br>");

        // With a table present, the library draws the table as the orange "[Click here to view
        // Table]" link, and tapping that link goes to ClickableTableSpanImpl.
        if (question.getQuestionText().contains("<table")) {
            txtQuestion.setClickableTableSpan(new ClickableTableSpanImpl((BaseActivity) getContext()));
            DrawTableLinkSpan drawTableLinkSpan = new DrawTableLinkSpan();
            drawTableLinkSpan.setTableLinkText("[Click here to view Table]");
            drawTableLinkSpan.setTextColor(getContext().getResources().getColor(R.color.orange));
            txtQuestion.setDrawTableLinkSpan(drawTableLinkSpan);
            // Both branches size the text in sp from the reading-font preference before setting
            // the HTML, and they load images through Picasso.
            txtQuestion.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(getContext()).getReadingFontSize());
            txtQuestion.setHtml(questionText, new PicassoImageGetterHtmlText(getContext(), txtQuestion));
        } else {
            txtQuestion.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(getContext()).getReadingFontSize());
            txtQuestion.setHtml(questionText, new PicassoImageGetterHtmlText(getContext(), txtQuestion));
        }

        // Returning true from the listener claims the click, so links open only through this
        // ACTION_VIEW intent. A failure such as having no app for the URL is logged and shown in a
        // toast.
        if (question.getQuestionText().contains("href")) {
            // linkifyHtml installs the movement method on txtQuestion, and the listener below
            // handles each link tap.
            BetterLinkMovementMethod linkMovementMethod = BetterLinkMovementMethod.linkifyHtml(txtQuestion);
            linkMovementMethod.setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
                @Override
                public boolean onClick(TextView textView, String url) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // FLAG_ACTIVITY_NEW_TASK is added because the intent is started from a
                        // plain Context rather than from an activity method.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        Log.e(TAG, "Error while opening Link: " + e.toString());
                        Toast.makeText(getContext(), "Unable to open link", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
            });
        }

        if (question.getQuestionText().contains("src")) {
            // The listener covers the whole text view, so a tap anywhere on the question, not just
            // on the image, tries to open the popup. The matched URL is also kept in
            // questionImageUrl.
            txtQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first src="..." in the raw question text is used. If nothing
                    // matches, no popup is shown.
                    Pattern pattern = Pattern.compile("src=\"(.*?)\"");
                    Matcher matcher = pattern.matcher(question.getQuestionText());
                    if (matcher.find()) {
                        Log.d("Adapter", "Print -" + matcher.group(1));
                        questionImageUrl = matcher.group(1);
                        new PhotoFullPopupWindow(getActivity(), R.layout.popup_photo_full, txtQuestion, questionImageUrl, null);
                    }
                }
            });
        }

        RecyclerView rvOptions = view.findViewById(R.id.rvOptions);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvOptions.setLayoutManager(linearLayoutManager);
        // The cast needs getOptions() to return an ArrayList, otherwise a ClassCastException is
        // thrown here.
        QuizOptionAdapter quizOptionAdapter =
                new QuizOptionAdapter(getContext(), (ArrayList<Option>) question.getOptions(),
                        question.getId(), context);
        rvOptions.setAdapter(quizOptionAdapter);
        // Selection is handled by a touch listener on the RecyclerView rather than inside the
        // adapter. In the callback, position is the tapped row and shadows the fragment's position
        // field.
        rvOptions.addOnItemTouchListener(new RecyclerViewOnClickListener(getContext(), new RecyclerViewOnClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                RelativeLayout quizOptionLayout = view.findViewById(R.id.quizOptionLayout);

                // Row index and option list index match because the adapter is built from the same
                // list.
                String optionId = question.getOptions().get(position).getId();
                // The type is read again on every tap, so one handler serves both kinds of
                // question.
                QuestionType type = question.getHasMultipleAnswers() ? QuestionType.MULTIPLE_ANSWER : QuestionType.SINGLE_ANSWER;
                Boolean isNightMode = SharedPreferenceManager.getInstance(getContext()).isNightModeEnabled();

                if (type == QuestionType.MULTIPLE_ANSWER) {
                    // Here selectedOptionId holds every chosen id as ",id,", so a second tap on
                    // any chosen option removes that one.
                    if (selectedOptionId.contains("," + optionId + ",")) {
                        quizOptionLayout.setBackground(null);
                        VajiDataBaseHelper.getInstance(getContext()).removeOptionAnsweredInDatabase(question.getId(), attemptNumber, optionId);
                        // Commas on both sides keep id 7 from matching inside 17. For example,
                        // ",7,,9," with 7 tapped becomes ",9,".
                        selectedOptionId = selectedOptionId.replace("," + optionId + ",", "");
                    } else {
                        if (isNightMode) {
                            quizOptionLayout.setBackgroundColor(getContext().getResources().getColor(R.color.question_selected_night));
                        } else {
                            quizOptionLayout.setBackgroundColor(getContext().getResources().getColor(R.color.question_selected));
                        }
                        VajiDataBaseHelper.getInstance(getContext()).saveOptionAnsweredInDatabase(question.getId(), attemptNumber, optionId);
                        // The marker is appended in tap order, and the database row is saved
                        // before the string changes.
                        selectedOptionId += "," + optionId + ",";
                    }
                } else {
                    // A second tap on the chosen option deselects it, clears its saved answer and
                    // leaves nothing selected.
                    if (selectedOptionId.equals(optionId)) {
                        quizOptionLayout.setBackground(null);
                        VajiDataBaseHelper.getInstance(getContext()).removeOptionAnsweredInDatabase(question.getId(), attemptNumber, optionId);
                        selectedOptionId = "";
                    } else {
                        if (isNightMode) {
                            quizOptionLayout.setBackgroundColor(getContext().getResources().getColor(R.color.question_selected_night));
                        } else {
                            quizOptionLayout.setBackgroundColor(getContext().getResources().getColor(R.color.question_selected));
                        }
                        VajiDataBaseHelper.getInstance(getContext()).saveOptionAnsweredInDatabase(question.getId(), attemptNumber, optionId);
                        // Every other option loses its saved answer for this attempt; only rows
                        // that currently have a view holder get their background cleared.
                        // Single answer: clear every other option
                        for (int i = 0; i < question.getOptions().size(); i++) {
                            QuizOptionAdapter.QuizOptionHolder holder =
                                    (QuizOptionAdapter.QuizOptionHolder) rvOptions.findViewHolderForAdapterPosition(i);
                            if (i != position) {
                                if (holder != null) {
                                    holder.quizOptionLayout.setBackground(null);
                                }
                                VajiDataBaseHelper.getInstance(getContext()).removeOptionAnsweredInDatabase(question.getId(), attemptNumber, question.getOptions().get(i).getId());
                            }
                        }
                        // Recorded after the loop, so the next tap compares against this option
                        // alone.
                        selectedOptionId = optionId;
                    }
                }
            }
        }));
        // Shown only after the options are wired, at the very end of setup.
        view.findViewById(R.id.bottomMargin).setVisibility(View.VISIBLE);
    }
}
