/*
 * Shows the answer options of one bookmarked prelims question in a RecyclerView, one row per
 * option in list order. Each row gets a letter from its position, the option's first-language HTML
 * text with inline images loaded through PicassoImageGetter, the option id, and a green background
 * when the option is the correct answer. The holder keeps the row's original background so that
 * rows the RecyclerView reuses can be reset.
 */
package com.tordero.iasprep.adapter.bookmarks;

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
import com.tordero.iasprep.model.bookmarks.BookmarkedPrelimsQuestionOption;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.PicassoImageGetter;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.HashMap;
import java.util.List;

public class BookmarkQuestionOptionAdapter extends RecyclerView.Adapter<BookmarkQuestionOptionAdapter.ViewHolder> {
    Context context;
    List<BookmarkedPrelimsQuestionOption> optionList;
    /**
     * Maps 1-based option positions to letters. There are only five entries, so a sixth option's
     * lookup returns null and its letter view gets no letter.
     */
    HashMap<Integer, String> optionText;
    String questionId;

    public BookmarkQuestionOptionAdapter(Context context, List<BookmarkedPrelimsQuestionOption> optionList, String questionId) {
        this.context = context;
        this.optionList = optionList;
        this.questionId = questionId;
        optionText = new HashMap<>();
        optionText.put(1,"A");
        optionText.put(2, "B");
        optionText.put(3, "C");
        optionText.put(4, "D");
        optionText.put(5, "E");
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_quiz_option_solution, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BookmarkedPrelimsQuestionOption option  = optionList.get(position);

        // Positions are zero-based, so the first option (position 0) looks up key 1 and shows A.
        holder.txtOptionNumber.setText(optionText.get(position+1));
        PicassoImageGetter picassoImageGetter = new PicassoImageGetter(context, holder.txtOptionText);
        Spannable html;
        // The flags overload of Html.fromHtml exists only from Android N (API 24); older versions
        // use the overload without flags, with the same image getter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            html = (Spannable) Html.fromHtml(option.getFirstLanguageOptionText(), Html.FROM_HTML_MODE_LEGACY, picassoImageGetter, null);
        } else {
            html = (Spannable) Html.fromHtml(option.getFirstLanguageOptionText(), picassoImageGetter, null);
        }
        holder.txtOptionText.setText(html);
        // The font size is read from saved preferences on every bind, so a changed reading size
        // appears as rows are rebound.
        holder.txtOptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
        // LinkMovementMethod makes links in the HTML clickable, and selectable text with a
        // highlight color lets the user copy option text.
        holder.txtOptionText.setMovementMethod(LinkMovementMethod.getInstance());
        holder.txtOptionId.setText(option.getId());
        holder.txtOptionText.setTextIsSelectable(true);
        holder.txtOptionText.setHighlightColor(context.getResources().getColor(R.color.textCopy));


        // Both branches set a background because a recycled holder may still carry the green
        // background from a correct option bound earlier.
        if (option.getIsCorrectAnswer())
            holder.optionLayout.setBackground(context.getResources().getDrawable(R.color.transparent_green));
        else
            holder.optionLayout.setBackground(holder.defaultBackground);


    }

    @Override
    public int getItemCount() {
        return optionList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public CustomTextView txtOptionNumber, txtOptionText, txtOptionId;
        public RelativeLayout optionLayout;
        private Drawable defaultBackground;

        public ViewHolder(View view) {
            super(view);

            optionLayout = (RelativeLayout) view.findViewById(R.id.optionLayout);
            // Captured once, before any bind changes it, so it holds the layout's own background
            // for restoring options that are not correct.
            defaultBackground = optionLayout.getBackground();
            txtOptionNumber = (CustomTextView) view.findViewById(R.id.txtOptionNumber);
            txtOptionText = (CustomTextView) view.findViewById(R.id.txtOptionText);
            txtOptionId = (CustomTextView) view.findViewById(R.id.txtOptionId);

        }

    }
}
