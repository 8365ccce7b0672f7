/*
 * Shows the solution view of a quiz question's options. Each row gets a letter and the option's
 * HTML text in language "E" or "H", with images loaded through PicassoImageGetter and the size
 * taken from the reading font size in SharedPreferenceManager. Each row's background is green for
 * the correct option, red for an incorrect option whose id is in markedOptions, and the layout's
 * original background otherwise.
 */
package com.tordero.iasprep.adapter.prelims;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.adapter.mcq.QuizOptionSolutionAdapter;
import com.tordero.iasprep.model.prelimstest.Option;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.PicassoImageGetter;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;

public class PrelimsQuizOptionSolutionAdapter extends RecyclerView.Adapter <PrelimsQuizOptionSolutionAdapter.QuizOptionHolder>  {

    /**
     * Uses the simple name of QuizOptionSolutionAdapter from the mcq package, so this adapter's
     * log lines carry that name.
     */
    private static final String TAG = QuizOptionSolutionAdapter.class.getSimpleName();

    ArrayList<Option> options;
    ArrayList<String> markedOptions;
    private Context context;
    HashMap <Integer,String>optionText;
    String language;

    public PrelimsQuizOptionSolutionAdapter(Context context, ArrayList<Option> options, ArrayList<String> markedOptions, String language) {
        this.context = context;
        this.options = options;
        this.markedOptions = markedOptions;
        this.language = language;
        // Keys 1 to 5 map to letters A to E, and bind looks up position + 1, e.g. position 0 gives
        // key 1 and "A"; a sixth option at position 5 finds no key, so setText receives null.
        this.optionText = new HashMap<>();
        optionText.put(1,"A");
        optionText.put(2,"B");
        optionText.put(3,"C");
        optionText.put(4,"D");
        optionText.put(5,"E");
    }

    @Override
    public QuizOptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_quiz_option_solution, parent, false);
        return new QuizOptionHolder(view);
    }

    @Override
    public void onBindViewHolder(QuizOptionHolder holder, int position) {
        Option option = options.get(position);
        holder.txtOptionNumber.setText(optionText.get(position+1));
        PicassoImageGetter imageGetter = new PicassoImageGetter(context, holder.txtOptionText);
        // The spannable stays null when the language is neither "E" nor "H"; the text, size, id
        // and link handling are then left as the recycled view had them, although the background
        // is still set below.
        Spannable spannable = null;
        if (language.equals("E")) {
            // FROM_HTML_MODE_LEGACY is used on API 24 and above and the older overload below that;
            // both pass the image getter and no tag handler.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                spannable = (Spannable) Html.fromHtml(option.getFirstLanguageOptionText(), Html.FROM_HTML_MODE_LEGACY, imageGetter, null);
            else
                spannable = (Spannable) Html.fromHtml(option.getFirstLanguageOptionText(), imageGetter, null);
        } else if (language.equals("H")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                spannable = (Spannable) Html.fromHtml(option.getSecondLanguageOptionText(), Html.FROM_HTML_MODE_LEGACY, imageGetter, null);
            else
                spannable = (Spannable) Html.fromHtml(option.getSecondLanguageOptionText(), imageGetter, null);
        }
        if (spannable != null) {
            holder.txtOptionText.setText(spannable);
            // Applied on every bind in sp units, so a changed font preference takes effect as soon
            // as rows are rebound.
            holder.txtOptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
            // LinkMovementMethod makes links in the HTML clickable, and the following selectable
            // setting lets users copy text, with textCopy as the selection color.
            holder.txtOptionText.setMovementMethod(LinkMovementMethod.getInstance());
            holder.txtOptionId.setText(option.getId());
            holder.txtOptionText.setTextIsSelectable(true);
            holder.txtOptionText.setHighlightColor(context.getResources().getColor(R.color.textCopy));
        }
        Log.d(TAG,"option id -"+option.getId()+" "+markedOptions);
        // Correctness is checked first, so a correct option that the user also marked shows green,
        // not red.
        if(option.getIsCorrectAnswer()){
            holder.optionLayout.setBackground(context.getResources().getDrawable(R.color.transparent_green));
        }else {
            // A null markedOptions list is treated as nothing marked.
            if(markedOptions!=null && markedOptions.contains(option.getId())){
                holder.optionLayout.setBackground(context.getResources().getDrawable(R.color.transparent_red));
            } else {
                // Restores the background captured when the holder was created, which is needed
                // because a recycled holder may still show green or red.
                holder.optionLayout.setBackground(holder.layoutBackground);
            }
        }
    }

    @Override
    public int getItemCount() {
        return options != null ? options.size() : 0;
    }

    public class QuizOptionHolder extends RecyclerView.ViewHolder{

        public RelativeLayout optionLayout;
        public CustomTextView txtOptionText, txtOptionNumber,txtOptionId;
        private Drawable layoutBackground;
        public QuizOptionHolder(View view) {
            super(view);

            optionLayout = view.findViewById(R.id.optionLayout);
            // Captures the background from the inflated layout before any bind replaces it, so it
            // can be restored on unmarked rows.
            layoutBackground = optionLayout.getBackground();
            txtOptionNumber = view.findViewById(R.id.txtOptionNumber);
            txtOptionText = view.findViewById(R.id.txtOptionText);
            txtOptionId = view.findViewById(R.id.txtOptionId);


        }
    }
}
