/*
 * Renders the answer options of one solved question as rows in a RecyclerView, each showing a
 * letter, HTML option text with remote images, and a background that marks the result. The
 * constructor fixes the letter map, onCreateViewHolder inflates a row and caches its views and
 * original background, and onBindViewHolder fills them from the option at that position. Rows are
 * coloured from the option's correct flag and from the list of ids the user marked, which may be
 * null.
 */
package com.tordero.iasprep.adapter.mcq;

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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.model.mcq.Option;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.PicassoImageGetter;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;

public class QuizOptionSolutionAdapter extends RecyclerView.Adapter<QuizOptionSolutionAdapter.QuizOptionHolder> {
    private static final String TAG = QuizOptionSolutionAdapter.class.getSimpleName();
    ArrayList<Option> options;
    /**
     * Maps 1-based positions to letters and holds five entries, so a sixth option gets null from
     * the map and shows no letter.
     */
    HashMap<Integer, String> optionText;

    private Context context;
    ArrayList<String> markedOptions;

    public QuizOptionSolutionAdapter(Context context, ArrayList<Option> options, ArrayList<String> markedOptions) {
        this.context = context;
        this.options = options;
        this.markedOptions = markedOptions;

        optionText = new HashMap<Integer, String>();
        optionText.put(1, "A");
        optionText.put(2, "B");
        optionText.put(3, "C");
        optionText.put(4, "D");
        optionText.put(5, "E");
    }

    @NonNull
    @Override
    public QuizOptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_quiz_option_solution, parent, false);

        return new QuizOptionHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QuizOptionSolutionAdapter.QuizOptionHolder holder, final int position) {
        Option option = this.options.get(position);

        // Position 0 looks up key 1 and shows A; position 2 looks up key 3 and shows C.
        holder.txtOptionNumber.setText(optionText.get(position + 1));

        Html.ImageGetter imgGetter = new PicassoImageGetter(this.context, holder.txtOptionText);

        Spannable spanned;
        // From API 24 the overload with flags is used, and FROM_HTML_MODE_LEGACY separates block
        // elements the same way the older overload does, so both branches render alike.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = (Spannable) Html.fromHtml(option.getOptionText(), Html.FROM_HTML_MODE_LEGACY, imgGetter, null);
        } else {
            spanned = (Spannable) Html.fromHtml(option.getOptionText(), imgGetter, null);
        }

        holder.txtOptionText.setText(spanned);
        holder.txtOptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
        // LinkMovementMethod makes links in the option HTML respond to taps.
        holder.txtOptionText.setMovementMethod(LinkMovementMethod.getInstance());

        holder.txtOptionId.setText(option.getId());

        holder.txtOptionText.setTextIsSelectable(true);
        holder.txtOptionText.setHighlightColor(this.context.getResources().getColor(R.color.textCopy));

        // The checks run in order: a correct option is green even if the user marked it, a marked
        // wrong option is red, and any other row gets back the background it was inflated with.
        // Restoring that background matters because holders are reused, so a row would otherwise
        // keep the colour of the option bound to it before.
        if (option.getIsCorrectAnswer()) {
            holder.optionLayout.setBackground(context.getResources().getDrawable(R.color.transparent_green));
        } else if (markedOptions != null && markedOptions.contains(option.getId())) {
            holder.optionLayout.setBackground(context.getResources().getDrawable(R.color.transparent_red));
        } else {
            holder.optionLayout.setBackground(holder.defaultBackground);
        }
    }

    @Override
    public int getItemCount() {
        return (this.options != null) ? this.options.size() : 0;
    }

    public class QuizOptionHolder extends RecyclerView.ViewHolder {
        public RelativeLayout optionLayout;
        public CustomTextView txtOptionNumber;
        public CustomTextView txtOptionText;
        public CustomTextView txtOptionId;
        private Drawable defaultBackground;

        public QuizOptionHolder(View view) {
            super(view);

            optionLayout = view.findViewById(R.id.optionLayout);
            // Captured before any binding changes it, so onBindViewHolder can restore it for
            // unmarked rows.
            defaultBackground = optionLayout.getBackground();
            txtOptionNumber = (CustomTextView) view.findViewById(R.id.txtOptionNumber);
            txtOptionText = (CustomTextView) view.findViewById(R.id.txtOptionText);
            txtOptionId = (CustomTextView) view.findViewById(R.id.txtOptionId);
        }
    }
}
