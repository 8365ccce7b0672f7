/*
 * Shows bookmarked prelims questions in a RecyclerView, one row per question with its options,
 * marks, HTML question text and explanation, and lets the user remove a bookmark. onBindViewHolder
 * rewrites list markup in the HTML and renders it into HtmlTextView rows. It adds table links,
 * link handlers and image popups as the text needs, and nests a BookmarkQuestionOptionAdapter for
 * the options. A tap on a row's bookmark area opens a confirmation dialog. Confirming removes the
 * question from the shared list, the database and the activity's bookmark count, then asks the
 * fragment for more rows or shows the empty message. The context is cast to BaseActivity and to
 * BookmarksActivity, so both casts must succeed.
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
import com.tordero.iasprep.database.VajiDataBaseHelper;
import com.tordero.iasprep.fragment.PrelimsQuestionBookmarkFragment;
import com.tordero.iasprep.model.feed.PrelimsQuestionFeed;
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

public class BookmarkedPrelimsQuestionAdapter extends RecyclerView.Adapter<BookmarkedPrelimsQuestionAdapter.ViewHolder> {

    private static String TAG = BookmarkedPrelimsQuestionAdapter.class.getSimpleName();
    /**
     * The same list object the caller passed in. Removals in the dialog change it, and
     * getItemCount and the divider check read its current size.
     */
    ArrayList<PrelimsQuestionFeed> prelimsQuestionList;
    Context context;
    /**
     * Set by the image click handlers to the URL just opened. They are shared by all rows, so they
     * hold whatever was tapped last.
     */
    String imageUrl, questionImageUrl;
    /**
     * Asked for more rows or a delayed reload once a removal leaves three or fewer rows.
     */
    PrelimsQuestionBookmarkFragment prelimsQuestionBookmarkFragment;

    public BookmarkedPrelimsQuestionAdapter(Context context, ArrayList<PrelimsQuestionFeed> prelimsQuestionList, PrelimsQuestionBookmarkFragment prelimsQuestionBookmarkFragment) {
        this.prelimsQuestionList = prelimsQuestionList;
        this.context = context;
        this.prelimsQuestionBookmarkFragment = prelimsQuestionBookmarkFragment;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        view = layoutInflater.inflate(R.layout.layout_prelims_quizquestion, parent, false);

        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        PrelimsQuestionFeed prelimsQuestionFeed = prelimsQuestionList.get(position);

        Log.d("Adapter", "Prelims Question -" + prelimsQuestionList.size());

        // A new layout manager and options adapter are set on every bind, so a recycled row never
        // keeps the previous question's options. The option adapter also receives the question id.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        viewHolder.rvOptions.setLayoutManager(layoutManager);
        BookmarkQuestionOptionAdapter questionOptionAdapter = new BookmarkQuestionOptionAdapter(context, prelimsQuestionFeed.getOptions(), prelimsQuestionFeed.getId());
        viewHolder.rvOptions.setAdapter(questionOptionAdapter);
        questionOptionAdapter.notifyDataSetChanged();
        viewHolder.txtQuestionNumber.setText(prelimsQuestionFeed.getTestTitle());
        viewHolder.txtQuestionNumber.setTypeface(viewHolder.txtQuestionNumber.getTypeface(), Typeface.BOLD);
        // Marks are shown with a sign in front, so a mark of 2 reads +2 and a negative marking of
        // 1 reads -1.
        viewHolder.tvpositivemark.setText("+" + prelimsQuestionFeed.getCorrectAnswerMarks());
        viewHolder.tvnegativemark.setText("-" + prelimsQuestionFeed.getNegativeMarking());

        // The paragraph counts as present only when it is non-null and still has text after
        // trimming, so a paragraph of spaces is left out.
        Boolean showParagraph = false;
        if (prelimsQuestionFeed.getParagraph() != null && prelimsQuestionFeed.getParagraph().trim().length() > 0) {
            showParagraph = true;
        }

        viewHolder.txtQuestion.setVisibility(View.VISIBLE);

        String question_text = "";

        // With a paragraph, the untrimmed question text follows a bold heading and the italic
        // paragraph. Without one, only the trimmed question text is used. The question text must
        // be non-null, since it is trimmed or searched on every path.
        if (showParagraph) {

            question_text = "<b> Paragraph/Directions: </b> <br/> <i>" + prelimsQuestionFeed.getParagraph().trim() + "</i>" +
                    "<br/><b>Question :</b>" + prelimsQuestionFeed.getFirstLanguageQuestionText();

            Log.d("QUESTION :-", "Paragraph Load - " + question_text);
        } else {
            question_text = prelimsQuestionFeed.getFirstLanguageQuestionText().trim();
        }

        Log.d("View holder", "Text " + question_text);

        // Lists are turned into paragraphs with a bullet entity, so "<li>A</li>" becomes
        // "<p>&emsp; &#9679; &emsp;A</p><br>". The table and explanation branches use the same
        // rewrite minus the trailing &emsp;.
        question_text = question_text.replace("<ul>", "<p>").replace("</ul>", "</p>").replace("<li>", "<p>&emsp; &#9679; &emsp;").replace("</li>", "</p><br>");
        viewHolder.txtQuestion.setHtml(question_text, new PicassoImageGetterHtmlText(context, viewHolder.txtQuestion));

        // A question with a table is rendered a second time. The table span and font size set here
        // come before that render, whereas the render at 109 ran without them. This second text
        // keeps the paragraph prefix when there is one.
        if (prelimsQuestionFeed.getFirstLanguageQuestionText().contains("<table")) {
            viewHolder.txtQuestion.setTextIsSelectable(false);

            question_text = (showParagraph ? "<b> Paragraph/Directions: </b> <br/> <i>" + prelimsQuestionFeed.getParagraph().trim() + "</i>" +
                    "<br/><b>Question :</b>" : "") + prelimsQuestionFeed.getFirstLanguageQuestionText()
                    .replace("<ul>", "<p>").replace("</ul>", "</p>").replace("<li>", "<p>&emsp; &#9679; ").replace("</li>", "</p><br/>");
            // Tapping the table link hands the table to ClickableTableSpanImpl, which needs the
            // context to be a BaseActivity.
            viewHolder.txtQuestion.setClickableTableSpan(new ClickableTableSpanImpl((BaseActivity) context));
            DrawTableLinkSpan drawTableLinkSpan = new DrawTableLinkSpan();
            drawTableLinkSpan.setTableLinkText("[Click here to view Table]");
            drawTableLinkSpan.setTextColor(context.getResources().getColor(R.color.orange));
            viewHolder.txtQuestion.setDrawTableLinkSpan(drawTableLinkSpan);
            // The reading font size comes from shared preferences. For the question it is applied
            // only on this table path.
            viewHolder.txtQuestion.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
            viewHolder.txtQuestion.setHtml(question_text, new PicassoImageGetterHtmlText(context, viewHolder.txtQuestion));
        } else {

            // Selection is set on both branches so a recycled holder does not keep the
            // unselectable state left by a table question.
            viewHolder.txtQuestion.setTextIsSelectable(true);
            viewHolder.txtQuestion.setHighlightColor(context.getResources().getColor(R.color.textCopy));
        }
        // This check and the ones below search the raw question text, not the rewritten HTML, for
        // href, src and <table.
        if (prelimsQuestionFeed.getFirstLanguageQuestionText()
                .contains("href")) {
            // linkifyHtml makes the rendered links on this view clickable. The listener opens each
            // URL with ACTION_VIEW in a new task.
            BetterLinkMovementMethod movementMethod = BetterLinkMovementMethod.linkifyHtml(viewHolder.txtQuestion);
            movementMethod.setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
                @Override
                public boolean onClick(TextView textView, String url) {
                    // An unparsable link or one with no handler is logged and reported in a toast.
                    // Returning true marks the click as consumed either way.
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(browserIntent);
                    } catch (Exception e) {
                        Log.e(TAG, "Error while opening Link: " + e.toString());
                        Toast.makeText(context, "Unable to open link", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
            });
        }
        // Any occurrence of src, even in plain text, installs the image popup listener. The else
        // branch clears a listener that a recycled holder may still carry.
        if (prelimsQuestionFeed.getFirstLanguageQuestionText()
                .contains("src")) {
            viewHolder.txtQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String inputString = prelimsQuestionFeed.getFirstLanguageQuestionText();
                    // The lazy group stops at the first closing quote, and find takes only the
                    // first match. So for src="a.png" followed by src="b.png", the popup gets
                    // a.png. If there is no quoted src value, nothing opens.
                    String REGEX = "src=\"(.*?)\"";
                    Pattern p = Pattern.compile(REGEX);
                    Matcher m = p.matcher(inputString);
                    if (m.find()) {
                        Log.d("Adapter", "Print -" + m.group(1));
                        questionImageUrl = m.group(1);
                        // The popup is built for that URL and anchored on the question view; no
                        // reference to it is kept here.
                        PhotoFullPopupWindow photoFullPopupWindow = new PhotoFullPopupWindow(context,
                                R.layout.popup_photo_full, viewHolder.txtQuestion, questionImageUrl, null);
                    }

                }
            });
        } else {
            viewHolder.txtQuestion.setOnClickListener(null);
        }
        // The bookmark icon is chosen by Helper for the current mode and is reset on every bind.
        viewHolder.imgBookmarkQuestion.setImageResource(
                Helper.getBookmarkIconBasedOnMode(context));

        HtmlTextView txtExplanation = viewHolder.txtExplanation;
        // Unlike the question, the explanation gets the reading font size before its first render,
        // for every row.
        txtExplanation.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());

        // The explanation text must be non-null. It is rewritten once, and the result is used for
        // both renders below.
        String explanationUrduText = prelimsQuestionFeed.getFirstLanguageExplanationText();

        explanationUrduText = explanationUrduText
                .replace("<ul>", "<p>").replace("</ul>", "</p>").replace("<li>", "<p>&emsp; &#9679; ").replace("</li>", "</p><br/>");

        txtExplanation.setHtml(explanationUrduText, new PicassoImageGetterHtmlText(context, txtExplanation));

        // For an explanation with a table, the same rewritten text is rendered a second time,
        // after the table span, link text and colour are set.
        if (prelimsQuestionFeed.getFirstLanguageExplanationText().contains("<table")) {
            txtExplanation.setTextIsSelectable(false);
            txtExplanation.setClickableTableSpan(new ClickableTableSpanImpl((BaseActivity) context));
            DrawTableLinkSpan drawTableLinkSpanExp = new DrawTableLinkSpan();
            drawTableLinkSpanExp.setTableLinkText("[Click here to view Table]");
            drawTableLinkSpanExp.setTextColor(context.getResources().getColor(R.color.orange));
            txtExplanation.setDrawTableLinkSpan(drawTableLinkSpanExp);
            txtExplanation.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    SharedPreferenceManager.getInstance(context).getReadingFontSize());
            txtExplanation.setHtml(explanationUrduText,
                    new PicassoImageGetterHtmlText(context, txtExplanation));

        } else {
            // Selection and highlight are set on both branches so a recycled holder does not keep
            // a table row's unselectable state.
            txtExplanation.setTextIsSelectable(true);
            txtExplanation.setHighlightColor(context.getResources().getColor(R.color.textCopy));
        }

        // Same link handling as the question: each link opens through a browser intent, and a
        // failure is logged and shown in a toast.
        if (prelimsQuestionFeed.getFirstLanguageExplanationText().contains("href")) {
            BetterLinkMovementMethod movementMethod = BetterLinkMovementMethod.linkifyHtml(txtExplanation);
            movementMethod.setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
                @Override
                public boolean onClick(TextView textView, String url) {
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(browserIntent);
                    } catch (Exception e) {
                        Log.e(TAG, "Error while opening Link: " + e.toString());
                        Toast.makeText(context, "Unable to open link", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
            });
        }
        // The popup URL is the first quoted src value in the explanation. It is stored in
        // imageUrl, separate from the question's questionImageUrl.
        if (prelimsQuestionFeed.getFirstLanguageExplanationText().contains("src")) {
            viewHolder.txtExplanation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String inputString = prelimsQuestionFeed.getFirstLanguageExplanationText();
                    String REGEX = "src=\"(.*?)\"";
                    Pattern p = Pattern.compile(REGEX);
                    Matcher m = p.matcher(inputString);
                    if (m.find()) {
                        Log.d("Adapter", "Print -" + m.group(1));
                        imageUrl = m.group(1);
                        PhotoFullPopupWindow photoFullPopupWindow = new PhotoFullPopupWindow(context,
                                R.layout.popup_photo_full, viewHolder.txtExplanation, imageUrl, null);
                    }
                }
            });
        } else {
            viewHolder.txtExplanation.setOnClickListener(null);
        }
        // The header gets the reading font size and bold style on every bind, and the explanation
        // area is always shown for bookmarks.
        viewHolder.txtExplanationHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                SharedPreferenceManager.getInstance(context).getReadingFontSize());
        viewHolder.txtExplanationHeader.setTypeface(viewHolder.txtExplanationHeader.getTypeface(), Typeface.BOLD);
        viewHolder.explanationLayout.setVisibility(View.VISIBLE);

        // Every row but the last gets a divider. With five questions, positions 0 to 3 show it and
        // position 4 hides it.
        if (position != prelimsQuestionList.size() - 1) {
            viewHolder.bottomDivider.setVisibility(View.VISIBLE);
        } else {
            viewHolder.bottomDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the live list, so the count drops as soon as a removal takes an item out.
        return prelimsQuestionList.size();
    }

    /**
     * Holds the row's views, looked up once per inflated view and reused as RecyclerView recycles
     * rows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public HtmlTextView txtQuestion, txtExplanation;
        public CustomTextView txtQuestionNumber, txtExplanationHeader, txtQuestionRightWrong;
        public ImageView imgBookmarkQuestion;
        public RecyclerView rvOptions;
        public RelativeLayout bookmarkQuestionLayout, explanationLayout, questionRightWrongLayout;
        public View bottomDivider;
        CustomTextView tvnegativemark, tvpositivemark;

        public ViewHolder(View itemView) {
            super(itemView);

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


            // The options list does not scroll on its own inside the outer list, and its size is
            // not recalculated when its content changes.
            rvOptions.setNestedScrollingEnabled(false);
            rvOptions.setHasFixedSize(true);

            // Set once per holder, this listener reads the adapter position at tap time, so it
            // acts on the row's current item. If the holder has no position, get throws and the
            // catch only logs.
            bookmarkQuestionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        PrelimsQuestionFeed prelimsFeed = prelimsQuestionList.get(getAdapterPosition());

                        showRemoveBookmarkConfirmation(prelimsFeed, getAdapterPosition());

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "Unexpected error...");
                    }
                }
            });
        }
    }

    /**
     * Asks before removing a bookmark. The negative button is labelled Yes and does the removal,
     * while the positive button, labelled No, only dismisses. Back also cancels, since the dialog
     * is cancelable.
     */
    private void showRemoveBookmarkConfirmation(final PrelimsQuestionFeed prelimsFeed, final int adapterPosition) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder((BookmarksActivity) context);

        alertDialog.setMessage("Are you sure you want to remove the Bookmarked Prelims Questions ?");

        alertDialog.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The item is looked up again when the removal is confirmed, because the list may
                // have changed while the dialog was open. indexOf matches with equals, and if the
                // item is gone nothing is removed.
                int index = prelimsQuestionList.indexOf(prelimsFeed);
                if (index < 0) {
                    return;
                }
                ((BookmarksActivity) context).removeBookmark(prelimsFeed.getId(), "PQ");
                // This uses the question's index in the list when the removal is confirmed.
                prelimsQuestionList.remove(index);
                // Removes the bookmark from local storage by question id and lowers the activity's
                // static bookmark count by one.
                VajiDataBaseHelper.getInstance(context).removeQuestionBookmarkFromDatabase(prelimsFeed.getId());
                BookmarksActivity.reducePrelimsQuestionBookmarksByOne();
                // notifyDataSetChanged rebinds every row, which also moves the divider rule to the
                // new last item.
                notifyDataSetChanged();

                // Refilling is considered only once three or fewer rows remain. With 3 rows and a
                // count of 10, one removal leaves 2 rows and a count of 9, so loadMore runs. When
                // the count reaches 0, the static empty message shows instead. An empty list with
                // bookmarks still counted triggers a delayed reload.
                if (prelimsQuestionList.size() <= 3) {
                    if (BookmarksActivity.getPrelimsQuestionBookmarksCount() == 0) {
                        PrelimsQuestionBookmarkFragment.showNoBookmarksMessage();
                    } else if (prelimsQuestionList.size() == 0) {
                        prelimsQuestionBookmarkFragment.loadAfterSomeTime();
                    } else if (BookmarksActivity.getPrelimsQuestionBookmarksCount() > prelimsQuestionList.size()) {
                        prelimsQuestionBookmarkFragment.loadMore();
                    }
                }
            }
        });

        alertDialog.setPositiveButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setCancelable(true);

        alertDialog.show();
    }
}
