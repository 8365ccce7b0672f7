/*
 * Lists the user's bookmarked articles as feed cards and handles opening them, listening to them
 * and removing their bookmarks. Each bind fills the headline, date, section, HTML highlights,
 * labels from languageContext and a premium notice, and builds a nested list of the article's
 * files driven by BookmarkedArticleFileAdapter. Clicks on the card, the listen area or the
 * bookmark area read the holder's current adapter position and record it in the fragment's
 * positionToScroll. They then either start ArticleSingleActivity with the article serialized to
 * JSON or open a removal dialog. Confirming removal lowers BookmarksActivity's bookmark count,
 * drops the article from the list and asks the fragment to show an empty message or load more.
 */
package com.tordero.iasprep.adapter.bookmarks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.articles.ArticleSingleActivity;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.activity.bookmarks.BookmarksActivity;
import com.tordero.iasprep.fragment.ArticlesBookmarksFragment;
import com.tordero.iasprep.model.articles.ArticleFile;
import com.tordero.iasprep.model.feed.ArticleFeed;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.PicassoImageGetter;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

public class BookmarkedArticleAdapter extends RecyclerView.Adapter<BookmarkedArticleAdapter.ViewHolder> {

    /**
     * languageContext is used only for the listen, read and bookmarked labels. context serves the
     * other resources, the preferences and the activity casts.
     */
    Context context, languageContext;
    private static final String TAG = BookmarkedArticleAdapter.class.getSimpleName();
    /**
     * The list passed in is changed in place when a bookmark is removed, so the caller's list
     * loses the item too.
     */
    ArrayList<ArticleFeed> articleList;
    ArticlesBookmarksFragment articlesBookmarksFragment;

    public BookmarkedArticleAdapter(Context context, ArrayList<ArticleFeed> articleList, ArticlesBookmarksFragment articlesBookmarksFragment, Context languageContext) {
        this.context = context;
        this.articleList = articleList;
        this.articlesBookmarksFragment = articlesBookmarksFragment;
        this.languageContext = languageContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_important_article, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ArticleFeed articleFeed = articleList.get(position);


        holder.txtImportantArticleHeader.setText(articleFeed.getHeadline());
        // Keeps the current typeface and only forces bold.
        holder.txtImportantArticleHeader.setTypeface(holder.txtImportantArticleHeader.getTypeface(), Typeface.BOLD);
        holder.txtImportantArticleDate.setText(articleFeed.getDate());
        holder.txtTagImportantArticle.setText(articleFeed.getSectionName());
        // A new image getter is made on every bind and tied to this row's text view, and it
        // resolves the images in the highlights HTML.
        PicassoImageGetter picassoImageGetter = new PicassoImageGetter(context, holder.txtImportantArticleText);
        Spannable html;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            html = (Spannable) Html.fromHtml(articleFeed.getArticleHighlights(), Html.FROM_HTML_MODE_LEGACY, picassoImageGetter, null);
        } else {
            html = (Spannable) Html.fromHtml(articleFeed.getArticleHighlights(), picassoImageGetter, null);
        }
        holder.txtImportantArticleText.setText(html);
        holder.txtImportantArticleText.setMovementMethod(LinkMovementMethod.getInstance());
        holder.txtImportantArticleHeader.setText(articleFeed.getHeadline());

        holder.txtHearMoreImportantArticleFeed.setText(languageContext.getResources().getString(R.string.listen));
        holder.txtReadMoreImportantArticleFeed.setText(languageContext.getResources().getString(R.string.read));


        // The flag is true only when isSharedPublicly is explicitly false: null gives false, true
        // gives false, false gives true. The notice then shows only when the student is also
        // internal.
        Boolean showPremiumMessage = !(articleFeed.getIsSharedPublicly() == null || articleFeed.getIsSharedPublicly());
        Boolean isInternalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();
        if (showPremiumMessage && isInternalStudent) {
            holder.premiumLayout.setVisibility(View.VISIBLE);
        } else
            holder.premiumLayout.setVisibility(View.GONE);

