/*
 * Shows the answer key of a prelims attempt as one scrolling list that mixes section headers with
 * reviewed questions. Each entry of allItems carries a type and a JSON string. getItemViewType
 * picks the row kind from the type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder parses the JSON into an AnswerKeySection or a Question and fills the row.
 * Question rows show a right, wrong or not-attempted banner, the marks, a bookmark toggle backed
 * by the shared Attempt, a nested option list, and HTML question and explanation text in the
 * language chosen by the public language field. Bookmark changes are written into the Attempt and
 * also reported to the activity through addBookmark or removeBookmark.
 */
package com.tordero.iasprep.adapter.prelims;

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

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.prelims.PrelimsAnswerKeyActivity;
import com.tordero.iasprep.model.prelims.Attempt;
import com.tordero.iasprep.model.prelims.QuestionAttempted;
import com.tordero.iasprep.model.prelimstest.AnswerKeySection;
import com.tordero.iasprep.model.prelimstest.ItemAnswerKey;
import com.tordero.iasprep.model.prelimstest.Question;
import com.tordero.iasprep.util.ClickableTableSpanImpl;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.PhotoFullPopupWindow;
import com.tordero.iasprep.util.PicassoImageGetterHtmlText;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.sufficientlysecure.htmltextview.DrawTableLinkSpan;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * RecyclerView adapter with two row kinds over one flat list. It keeps the lists it is given by
 * reference, so changes the activity makes to them appear only when the RecyclerView binds the
 * affected rows again.
 */
