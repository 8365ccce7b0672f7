/*
 * Renders recent mentor article cards: headline, HTML highlights, an attached-file count, the
 * bookmark icon and a premium badge. Tapping the headline, highlights or read-more area saves the
 * whole list through SharedPreferenceManager and opens MentorArticlesSwipeActivity at the tapped
 * position. Hear-more does the same but also sets the static ARTICLE_BEING_SPOKEN and asks for
 * playback on launch. Bookmark taps flip the icon, call BaseActivity to add or remove the
 * bookmark, and update the model flag so later binds agree. The bookmark and premium clicks cast
 * context to BaseActivity, so the adapter must be created with such an activity.
 */
package com.tordero.iasprep.adapter.mentorarticles;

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
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.activity.mentorarticles.MentorArticlesSwipeActivity;
import com.tordero.iasprep.model.feed.MentorArticlesFeed;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.HeaderTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class RecentMentorArticlesAdapter extends RecyclerView.Adapter<RecentMentorArticlesAdapter.RecentCurrentAffairHolder>{

    private static final String TAG = RecentMentorArticlesAdapter.class.getSimpleName();
    private Context context;
    /**
     * Shared with the click listeners, which index it by the holder's current adapter position and
     * also save it whole before opening the swipe screen.
     */
    ArrayList<MentorArticlesFeed> articles;
    Context languageContext;

    public RecentMentorArticlesAdapter(Context context, ArrayList<MentorArticlesFeed> articles,Context languageContext)
    {
        this.context = context;
        this.articles = articles;
        this.languageContext = languageContext;
    }

    @NonNull
    @Override
    public RecentCurrentAffairHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_article_card, parent, false);
        RecentCurrentAffairHolder currentAffairHolder = new RecentCurrentAffairHolder(view);
        return currentAffairHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecentCurrentAffairHolder holder, int position) {
        final MentorArticlesFeed feed = articles.get(position);
        holder.txtArticleHeader.setText(feed.getHeadline());
        holder.txtArticleHeader.setTypeface(holder.txtArticleHeader.getTypeface(), Typeface.BOLD);

        // getFileList must be non-null. Three files show "3 Files Attached", one shows "1 File
        // Attached", and none hides the row with INVISIBLE, which keeps its space so card heights
        // stay equal.
        if (feed.getFileList().size() > 1) {
            holder.fileAttachLayout.setVisibility(View.VISIBLE);
            holder.recentFiles.setText(feed.getFileList().size() + " Files Attached");
        } else if (feed.getFileList().size() == 1)
        {
            holder.fileAttachLayout.setVisibility(View.VISIBLE);
            holder.recentFiles.setText(feed.getFileList().size() + " File Attached");
        } else
        {
            holder.fileAttachLayout.setVisibility(View.INVISIBLE);
        }

        // The highlights arrive as HTML markup and are rendered as styled text rather than shown
        // raw.
        holder.txtArticleSubHeader.setText(Html.fromHtml(feed.getMentorArticleHighlights()));

        if(feed.getIsBookmarked())
        {
            // A bookmarked article gets the icon Helper picks for the current display mode, while
            // the plain bookmark drawable is used for every unbookmarked one.
            holder.imgBookmarkArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
        } else
        {
            holder.imgBookmarkArticle.setImageResource(R.drawable.bookmark);
        }

        // An article counts as premium only when isSharedPublicly is explicitly false; a null
        // value is treated as public.
        Boolean isPremiumArticle = false;
        if(feed.getIsSharedPublicly()!=null &&!feed.getIsSharedPublicly()){
            isPremiumArticle = true;
        }

        Boolean isInternalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();

        // The badge appears only for premium articles shown to internal students; in every other
        // case it is GONE and takes no space.
        if(isPremiumArticle && isInternalStudent)
        {
            holder.premiumLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.premiumLayout.setVisibility(View.GONE);

        }
    }

    @Override
    public int getItemCount() {
        return articles != null ? articles.size() : 0;
    }

    /**
     * Listeners are attached once here rather than in onBindViewHolder, so each one looks up
     * getAdapterPosition at click time to find the item the recycled holder now shows.
     */
    public class RecentCurrentAffairHolder extends RecyclerView.ViewHolder
    {

        LinearLayout articleLayout;
        HeaderTextView txtArticleHeader;
        RelativeLayout txtArticleHeaderLayout;
        RelativeLayout articleSubHeaderLayout;
        CustomTextView txtArticleSubHeader;
        RelativeLayout readMoreLayout;
        RelativeLayout hearMoreLayout;
        RelativeLayout articleBookmarkLayout;
        ImageView imgHearMoreArticle;
        GifImageView imgHearMoreArticlePlaying;
        ImageView imgBookmarkArticle;
        RelativeLayout premiumLayout;
        CustomTextView recentFiles;
        LinearLayout fileAttachLayout;

        public RecentCurrentAffairHolder(View itemView) {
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

            View.OnClickListener readMoreOnCickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Open full list of recent articles....Populate with content from the article tapped by the user....
                    MentorArticlesSwipeActivity.ARTICLE_BEING_SPOKEN = -1;
                    // The full list is stored before launch while the intent carries only the
                    // position and the is_recent flag; the -1 set just above means no article is
                    // queued for speech.
                    SharedPreferenceManager.getInstance(context).saveRecentMentorArticlesList(articles);
                    Intent articleSwipeIntent = new Intent(context, MentorArticlesSwipeActivity.class);
                    // The date extra carries the fixed title text RECENT ARTICLES for this entry
                    // point.
                    articleSwipeIntent.putExtra("date", "RECENT ARTICLES");
                    articleSwipeIntent.putExtra("position", getAdapterPosition());
                    articleSwipeIntent.putExtra("is_recent", true);
                    articleSwipeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(articleSwipeIntent);
                }
            };

            txtArticleHeaderLayout.setOnClickListener(readMoreOnCickListener);
            readMoreLayout.setOnClickListener(readMoreOnCickListener);
            articleSubHeaderLayout.setOnClickListener(readMoreOnCickListener);

            hearMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    //Open full list of recent articles....Populate with content from the article tapped by the user....
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The static slot records which article should be spoken, alongside the
                        // play_when_launched extra added below.
                        MentorArticlesSwipeActivity.ARTICLE_BEING_SPOKEN = getAdapterPosition();
                        SharedPreferenceManager.getInstance(context).saveRecentMentorArticlesList(articles);
                        Intent articleSwipeIntent = new Intent(context, MentorArticlesSwipeActivity.class);
                        articleSwipeIntent.putExtra("date", "RECENT ARTICLES");
                        articleSwipeIntent.putExtra("position", getAdapterPosition());
                        articleSwipeIntent.putExtra("is_recent", true);
                        articleSwipeIntent.putExtra("play_when_launched", true);
                        articleSwipeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(articleSwipeIntent);
                    }else{
                        Toast.makeText(context,context.getResources().getString(R.string.tts_feature),Toast.LENGTH_SHORT).show();
                    }
                }
            });

            articleBookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    //Toggle the bookmark state of the tapped article....
                    try
                    {
                        // The item is fetched again by current position; any exception here,
                        // including an out-of-range position, is caught and only logged.
                        final MentorArticlesFeed feed = articles.get(getAdapterPosition());

                        if(feed.getIsBookmarked())
                        {
                            // The icon is changed directly on this holder without notifying the
                            // adapter, so setting the model flag is what keeps the next bind
                            // showing the same state.
                            imgBookmarkArticle.setImageResource(R.drawable.bookmark);
                            ((BaseActivity)context).removeBookmark(feed.getId(),"MAR");
                            feed.setIsBookmarked(false);
                            articles.get(getAdapterPosition()).setIsBookmarked(false);

                        } else
                        {
                            // Adding mirrors removal: icon first, then the BaseActivity call with
                            // the MAR type, then the flag set to true.
                            imgBookmarkArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                            ((BaseActivity)context).addBookmark(feed.getId(),"MAR");
                            feed.setIsBookmarked(true);
                            articles.get(getAdapterPosition()).setIsBookmarked(true);
                        }

                    }catch(Exception e)
                    {
                        Log.e(TAG, "Unexpected error...");
                    }
                }
            });

            // Tapping the premium badge only asks BaseActivity to show its premium message; no
            // article is opened.
            premiumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity)context).showPremiumMessage();
                }
            });

        }


    }

}
