/*
 * Shows bookmarked mentor articles as cards. Each card has highlight HTML, a nested list of
 * attached files, and read, listen, bookmark and premium actions. Tapping the card or its read
 * area opens MentorArticleSingleActivity with the article serialized to JSON and its position; the
 * listen area sends the same extras plus a play flag. Tapping the bookmark area asks for
 * confirmation, then removes the item from the shared list, lowers the activity's static bookmark
 * count, and may tell the fragment to show an empty message or fetch more. The code casts context
 * to BaseActivity and BookmarksActivity, so it expects to be given a BookmarksActivity.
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
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.activity.bookmarks.BookmarksActivity;
import com.tordero.iasprep.activity.mentorarticles.MentorArticleSingleActivity;
import com.tordero.iasprep.fragment.MentorArticlesBookmarksFragment;
import com.tordero.iasprep.model.feed.MentorArticlesFeed;
import com.tordero.iasprep.model.mentorarticles.MentorArticleFileList;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.PicassoImageGetter;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class BookmarkedMentorArticleAdapter extends RecyclerView.Adapter<BookmarkedMentorArticleAdapter.ViewHolder> {
    private static final String TAG = BookmarkedMentorArticleAdapter.class.getSimpleName();
    /**
     * Kept by reference exactly as passed to the constructor, and changed in place when a removal
     * is confirmed. getItemCount treats a null list as empty.
     */
    ArrayList<MentorArticlesFeed> articleList;
    Context context;
    /**
     * Supplies the listen, read and bookmarked labels. Dialog strings and icons come from context
     * instead.
     */
    Context languageContext;
    MentorArticlesBookmarksFragment articlesBookmarksFragment;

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

        public ViewHolder(@NonNull View itemView) {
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

            // One listener is shared by four views of the card. If the row is being removed,
            // getAdapterPosition returns NO_POSITION (-1), so articleList.get throws. The catch
            // below logs it and nothing opens.
            View.OnClickListener openArticle = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        MentorArticlesFeed mentorArticlesFeed = articleList.get(getAdapterPosition());
                        Intent intent = new Intent(context, MentorArticleSingleActivity.class);
                        // If a MentorArticleSingleActivity is already in the task, the activities
                        // above it are cleared and it receives this intent.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Jackson writes the whole feed object as a JSON string. A serialization
                        // error falls to the catch, so the screen does not open.
                        intent.putExtra("json", new ObjectMapper().writeValueAsString(mentorArticlesFeed));
                        intent.putExtra("bookmarked", true);
                        // Sends the row index, not an article id, so it only matches this list
                        // while the list is unchanged.
                        intent.putExtra("position", getAdapterPosition());
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Log.e(TAG, "Not able to open Article - " + e.getMessage());
                    }
                }
            };

            importantArticleDetailLayout.setOnClickListener(openArticle);
            readMoreLayout.setOnClickListener(openArticle);
            importantArticleTextLayout.setOnClickListener(openArticle);
            txtImportantArticleText.setOnClickListener(openArticle);

            // Same extras as openArticle, plus need_to_play, so the single-article screen knows to
            // start playback.
            hearMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        MentorArticlesFeed mentorArticlesFeed = articleList.get(getAdapterPosition());
                        Intent intent = new Intent(context, MentorArticleSingleActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("json", new ObjectMapper().writeValueAsString(mentorArticlesFeed));
                        intent.putExtra("bookmarked", true);
                        intent.putExtra("position", getAdapterPosition());
                        intent.putExtra("need_to_play", true);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Log.e(TAG, "Not able to open mentor Article - " + e.getMessage());
                    }
                }
            });

            // Any failure here, including a -1 position or a context that is not a
            // BookmarksActivity, is caught and logged, and no dialog appears.
            importantArticleBookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        MentorArticlesFeed mentorArticlesFeed = articleList.get(getAdapterPosition());
                        showRemoveBookmarkConfirmation(mentorArticlesFeed,getAdapterPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "Unexpected error...");
                    }
                }
            });

            // Unlike the other listeners, this one has no try, so it relies on context being a
            // BaseActivity.
            premiumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BaseActivity)context).showPremiumMessage();
                }
            });

        }

    }

    public BookmarkedMentorArticleAdapter(Context context, ArrayList<MentorArticlesFeed> articleList, MentorArticlesBookmarksFragment articlesBookmarksFragment, Context languageContext) {
        this.context = context;
        this.articleList = articleList;
        this.articlesBookmarksFragment = articlesBookmarksFragment;
        this.languageContext = languageContext;
    }

    @NonNull
    @Override
    public BookmarkedMentorArticleAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout params resolve.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_important_article, parent, false);

        BookmarkedMentorArticleAdapter.ViewHolder viewHolder = new BookmarkedMentorArticleAdapter.ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BookmarkedMentorArticleAdapter.ViewHolder holder, int position) {
        // This read is outside the try, so a bad position throws. A failure later in binding is
        // logged, and the row's highlight text and file list are cleared.
        MentorArticlesFeed mentorArticlesFeed = articleList.get(position);
        try {


            // Every bound field is set on each bind, because a recycled holder still shows the
            // previous row's values.
            holder.txtImportantArticleHeader.setText(mentorArticlesFeed.getHeadline());
            holder.txtImportantArticleHeader.setTypeface(holder.txtImportantArticleHeader.getTypeface(), Typeface.BOLD);
            holder.txtImportantArticleDate.setText(mentorArticlesFeed.getDate());
            holder.txtTagImportantArticle.setText(mentorArticlesFeed.getSectionName());
            // The getter is tied to the target text view and supplies drawables for any img tags
            // in the highlight HTML.
            PicassoImageGetter picassoImageGetter = new PicassoImageGetter(context, holder.txtImportantArticleText);
            Spannable html;
            // API 24 and later needs the overload with a mode flag; FROM_HTML_MODE_LEGACY keeps
            // the older block spacing. Earlier versions use the two-argument form. The result is
            // cast to Spannable, and a failed cast goes to the catch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                html = (Spannable) Html.fromHtml(mentorArticlesFeed.getMentorArticleHighlights(), Html.FROM_HTML_MODE_LEGACY, picassoImageGetter, null);

            } else {
                html = (Spannable) Html.fromHtml(mentorArticlesFeed.getMentorArticleHighlights(), picassoImageGetter, null);

            }

            holder.txtImportantArticleText.setText(html);
            // Makes links inside the highlights clickable. The same view also carries openArticle,
            // so taps outside a link still open the article.
            holder.txtImportantArticleText.setMovementMethod(LinkMovementMethod.getInstance());
            holder.txtImportantArticleHeader.setText(mentorArticlesFeed.getHeadline());
            holder.txtHearMoreImportantArticleFeed.setText(languageContext.getResources().getString(R.string.listen));
            holder.txtReadMoreImportantArticleFeed.setText(languageContext.getResources().getString(R.string.read));


            // Only an explicit FALSE hides the card; null and TRUE both count as bookmarked.
            // Example: getIsBookmarked() null gives true and the card is VISIBLE; Boolean.FALSE
            // gives false and the card is GONE.
            Boolean isBookmarked = (mentorArticlesFeed.getIsBookmarked() == null || mentorArticlesFeed.getIsBookmarked()) ? true : false;

            if (isBookmarked) {
                holder.feedImportantArticle.setVisibility(View.VISIBLE);
                holder.txtBookmarkImportantArticle.setText(languageContext.getResources().getString(R.string.bookmarked));
                holder.imgBookmarkImportantArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
            } else {
                holder.feedImportantArticle.setVisibility(View.GONE);
            }

            // Premium means isSharedPublicly is explicitly false. Null or true means not premium.
            // The overlay shows only when the article is premium and the user is an internal
            // student. Example: false and true shows it; null and true hides it.
            Boolean isPremium = (mentorArticlesFeed.getIsSharedPublicly() == null || mentorArticlesFeed.getIsSharedPublicly().booleanValue()) ? false : true;
            Boolean isInternalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();
            if(isPremium && isInternalStudent){
                holder.premiumLayout.setVisibility(View.VISIBLE);
            }else{
                holder.premiumLayout.setVisibility(View.GONE);
            }

            // The cast expects an ArrayList. Any other List type throws, and the row falls to the
            // catch, which drops its file list.
            ArrayList<MentorArticleFileList> articleFiles = (ArrayList<MentorArticleFileList>) mentorArticlesFeed.getFileList();

            // A fresh file adapter is built on every bind with the current row index. It keys
            // download state as "articlePosition;filePosition", so reusing an adapter from a
            // different row would show the wrong state.
            BookmarkedMentorArticleFileAdapter bookmarkedMentorArticleFileAdapter = new BookmarkedMentorArticleFileAdapter(context, articleFiles, articlesBookmarksFragment, position, languageContext);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            holder.rvArticlesFile.setLayoutManager(layoutManager);
            holder.rvArticlesFile.setAdapter(bookmarkedMentorArticleFileAdapter);


        } catch (Exception e) {
            // Views set before the failure keep their new values. Views not yet reached keep
            // whatever the recycled row left in them.
            holder.txtImportantArticleText.setText("");
            holder.rvArticlesFile.setAdapter(null);
            Log.d(TAG,"Error while loading bookmark mentor articles");
        }

    }

    @Override
    public int getItemCount() {
        return articleList != null ? articleList.size() : 0;
    }

    /**
     * Removal sits on the negative button, which is labelled yes, and the positive button,
     * labelled no, only dismisses. Which side each label appears on follows AlertDialog's button
     * placement.
     */
    private void showRemoveBookmarkConfirmation(final MentorArticlesFeed articleFeed, final int adapterPosition){
        AlertDialog.Builder builder =
                new AlertDialog.Builder((BookmarksActivity) context);
        builder.setMessage(context.getResources().getString(R.string.remove_bookmark_article));
        builder.setNegativeButton(context.getResources().getString(R.string.article_dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index is looked up again, using equals, when the user confirms, because the
                // list may have changed while the dialog was open. If the article is no longer
                // there, nothing is removed and no bookmark call is made.
                int index = articleList.indexOf(articleFeed);
                if (index < 0) {
                    return;
                }
                ((BookmarksActivity)context).removeBookmark(articleFeed.getId(),"MAR");
                // Removes by the article's index in the list when the removal is confirmed.
                articleList.remove(index);
                // The activity keeps a static total of mentor-article bookmarks that can be larger
                // than the loaded page. It goes down by one here, matching the item just removed.
                BookmarksActivity.reduceMentorArticlesBookmarksByOne();
                // All rows are rebound, not just the removed one. Rows after it shift down by one,
                // and their file adapters must be rebuilt with the new positions.
                notifyDataSetChanged();
                // Refill checks run only when three or fewer items remain, and a zero total is
                // checked first. Example: size 2, total 0 shows the empty message; size 0, total 5
                // triggers a delayed reload; size 2, total 9 loads more; size 2, total 2 does
                // nothing.
                if(articleList.size() <= 3) {
                    if(BookmarksActivity.getMentorArticlesBookmarksCount() == 0){
                        MentorArticlesBookmarksFragment.showNoBookmarksMessage();
                    }else if(articleList.size() == 0) {
                        articlesBookmarksFragment.loadAfterSomeTime();
                    } else if(BookmarksActivity.getMentorArticlesBookmarksCount() > articleList.size()){
                        articlesBookmarksFragment.loadMore();
                    }
                }
            }
        });

        builder.setPositiveButton(context.getResources().getString(R.string.article_dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Back or a tap outside closes the dialog without removing anything.
        builder.setCancelable(true);

        builder.show();
    }
}