public class PrelimsAnswerKeyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Image address taken from the first src attribute of an explanation when that explanation is
     * tapped. It is overwritten on every such tap, whichever row was tapped.
     */
    String imageUrl;
    /**
     * View type codes. They equal the type values 0 and 1 stored in ItemAnswerKey, which
     * getItemViewType maps one to one.
     */
    private static final int SECTION = 0;
    private static final int QUESTION = 1;
    /**
     * Flag that is set by addLoading and cleared by removeLoading.
     */
    private boolean isQuestionLoaded = false;
    private static String TAG = PrelimsAnswerKeyAdapter.class.getSimpleName();
    PrelimsAnswerKeyActivity prelimsAnswerKeyActivity;
    /**
     * Chooses which text pair a question row shows: "E" uses the first-language question and
     * explanation, and "H" uses the second-language ones. It is read on every bind and passed to
     * each option adapter, so rows already bound keep the earlier language until they are bound
     * again.
     */
    public String language = "E";
    ArrayList<Question> questions;
    /**
     * Flat row list. Each entry has a type (0 for a section, 1 for a question) and a JSON item
     * string. For questions it also has a count, which is the zero-based question index used for
     * the label and for the attempt lists. For example, count 4 is shown as "Q5.".
     */
    List<ItemAnswerKey> allItems;
    /**
     * Read here only by the debug log in onBindViewHolder, indexed by the question count, so this
     * list needs an entry for every question index that appears in allItems.
     */
    List<QuestionAttempted> questionAttempted;
    ArrayList<AnswerKeySection> answerKeySections;
    /**
     * Its question list holds the bookmark state. Binding reads isBookmarked from it, and the
     * bookmark click writes it back, so a row that is rebound after a toggle shows the toggled
     * icon.
     */
    Attempt attempt;
    /**
     * Image address taken from the first src attribute of a question's text when that text is
     * tapped. Like imageUrl, it is shared by every row.
     */
    String questionImageUrl;

    /**
     * Stores the references it is given without copying them. The adapter and its caller therefore
     * share the same list and Attempt objects.
     */
    public PrelimsAnswerKeyAdapter(PrelimsAnswerKeyActivity prelimsAnswerKeyActivity, ArrayList<AnswerKeySection> answerKeySections, Boolean submitAttempt, ArrayList<Integer> optionList, Attempt attempt, ArrayList<Question> questions, List<ItemAnswerKey> allItems, List<QuestionAttempted> questionAttempted){
        this.answerKeySections = answerKeySections;
        this.attempt = attempt;
        this.prelimsAnswerKeyActivity = prelimsAnswerKeyActivity;
        this.questions = questions;
        this.allItems = allItems;
        this.questionAttempted = questionAttempted;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType){
            case SECTION:
                return new SectionViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_attempted_section, parent, false));

            case QUESTION:
                return new AnswerKeyQuestionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_prelims_quizquestion, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SectionViewHolder) {
            AnswerKeySection answerKeySection = null;
            try {
                answerKeySection = new ObjectMapper().readValue(allItems.get(position).getItemString(), AnswerKeySection.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            ((SectionViewHolder) holder).tvsectionname.setText(answerKeySection.getName());
        } else if (holder instanceof AnswerKeyQuestionViewHolder) {
            Question question = null;
            try {
                question = new ObjectMapper().readValue(allItems.get(position).getItemString(), Question.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The banner is chosen as follows. hasSolvedCorrectly true gives green and the right
            // text. False with no marked options gives blue and the not-attempted text. False with
            // at least one marked option gives red and the wrong text. A null value also gives
            // blue and not-attempted. A wrong answer is told apart from a skipped one only by the
            // size of the marked-options list.
            if (question.getHasSolvedCorrectly() != null){
                if (question.getHasSolvedCorrectly()){
                    ((AnswerKeyQuestionViewHolder) holder).questionRightWrongLayout.setBackgroundColor(prelimsAnswerKeyActivity.getResources().getColor(R.color.green));
                    ((AnswerKeyQuestionViewHolder) holder).txtQuestionRightWrong.setText(prelimsAnswerKeyActivity.getResources().getString(R.string.question_attempt_right));
                }else {
                    if (question.getMarkedOptions().size() == 0){
                        ((AnswerKeyQuestionViewHolder) holder).questionRightWrongLayout.setBackgroundColor(prelimsAnswerKeyActivity.getResources().getColor(R.color.blue));
                        ((AnswerKeyQuestionViewHolder) holder).txtQuestionRightWrong.setText(prelimsAnswerKeyActivity.getResources().getString(R.string.question_did_not_attempt));
                    }else {
                        ((AnswerKeyQuestionViewHolder) holder).questionRightWrongLayout.setBackgroundColor(prelimsAnswerKeyActivity.getResources().getColor(R.color.red));
                        ((AnswerKeyQuestionViewHolder) holder).txtQuestionRightWrong.setText(prelimsAnswerKeyActivity.getResources().getString(R.string.question_attempt_wrong));
                    }
                }
            }
            else {
                ((AnswerKeyQuestionViewHolder) holder).questionRightWrongLayout.setBackgroundColor(prelimsAnswerKeyActivity.getResources().getColor(R.color.blue));
                ((AnswerKeyQuestionViewHolder) holder).txtQuestionRightWrong.setText(prelimsAnswerKeyActivity.getResources().getString(R.string.question_did_not_attempt));
            }
            ((AnswerKeyQuestionViewHolder) holder).questionRightWrongLayout.setVisibility(View.VISIBLE);
            ((AnswerKeyQuestionViewHolder) holder).txtQuestionNumber.setText("Q"+(allItems.get(position).getCount()+1)+".");
            ((AnswerKeyQuestionViewHolder) holder).tvpositivemark.setText("+"+question.getMarks());
            ((AnswerKeyQuestionViewHolder) holder).tvnegativemark.setText("-"+question.getNegativeMarking());
            // Copied into final locals so that the click listener below can use them. They belong
            // to this holder, so the listener changes the icon of the row the user tapped.
            final ImageView imgBookmark = ((AnswerKeyQuestionViewHolder) holder).imgBookmarkQuestion;
            final RelativeLayout bookmarkQuestionLayout = ((AnswerKeyQuestionViewHolder) holder).bookmarkQuestionLayout;
            // The log indexes questionAttempted by the question count, not by the adapter
            // position.
            Log.d(TAG, "Bookmark answer -"+ questionAttempted.get(allItems.get(position).getCount()).getIsBookmarked()+ " - Q"+(allItems.get(position).getCount()+1));
             // A null isBookmarked counts as not bookmarked. The bookmarked icon comes from
             // Helper.getBookmarkIconBasedOnMode with the activity, while the plain icon is
             // R.drawable.bookmark.
             if (attempt.getQuestions().get(allItems.get(position).getCount()).getIsBookmarked() != null && attempt.getQuestions().get(allItems.get(position).getCount()).getIsBookmarked()){
                 imgBookmark.setImageResource(Helper.getBookmarkIconBasedOnMode(prelimsAnswerKeyActivity));
             } else {
                 imgBookmark.setImageResource(R.drawable.bookmark);
             }
             // The question index from count is used here, not the adapter position, because
             // section rows take adapter positions too. For example, with one section header
             // first, the first question is at adapter position 1 but has count 0, which is its
             // index in attempt's question list.
             final int finalPosition = allItems.get(position).getCount();
             // Captured for the listeners. It is the object parsed in this bind, so its id and
             // texts belong to the question this row showed when it was bound.
             final Question finalQuestion = question;
             // A new listener is set on every bind and replaces the one from the holder's earlier
             // question, so a recycled holder toggles only its current question.
             bookmarkQuestionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Boolean.TRUE.equals treats null as false, so a question with no bookmark
                    // flag takes the add path. Each branch first swaps the icon, then updates the
                    // Attempt flag, and then calls the activity with the question id and the kind
                    // string "PQ".
                    if (Boolean.TRUE.equals(attempt.getQuestions().get(finalPosition).getIsBookmarked())){
                        imgBookmark.setImageResource(R.drawable.bookmark);
                        attempt.getQuestions().get(finalPosition).setIsBookmarked(false);
                        attempt.getQuestions().get(finalPosition).setIsBookmarked(false);
                        prelimsAnswerKeyActivity.removeBookmark(finalQuestion.getQuestionId(), "PQ");
                    } else {
                        imgBookmark.setImageResource(Helper.getBookmarkIconBasedOnMode(prelimsAnswerKeyActivity));
                        attempt.getQuestions().get(finalPosition).setIsBookmarked(true);
                        attempt.getQuestions().get(finalPosition).setIsBookmarked(true);
                        prelimsAnswerKeyActivity.addBookmark(finalQuestion.getQuestionId(), "PQ");
                    }
                }
            });

            RecyclerView rvOptions = ((AnswerKeyQuestionViewHolder) holder).rvOptions;
            // A new vertical LinearLayoutManager and a new option adapter are built on every bind,
            // so the nested list always shows the options of the question bound to this row.
            LinearLayoutManager layoutManagerOptions = new LinearLayoutManager(prelimsAnswerKeyActivity, LinearLayoutManager.VERTICAL, false);
            rvOptions.setLayoutManager(layoutManagerOptions);
            // The casts need getMarkedOptions and getOptions to hold ArrayList instances, because
            // the option adapter is handed ArrayList values. The marked answers let that adapter
            // mark what the user chose.
            ArrayList<String> markedAnswers = (ArrayList<String>) question.getMarkedOptions();
            Log.d(TAG, "Option list -"+question.getOptions());
            PrelimsQuizOptionSolutionAdapter optionAdapter = new PrelimsQuizOptionSolutionAdapter(prelimsAnswerKeyActivity, (ArrayList<com.tordero.iasprep.model.prelimstest.Option>) question.getOptions(), markedAnswers, language);
            rvOptions.setAdapter(optionAdapter);

            ((AnswerKeyQuestionViewHolder) holder).txtQuestion.setOnClickListener(null);
            ((AnswerKeyQuestionViewHolder) holder).txtExplanation.setOnClickListener(null);
            ((AnswerKeyQuestionViewHolder) holder).explanationLayout.setVisibility(View.GONE);
            // Just before this branch, the click listeners on both HTML views are cleared and the
            // explanation block is hidden, because holders are recycled. Without that reset, a row
            // with no image or no explanation would keep the previous row's popup listener or
            // visible explanation. Only "E" and "H" set the texts.
            if (language.equals("E")) {
                HtmlTextView txtQuestion = ((AnswerKeyQuestionViewHolder) holder).txtQuestion;
                try {
                    // The text size comes from the reading font size in SharedPreferenceManager,
                    // in sp units. It is set before setHtml so that the rendered text uses it.
                    txtQuestion.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(prelimsAnswerKeyActivity).getReadingFontSize());
                    // Lists are rewritten as paragraphs with an em-space and a bullet character.
                    // For example, "<ul><li>A</li></ul>" becomes "<p><p>&emsp; &#9679;
                    // A</p><br></p>", so each item sits on its own line followed by a blank line.
                    String text = question.getFirstLanguageQuestionText().replace("<ul>", "<p>").replace("</ul>", "</p>").replace("<li>", "<p>&emsp; &#9679; ").replace("</li>", "</p><br>");
                    txtQuestion.setHtml(text,
                            new PicassoImageGetterHtmlText(prelimsAnswerKeyActivity,
                                    txtQuestion));
                    // The test runs on the raw text, but the list rewrite leaves "<table"
                    // unchanged, so it matches the rendered text too. The first setHtml ran before
                    // the table spans were configured, so size and HTML are set again afterwards
                    // so that the table link takes effect.
                    if (question.getFirstLanguageQuestionText().contains("<table")) {
                        // Selection is turned off when a table link is shown and turned on in the
                        // else branch. Setting it both ways matters because a recycled holder
                        // keeps whichever state the previous question left.
                        txtQuestion.setTextIsSelectable(false);
                        txtQuestion.setClickableTableSpan(new ClickableTableSpanImpl(prelimsAnswerKeyActivity));
                        DrawTableLinkSpan drawTableLinkSpan = new DrawTableLinkSpan();
                        // The table is replaced in the text by this orange link label, and the
                        // clickable table span handles taps on it.
                        drawTableLinkSpan.setTableLinkText("[Click here to view Table]");
                        drawTableLinkSpan.setTextColor(prelimsAnswerKeyActivity.getResources().getColor(R.color.orange));
                        txtQuestion.setDrawTableLinkSpan(drawTableLinkSpan);
                        txtQuestion.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(prelimsAnswerKeyActivity).getReadingFontSize());
                        txtQuestion.setHtml(text,
                                new PicassoImageGetterHtmlText(prelimsAnswerKeyActivity,
                                        txtQuestion));
                    } else {
                        // Without a table the question can be selected for copying, and the
                        // selection uses the textCopy highlight color.
                        txtQuestion.setTextIsSelectable(true);
                        txtQuestion.setHighlightColor(prelimsAnswerKeyActivity.getResources().getColor(R.color.textCopy));
                    }
                    // This is a plain substring test on the raw HTML. The HTML's own links get the
                    // custom click handling.
                    if (question.getFirstLanguageQuestionText().contains("href")) {
                        // linkifyHtml attaches BetterLinkMovementMethod to the view and returns
                        // it, so that the listener below handles link taps.
                        BetterLinkMovementMethod linkMovementMethod = BetterLinkMovementMethod.linkifyHtml(txtQuestion);
                        linkMovementMethod.setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
                            @Override
                            public boolean onClick(TextView textView, String url) {
                                // Links open through ACTION_VIEW in a new task. Any failure, such
                                // as no app being able to handle the URL, is logged and shown
                                // in a toast. Returning true marks the click as handled.
                                try {
                                    Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    prelimsAnswerKeyActivity.startActivity(urlIntent);
                                } catch (Exception ex) {
                                    Log.e(TAG, "Error while opening Link: " + ex.toString());
                                    Toast.makeText(prelimsAnswerKeyActivity, "Unable to open link", Toast.LENGTH_SHORT).show();
                                }
                                return true;
                            }
                        });
                    }

                    // Like the href test, this matches "src" anywhere in the raw HTML, but the
                    // listener acts only on a double-quoted src="..." attribute. The whole
                    // question view becomes the tap target, so a tap anywhere on the text opens
                    // the image.
                    if (question.getFirstLanguageQuestionText().contains("src")) {
                        ((AnswerKeyQuestionViewHolder) holder).txtQuestion.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The reluctant group stops at the first closing quote, and find()
                                // returns the earliest match. With <img src="a.png"><img
                                // src="b.png">, only a.png is opened, so later images in the same
                                // text cannot be opened by a tap.
                                Pattern pattern = Pattern.compile("src=\"(.*?)\"");
                                Matcher matcher = pattern.matcher(finalQuestion.getFirstLanguageQuestionText());
                                if (matcher.find()) {
                                    Log.d("Adapter", "Print -"+matcher.group(1));
                                    // questionImageUrl is an adapter field shared by every row. If
                                    // the pattern finds nothing, no popup is shown.
                                    questionImageUrl = matcher.group(1);
                                    // The popup is anchored to the tapped question view, and the
                                    // image address is passed as its fourth argument.
                                    PhotoFullPopupWindow pw = new PhotoFullPopupWindow(prelimsAnswerKeyActivity, R.layout.popup_photo_full, ((AnswerKeyQuestionViewHolder) holder).txtQuestion, questionImageUrl, null);
                                }
                            }
                        });
                    }
                }catch (Exception e){
                    // An exception while rendering the question is only logged. The explanation
                    // below is outside this try, so it is still processed.
                    Log.d(TAG, e.getMessage());
                }
                HtmlTextView txtExplanation = ((AnswerKeyQuestionViewHolder) holder).txtExplanation;
                // With no explanation text, explanationLayout stays hidden from the reset above.
                // It becomes visible only at the end of this try, so an exception part way through
                // also leaves it hidden.
                if (question.getFirstLanguageExplanationText() != null) {
                    try {
                        // The explanation gets the same reading font size as the question, and it
                        // is set before the HTML is rendered.
                        txtExplanation.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(prelimsAnswerKeyActivity).getReadingFontSize());
                        // The English explanation uses a lighter list rewrite than the question.
                        // For example, "<ul><li>A</li></ul>" becomes "<p>&emsp; &#9679;
                        // A<br/></p>", with no paragraph per item.
                        String explanationString = question.getFirstLanguageExplanationText().replace("<ul>", "<p>").replace("</ul>", "</p>").replace("<li>", "&emsp; &#9679; ").replace("</li>", "<br/>");
                        Log.d(TAG, "New text -"+explanationString);
                        txtExplanation.setHtml(explanationString,
                                new PicassoImageGetterHtmlText(prelimsAnswerKeyActivity,
                                        txtExplanation));
                        // The same table handling as for the question: no selection, the orange
                        // table link, and a second render so the link appears.
                        if (question.getFirstLanguageExplanationText().contains("<table")) {
                            txtExplanation.setTextIsSelectable(false);
                            txtExplanation.setClickableTableSpan(new ClickableTableSpanImpl(prelimsAnswerKeyActivity));
                            DrawTableLinkSpan drawTableLinkSpan = new DrawTableLinkSpan();
                            drawTableLinkSpan.setTableLinkText("[Click here to view Table]");
                            drawTableLinkSpan.setTextColor(prelimsAnswerKeyActivity.getResources().getColor(R.color.orange));
                            txtExplanation.setDrawTableLinkSpan(drawTableLinkSpan);
                            txtExplanation.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(prelimsAnswerKeyActivity).getReadingFontSize());
                            txtExplanation.setHtml(explanationString,
                                    new PicassoImageGetterHtmlText(prelimsAnswerKeyActivity,
                                            txtExplanation));
                        } else {
                            // Without a table the explanation is selectable, with the textCopy
                            // highlight. This state is set again on every bind because the holder
                            // is reused.
                            txtExplanation.setTextIsSelectable(true);
                            txtExplanation.setHighlightColor(prelimsAnswerKeyActivity.getResources().getColor(R.color.textCopy));
                        }
                        // Links in the explanation get the same handler as links in the question:
                        // they open through ACTION_VIEW, and any failure ends in a toast.
                        if (question.getFirstLanguageExplanationText().contains("href")) {
                            BetterLinkMovementMethod linkMovementMethod = BetterLinkMovementMethod.linkifyHtml(txtExplanation);
                            linkMovementMethod.setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
                                @Override
                                public boolean onClick(TextView textView, String url) {
                                    try {
                                        Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        prelimsAnswerKeyActivity.startActivity(urlIntent);
                                    } catch (Exception ex) {
                                        Log.e(TAG, "Error while opening Link: " + ex.toString());
                                        Toast.makeText(prelimsAnswerKeyActivity, "Unable to open link", Toast.LENGTH_SHORT).show();
                                    }
                                    return true;
                                }
                            });
                        }

                        // The tap target is the explanation view. The address found goes into
                        // imageUrl rather than questionImageUrl, so the question and explanation
                        // popups do not overwrite each other's field.
                        if (question.getFirstLanguageExplanationText().contains("src")) {
                            ((AnswerKeyQuestionViewHolder) holder).txtExplanation.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The same first-match rule applies, here to the
                                    // first-language explanation text.
                                    Pattern pattern = Pattern.compile("src=\"(.*?)\"");
                                    Matcher matcher = pattern.matcher(finalQuestion.getFirstLanguageExplanationText());
                                    if (matcher.find()) {
                                        Log.d("Adapter", "Print -" + matcher.group(1));
                                        imageUrl = matcher.group(1);
                                        PhotoFullPopupWindow pw = new PhotoFullPopupWindow(prelimsAnswerKeyActivity, R.layout.popup_photo_full, ((AnswerKeyQuestionViewHolder) holder).txtExplanation, imageUrl, null);
                                    }
                                }
                            });
                        }

                        ((AnswerKeyQuestionViewHolder) holder).txtExplanationHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(prelimsAnswerKeyActivity).getReadingFontSize());
                        ((AnswerKeyQuestionViewHolder) holder).txtExplanationHeader.setTypeface(((AnswerKeyQuestionViewHolder) holder).txtExplanationHeader.getTypeface(), Typeface.BOLD);
                        ((AnswerKeyQuestionViewHolder) holder).explanationLayout.setVisibility(View.VISIBLE);
                    }catch (Exception e){
                        // Exceptions in the explanation are logged and the row is left as it is.
                        // The header styling and the visibility change are skipped if they had not
                        // run yet.
                        Log.d(TAG, e.getMessage());
                    }
                }

            }else if (language.equals("H")){

                // Repeats the English branch with the second-language texts. The differences are
                // the bullet rewrite and that the Hindi explanation uses the same rewrite as the
                // Hindi question.
                HtmlTextView txtQuestion = ((AnswerKeyQuestionViewHolder) holder).txtQuestion;
                try {
                    txtQuestion.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(prelimsAnswerKeyActivity).getReadingFontSize());
                    // The Hindi texts add a second em-space after the bullet. For example,
                    // "<li>A</li>" becomes "<p>&emsp; &#9679; &emsp;A</p><br>".
                    String text = question.getSecondLanguageQuestionText().replace("<ul>", "<p>").replace("</ul>", "</p>").replace("<li>", "<p>&emsp; &#9679; &emsp;").replace("</li>", "</p><br>");
                    txtQuestion.setHtml(text,
                            new PicassoImageGetterHtmlText(prelimsAnswerKeyActivity,
                                    txtQuestion));
                    // The table test again uses the raw second-language text, and the text is
                    // rendered a second time so that the table spans set here apply.
                    if (question.getSecondLanguageQuestionText().contains("<table")) {
                        txtQuestion.setTextIsSelectable(false);
                        txtQuestion.setClickableTableSpan(new ClickableTableSpanImpl(prelimsAnswerKeyActivity));
                        DrawTableLinkSpan drawTableLinkSpan = new DrawTableLinkSpan();
                        drawTableLinkSpan.setTableLinkText("[Click here to view Table]");
                        drawTableLinkSpan.setTextColor(prelimsAnswerKeyActivity.getResources().getColor(R.color.orange));
                        txtQuestion.setDrawTableLinkSpan(drawTableLinkSpan);
                        txtQuestion.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(prelimsAnswerKeyActivity).getReadingFontSize());
                        txtQuestion.setHtml(text,
                                new PicassoImageGetterHtmlText(prelimsAnswerKeyActivity,
                                        txtQuestion));
                    } else {
                        txtQuestion.setTextIsSelectable(true);
                        txtQuestion.setHighlightColor(prelimsAnswerKeyActivity.getResources().getColor(R.color.textCopy));
                    }
                    // Hindi question links get the same ACTION_VIEW handler with the toast
                    // fallback.
                    if (question.getSecondLanguageQuestionText().contains("href")) {
                        BetterLinkMovementMethod linkMovementMethod = BetterLinkMovementMethod.linkifyHtml(txtQuestion);
                        linkMovementMethod.setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
                            @Override
                            public boolean onClick(TextView textView, String url) {
                                try {
                                    Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    prelimsAnswerKeyActivity.startActivity(urlIntent);
                                } catch (Exception ex) {
                                    Log.e(TAG, "Error while opening Link: " + ex.toString());
                                    Toast.makeText(prelimsAnswerKeyActivity, "Unable to open link", Toast.LENGTH_SHORT).show();
                                }
                                return true;
                            }
                        });
                    }

                    // The image listener reads the second-language question text, so it opens the
                    // first image of the Hindi text rather than of the English text.
                    if (question.getSecondLanguageQuestionText().contains("src")) {
                        ((AnswerKeyQuestionViewHolder) holder).txtQuestion.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Pattern pattern = Pattern.compile("src=\"(.*?)\"");
                                Matcher matcher = pattern.matcher(finalQuestion.getSecondLanguageQuestionText());
                                if (matcher.find()) {
                                    Log.d("Adapter", "Print -"+matcher.group(1));
                                    questionImageUrl = matcher.group(1);
                                    PhotoFullPopupWindow pw = new PhotoFullPopupWindow(prelimsAnswerKeyActivity, R.layout.popup_photo_full, ((AnswerKeyQuestionViewHolder) holder).txtQuestion, questionImageUrl, null);
                                }
                            }
                        });
                    }
                }catch (Exception e){
                    // Failures are logged without rethrowing, so the Hindi explanation is still
                    // attempted below.
                    Log.d(TAG, e.getMessage());
                }
                HtmlTextView txtExplanation = ((AnswerKeyQuestionViewHolder) holder).txtExplanation;
                // A null second-language explanation leaves the explanation block hidden from the
                // earlier reset.
                if (question.getSecondLanguageExplanationText() != null) {
                    try {
                        txtExplanation.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(prelimsAnswerKeyActivity).getReadingFontSize());
                        // Same rewrite as the Hindi question, so each explanation item becomes its
                        // own paragraph followed by <br>, unlike the lighter rewrite of the
                        // English explanation.
                        String text = question.getSecondLanguageExplanationText().replace("<ul>", "<p>").replace("</ul>", "</p>").replace("<li>", "<p>&emsp; &#9679; &emsp;").replace("</li>", "</p><br>");
                        txtExplanation.setHtml(text,
                                new PicassoImageGetterHtmlText(prelimsAnswerKeyActivity,
                                        txtExplanation));
                        // The table handling matches the other three texts: no selection, the
                        // orange link, and a second render.
                        if (question.getSecondLanguageExplanationText().contains("<table")) {
                            txtExplanation.setTextIsSelectable(false);
                            txtExplanation.setClickableTableSpan(new ClickableTableSpanImpl(prelimsAnswerKeyActivity));
                            DrawTableLinkSpan drawTableLinkSpan = new DrawTableLinkSpan();
                            drawTableLinkSpan.setTableLinkText("[Click here to view Table]");
                            drawTableLinkSpan.setTextColor(prelimsAnswerKeyActivity.getResources().getColor(R.color.orange));
                            txtExplanation.setDrawTableLinkSpan(drawTableLinkSpan);
                            txtExplanation.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(prelimsAnswerKeyActivity).getReadingFontSize());
                            txtExplanation.setHtml(text,
                                    new PicassoImageGetterHtmlText(prelimsAnswerKeyActivity,
                                            txtExplanation));
                        } else {
                            txtExplanation.setTextIsSelectable(true);
                            txtExplanation.setHighlightColor(prelimsAnswerKeyActivity.getResources().getColor(R.color.textCopy));
                        }
                        // Links in the Hindi explanation use the same ACTION_VIEW handler and
                        // toast fallback.
                        if (question.getSecondLanguageExplanationText().contains("href")) {
                            BetterLinkMovementMethod linkMovementMethod = BetterLinkMovementMethod.linkifyHtml(txtExplanation);
                            linkMovementMethod.setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
                                @Override
                                public boolean onClick(TextView textView, String url) {
                                    try {
                                        Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        prelimsAnswerKeyActivity.startActivity(urlIntent);
                                    } catch (Exception ex) {
                                        Log.e(TAG, "Error while opening Link: " + ex.toString());
                                        Toast.makeText(prelimsAnswerKeyActivity, "Unable to open link", Toast.LENGTH_SHORT).show();
                                    }
                                    return true;
                                }
                            });
                        }

                        // The first src of the second-language explanation goes into imageUrl, the
                        // same field the English explanation uses.
                        if (question.getSecondLanguageExplanationText().contains("src")) {
                            ((AnswerKeyQuestionViewHolder) holder).txtExplanation.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Pattern pattern = Pattern.compile("src=\"(.*?)\"");
                                    Matcher matcher = pattern.matcher(finalQuestion.getSecondLanguageExplanationText());
                                    if (matcher.find()) {
                                        Log.d("Adapter", "Print -"+matcher.group(1));
                                        imageUrl = matcher.group(1);
                                        PhotoFullPopupWindow pw = new PhotoFullPopupWindow(prelimsAnswerKeyActivity, R.layout.popup_photo_full, ((AnswerKeyQuestionViewHolder) holder).txtExplanation, imageUrl, null);
                                    }
                                }
                            });
                        }

                        ((AnswerKeyQuestionViewHolder) holder).txtExplanationHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(prelimsAnswerKeyActivity).getReadingFontSize());
                        ((AnswerKeyQuestionViewHolder) holder).txtExplanationHeader.setTypeface(((AnswerKeyQuestionViewHolder) holder).txtExplanationHeader.getTypeface(), Typeface.BOLD);
                        ((AnswerKeyQuestionViewHolder) holder).explanationLayout.setVisibility(View.VISIBLE);
                    }catch (Exception e){
                        // Logged only. As in the English branch, the block stays hidden if the
                        // failure came before the visibility change.
                        Log.d(TAG, e.getMessage());
                    }
                }

            }
            // This compares the adapter position, which includes section rows, with the last
            // item. The divider is hidden on the last row and visible on every other row.
            if (position != allItems.size() - 1){
                ((AnswerKeyQuestionViewHolder) holder).bottomDivider.setVisibility(View.VISIBLE);
            } else {
                ((AnswerKeyQuestionViewHolder) holder).bottomDivider.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null allItems gives an empty list instead of an exception.
        return  allItems != null? allItems.size():0;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the entry's type to a view type: 0 gives SECTION and 1 gives QUESTION. A null entry
        // or any other type falls through to -1.
        if (allItems.get(position)!=null) {
            switch (allItems.get(position).getType()) {
                case 0:
                    return SECTION;
                case 1:
                    return QUESTION;
            }
        }
        return -1;
    }

    /**
     * Sets isQuestionLoaded. Nothing is inserted into allItems and no change is notified here.
     */
    public void addLoading() {
        isQuestionLoaded = true;
    }

    /**
     * Clears isQuestionLoaded and leaves the list untouched.
     */
    public void removeLoading(){
        isQuestionLoaded = false;
    }

    /**
     * Holder for section header rows. The section's name is the only value bound to it.
     */
    private class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView tvsectionname;

        public SectionViewHolder(View itemView) {
            super(itemView);
            tvsectionname = (TextView) itemView.findViewById(R.id.tvsectionname);
        }
    }

    /**
     * Looks up the views of one question row once, when the holder is created, so binding reuses
     * these references instead of searching the layout again.
     */
    private class AnswerKeyQuestionViewHolder extends RecyclerView.ViewHolder{
        public RelativeLayout questionRightWrongLayout;
        public CustomTextView txtQuestionRightWrong;
        public CustomTextView txtQuestionNumber;
        public ImageView imgBookmarkQuestion;
        public HtmlTextView txtQuestion;
        public RelativeLayout bookmarkQuestionLayout;
        public RecyclerView rvOptions;
        public RelativeLayout explanationLayout;
        public HtmlTextView txtExplanation;
        public CustomTextView txtExplanationHeader;
        public View bottomDivider;
        CustomTextView tvnegativemark, tvpositivemark;

        public AnswerKeyQuestionViewHolder(View itemView) {
            super(itemView);
            // Each id must exist in layout_prelims_quizquestion. A missing id leaves its field
            // null, and the bind code uses these fields without null checks.
            questionRightWrongLayout = itemView.findViewById(R.id.questionRightWrongLayout);
            txtQuestionRightWrong = itemView.findViewById(R.id.txtQuestionRightWrong);
            txtQuestionNumber = itemView.findViewById(R.id.txtQuestionNumber);
            imgBookmarkQuestion = itemView.findViewById(R.id.imgBookmarkQuestion);
            txtQuestion = itemView.findViewById(R.id.txtQuestion);
            bookmarkQuestionLayout = itemView.findViewById(R.id.bookmarkQuestionLayout);
            rvOptions = itemView.findViewById(R.id.rvOptions);
            explanationLayout = itemView.findViewById(R.id.explanationLayout);
            txtExplanation = itemView.findViewById(R.id.txtExplanation);
            txtExplanationHeader = itemView.findViewById(R.id.txtExplanationHeader);
            bottomDivider = itemView.findViewById(R.id.bottomDivider);
            tvnegativemark = itemView.findViewById(R.id.tvnegativemark);
            tvpositivemark = itemView.findViewById(R.id.tvpositivemark);
        }

    }

}
