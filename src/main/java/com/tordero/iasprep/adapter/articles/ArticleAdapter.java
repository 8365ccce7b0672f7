/*
 * Renders each article of one date as a card inside the month screen's nested lists. Each card
 * shows the headline, date, section, HTML highlights, bookmark state and a premium overlay, and
 * holds an ArticleFileAdapter for the article's files. The enclosing ArticlesDatewiseAdapter
 * passes in the date index and itself, which lets the listen action work out the article's index
 * across the whole month. Card, read and listen taps open ArticlesSwipeActivity with the date and
 * position as extras, and the listen path also sets the static ARTICLE_BEING_SPOKEN before launch.
 * Bookmark taps flip the flag on the shared list item, call the month activity and persist the
 * item through SharedPreferenceManager.
 */
package com.tordero.iasprep.adapter.articles;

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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.articles.ArticlesMonthActivity;
import com.tordero.iasprep.activity.articles.ArticlesSwipeActivity;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.fragment.ArticlesFragment;
import com.tordero.iasprep.model.articles.ArticleFile;
import com.tordero.iasprep.model.feed.ArticleFeed;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.PicassoImageGetter;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ViewHolder> {

    private static final String TAG = ArticleAdapter.class.getSimpleName();

    Context context;
    ArrayList<ArticleFeed> articleList;


    /**
     * Index of this adapter's date within ArticlesDatewiseAdapter.articlesForDatesList; it is
     * passed on to the file adapters and used for the month-wide article count.
     */
    int datePosition;

    ArticlesDatewiseAdapter articlesDatewiseAdapter;

    LinearLayoutManager linearLayoutManager;
    /**
     * Context used for string lookups, so the bookmark, read and listen labels come from its
     * resources rather than from context.
     */
    Context languageContext;

    ArticlesMonthActivity articlesMonthActivity;

    public ArticleAdapter(Context context, ArrayList<ArticleFeed> articleList, int datePosition, ArticlesDatewiseAdapter articlesDatewiseAdapter, ArticlesMonthActivity articlesMonthActivity, Context languageContext) {
        this.context = context;
        this.articleList = articleList;
        this.datePosition = datePosition;
        this.articlesDatewiseAdapter = articlesDatewiseAdapter;
        this.articlesMonthActivity = articlesMonthActivity;
        this.languageContext = languageContext;
        linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_important_article, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ArticleFeed article = articleList.get(position);
        holder.txtImportantArticleHeader.setText(article.getHeadline());
        holder.txtImportantArticleHeader.setTypeface(holder.txtImportantArticleHeader.getTypeface(), Typeface.BOLD);
        holder.txtImportantArticleDate.setText(article.getDate());
        holder.txtTagImportantArticle.setText(article.getSectionName());
        // The getter resolves img tags found in the highlights HTML and is tied to the text view
        // that displays them.
        PicassoImageGetter imageGetter = new PicassoImageGetter(context, holder.txtImportantArticleText);
        Spannable html;
        // From Android N the overload with a mode is used, in legacy mode, and older releases use
        // the overload without one; the cast assumes the returned Spanned is also Spannable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            html = (Spannable) Html.fromHtml(article.getArticleHighlights(), Html.FROM_HTML_MODE_LEGACY, imageGetter, null);
        } else {
            html = (Spannable) Html.fromHtml(article.getArticleHighlights(), imageGetter, null);
        }
        holder.txtImportantArticleText.setText(html);
        // LinkMovementMethod makes links in the rendered HTML respond to taps.
        holder.txtImportantArticleText.setMovementMethod(LinkMovementMethod.getInstance());
        // Labels are reset on every bind because holders are recycled; the bookmark label is
        // overridden below when the article is bookmarked.
        holder.txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmark));
        holder.txtReadMoreImportantArticleFeed.setText(languageContext.getResources().getString(R.string.read));
        holder.txtHearMoreImportantArticleFeed.setText(languageContext.getResources().getString(R.string.listen));

        holder.txtImportantArticleHeader.setText(article.getHeadline());

        // Both branches set the icon, so a recycled holder never keeps the previous article's
        // bookmark icon.
        if (article.getIsBookmarked()) {
            holder.txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmarked));
            holder.imgBookmarkImportantArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
        } else {
            holder.imgBookmarkImportantArticle.setImageResource(R.drawable.bookmark);
        }
        // A null isSharedPublicly counts as public; only an explicit false marks the article
        // premium.
        Boolean isPremium = false;
        if (article.getIsSharedPublicly() != null && !article.getIsSharedPublicly()) {
            isPremium = true;
        }
        Boolean isInternalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();

        // The overlay is shown only when the article is premium and the user is flagged as an
        // internal student; otherwise it is hidden, which also resets a recycled holder.
        if (isPremium && isInternalStudent) {
            holder.premiumLayout.setVisibility(View.VISIBLE);
        } else {
            holder.premiumLayout.setVisibility(View.GONE);
        }

        // The cast requires getFiles to return an ArrayList, otherwise it throws
        // ClassCastException.
        ArrayList<ArticleFile> articleFileList = (ArrayList<ArticleFile>) article.getFiles();

        // datePosition and this article's position let the file adapter build the
        // "date;article;file" key it checks against the downloads in progress.
        ArticleFileAdapter articleFileAdapter = new ArticleFileAdapter(context, articleFileList, articlesMonthActivity, datePosition, position);

        // A new manager is made per bind, since a LayoutManager can be attached to only one
        // RecyclerView at a time.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);

        holder.rvArticlesFile.setLayoutManager(linearLayoutManager);

        holder.rvArticlesFile.setAdapter(articleFileAdapter);

    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return this.articleList != null ? this.articleList.size() : 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {


        LinearLayout feedImportantArticle;
        LinearLayout importantArticleDetailLayout;
        RelativeLayout readMoreLayout;
        LinearLayout importantArticleTextLayout;

        CustomTextView txtImportantArticleHeader;
        CustomTextView txtImportantArticleDate;
        CustomTextView txtTagImportantArticle;
        CustomTextView txtImportantArticleText;
        CustomTextView txtReadMoreImportantArticleFeed;

        RelativeLayout hearMoreLayout;
        ImageView imgHearMoreImportantArticle;
        GifImageView imgHearMoreImportantArticlePlaying;
        CustomTextView txtHearMoreImportantArticleFeed;

        RelativeLayout importantArticleBookmarkLayout;
        ImageView imgBookmarkImportantArticle;
        CustomTextView txtBookmarkImportantArticle;

        RelativeLayout premiumLayout;

        RecyclerView rvArticlesFile;


        public ViewHolder(@NonNull View view) {
            super(view);
            feedImportantArticle = view.findViewById(R.id.feedImportantArticle);
            importantArticleDetailLayout = view.findViewById(R.id.importantArticleDetailLayout);
            readMoreLayout = view.findViewById(R.id.readMoreLayout);
            importantArticleTextLayout = view.findViewById(R.id.importantArticleTextLayout);

            txtImportantArticleHeader = view.findViewById(R.id.txtImportantArticleHeader);
            txtImportantArticleDate = view.findViewById(R.id.txtImportantArticleDate);
            txtTagImportantArticle = view.findViewById(R.id.txtTagImportantArticle);
            txtImportantArticleText = view.findViewById(R.id.txtImportantArticleText);
            txtReadMoreImportantArticleFeed = view.findViewById(R.id.txtReadMoreImportantArticleFeed);

            hearMoreLayout = view.findViewById(R.id.hearMoreLayout);
            imgHearMoreImportantArticle = view.findViewById(R.id.imgHearMoreImportantArticle);
            imgHearMoreImportantArticlePlaying = view.findViewById(R.id.imgHearMoreImportantArticlePlaying);
            txtHearMoreImportantArticleFeed = view.findViewById(R.id.txtHearMoreImportantArticleFeed);


            importantArticleBookmarkLayout = view.findViewById(R.id.importantArticleBookmarkLayout);
            imgBookmarkImportantArticle = view.findViewById(R.id.imgBookmarkImportantArticle);
            txtBookmarkImportantArticle = view.findViewById(R.id.txtBookmarkImportantArticle);

            premiumLayout = view.findViewById(R.id.premiumLayout);

            rvArticlesFile = view.findViewById(R.id.rvArticlesFile);


            // Shared by the detail, text and read-more areas, so a tap on any of them opens the
            // swipe reader.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ArticlesSwipeActivity.class);
                    // The date comes from the first article in this list and the position from
                    // this holder, so the reader can locate the article within that date.
                    intent.putExtra("date", articleList.get(0).getDate());
                    intent.putExtra("position", getAdapterPosition());
                    intent.putExtra("is_recent", false);
                    intent.putExtra("is_datewise", true);
                    // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing
                    // ArticlesSwipeActivity in the task instead of stacking a new one on top of
                    // them.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            };

            importantArticleDetailLayout.setOnClickListener(onClickListener);
            readMoreLayout.setOnClickListener(onClickListener);
            importantArticleTextLayout.setOnClickListener(onClickListener);
            txtImportantArticleText.setOnClickListener(onClickListener);

            hearMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Below Lollipop the listen feature is refused with a toast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Index of this article across all dates of the month
                        int count = 0;
                        // Sums the article counts of all earlier dates, then adds this adapter
                        // position. For example, with 3 articles on date 0, 4 on date 1 and this
                        // card at position 1 of date 2, the count is 3 + 4 + 1 = 8.
                        for (int i = 0; i < datePosition; i++) {
                            count += articlesDatewiseAdapter.articlesForDatesList.get(i).getArticleList().size();
                        }
                        count += getAdapterPosition();
                        // Static field set before launch so the reader knows which article to
                        // speak; play_when_launched asks it to start playback at once.
                        ArticlesSwipeActivity.ARTICLE_BEING_SPOKEN = count;
                        Intent intent = new Intent(context, ArticlesSwipeActivity.class);
                        intent.putExtra("date", articleList.get(0).getDate());
                        intent.putExtra("position", getAdapterPosition());
                        intent.putExtra("is_recent", false);
                        intent.putExtra("play_when_launched", true);
                        intent.putExtra("is_datewise", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } else {

                        Toast.makeText(context, context.getResources().getString(R.string.tts_feature), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            importantArticleBookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // If the holder has no adapter position the index is -1 and get throws,
                        // and the catch below turns that into a log entry.
                        ArticleFeed article = articleList.get(getAdapterPosition());
                        // The label and icon flip first. Then the context, which must be an
                        // ArticlesMonthActivity, is asked to add or remove the bookmark with type
                        // AR, and the flag on the shared list item is updated.
                        if (article.getIsBookmarked()) {
                            txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmark));
                            imgBookmarkImportantArticle.setImageResource(R.drawable.bookmark);
                            ((ArticlesMonthActivity) context).removeBookmark(article.getId(), "AR");
                            articleList.get(getAdapterPosition()).setIsBookmarked(false);
                        } else {
                            txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmarked));
                            imgBookmarkImportantArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                            ((ArticlesMonthActivity) context).addBookmark(article.getId(), "AR");
                            articleList.get(getAdapterPosition()).setIsBookmarked(true);

                        }

                        // Persists the updated article so the stored month list matches the new
                        // bookmark flag.
                        SharedPreferenceManager.getInstance(context).updateMonthArticleList(articleList.get(getAdapterPosition()));

                        // Static flag telling ArticlesFragment that bookmarks have changed.
                        ArticlesFragment.BOOKMARK_CHANGES = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure is printed and logged, and the click has no further effect.
                        Log.e(TAG, "Unexpected error...");
                    }


                }
            });

            // Requires context to be a BaseActivity, which shows the premium message.
            premiumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BaseActivity) context).showPremiumMessage();
                }
            });


        }
    }


}
