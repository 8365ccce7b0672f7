/*
 * Lists the mentor articles of one date inside the month view. Each row shows the headline, date,
 * section, HTML highlights with images, bookmark state, a premium marker and a nested list of
 * attached files. The adapter sits inside a date-wise adapter: datePosition is this date's index
 * in that parent, and the parent's per-date article lists are summed to get a month-wide index
 * when audio is requested. Taps on the text or read areas open the swipe reader at this article,
 * the listen area opens it with playback flagged, and the bookmark area toggles the flag in
 * memory, through the month activity and in stored preferences. The context is cast to
 * BaseActivity and to MentorArticlesMonthActivity.
 */
package com.tordero.iasprep.adapter.mentorarticles;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.activity.mentorarticles.MentorArticlesMonthActivity;
import com.tordero.iasprep.activity.mentorarticles.MentorArticlesSwipeActivity;
import com.tordero.iasprep.fragment.MentorArticlesFragment;
import com.tordero.iasprep.model.feed.MentorArticlesFeed;
import com.tordero.iasprep.model.mentorarticles.MentorArticleFileList;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.PicassoImageGetter;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class MentorArticleAdapter extends RecyclerView.Adapter<MentorArticleAdapter.ViewHolder> {
    Context context;
    ArrayList<MentorArticlesFeed> articleList;
    /**
     * The bookmark, read and listen labels are read from this context's resources rather than from
     * context; images, toasts and preferences use context.
     */
    Context languageContext;
    LinearLayoutManager linearLayoutManager;
    MentorArticlesMonthActivity articlesMonthActivity;
    /**
     * Index of this date in the parent's articlesForDatesList, used to count the articles on
     * earlier dates.
     */
    int datePosition;
    MentorArticlesDatewiseAdapter articlesDatewiseAdapter;
    private static final String TAG = MentorArticleAdapter.class.getSimpleName();

    public MentorArticleAdapter(Context context, ArrayList<MentorArticlesFeed> articleList, int datePosition, MentorArticlesDatewiseAdapter articlesDatewiseAdapter, MentorArticlesMonthActivity articlesMonthActivity, Context languageContext) {
        this.context = context;
        this.articleList = articleList;
        this.datePosition = datePosition;
        this.articlesDatewiseAdapter = articlesDatewiseAdapter;
        this.articlesMonthActivity =articlesMonthActivity;
        this.languageContext = languageContext;
        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // infalte the item Layout
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_important_article, parent, false);
        ViewHolder vh = new ViewHolder(v); // pass the view to View Holder
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // set the data in items
        MentorArticlesFeed article = articleList.get(position);
        holder.txtImportantArticleHeader.setText(article.getHeadline());
        // Bold is applied over the view's current typeface, so the existing font family is kept.
        holder.txtImportantArticleHeader.setTypeface(holder.txtImportantArticleHeader.getTypeface(), Typeface.BOLD);
        holder.txtImportantArticleDate.setText(article.getDate());
        holder.txtTagImportantArticle.setText(article.getSectionName());
        PicassoImageGetter imageGetter = new PicassoImageGetter(context, holder.txtImportantArticleText);
        // The highlights HTML is parsed with an image getter bound to this text view. API 24 and
        // above need the flag overload, where FROM_HTML_MODE_LEGACY keeps the older parsing
        // behavior.
        Spannable html = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                ? (Spannable) Html.fromHtml(article.getMentorArticleHighlights(), Html.FROM_HTML_MODE_LEGACY, imageGetter, null)
                : (Spannable) Html.fromHtml(article.getMentorArticleHighlights(), imageGetter, null);

        holder.txtImportantArticleText.setText(html);
        // LinkMovementMethod makes links in the parsed HTML tappable; the same view also carries
        // the detail click listener.
        holder.txtImportantArticleText.setMovementMethod(LinkMovementMethod.getInstance());

        // Labels and the bookmark icon are reset on every bind because holders are recycled.
        holder.txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmark));
        holder.imgBookmarkImportantArticle.setImageResource(R.drawable.bookmark);
        holder.txtReadMoreImportantArticleFeed.setText(languageContext.getResources().getString(R.string.read));
        holder.txtHearMoreImportantArticleFeed.setText(languageContext.getResources().getString(R.string.listen));
        holder.txtImportantArticleHeader.setText(article.getHeadline());
        if (article.getIsBookmarked()) {
            holder.txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmarked));
            holder.imgBookmarkImportantArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
        }
        Boolean isPremium = false;
        // A null sharing flag counts as public, so an article is premium only when the flag is
        // explicitly false.
        if (article.getIsSharedPublicly()!=null && !article.getIsSharedPublicly()) {
            isPremium = true;
        }
        Boolean hasPremium = SharedPreferenceManager.getInstance(context).isInternalStudent();
        // The marker shows only for a premium article and an internal-student user. Every other
        // case hides it, which also clears visibility left over from a recycled holder.
        if (isPremium && hasPremium) {
            holder.premiumLayout.setVisibility(View.VISIBLE);
        } else {
            holder.premiumLayout.setVisibility(View.GONE);
        }
        ArrayList<MentorArticleFileList> fileList = (ArrayList<MentorArticleFileList>) article.getFileList();
        // A fresh file adapter is built on every bind and receives the month activity plus this
        // date's and this row's positions.
        MentorArticleFileAdapter adapter = new MentorArticleFileAdapter(context, fileList, articlesMonthActivity, datePosition, position);
        holder.rvArticlesFile.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        holder.rvArticlesFile.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return articleList != null ? articleList.size() : 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout feedImportantArticle, importantArticleTextLayout;
        LinearLayout importantArticleDetailLayout;
        RelativeLayout readMoreLayout;
        CustomTextView txtImportantArticleHeader, txtImportantArticleDate, txtTagImportantArticle, txtImportantArticleText,
                txtReadMoreImportantArticleFeed, txtHearMoreImportantArticleFeed, txtBookmarkImportantArticle;
        RelativeLayout hearMoreLayout, importantArticleBookmarkLayout, premiumLayout;
        ImageView imgHearMoreImportantArticle, imgBookmarkImportantArticle;
        GifImageView imgHearMoreImportantArticlePlaying;
        RecyclerView rvArticlesFile;

        public ViewHolder(View itemView) {
            super(itemView);
            feedImportantArticle = (LinearLayout) itemView.findViewById(R.id.feedImportantArticle);
            importantArticleDetailLayout = (LinearLayout) itemView.findViewById(R.id.importantArticleDetailLayout);
            readMoreLayout = (RelativeLayout) itemView.findViewById(R.id.readMoreLayout);
            importantArticleTextLayout = (LinearLayout) itemView.findViewById(R.id.importantArticleTextLayout);
            txtImportantArticleHeader = (CustomTextView) itemView.findViewById(R.id.txtImportantArticleHeader);
            txtImportantArticleDate = (CustomTextView) itemView.findViewById(R.id.txtImportantArticleDate);
            txtTagImportantArticle = (CustomTextView) itemView.findViewById(R.id.txtTagImportantArticle);
            txtImportantArticleText = (CustomTextView) itemView.findViewById(R.id.txtImportantArticleText);
            txtReadMoreImportantArticleFeed = (CustomTextView) itemView.findViewById(R.id.txtReadMoreImportantArticleFeed);
            hearMoreLayout = (RelativeLayout) itemView.findViewById(R.id.hearMoreLayout);
            imgHearMoreImportantArticle = (ImageView) itemView.findViewById(R.id.imgHearMoreImportantArticle);
            imgHearMoreImportantArticlePlaying = (GifImageView) itemView.findViewById(R.id.imgHearMoreImportantArticlePlaying);
            txtHearMoreImportantArticleFeed = (CustomTextView) itemView.findViewById(R.id.txtHearMoreImportantArticleFeed);
            importantArticleBookmarkLayout = (RelativeLayout) itemView.findViewById(R.id.importantArticleBookmarkLayout);
            imgBookmarkImportantArticle = (ImageView) itemView.findViewById(R.id.imgBookmarkImportantArticle);
            txtBookmarkImportantArticle = (CustomTextView) itemView.findViewById(R.id.txtBookmarkImportantArticle);
            premiumLayout = (RelativeLayout) itemView.findViewById(R.id.premiumLayout);
            rvArticlesFile = (RecyclerView) itemView.findViewById(R.id.rvArticlesFile);


            // One listener is shared by the detail layout, the read-more area, the text layout and
            // the text view, so a tap on any of them opens the same article.
            View.OnClickListener articleDetailOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MentorArticlesSwipeActivity.class);
                    // Every row sends the first article's date, so the reader finds the article by
                    // this list's date plus the row's position within it.
                    intent.putExtra("date", articleList.get(0).getDate());
                    intent.putExtra("position", getAdapterPosition());
                    intent.putExtra("is_recent", false);
                    intent.putExtra("is_datewise", true);
                    // CLEAR_TOP reuses an existing reader instance in the task, finishing
                    // activities above it, instead of stacking another.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            };
            importantArticleDetailLayout.setOnClickListener(articleDetailOnClickListener);
            readMoreLayout.setOnClickListener(articleDetailOnClickListener);
            importantArticleTextLayout.setOnClickListener(articleDetailOnClickListener);
            txtImportantArticleText.setOnClickListener(articleDetailOnClickListener);
            hearMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Listening is offered only on Lollipop and above; older versions show a toast
                    // instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // index of this article across all preceding dates
                        int cumulativeArticles = 0;
                        // Counts the articles on all earlier dates so the spoken index spans the
                        // month. For example, with 3 and 5 articles on dates 0 and 1, datePosition
                        // 2 and row 1 give 3 + 5 + 1 = 9.
                        for(int i=0; i<datePosition; i++){
                            cumulativeArticles += articlesDatewiseAdapter.articlesForDatesList.get(i).getMentorArticleList().size();
                        }
                        // The static index is set before the reader starts. The reader gets the
                        // same date and position extras as a detail tap, plus play_when_launched.
                        MentorArticlesSwipeActivity.ARTICLE_BEING_SPOKEN = cumulativeArticles + getAdapterPosition();
                        Intent intent = new Intent(context, MentorArticlesSwipeActivity.class);
                        intent.putExtra("date", articleList.get(0).getDate());
                        intent.putExtra("position", getAdapterPosition());
                        intent.putExtra("is_recent", false);
                        intent.putExtra("play_when_launched", true);
                        intent.putExtra("is_datewise", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context,context.getResources().getString(R.string.tts_feature),Toast.LENGTH_SHORT).show();
                    }
                }
            });
            importantArticleBookmarkLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // toggle bookmark for article
                    try {
                        // Order of steps: the view is updated first, then the month activity
                        // records the change under type MAR, then the in-memory flag flips. After
                        // that the article is saved to preferences and the shared change flag is
                        // raised. Any exception, such as an index of -1 for a detached holder, is
                        // printed and logged and skips the remaining steps.
                        MentorArticlesFeed feedArticle = articleList.get(getAdapterPosition());
                        if (feedArticle.getIsBookmarked()) {
                            txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmark));
                            imgBookmarkImportantArticle.setImageResource(R.drawable.bookmark);
                            ((MentorArticlesMonthActivity) context).removeBookmark(feedArticle.getId(), "MAR");
                            articleList.get(getAdapterPosition()).setIsBookmarked(false);
                        } else {
                            txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmarked));
                            imgBookmarkImportantArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                            ((MentorArticlesMonthActivity) context).addBookmark(feedArticle.getId(), "MAR");
                            articleList.get(getAdapterPosition()).setIsBookmarked(true);
                        }
                        SharedPreferenceManager.getInstance(context).updateMentorMonthArticleList(articleList.get(getAdapterPosition()));
                        MentorArticlesFragment.BOOKMARK_CHANGES = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "Unexpected error...");
                    }
                }
            });

            // Tapping the premium marker only asks the hosting BaseActivity to show its premium
            // message.
            premiumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BaseActivity) context).showPremiumMessage();
                }
            });
        }
    }
}
