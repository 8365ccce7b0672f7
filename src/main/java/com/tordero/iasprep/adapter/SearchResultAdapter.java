/*
 * Renders mixed search results whose kind is set by an item type string. Binding uses that string
 * to pick a category label, an icon and a coloured circle. It shows the title in bold, the date
 * part of the published timestamp and the section name, plus a detail line whose source or
 * visibility depends on the type. A tap switches on the same string. Three kinds open a detail
 * activity with the item id. SM and HO instead ask the hosting screen to fetch the item, which
 * requires the context to be a SearchResultActivity that is also a BaseActivity.
 */
package com.tordero.iasprep.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.SearchResultActivity;
import com.tordero.iasprep.activity.articles.ArticleSingleActivity;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.activity.currentaffairs.CurrentAffairSingleActivity;
import com.tordero.iasprep.activity.mcq.TestStartActivity;
import com.tordero.iasprep.model.search.SearchResultItem;
import com.tordero.iasprep.util.CustomTextView;

import java.util.ArrayList;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ViewHolder> {
    private Context context;
    ArrayList<SearchResultItem> searchResultItems;
    /**
     * Only the CF and DMT category labels are read from this context's resources; all other
     * labels, icons and backgrounds come from context.
     */
    Context languageContext;

    public SearchResultAdapter(Context context, ArrayList<SearchResultItem> searchResultItems, Context languageContext){
        this.context = context;
        this.searchResultItems = searchResultItems;
        this.languageContext = languageContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_search_result, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SearchResultItem searchResultItem = searchResultItems.get(position);

        /* CF -> Current Affairs
           DMT -> MCQ
           AR -> Articles
           SM -> Study Material
           HO -> Handout*/
        switch (searchResultItem.getItemType()) {
            case "CF":
                holder.txtSearchResultCategory.setText(languageContext.getResources().getString(R.string.toolbar_news));
                holder.imgSearchResultCategory.setImageResource(R.drawable.news_white);
                holder.imgSearchResultCategory.setBackground(context.getResources().getDrawable(R.drawable.blue_circle));
                break;

            case "DMT":
                holder.txtSearchResultCategory.setText(languageContext.getResources().getString(R.string.toolbar_mcq));
                holder.imgSearchResultCategory.setImageResource(R.drawable.mcq_white);
                holder.imgSearchResultCategory.setBackground(context.getResources().getDrawable(R.drawable.green_circle));
                break;

            case "AR":
                holder.txtSearchResultCategory.setText(context.getResources().getString(R.string.toolbar_articles));
                holder.imgSearchResultCategory.setImageResource(R.drawable.article_white);
                holder.imgSearchResultCategory.setBackground(context.getResources().getDrawable(R.drawable.purple_circle));
                break;

            case "SM":
                holder.txtSearchResultCategory.setText(context.getResources().getString(R.string.toolbar_materials));
                holder.imgSearchResultCategory.setImageResource(R.drawable.study_white);
                holder.imgSearchResultCategory.setBackground(context.getResources().getDrawable(R.drawable.red_circle));
                break;

            case "HO":
                holder.txtSearchResultCategory.setText("Handout");
                holder.imgSearchResultCategory.setImageResource(R.drawable.study_white);
                holder.imgSearchResultCategory.setBackground(context.getResources().getDrawable(R.drawable.red_circle));
                break;
        }

        holder.txtSearchResultHeader.setText(searchResultItem.getTitle());
        holder.txtSearchResultHeader.setTypeface(holder.txtSearchResultHeader.getTypeface(),Typeface.BOLD);
        // Keeps the text before the first "T", so a value shaped like datepartTtimepart shows only
        // datepart; a value with no "T" is shown whole.
        holder.txtSearchResultDate.setText(searchResultItem.getPublishedOn().split("T")[0]);
        holder.txtTagSearchResult.setText(searchResultItem.getSectionName());
        // Visibility is set in every branch because holders are recycled: a GONE left by an SM or
        // HO row would otherwise hide the detail of the next row bound to that holder. CF shows
        // its subheading parsed as HTML, while the remaining types show their detail parsed as
        // HTML.
        if (searchResultItem.getItemType().equals("CF")) {
            holder.txtSearchResultDetail.setVisibility(View.VISIBLE);
            holder.txtSearchResultDetail.setText(Html.fromHtml(searchResultItem.getSubHeading()));
        }
        else if (searchResultItem.getItemType().equals("SM") || searchResultItem.getItemType().equals("HO")){
            // don't show description
            holder.txtSearchResultDetail.setVisibility(View.GONE);
        }
        else {
            holder.txtSearchResultDetail.setVisibility(View.VISIBLE);
            holder.txtSearchResultDetail.setText(Html.fromHtml(searchResultItem.getDetail()));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before results exist.
        return searchResultItems != null ? searchResultItems.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
         public LinearLayout searchResultItemLayout;
         public ImageView imgSearchResultCategory;
         public CustomTextView txtSearchResultCategory, txtSearchResultHeader,
                 txtSearchResultDate, txtTagSearchResult, txtSearchResultDetail;
        public ViewHolder(View itemView) {
            super(itemView);
            searchResultItemLayout = (LinearLayout) itemView.findViewById(R.id.searchResultItemLayout);
            imgSearchResultCategory = (ImageView) itemView.findViewById(R.id.imgSearchResultCategory);
            txtSearchResultCategory = (CustomTextView) itemView.findViewById(R.id.txtSearchResultCategory);
            txtSearchResultHeader = (CustomTextView) itemView.findViewById(R.id.txtSearchResultHeader);
            txtSearchResultDate = (CustomTextView) itemView.findViewById(R.id.txtSearchResultDate);
            txtTagSearchResult = (CustomTextView) itemView.findViewById(R.id.txtTagSearchResult);
            txtSearchResultDetail = (CustomTextView) itemView.findViewById(R.id.txtSearchResultDetail);

            searchResultItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder may have no adapter position while its item is being removed or a
                    // layout is pending; indexing the list with that value would throw.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The listener is attached once in the constructor and the holder is reused
                    // for other rows, so the item is looked up at click time from the current
                    // position rather than captured.
                    SearchResultItem searchResultItem = searchResultItems.get(getAdapterPosition());
                    switch (searchResultItem.getItemType()) {
                        case "CF":
                            Intent intent = new Intent(context, CurrentAffairSingleActivity.class);
                            // FLAG_ACTIVITY_CLEAR_TOP means that if this activity is already in
                            // the task, the activities above it are closed and the intent goes to
                            // that instance.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("id", searchResultItem.getItemId());
                            context.startActivity(intent);
                            break;

                        case "DMT":
                            // The quiz screen receives the id, the title as its name, and
                            // bookmarked set to false. Unlike the CF and AR cases, it also adds
                            // FLAG_ACTIVITY_NEW_TASK.
                            Intent quizIntent = new Intent(context, TestStartActivity.class);
                            quizIntent.putExtra("quiz_id", searchResultItem.getItemId());
                            quizIntent.putExtra("quiz_name", searchResultItem.getTitle());
                            quizIntent.putExtra("quiz_bookmarked", false);
                            quizIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(quizIntent);
                            break;

                        case "AR":
                            Intent articleIntent = new Intent(context, ArticleSingleActivity.class);
                            articleIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            articleIntent.putExtra("id", searchResultItem.getItemId());
                            context.startActivity(articleIntent);
                            break;

                        // Both casts throw ClassCastException unless the context is a BaseActivity
                        // and a SearchResultActivity. getStudyMaterial is called right after any
                        // permission request, with the row position passed as a string.
                        case "SM":
                            // get study material
                            if (!((BaseActivity) context).isPermissionGranted()) {
                                ((BaseActivity) context).askPermission();
                            }
                            ((SearchResultActivity) context).getStudyMaterial(
                                    searchResultItem.getItemId(), String.valueOf(getAdapterPosition()));
                            break;

                        // Same path as SM, but it calls getHandout.
                        case "HO":
                            //get handout
                            if (!((BaseActivity) context).isPermissionGranted()) {
                                ((BaseActivity) context).askPermission();
                            }
                            ((SearchResultActivity) context).getHandout(
                                    searchResultItem.getItemId(), String.valueOf(getAdapterPosition()));
                            break;
                    }

                }
            });
        }
    }
}
