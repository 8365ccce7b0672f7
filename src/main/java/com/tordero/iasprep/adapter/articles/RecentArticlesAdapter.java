/*
 * Binds a list of ArticleFeed items to article cards in a RecyclerView and routes taps on each
 * card. onBindViewHolder fills the headline, the HTML-rendered highlights, an attachment count,
 * the bookmark icon and a premium badge from the item at the bound position. Each holder wires its
 * click listeners once, when it is created, and at click time resolves its row through
 * getAdapterPosition. Taps then save the whole list through SharedPreferenceManager and open
 * ArticlesSwipeActivity, or toggle the bookmark through the hosting BaseActivity. The listeners
 * write bookmark changes into the same list the adapter binds from, so later binds show them.
 */
package com.tordero.iasprep.adapter.articles;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.articles.ArticlesSwipeActivity;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.model.feed.ArticleFeed;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.HeaderTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class RecentArticlesAdapter extends RecyclerView.Adapter<RecentArticlesAdapter.RecentCurrentAffairHolder> {

    private static final String TAG = RecentArticlesAdapter.class.getSimpleName();
    /**
     * Used both as the intent source and as a BaseActivity in the click listeners, so it must be
     * an instance of BaseActivity for bookmarking and the premium message to work.
     */
    private Context context;
    /**
     * Shared by binding and by every click listener; a listener reads it at click time, so it
     * always sees the current contents rather than a copy taken at bind time.
     */
    ArrayList<ArticleFeed> articles;
    Context languageContext;

    public RecentArticlesAdapter(Context mContext, ArrayList<ArticleFeed> articles, Context languageContext) {
        context = mContext;
        this.articles= articles;
        this.languageContext = languageContext;
    }


    @NonNull
    @Override
    public RecentCurrentAffairHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_article_card, parent, false);
        return new RecentCurrentAffairHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecentCurrentAffairHolder holder, int position) {
        // The headline is set on every bind, and its existing typeface is kept with bold style
        // added on top.
        ArticleFeed article = articles.get(position);
        holder.txtArticleHeader.setText(
                article.getHeadline()
        );
        holder.txtArticleHeader.setTypeface(holder.txtArticleHeader.getTypeface(), Typeface.BOLD);

        // Picks the label by count: 3 files give "3 Files Attached" and 1 file gives "1 File
        // Attached". getFiles must not return null here.
        if(article.getFiles().size()>1){
            holder.fileAttachLayout.setVisibility(View.VISIBLE);
            holder.recentFiles.setText(article.getFiles().size()+" Files Attached");
        }else if(article.getFiles().size()==1){
            holder.fileAttachLayout.setVisibility(View.VISIBLE);
            holder.recentFiles.setText(article.getFiles().size()+" File Attached");
        }else{
            // INVISIBLE rather than GONE, so a card with no files keeps the same height as one
            // that has them.
            holder.fileAttachLayout.setVisibility(View.INVISIBLE);
        }
        holder.txtArticleSubHeader.setText(
                Html.fromHtml(
                        article.getArticleHighlights()
                )
        );

        // Each branch sets the icon explicitly because holders are recycled and would otherwise
        // keep the previous row's icon.
        if(article.getIsBookmarked())
            holder.imgBookmarkArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
        else
            holder.imgBookmarkArticle.setImageResource(R.drawable.bookmark);

        // A null sharing flag counts as not premium; only an explicit false marks the article
        // premium.
        Boolean isPremium = false;
        if(article.getIsSharedPublicly()!= null && !article.getIsSharedPublicly()){
            isPremium = true;
        }
        Boolean isInternalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();
        // The badge shows only when both conditions hold, for example a non-public article viewed
        // by an internal student; in every other case it is removed from layout with GONE.
        if(isPremium && isInternalStudent)
            holder.premiumLayout.setVisibility(View.VISIBLE);
        else
            holder.premiumLayout.setVisibility(View.GONE);


    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the adapter can be built before data arrives.
        return articles!=null? articles.size():0;
    }

    /**
     * Caches the card's child views and attaches the tap handlers once per holder; handlers read
     * the row position at click time, because a recycled holder can be rebound to another item.
     */
    public class RecentCurrentAffairHolder extends RecyclerView.ViewHolder {

        HeaderTextView txtArticleHeader;
        CustomTextView txtArticleSubHeader, recentFiles;
        RelativeLayout txtArticleHeaderLayout, articleSubHeaderLayout, readMoreLayout, hearMoreLayout, articleBookmarkLayout, premiumLayout;
        LinearLayout articleLayout, fileAttachLayout;
        ImageView imgHearMoreArticle, imgBookmarkArticle;
        GifImageView imgHearMoreArticlePlaying;

        public RecentCurrentAffairHolder(@NonNull View itemView) {
            super(itemView);

            articleLayout = itemView.findViewById(R.id.articleLayout);
            txtArticleHeader = itemView.findViewById(R.id.txtArticleHeader);
            txtArticleHeaderLayout = itemView.findViewById(R.id.txtArticleHeaderLayout);
            articleSubHeaderLayout = itemView.findViewById(R.id.articleSubHeaderLayout);
            txtArticleSubHeader = itemView.findViewById(R.id.txtArticleSubHeader);
            readMoreLayout = itemView.findViewById(R.id.readMoreLayout);
            hearMoreLayout = itemView.findViewById(R.id.hearMoreLayout);
            articleBookmarkLayout = itemView.findViewById(R.id.articleBookmarkLayout);
            imgHearMoreArticle = itemView.findViewById(R.id.imgHearMoreArticle);
            imgHearMoreArticlePlaying = itemView.findViewById(R.id.imgHearMoreArticlePlaying);
            imgBookmarkArticle = itemView.findViewById(R.id.imgBookmarkArticle);
            premiumLayout = itemView.findViewById(R.id.premiumLayout);
            recentFiles = itemView.findViewById(R.id.recentFiles);
            fileAttachLayout = itemView.findViewById(R.id.fileAttachLayout);

            // Shared by the header, highlights and read-more areas, so all three open the same
            // screen.
            View.OnClickListener readMoreOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // -1 marks that no article should be spoken, so opening to read does not carry
                    // over a previous listen request.
                    ArticlesSwipeActivity.ARTICLE_BEING_SPOKEN = -1;
                    // The list is saved before the activity starts; only the position and flags
                    // travel as intent extras.
                    SharedPreferenceManager.getInstance(context).saveRecentArticlesList(articles);
                    Intent startSwipeActivity = new Intent(context, ArticlesSwipeActivity.class);
                    startSwipeActivity.putExtra("date", "RECENT ARTICLES");
                    startSwipeActivity.putExtra("position", getAdapterPosition());
                    startSwipeActivity.putExtra("is_recent", true);
                    // CLEAR_TOP means an existing ArticlesSwipeActivity in the task is brought
                    // forward and any activities above it are finished, so repeated taps do not
                    // stack copies.
                    startSwipeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(startSwipeActivity);
                }
            };
            txtArticleHeaderLayout.setOnClickListener(readMoreOnClickListener);
            readMoreLayout.setOnClickListener(readMoreOnClickListener);
            articleSubHeaderLayout.setOnClickListener(readMoreOnClickListener);
            hearMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listen path runs only on Lollipop or newer; older devices get a toast
                    // instead of a launch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Unlike the read path, this records the tapped position as the one being
                        // spoken, and the play_when_launched extra asks the screen to start
                        // playback.
                        ArticlesSwipeActivity.ARTICLE_BEING_SPOKEN = getAdapterPosition();
                        SharedPreferenceManager.getInstance(context).saveRecentArticlesList(articles);
                        Intent startSwipeActivity = new Intent(context, ArticlesSwipeActivity.class);
                        startSwipeActivity.putExtra("date", "RECENT ARTICLES");
                        startSwipeActivity.putExtra("position", getAdapterPosition());
                        startSwipeActivity.putExtra("is_recent", true);
                        startSwipeActivity.putExtra("play_when_launched", true);
                        startSwipeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(startSwipeActivity);
                    } else{
                        Toast.makeText(context, context.getResources().getString(R.string.tts_feature), Toast.LENGTH_SHORT).show();
                    }

                }
            });
            articleBookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try{
                        // If the row is no longer bound, getAdapterPosition returns NO_POSITION
                        // and this get throws; the catch below only logs, so the tap has no other
                        // effect.
                        ArticleFeed article = articles.get(getAdapterPosition());
                        // The icon is changed before the BaseActivity call so the tap shows
                        // feedback at once, and the flag is flipped on the list item so the next
                        // bind shows the new state.
                        if(article.getIsBookmarked()){
                            imgBookmarkArticle.setImageResource(R.drawable.bookmark);
                            ((BaseActivity)context).removeBookmark(article.getId(), "AR");
                            article.setIsBookmarked(false);
                            articles.get(getAdapterPosition()).setIsBookmarked(false);
                        }else{
                            imgBookmarkArticle.setImageResource( Helper.getBookmarkIconBasedOnMode(context));
                            ((BaseActivity)context).addBookmark(article.getId(), "AR");
                            article.setIsBookmarked(true);
                            articles.get(getAdapterPosition()).setIsBookmarked(true);
                        }
                    }catch (Exception e){
                        Log.e(TAG, "Unexpected error...");
                    }
                }
            });


            // Tapping the premium badge defers to the host activity; it does no check of its own.
            premiumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BaseActivity)context).showPremiumMessage();
                }
            });
        }
    }


}