        // A missing isBookmarked counts as bookmarked. Only an explicit false hides the whole card
        // with GONE, and the bookmarked label and the mode-based icon are set only on shown cards.
        Boolean bookmarked = true;
        if (articleFeed.getIsBookmarked() != null && !articleFeed.getIsBookmarked()) {
            bookmarked = false;
        }
        if (bookmarked) {
            holder.feedImportantArticle.setVisibility(View.VISIBLE);
            holder.txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmarked));
            holder.imgBookmarkImportantArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
        } else {
            holder.feedImportantArticle.setVisibility(View.GONE);
        }

        // A new nested adapter is built on every bind and given this row's position, which the
        // file rows combine with their own positions to find downloads in progress.
        ArrayList<ArticleFile> articleFiles = (ArrayList<ArticleFile>) articleFeed.getFiles();
        BookmarkedArticleFileAdapter bookmarkedArticleFileAdapter = new BookmarkedArticleFileAdapter(context, articleFiles, articlesBookmarksFragment, position , languageContext);
        // The layout manager and adapter are both set on every bind, so a recycled holder never
        // keeps the previous article's files.
        holder.rvArticlesFile.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        holder.rvArticlesFile.setAdapter(bookmarkedArticleFileAdapter);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return articleList != null ? articleList.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout feedImportantArticle, importantArticleDetailLayout, importantArticleTextLayout;
        RelativeLayout readMoreLayout,hearMoreLayout, importantArticleBookmarkLayout, premiumLayout;
        CustomTextView txtImportantArticleHeader, txtImportantArticleDate, txtTagImportantArticle, txtImportantArticleText,
                txtReadMoreImportantArticleFeed, txtHearMoreImportantArticleFeed, txtBookmarkImportantArticle;
        ImageView imgHearMoreImportantArticle,  imgBookmarkImportantArticle;
        pl.droidsonroids.gif.GifImageView imgHearMoreImportantArticlePlaying;
        RecyclerView rvArticlesFile;

        public ViewHolder(View view) {
            super(view);
            feedImportantArticle = (LinearLayout) view.findViewById(R.id.feedImportantArticle);
            importantArticleDetailLayout = (LinearLayout) view.findViewById(R.id.importantArticleDetailLayout);
            readMoreLayout = (RelativeLayout) view.findViewById(R.id.readMoreLayout);
            importantArticleTextLayout = (LinearLayout) view.findViewById(R.id.importantArticleTextLayout);
            txtImportantArticleHeader = (CustomTextView) view.findViewById(R.id.txtImportantArticleHeader);
            txtImportantArticleDate = (CustomTextView) view.findViewById(R.id.txtImportantArticleDate);
            txtTagImportantArticle = (CustomTextView) view.findViewById(R.id.txtTagImportantArticle);
            txtImportantArticleText = (CustomTextView) view.findViewById(R.id.txtImportantArticleText);
            txtReadMoreImportantArticleFeed = (CustomTextView) view.findViewById(R.id.txtReadMoreImportantArticleFeed);
            hearMoreLayout = (RelativeLayout) view.findViewById(R.id.hearMoreLayout);
            imgHearMoreImportantArticle = (ImageView) view.findViewById(R.id.imgHearMoreImportantArticle);
            imgHearMoreImportantArticlePlaying = (pl.droidsonroids.gif.GifImageView) view.findViewById(R.id.imgHearMoreImportantArticlePlaying);
            txtHearMoreImportantArticleFeed = (CustomTextView) view.findViewById(R.id.txtHearMoreImportantArticleFeed);
            importantArticleBookmarkLayout = (RelativeLayout) view.findViewById(R.id.importantArticleBookmarkLayout);
            imgBookmarkImportantArticle = (ImageView) view.findViewById(R.id.imgBookmarkImportantArticle);
            txtBookmarkImportantArticle = (CustomTextView) view.findViewById(R.id.txtBookmarkImportantArticle);
            premiumLayout = (RelativeLayout) view.findViewById(R.id.premiumLayout);
            rvArticlesFile = (RecyclerView) view.findViewById(R.id.rvArticlesFile);



            // One listener is shared by the detail, read-more and text views, so a tap on any of
            // them opens the article. The position is read at click time, not bind time, so it
            // stays correct after removals shift rows. If the position is NO_POSITION (-1), get
            // throws and the catch logs it.
            View.OnClickListener goToSingleListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ArticleFeed feedObject = articleList.get(getAdapterPosition());
                        articlesBookmarksFragment.positionToScroll = getAdapterPosition();
                        Intent intent = new Intent(context, ArticleSingleActivity.class);
                        // With CLEAR_TOP, if ArticleSingleActivity is already in the task, the
                        // activities above it are closed instead of a second copy being stacked.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The whole feed object is sent to the next screen as a Jackson JSON
                        // string. If serialization fails, control lands in the catch and no screen
                        // opens.
                        intent.putExtra("json", new ObjectMapper().writeValueAsString(feedObject));
                        intent.putExtra("bookmarked", true);
                        intent.putExtra("position", getAdapterPosition());
                        context.startActivity(intent);
                    } catch (Exception ex) {
                        Log.e(TAG, "Not able to open Article - " + ex.getMessage());
                    }
                }
            };
            importantArticleDetailLayout.setOnClickListener(goToSingleListener);
            readMoreLayout.setOnClickListener(goToSingleListener);
            importantArticleTextLayout.setOnClickListener(goToSingleListener);
            txtImportantArticleText.setOnClickListener(goToSingleListener);

            // Same launch as the card listener, with the need_to_play extra also set to true.
            hearMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ArticleFeed feed = articleList.get(getAdapterPosition());
                        articlesBookmarksFragment.positionToScroll = getAdapterPosition();
                        Intent intent = new Intent(context, ArticleSingleActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("json", new ObjectMapper().writeValueAsString(feed));
                        intent.putExtra("bookmarked", true);
                        intent.putExtra("position", getAdapterPosition());
                        intent.putExtra("need_to_play", true);
                        context.startActivity(intent);
                    } catch (Exception ex) {
                        Log.e(TAG, "Not able to open Current Affair - " + ex.getMessage());
                    }
                }
            });

            // A tap here never removes the bookmark directly; it opens the confirmation dialog
            // with the article and its current position.
            importantArticleBookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ArticleFeed feedObject = articleList.get(getAdapterPosition());
                        showRemoveBookmarkConfirmation(feedObject, getAdapterPosition());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        Log.e(TAG, "Unexpected error...");
                    }
                }
            });

            // Requires context to be a BaseActivity; with any other context this cast throws.
            premiumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BaseActivity) context).showPremiumMessage();
                }
            });

        }

    }

    /**
     * Requires context to be a BookmarksActivity, because both the dialog builder and the removal
     * call cast to it. The confirm handler looks the article up again with indexOf instead of
     * using the tapped position, so the right item is removed even if rows moved while the dialog
     * was open.
     */
    private void showRemoveBookmarkConfirmation(ArticleFeed articleFeed, int adapterPosition) {
        AlertDialog.Builder builder = new AlertDialog.Builder((((BookmarksActivity) context)));
        builder.setMessage(context.getResources().getString(R.string.remove_bookmark_article));
        // The affirmative label sits on the negative button and the refusal on the positive one,
        // so the removal logic lives in this negative handler.
        builder.setNegativeButton(context.getResources().getString(R.string.article_dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                int index = articleList.indexOf(articleFeed);
                // Returns quietly if the article is no longer in the list, for example when an
                // item that was already removed is confirmed a second time.
                if (index < 0) {
                    return;
                }
                ((BookmarksActivity) context).removeBookmark(articleFeed.getId(), "AR");
                // Removes by the article's index in the list when the removal is confirmed.
                articleList.remove(index);
                // The count is lowered before the checks below, which compare it with the loaded
                // list size.
                BookmarksActivity.reduceArticleBookmarksByOne();
                // A full refresh also rebinds the remaining rows, so their nested file adapters
                // get the shifted article positions.
                notifyDataSetChanged();
                // Refilling is considered only when three or fewer cards remain. With a count of
                // 10 and 3 loaded, loadMore runs; with a count of 3 and 3 loaded, nothing happens.
                // A count of 0 shows the no-bookmarks message, and a nonzero count with an empty
                // list calls loadAfterSomeTime.
                if (articleList.size() <= 3) {
                    if (BookmarksActivity.getArticleBookmarksCount() == 0) {
                        ArticlesBookmarksFragment.showNoBookmarksMessage();
                    } else {
                        if (articleList.size() == 0) {
                            articlesBookmarksFragment.loadAfterSomeTime();
                        } else {
                            if (BookmarksActivity.getArticleBookmarksCount() > articleList.size())
                                articlesBookmarksFragment.loadMore();
                        }
                    }
                }
            }
        });

        builder.setPositiveButton(context.getResources().getString(R.string.article_dialog_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }

        });
        // Cancelable, so the back key closes the dialog without removing anything.
        builder.setCancelable(true);
        builder.show();
    }
}
