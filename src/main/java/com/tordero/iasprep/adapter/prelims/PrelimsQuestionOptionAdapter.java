/*
 * Renders one question's answer options, lettered A, B and so on, in language code "E" or "H", and
 * highlights the option stored as selected for the question in VajiDataBaseHelper. A click writes
 * the new selection to the helper (the row's position, or -2 to clear it) and then rebinds the
 * rows. Each bind reads the stored selection back, so the helper, not the adapter, decides which
 * row is highlighted. The shared context is set by the first view holder created and is read
 * during binding.
 */
package com.tordero.iasprep.adapter.prelims;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.database.VajiDataBaseHelper;
import com.tordero.iasprep.model.prelimstest.PrelimsQuestionOptionModel;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.PicassoImageGetterHtmlText;

import java.util.List;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class PrelimsQuestionOptionAdapter
        extends RecyclerView.Adapter<PrelimsQuestionOptionAdapter.ViewHolder> {

    private static final String TAG = PrelimsQuestionOptionAdapter.class.getSimpleName();
    public int selected;
    public List<PrelimsQuestionOptionModel> examQuestionOptionModels;
    /**
     * Position of the last clicked row, -1 before any click.
     */
    int lastCheckedPos = -1;
    /**
     * Row clicked before lastCheckedPos, kept so that row can be rebound as well.
     */
    int prevPos = -1;
    /**
     * Set in the ViewHolder constructor rather than the adapter constructor, so it is null until
     * onCreateViewHolder has run; RecyclerView always creates a holder before binding it.
     */
    private Context context;
    private String questionId;
    String language;

    public PrelimsQuestionOptionAdapter(List<PrelimsQuestionOptionModel> examQuestionOptionModels,
                                        String questionId,String language) {
        this.examQuestionOptionModels = examQuestionOptionModels;
        this.questionId = questionId;
        this.language = language;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_question_option, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PrelimsQuestionOptionModel model = examQuestionOptionModels.get(position);
        char character = getChar(position);
        holder.tvoptionnumber.setText(character + ".");

        // Only "E" and "H" set the option text; with any other code a recycled view keeps the text
        // it showed before.
        if (language.equals("E"))
            holder.tvOption.setHtml(model.getOption().trim(),new PicassoImageGetterHtmlText(context,holder.tvOption));
        else if (language.equals("H"))
            holder.tvOption.setHtml(model.getSecondLanguageOption().trim(),new PicassoImageGetterHtmlText(context,holder.tvOption));

        // On the last clicked row the highlight follows the stored selection written by the click.
        // Every other row follows the stored selection, where -2 matches no position and so leaves
        // all rows clear.
        if (position == lastCheckedPos) {

            if (VajiDataBaseHelper.getInstance(context).getSelectedFromQuestionId(questionId) != position)
                holder.rloption.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            else
                holder.rloption.setBackgroundColor(context.getResources().getColor(R.color.gray_question_selected));

        } else {
            if (VajiDataBaseHelper.getInstance(context).getSelectedFromQuestionId(questionId) == position)
                holder.rloption.setBackgroundColor(context.getResources().getColor(R.color.gray_question_selected));
            else
                holder.rloption.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }
    }

    @Override
    public int getItemCount() {
        return examQuestionOptionModels.size();
    }

    /**
     * Returns the color of a plain ColorDrawable background and 0 for any other or missing
     * background; the click handler uses it to tell whether a row is currently shown highlighted.
     */
    private int getColor(View view) {
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable)
            return ((ColorDrawable) background).getColor();
        return 0;
    }

    /**
     * Maps 0 to 'A' through 7 to 'H', e.g. position 2 gives 'C'; positions outside 0..7 show '?'.
     */
    public static char getChar(int v) {
        if (v >= 0 && v <= 7) {
            return (char) (v + 'A');
        } else {
            return '?';
        }

    }


    public class ViewHolder
            extends RecyclerView.ViewHolder {

        HtmlTextView tvOption;
        public CustomTextView tvoptionnumber;
        public RelativeLayout rloption;


        public ViewHolder(View view) {
            super(view);
            // Every holder writes the same adapter field, so the last holder created supplies the
            // context used in binding.
            context = view.getContext();

            tvoptionnumber = view.findViewById(R.id.tvoptionnumber);
            rloption = view.findViewById(R.id.rloption);
            tvOption = view.findViewById(R.id.tvOption);


            rloption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Example: a first click on row 1 leaves prevPos at -1 and lastCheckedPos at
                    // 1; clicking row 3 next gives prevPos 1 and lastCheckedPos 3.
                    prevPos = lastCheckedPos;
                    lastCheckedPos = getAdapterPosition();

                    // An already selected option is deselected (-2), otherwise this option is stored as selected
                    if (prevPos == lastCheckedPos) {
                        // The decision is read from the row's current background, so a click
                        // toggles: if row 2 is gray, clicking it stores -2; clicking a clear row 0
                        // stores 0.
                        if (getColor(rloption) == context.getResources().getColor(R.color.gray_question_selected))
                            VajiDataBaseHelper.getInstance(itemView.getContext()).updateSelected(questionId, -2);
                        else
                            VajiDataBaseHelper.getInstance(itemView.getContext()).updateSelected(questionId, getAdapterPosition());
                    } else {
                        if (getColor(rloption) == context.getResources().getColor(R.color.gray_question_selected))
                            VajiDataBaseHelper.getInstance(itemView.getContext()).updateSelected(questionId, -2);
                        else
                            VajiDataBaseHelper.getInstance(itemView.getContext()).updateSelected(questionId, getAdapterPosition());
                    }

                    notifyItemChanged(prevPos);
                    notifyItemChanged(lastCheckedPos);
                    // A full rebind also clears a highlighted row that is neither prevPos nor
                    // lastCheckedPos, such as a selection restored from the helper before any
                    // click.
                    notifyDataSetChanged();

                }
            });
        }
    }


}
