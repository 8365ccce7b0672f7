/*
 * Renders a list of evaluator feedback entries, each with the evaluator's name, a rating out of
 * ten drawn as rows of star icons, and the feedback HTML. The HTML is rewritten so lists show as
 * bulleted paragraphs, then rendered with images loaded by PicassoImageGetterHtmlText. Depending
 * on what the raw text contains, a row also gets a table link span, a tap that opens the first
 * embedded image in a popup, or link taps that open the browser. Views are recycled, so each bind
 * sets or clears these per row.
 */
package com.tordero.iasprep.adapter.mainsquestions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.model.mainsquestions.AnswerFeedback;
import com.tordero.iasprep.util.ClickableTableSpanImpl;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.PhotoFullPopupWindow;
import com.tordero.iasprep.util.PicassoImageGetterHtmlText;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.sufficientlysecure.htmltextview.DrawTableLinkSpan;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.ViewHolder> {
    private static final String TAG = FeedbackAdapter.class.getSimpleName();

    List<AnswerFeedback> answerFeedbackList;
    Context context;
    /**
     * The image click handler of whichever row was tapped last writes this field, so it is shared
     * across all rows rather than kept per entry.
     */
    String feedbackImageUrl;

    public FeedbackAdapter(Context context, List<AnswerFeedback> answerFeedbackList)
    {
        this.answerFeedbackList=answerFeedbackList;
        this.context=context;
    }

    @Override
    public FeedbackAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_mains_answer_feedback, parent, false);
        FeedbackAdapter.ViewHolder viewHolder = new FeedbackAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull FeedbackAdapter.ViewHolder viewHolder, int position) {
        final AnswerFeedback answerFeedback=answerFeedbackList.get(position);

        // This layout is hidden on every bind, whatever the entry holds.
        viewHolder.evaluateByLayout.setVisibility(View.GONE);
        viewHolder.txtEvaluatedByHeader.setText("EVALUATED BY : "+answerFeedback.getSharedByName());

        // The star rows split ten slots by rating. A rating of 7 gives 7 yellow stars here and 10
        // - 7 = 3 gray stars below, next to the text "7/10".
        int starCount=answerFeedback.getRating();
        viewHolder.txtRating.setText(starCount+"/10");
        YellowStarAdapter yellowStarAdapter = new YellowStarAdapter(context,starCount);
        viewHolder.rvYellowStars.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
        // A new adapter is attached on each bind. With item animations off, the star row swaps
        // without animating.
        viewHolder.rvYellowStars.setItemAnimator(null);
        viewHolder.rvYellowStars.setAdapter(yellowStarAdapter);

        GrayStarAdapter grayStarAdapter = new GrayStarAdapter(context,10-starCount);
        viewHolder.rvGrayStars.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
        viewHolder.rvGrayStars.setItemAnimator(null);
        viewHolder.rvGrayStars.setAdapter(grayStarAdapter);

        String contentText=answerFeedback.getText();
        // HTML lists are flattened to paragraphs, and each item becomes a paragraph led by an em
        // space and a bullet. For example "<ul><li>A</li></ul>" becomes "<p><p>&emsp; &#9679;
        // A</p><br></p>". getText() must not be null.
        String processedText = contentText.replace("<ul>", "<p>").replace("</ul>","</p>").replace("<li>", "<p>&emsp; &#9679; ").replace("</li>", "</p><br>");
        viewHolder.txtAnswerFeedback.setHtml(processedText, new PicassoImageGetterHtmlText(context, viewHolder.txtAnswerFeedback));

        //Table View
        if(answerFeedback.getText().contains("<table")) {
            viewHolder.txtAnswerFeedback.setTextIsSelectable(false);
            viewHolder.txtAnswerFeedback.setClickableTableSpan(new ClickableTableSpanImpl((BaseActivity) context));
            DrawTableLinkSpan drawTableLinkSpan = new DrawTableLinkSpan();
            drawTableLinkSpan.setTableLinkText(context.getResources().getString(R.string.view_table));
            drawTableLinkSpan.setTextColor(context.getResources().getColor(R.color.orange));
            viewHolder.txtAnswerFeedback.setDrawTableLinkSpan(drawTableLinkSpan);
            viewHolder.txtAnswerFeedback.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
            viewHolder.txtAnswerFeedback.setHtml(processedText, new PicassoImageGetterHtmlText(context, viewHolder.txtAnswerFeedback));
        } else{
            viewHolder.txtAnswerFeedback.setTextIsSelectable(true);
            viewHolder.txtAnswerFeedback.setHighlightColor(context.getResources().getColor(R.color.textCopy));
        }
        // This is a plain substring check, so any text containing "src" gets the listener. Only
        // the first src value is used. If none matches, no popup is opened.
        if(answerFeedback.getText().contains("src")) {
            viewHolder.txtAnswerFeedback.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The lazy match stops at the first closing quote, so for src="a.png" group 1
                    // is a.png.
                    Pattern pattern = Pattern.compile("src=\"(.*?)\"");
                    Matcher matcher = pattern.matcher(answerFeedback.getText());
                    if (matcher.find())
                    {
                        Log.d("Adapter","Print -"+matcher.group(1));
                        feedbackImageUrl = matcher.group(1);
                        new PhotoFullPopupWindow(context, R.layout.popup_photo_full,viewHolder.txtAnswerFeedback, feedbackImageUrl, null);
                    }
                }
            });
        } else {
            // The listener is cleared so that a recycled holder from an image row does not keep
            // opening an old popup.
            viewHolder.txtAnswerFeedback.setOnClickListener(null);
        }
        // Returning true marks the tap as handled, so only this handler opens the link. It opens
        // as a new task, and any failure is logged and shown in a toast.
        if(answerFeedback.getText().contains("href"))
        {
            // linkifyHtml attaches BetterLinkMovementMethod to the text view so that anchor taps
            // reach the listener below.
            BetterLinkMovementMethod.linkifyHtml(viewHolder.txtAnswerFeedback).setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
                public boolean onClick(TextView view, String url) {
                    try{
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // NEW_TASK lets startActivity work even when the context held here is not
                        // an activity.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);

                    }
                    catch (Exception exception){
                        Log.e(TAG, "Error while opening Link: " + exception.toString());
                        Toast.makeText(context, "Unable to open link", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }});
        }
    }



    @Override
    public int getItemCount() {
        // The list must be non-null, since its size is read directly.
        return answerFeedbackList.size();
    }

    /**
     * Holds the rating, star rows, feedback text and evaluator views, looked up once per inflated
     * row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        CustomTextView txtRating;
        RecyclerView rvYellowStars,rvGrayStars;
        HtmlTextView txtAnswerFeedback;
        RelativeLayout evaluateByLayout;
        CustomTextView txtEvaluatedByHeader;

        public ViewHolder(View v){
            super(v);
            txtRating=(CustomTextView) v.findViewById(R.id.txtRating);
            rvYellowStars=(RecyclerView) v.findViewById(R.id.rvYellowStars);
            rvGrayStars=(RecyclerView) v.findViewById(R.id.rvGrayStars);
            txtAnswerFeedback=(HtmlTextView) v.findViewById(R.id.txtAnswerFeedback);

            evaluateByLayout=(RelativeLayout) v.findViewById(R.id.evaluateByLayout);
            txtEvaluatedByHeader=(CustomTextView) v.findViewById(R.id.txtEvaluatedByHeader);
        }
    }
}
