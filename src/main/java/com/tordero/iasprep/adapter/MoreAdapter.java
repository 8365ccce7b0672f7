/*
 * Fills the "More" menu list with icon-and-label rows and turns a row tap into a MoreItemType
 * passed to the MoreItemClickListener. Rows are identified only by adapter position, so the switch
 * in onBindViewHolder and the one in the click listener must keep the same order. Shared
 * preferences decide how many rows exist and what row 6 shows. Exclusive mode or internal-student
 * status adds rows 7 and 8, and internal students see the class schedule in place of articles at
 * row 6.
 */
package com.tordero.iasprep.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.interfaces.MoreItemClickListener;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.MoreItemType;
import com.tordero.iasprep.util.SharedPreferenceManager;

public class MoreAdapter extends RecyclerView.Adapter<MoreAdapter.MoreHolder> {

    /**
     * context is used to read preferences, while languageContext supplies the string resources, so
     * labels follow whatever locale that second context carries.
     */
    Context context, languageContext;
    /**
     * Receives every row tap as a MoreItemType; the adapter itself performs no navigation.
     */
    MoreItemClickListener moreItemClickListener;

    public MoreAdapter(Context context, MoreItemClickListener moreItemClickListener, Context languageActivity) {
        this.context = context;
        this.moreItemClickListener = moreItemClickListener;
        this.languageContext = languageActivity;
    }


    @Override
    public MoreHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contactView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_more_item, parent, false);
        return new MoreHolder(contactView);
    }

    @Override
    public void onBindViewHolder(MoreHolder holder, int position) {
        // Both flags are re-read at each bind, so a rebind after a preference change shows the
        // current labels.
        Boolean isExclusiveMode = SharedPreferenceManager.getInstance(context).getExclusiveMode();
        Boolean isInternalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();
        Log.d("MoreAdapter", "item type -" + position);
        // Each position maps to a fixed row: for example, position 4 always shows courses and,
        // when tapped, sends COURSES.
        switch (position) {
            case 0:
                holder.imgMoreItem.setImageResource(R.drawable.mains_test_series);
                holder.txtMoreItem.setText(languageContext.getResources().getString(R.string.prelims_toolbar));
                break;
            case 1:
                holder.imgMoreItem.setImageResource(R.drawable.mains_daily);
                holder.txtMoreItem.setText(languageContext.getResources().getString(R.string.mains_daily_toolbar));
                break;
            case 2:
                holder.imgMoreItem.setImageResource(R.drawable.video);
                holder.txtMoreItem.setText(languageContext.getResources().getString(R.string.video_toolbar));
                break;
            case 3:
                holder.imgMoreItem.setImageResource(R.drawable.ic_mentor_article);
                holder.txtMoreItem.setText(languageContext.getResources().getString(R.string.toolbar_mentor_articles));
                break;
            case 4:
                holder.imgMoreItem.setImageResource(R.drawable.ic_courses);
                holder.txtMoreItem.setText(languageContext.getResources().getString(R.string.toolbar_courses));
                break;
            case 5:
                holder.imgMoreItem.setImageResource(R.drawable.ic_mains);
                holder.txtMoreItem.setText(languageContext.getResources().getString(R.string.toolbar_mains));
                break;
            case 6:
                // This must agree with the row-6 click branch, which sends non-internal students
                // to ARTICLE and internal ones to CLASS_SCHEDULE.
                if (!isInternalStudent) {
                    holder.imgMoreItem.setImageResource(R.drawable.articles);
                    holder.txtMoreItem.setText(languageContext.getResources().getString(R.string.toolbar_articles));
                }else {
                    holder.imgMoreItem.setImageResource(R.drawable.notification_time_gray);
                    holder.txtMoreItem.setText(languageContext.getResources().getString(R.string.toolbar_schedule));
                }
                break;
            // Rows 7 and 8 get an icon and text for internal students or in exclusive mode.
            case 7:
                if(isInternalStudent || isExclusiveMode){
                    holder.imgMoreItem.setImageResource(R.drawable.current);
                    holder.txtMoreItem.setText(languageContext.getResources().getString(R.string.toolbar_news));
                }
                break;
            case 8:
                if(isInternalStudent || isExclusiveMode) {
                    holder.imgMoreItem.setImageResource(R.drawable.open_book);
                    holder.txtMoreItem.setText(languageContext.getResources().getString(R.string.toolbar_materials));
                }
        }
    }

    @Override
    public int getItemCount() {
        // The count is 9 when either flag is set and 7 otherwise. For example, internal true with
        // exclusive off gives 9, while both false gives 7, which leaves positions 7 and 8 out of
        // the list.
        Boolean isExclusiveMode = SharedPreferenceManager.getInstance(context).getExclusiveMode();
        Boolean isInternalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();
        if(isExclusiveMode){
            return 9;
        }else if(isInternalStudent){
            return 9;
        }
        return 7;
    }

    public class MoreHolder extends RecyclerView.ViewHolder {

        /**
         * The whole row is the tap target, not just the icon or the text.
         */
        public RelativeLayout moreItemLayout;
        public ImageView imgMoreItem;
        public CustomTextView txtMoreItem;

        public MoreHolder(View itemView) {
            super(itemView);

            // Row 6 clicks, like binding, read the student flag afresh each time.

            moreItemLayout = (RelativeLayout) itemView.findViewById(R.id.moreItemLayout);
            imgMoreItem = (ImageView) itemView.findViewById(R.id.imgMoreItem);
            txtMoreItem = (CustomTextView) itemView.findViewById(R.id.txtMoreItem);


            moreItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A holder without a current position yields NO_POSITION, which matches no
                    // case, so the tap is ignored.
                    switch (getAdapterPosition()) {
                        case 0:
                            moreItemClickListener.onMoreItemClick(MoreItemType.PRELIMS_TEST_SERIES);
                            break;
                        case 1:
                            moreItemClickListener.onMoreItemClick(MoreItemType.MAINS_DAILY);
                            break;
                        case 2:
                            moreItemClickListener.onMoreItemClick(MoreItemType.VIDEOS);
                            break;
                        case 3:
                            moreItemClickListener.onMoreItemClick(MoreItemType.MENTOR_ARTICLE);
                            break;
                        case 4:
                            moreItemClickListener.onMoreItemClick(MoreItemType.COURSES);
                            break;
                        case 5:
                            moreItemClickListener.onMoreItemClick(MoreItemType.MAINS);
                            break;
                        case 6:
                            if (!SharedPreferenceManager.getInstance(context).isInternalStudent()) {
                                moreItemClickListener.onMoreItemClick(MoreItemType.ARTICLE);
                            }else {
                                moreItemClickListener.onMoreItemClick(MoreItemType.CLASS_SCHEDULE);
                            }
                            break;
                        case 7:
                            // Rows 7 and 8 exist only when getItemCount returns 9, so NEWS and
                            // MATERIALS can be reached only by internal students or in exclusive
                            // mode.
                            moreItemClickListener.onMoreItemClick(MoreItemType.NEWS);
                            break;
                        case 8:
                            moreItemClickListener.onMoreItemClick(MoreItemType.MATERIALS);
                            break;
                    }
                }
            });
        }
    }

}
