/*
 * Shows the answer options of one quiz question, labelling rows A to E by position. Each row is
 * highlighted when the local database records that option as selected for the question. Option
 * HTML is rewritten so list markup shows as indented bullet paragraphs. It is then rendered with
 * remote images, table links and clickable hyperlinks that open in an external viewer.
 */
package com.tordero.iasprep.adapter.mcq;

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
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.database.VajiDataBaseHelper;
import com.tordero.iasprep.model.mcq.Option;
import com.tordero.iasprep.util.ClickableTableSpanImpl;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.PicassoImageGetterHtmlText;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.sufficientlysecure.htmltextview.DrawTableLinkSpan;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class QuizOptionAdapter extends RecyclerView.Adapter<QuizOptionAdapter.QuizOptionHolder> {
    ArrayList<Option> options;
    String questionId;
    /**
     * Maps a 1-based row number to its option letter; only five entries exist.
     */
    HashMap<Integer, String> optionText;
    private Context context;
    private static final String TAG = QuizOptionAdapter.class.getSimpleName();

    public QuizOptionAdapter(Context context, ArrayList<Option> options, String questionId, Context activityContext) {
        this.context = context;
        this.options = options;
        this.questionId = questionId;
        optionText = new HashMap<Integer, String>();
        optionText.put(1, "A");
        optionText.put(2, "B");
        optionText.put(3, "C");
        optionText.put(4, "D");
        optionText.put(5, "E");
    }

    @Override
    public QuizOptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_quizoption, parent, false);
        return new QuizOptionHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull QuizOptionHolder holder, int position) {
        Option option = options.get(position);
        // Position 0 shows "A"; a sixth option or beyond gets null from the map.
        holder.txtOptionNumber.setText(optionText.get(position + 1));
        // Selection is read from the database on every bind, and the background is cleared
        // otherwise because recycled holders may still be gray.
        if (VajiDataBaseHelper.getInstance(context).isOptionSelected(questionId, option.getId())) {
            holder.quizOptionLayout.setBackgroundColor(context.getResources().getColor(R.color.gray));
        } else {
            holder.quizOptionLayout.setBackground(null);
        }
        final HtmlTextView txtOption = holder.txtOption;
        txtOption.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
        // List tags become paragraphs, and each item gets an em-space indent and a bullet
        // character followed by a line break.
        String optionTextHtml = option.getOptionText().replace("<ul>", "<p>").replace("</ul>", "</p>").replace("<li>", "<p>&emsp; &#9679; ").replace("</li>", "</p><br>");
        txtOption.setHtml(optionTextHtml, new PicassoImageGetterHtmlText(context, txtOption));

        // For options with tables, the table spans are configured first and the HTML is set again,
        // so the new rendering uses the clickable table link.
        if (option.getOptionText().contains("<table")) {
            txtOption.setClickableTableSpan(new ClickableTableSpanImpl((BaseActivity) context));
            DrawTableLinkSpan drawTableLinkSpan = new DrawTableLinkSpan();
            drawTableLinkSpan.setTableLinkText("[Click here to view Table]");
            drawTableLinkSpan.setTextColor(context.getResources().getColor(R.color.orange));
            txtOption.setDrawTableLinkSpan(drawTableLinkSpan);
            txtOption.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
            txtOption.setHtml(optionTextHtml, new PicassoImageGetterHtmlText(context, txtOption));
        }

        // Hyperlinks open through a VIEW intent; a failure such as having no app for the URL is
        // logged and reported with a toast.
        if (option.getOptionText().contains("href")) {
            BetterLinkMovementMethod betterLinkMovementMethod = BetterLinkMovementMethod.linkifyHtml(txtOption);
            betterLinkMovementMethod.setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
                @Override
                public boolean onClick(TextView textView, String url) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Log.e(TAG, "Error while opening Link: " + e.toString());
                        Toast.makeText(context, "Unable to open link", Toast.LENGTH_SHORT).show();
                    }
                    // Returning true marks the link as handled in every case, including the
                    // failure path.
                    return true;
                }
            });
        }

        // Puts the option id into the row's id text view.
        holder.txtOptionId.setText(option.getId());
    }

    @Override
    public int getItemCount() {
        // A null option list shows no rows.
        return options != null ? options.size() : 0;
    }

    public class QuizOptionHolder extends RecyclerView.ViewHolder {

        public RelativeLayout quizOptionLayout;
        public HtmlTextView txtOption;
        public CustomTextView txtOptionNumber;
        public CustomTextView txtOptionId;

        public QuizOptionHolder(@NonNull View itemView) {
            super(itemView);
            quizOptionLayout = itemView.findViewById(R.id.quizOptionLayout);
            txtOption = itemView.findViewById(R.id.txtOption);
            txtOptionNumber = itemView.findViewById(R.id.txtOptionNumber);
            txtOptionId = itemView.findViewById(R.id.txtOptionId);
        }
    }
}
