/*
 * Renders worked examples as numbered cards, each with a question and a solution given as HTML.
 * Both parts go through the same steps: render the HTML with an image getter, then either switch
 * to table mode, where tables show as a tappable link and the text size follows the saved reading
 * size, or restore the inflated text size and allow selection. HTML that contains links also gets
 * a movement method that opens each tapped URL in another app. The holder records each view's
 * inflated text size so a recycled row can return to it after a table row changed it.
 */
package com.tordero.iasprep.adapter.courses;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.model.courses.ExampleData;
import com.tordero.iasprep.util.ClickableTableSpanImpl;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.PicassoImageGetterHtmlText;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;
import me.saket.bettermovementmethod.BetterLinkMovementMethod.OnLinkClickListener;

import org.sufficientlysecure.htmltextview.DrawTableLinkSpan;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class PreparationExampleAdapter extends RecyclerView.Adapter<PreparationExampleAdapter.ViewHolder> {
    private static final String TAG = PreparationExampleAdapter.class.getSimpleName();
    ArrayList<ExampleData> exampleDataList;
    /**
     * context must be a BaseActivity whenever any item's HTML contains a table, because the table
     * span is built with a cast to it.
     */
    Context context;
    public PreparationExampleAdapter(ArrayList<ExampleData> exampleDataList, Context context) {
        this.exampleDataList = exampleDataList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chapter_example, parent, false);
        return new ViewHolder(itemView);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        ExampleData exampleData = exampleDataList.get(position);

        // Numbering is one-based from the adapter position, e.g. the third row reads "Example 3".
        viewHolder.tvExampleHead.setText("Example " + (position +1));
        viewHolder.tvExample.setHtml(exampleData.getQuestionText()
                , new PicassoImageGetterHtmlText(context, viewHolder.tvExample));

        // Table mode is chosen by a plain substring check on the raw HTML, so any "<table" text
        // triggers it.
        if (exampleData.getQuestionText().contains("<table")) {
            viewHolder.tvExample.setTextIsSelectable(false);
            viewHolder.tvExample.setClickableTableSpan(new ClickableTableSpanImpl((BaseActivity) context));
            DrawTableLinkSpan tableLinkSpan = new DrawTableLinkSpan();
            tableLinkSpan.setTableLinkText(context.getResources().getString(R.string.view_table));
            tableLinkSpan.setTextColor(context.getResources().getColor(R.color.orange));
            viewHolder.tvExample.setDrawTableLinkSpan(tableLinkSpan);
            // In table mode the text uses the reading font size from shared preferences, applied
            // as sp.
            viewHolder.tvExample.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
            // The HTML is rendered again so the table span, link span and new size take effect,
            // since the first render happened before they were set.
            viewHolder.tvExample.setHtml(exampleData.getQuestionText(), new PicassoImageGetterHtmlText(context, viewHolder.tvExample));
        } else {
            // Restores the size captured when the holder was created; getTextSize returns pixels,
            // hence COMPLEX_UNIT_PX. A recycled holder may still carry the sp size from a table
            // row.
            viewHolder.tvExample.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.exampleTextSize);
            viewHolder.tvExample.setTextIsSelectable(true);
            viewHolder.tvExample.setHighlightColor(context.getResources().getColor(R.color.textCopy));
        }
        // Link handling is attached only when the raw HTML contains "href". Clicks open the URL in
        // another app, and a failure to start one is logged and reported in a toast.
        if (exampleData.getQuestionText().contains("href"))
            BetterLinkMovementMethod.linkifyHtml(viewHolder.tvExample).setOnLinkClickListener(new OnLinkClickListener() {
                @Override
                public boolean onClick(TextView textView, String url) {
                    // Handle the URL click event
                    try {
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // NEW_TASK lets startActivity run even when context is not an activity.
                        webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(webIntent);
                    } catch (Exception e) {
                        Log.e(TAG, "Error while opening Link: " + e.toString());
                        Toast.makeText(context, "Unable to open link", Toast.LENGTH_SHORT).show();
                    }
                    // After every click, whether or not the launch succeeded, the question HTML is
                    // rendered again into the same view.
                    viewHolder.tvExample.setHtml(exampleData.getQuestionText(), new PicassoImageGetterHtmlText(context, viewHolder.tvExample));
                    return true; // Return true if the click event is consumed
                }
            });
        // The solution repeats the question's steps on its own view and uses its own captured
        // size.
        viewHolder.tvSolution.setHtml(exampleData.getAnswerText()
                , new PicassoImageGetterHtmlText(context, viewHolder.tvSolution));

        if (exampleData.getAnswerText().contains("<table")) {
            viewHolder.tvSolution.setTextIsSelectable(false);
            viewHolder.tvSolution.setClickableTableSpan(new ClickableTableSpanImpl((BaseActivity) context));
            DrawTableLinkSpan tableLinkSpan = new DrawTableLinkSpan();
            tableLinkSpan.setTableLinkText(context.getResources().getString(R.string.view_table));
            tableLinkSpan.setTextColor(context.getResources().getColor(R.color.orange));
            viewHolder.tvSolution.setDrawTableLinkSpan(tableLinkSpan);
            viewHolder.tvSolution.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
            viewHolder.tvSolution.setHtml(exampleData.getAnswerText(), new PicassoImageGetterHtmlText(context, viewHolder.tvSolution));
        } else {
            viewHolder.tvSolution.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.solutionTextSize);
            viewHolder.tvSolution.setTextIsSelectable(true);
            viewHolder.tvSolution.setHighlightColor(context.getResources().getColor(R.color.textCopy));
        }
        if (exampleData.getAnswerText().contains("href"))
            BetterLinkMovementMethod.linkifyHtml(viewHolder.tvSolution).setOnLinkClickListener(new OnLinkClickListener() {
                @Override
                public boolean onClick(TextView textView, String url) {
                    // Handle the URL click event
                    try {
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(webIntent);
                    } catch (Exception e) {
                        Log.e(TAG, "Error while opening Link: " + e.toString());
                        Toast.makeText(context, "Unable to open link", Toast.LENGTH_SHORT).show();
                    }
                    // Re-renders the answer HTML after every click, in the same way as the
                    // question view.
                    viewHolder.tvSolution.setHtml(exampleData.getAnswerText(), new PicassoImageGetterHtmlText(context, viewHolder.tvSolution));
                    return true; // Return true if the click event is consumed
                }
            });
    }

    @Override
    public int getItemCount() {
        return exampleDataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CustomTextView tvExampleHead;
        HtmlTextView tvExample;
        ImageView ivVideo,ivPlay;
        HtmlTextView tvSolution;
        float exampleTextSize, solutionTextSize;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvExampleHead = itemView.findViewById(R.id.tvExampleHead);
            tvExample = itemView.findViewById(R.id.tvExample);
            ivVideo = itemView.findViewById(R.id.ivVideo);
            ivPlay = itemView.findViewById(R.id.ivPlay);
            tvSolution = itemView.findViewById(R.id.tvSolution);
            // Sizes are read right after lookup and before any bind, so they hold the layout's own
            // sizes in pixels.
            exampleTextSize = tvExample.getTextSize();
            solutionTextSize = tvSolution.getTextSize();

        }
    }
}
