/*
 * Supplies the pages of a swipeable article reader: each page is inflated from a layout, filled
 * from one ArticleFeed and wired with handlers for back, bookmark, read-aloud, share, font size
 * and a premium notice. Pages are tagged "AR" plus their position, so handlers can reach the page
 * being read aloud through the ViewPager; that page's index is kept in the static
 * ArticlesSwipeActivity.ARTICLE_BEING_SPOKEN, with -1 meaning none. Speech goes through the
 * TTSManager singleton, and long texts go to breakTextAndSpeak, which speaks one chunk and starts
 * the next from the completion listener. In bookmark mode, removal goes through a confirmation
 * dialog that edits the list, then restarts or closes the activity. Colours, preferences and
 * activity calls use context, while localized strings come from languageContext.
 */
package com.tordero.iasprep.adapter.articles;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.speech.tts.UtteranceProgressListener;
import android.text.Html;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.articles.ArticlesSwipeActivity;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.activity.base.BaseTTSActivity;
import com.tordero.iasprep.activity.bookmarks.BookmarksActivity;
import com.tordero.iasprep.fragment.ArticlesBookmarksFragment;
import com.tordero.iasprep.fragment.ArticlesFragment;
import com.tordero.iasprep.model.articles.ArticleFile;
import com.tordero.iasprep.model.feed.ArticleFeed;
import com.tordero.iasprep.util.ClickableTableSpanImpl;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.HeaderTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.PicassoImageGetterHtmlText;
import com.tordero.iasprep.util.SharedPreferenceManager;
import com.tordero.iasprep.util.TTSManager;

import java.util.ArrayList;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.sufficientlysecure.htmltextview.DrawTableLinkSpan;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class ArticlesPagerAdapter extends PagerAdapter {


    private static final String TAG = ArticlesPagerAdapter.class.getSimpleName();
    /**
     * The handlers cast this to ArticlesSwipeActivity, BaseActivity and BaseTTSActivity, so it
     * must be an instance of all three.
     */
    Context context;
    /**
     * In bookmark mode the adapter removes items from this list and saves it; it is the caller's
     * list object, so the removal is seen there too.
     */
    ArrayList<ArticleFeed> articles;
    /**
     * True when the pager shows the bookmark list: every page then shows as bookmarked, and the
     * bookmark button asks to remove the article instead of toggling it. It is unboxed directly,
     * so it must not be null.
     */
    Boolean isBookmarked;
    /**
     * Searched by tag to reach the page being spoken, which may differ from the page whose button
     * was tapped.
     */
    ViewPager vpArticles;
    ArticlesSwipeActivity articlesSwipeActivity;
    /**
     * Source of the localized strings on the pages; the bookmark handler compares the label
     * against its text, so it must return the same text on each call.
     */
    Context languageContext;

    /**
     * articlesSwipeActivity is used for the load-error toast and passed to each file list,
     * separately from context.
     */
    public ArticlesPagerAdapter(Context context, ArrayList<ArticleFeed> articles, Boolean isBookmarked, ViewPager vpArticles, ArticlesSwipeActivity articlesSwipeActivity, Context languageContext) {
        this.context = context;
        this.articles = articles;
        this.isBookmarked = isBookmarked;
        this.vpArticles = vpArticles;
        this.articlesSwipeActivity = articlesSwipeActivity;
        this.languageContext = languageContext;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page key is the inflated view itself, as returned by instantiateItem.
        return view == object;
    }


    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View c = layoutInflater.inflate(R.layout.article_detail_list, container, false);
        // The speech handlers and chunk listeners find this page later by this tag; it follows the
        // position, so pages rebuilt after a removal get new tags.
        c.setTag("AR" + position);
        // Any exception while filling the page is logged and reported by toast, but the partly
        // filled view is still added and returned, so the pager keeps one view per position.
        try {
            final ArticleFeed article = articles.get(position);

            final HeaderTextView heading = c.findViewById(R.id.heading);
            CustomTextView date = c.findViewById(R.id.detailDate);
            CustomTextView sectionName = c.findViewById(R.id.sectionName);
            final HtmlTextView detailText = c.findViewById(R.id.detailText);

            RelativeLayout articleBack = c.findViewById(R.id.backLayout);
            RelativeLayout hearMoreLayout = c.findViewById(R.id.hearMoreLayout);
            RelativeLayout articleBookMarkLayout = c.findViewById(R.id.articleBookmarkLayout);
            RelativeLayout shareArticleLayout = c.findViewById(R.id.shareArticleLayout);

            final ImageView imgBookmarkArticle = c.findViewById(R.id.imgBookmarkArticle);
            final CustomTextView txtBookmarkArticle = c.findViewById(R.id.txtBookmarkArticle);
            final CustomTextView txtHearMoreArticle = c.findViewById(R.id.txtHearMoreArticle);
            ImageView imgHearMoreArticlePlaying = c.findViewById(R.id.imgHearMoreArticlePlaying);
            ImageView imgHearMoreArticle = c.findViewById(R.id.imgHearMoreArticle);
            RelativeLayout fontSizeLayout = c.findViewById(R.id.articleFontSizeLayout);
            RelativeLayout premiumLayout = c.findViewById(R.id.premiumLayout);

            RecyclerView rvArticlesFile = c.findViewById(R.id.rvArticlesFile);

            // The attached files are listed in a vertical RecyclerView inside the page; the cast
            // needs getFiles to return an ArrayList, else the catch below handles it.
            final ArrayList<ArticleFile> files = (ArrayList<ArticleFile>) article.getFiles();
            ArticlesFilePagerAdapter articlesFileAdapter = new ArticlesFilePagerAdapter(context, files, articlesSwipeActivity, position);
            rvArticlesFile.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            rvArticlesFile.setAdapter(articlesFileAdapter);

            // An article is premium only when the shared flag is present and false, so a null flag
            // counts as public. The premium banner shows only for a premium article viewed by an
            // internal student.
            Boolean isPremiumArticle = (article.getIsSharedPublicly() != null && !article.getIsSharedPublicly());
            Boolean isInternalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();

            if (isPremiumArticle && isInternalStudent) {
                premiumLayout.setVisibility(View.VISIBLE);
            } else {
                premiumLayout.setVisibility(View.GONE);
            }

            heading.setText(article.getHeadline());
            heading.setTextIsSelectable(true);
            heading.setHighlightColor(context.getResources().getColor(R.color.textCopy));


            date.setText(article.getDate());
            sectionName.setText(article.getSectionName());
            txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.listen));


            // The default bookmark icon and label come from the layout; only the bookmarked state
            // is set here.
            if (isBookmarked || article.getIsBookmarked()) {
                imgBookmarkArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                txtBookmarkArticle.setText(languageContext.getResources().getString(R.string.bookmarked));
            }

            // A page rebuilt while its article is still being read aloud comes back in the stop
            // state instead of the listen state.
            if (ArticlesSwipeActivity.ARTICLE_BEING_SPOKEN == position) {
                txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.stop));
                imgHearMoreArticle.setVisibility(View.GONE);
                imgHearMoreArticlePlaying.setVisibility(View.VISIBLE);
            }

            // The saved reading size is applied before the HTML is set, and again in the table
            // branch.
            float fontSize = SharedPreferenceManager.getInstance(context).getReadingFontSize();
            detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            String subString = article.getArticleHighlights();
            detailText.setHtml(subString, new PicassoImageGetterHtmlText(context, detailText));

            // For articles with a table, the table click span and the drawn link span are
            // installed first, then the HTML is set again so the rendered text is built with them.
            // Selection with the copy highlight is enabled only for articles without a table.
            if (article.getArticleHighlights().contains("<table")) {
                detailText.setClickableTableSpan(new ClickableTableSpanImpl((BaseActivity) context));
                DrawTableLinkSpan drawTableLinkSpan = new DrawTableLinkSpan();
                drawTableLinkSpan.setTableLinkText(languageContext.getResources().getString(R.string.view_table));
                drawTableLinkSpan.setTextColor(context.getResources().getColor(R.color.orange));
                detailText.setDrawTableLinkSpan(drawTableLinkSpan);

                float textSize = SharedPreferenceManager.getInstance(context).getReadingFontSize();
                detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                detailText.setHtml(subString, new PicassoImageGetterHtmlText(context, detailText));
            } else {
                detailText.setTextIsSelectable(true);
                detailText.setHighlightColor(context.getResources().getColor(R.color.textCopy));
            }


            // Links open in an external viewer. Whether or not that succeeds, speech is stopped
            // and this page's listen button is reset; returning true marks the click as handled.
            if (article.getArticleHighlights().contains("href")) {
                BetterLinkMovementMethod.linkifyHtml(detailText).setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
                    @Override
                    public boolean onClick(TextView textView, String s) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            Log.e(TAG, "Error while opening Link: " + e.toString());
                            Toast.makeText(context, "Unable to open link", Toast.LENGTH_SHORT).show();
                        }
                        TTSManager.getInstance().stopIfSpeaking();
                        ArticlesSwipeActivity.ARTICLE_BEING_SPOKEN = -1;
                        txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.listen));
                        imgHearMoreArticle.setVisibility(View.VISIBLE);
                        imgHearMoreArticlePlaying.setVisibility(View.GONE);
                        return true;
                    }
                });
            }

            articleBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ArticlesSwipeActivity) context).onBackPressed();
                }
            });

            // In bookmark mode removal goes through a confirmation dialog. Otherwise the current
            // label decides the toggle: matching the localized bookmarked text means remove, any
            // other text means add. The list item's flag, the activity's bookmark store and the
            // saved month list are then updated, and ArticlesFragment.BOOKMARK_CHANGES is set.
            articleBookMarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (isBookmarked) {
                            showRemoveBookmarkConfirmation(article, position);
                        } else {
                            if (txtBookmarkArticle.getText().equals(languageContext.getResources().getString(R.string.bookmarked))) {
                                txtBookmarkArticle.setText(languageContext.getResources().getString(R.string.bookmark));
                                imgBookmarkArticle.setImageResource(R.drawable.bookmark);
                                articles.get(position).setIsBookmarked(false);
                                ((BaseActivity) context).removeBookmark(article.getId(), "AR");
                            } else {
                                txtBookmarkArticle.setText(languageContext.getResources().getString(R.string.bookmarked));
                                imgBookmarkArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                                articles.get(position).setIsBookmarked(true);
                                ((BaseActivity) context).addBookmark(article.getId(), "AR");
                            }
                            SharedPreferenceManager.getInstance(context).updateMonthArticleList(articles.get(position));
                            ArticlesFragment.BOOKMARK_CHANGES = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "Unexpected error...");
                    }
                }
            });

            // Speech needs Lollipop or later; older devices only get a toast.
            hearMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Speech in progress is stopped first. The page that was speaking is
                        // reset, found by tag because it may be another page or no longer exist,
                        // and this page's button is reset too.
                        if (TTSManager.getInstance().isSpeaking()) {
                            TTSManager.getInstance().stop();
                            View spokenPage = vpArticles.findViewWithTag("AR" + ArticlesSwipeActivity.ARTICLE_BEING_SPOKEN);
                            if (spokenPage != null) {
                                spokenPage.findViewById(R.id.imgHearMoreArticle).setVisibility(View.VISIBLE);
                                spokenPage.findViewById(R.id.imgHearMoreArticlePlaying).setVisibility(View.GONE);
                                ((CustomTextView) spokenPage.findViewById(R.id.txtHearMoreArticle)).setText(languageContext.getResources().getString(R.string.listen));
                            }
                            txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.listen));
                            imgHearMoreArticle.setVisibility(View.VISIBLE);
                            imgHearMoreArticlePlaying.setVisibility(View.GONE);
                        }

                        try {
                            // Tapping the page that is already speaking only stops it. Example:
                            // page 0 is speaking and page 2 is tapped; speech stops, page 0
                            // resets, and since the index 0 differs from 2, page 2 starts. Tapping
                            // page 2 again stops it and sets the index to -1.
                            Boolean startSpeaking = true;
                            if (ArticlesSwipeActivity.ARTICLE_BEING_SPOKEN == position) {
                                startSpeaking = false;
                                ArticlesSwipeActivity.ARTICLE_BEING_SPOKEN = -1;
                            }

                            if (startSpeaking) {
                                // The spoken text is the headline, a newline, then the highlights
                                // with their HTML markup turned to plain text.
                                final String textToSpeak = String.valueOf(article.getHeadline() + "\n" +
                                        Html.fromHtml(article.getArticleHighlights()));

                                // The index is set before speaking so the completion listeners
                                // know which page to reset.
                                ArticlesSwipeActivity.ARTICLE_BEING_SPOKEN = position;
                                txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.stop));
                                imgHearMoreArticle.setVisibility(View.GONE);
                                imgHearMoreArticlePlaying.setVisibility(View.VISIBLE);

                                // Texts over the limit are spoken in chunks by breakTextAndSpeak,
                                // which sets its own listeners.
                                if (textToSpeak.length() > TTSManager.TEXTBREAKLIMIT){
                                    breakTextAndSpeak(textToSpeak, 0);
                                }else {
                                    // The listener is set after speak and replaces any earlier
                                    // listener on the shared manager.
                                    TTSManager.getInstance().speak(context, textToSpeak);

                                    TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                                        @Override
                                        public void onStart(String s) {

                                        }

                                        @Override
                                        public void onDone(String s) {
                                            // Progress callbacks arrive off the main thread, so
                                            // the reset runs on the activity's UI thread; the
                                            // label is set to the literal LISTEN.
                                            if (((ArticlesSwipeActivity) context) != null) {
                                                ((ArticlesSwipeActivity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        txtHearMoreArticle.setText("LISTEN");
                                                        imgHearMoreArticle.setVisibility(View.VISIBLE);
                                                        imgHearMoreArticlePlaying.setVisibility(View.GONE);
                                                        ArticlesSwipeActivity.ARTICLE_BEING_SPOKEN = -1;
                                                    }
                                                });
                                            }
                                        }

                                        private boolean retried = false;

                                        @Override
                                        public void onError(String s) {
                                            SharedPreferenceManager.getInstance(context).updateErrorWhileTTS(true);
                                            // On the first error the failure is recorded and the
                                            // whole text is spoken again. A further error ends the
                                            // reading.
                                            if (!retried) {
                                                retried = true;
                                                TTSManager.getInstance().speak(context, textToSpeak);
                                            } else {
                                                onDone(s);
                                            }
                                        }
                                    });
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "Unexpected error...");
                            Toast.makeText(context, languageContext.getResources().getString(R.string.tts_unexpected_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, languageContext.getResources().getString(R.string.tts_feature), Toast.LENGTH_SHORT).show();
                    }
                }
            });


            // Shares a plain-text message through a chooser: the localized title, the headline, a
            // text line and a store line, separated by blank lines. It then stops speech and
            // resets this page's listen button.
            shareArticleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                        String shareBody = languageContext.getResources().getString(R.string.share_article_title);
                        String headline = article.getHeadline();
                        String str1 = languageContext.getResources().getString(R.string.share_article_text);
                        String str2 = languageContext.getResources().getString(R.string.playstore);

                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Articles from Example Academy");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody + "\n\n" + headline + "\n\n" + str1 + "\n\n" + str2);
                        context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
                        TTSManager.getInstance().stopIfSpeaking();
                        ArticlesSwipeActivity.ARTICLE_BEING_SPOKEN = -1;
                        txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.listen));
                        imgHearMoreArticle.setVisibility(View.VISIBLE);
                        imgHearMoreArticlePlaying.setVisibility(View.GONE);
                    } catch (Exception e) {
                        Log.e(TAG, "Error while sharing current affair - " + e.getMessage());
                    }
                }
            });

            fontSizeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only this page's text is resized here; other pages read getReadingFontSize
                    // when they are next instantiated. The toast names the new size.
                    int nextFontSize = SharedPreferenceManager.getInstance(context).getIncreasedFontSize();
                    detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, nextFontSize);
                    ((BaseActivity) context).showToast(true, languageContext.getResources().getString(R.string.article_font_size) + " " + Helper.getFontSizeName(context, nextFontSize));
                }
            });

            premiumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BaseActivity) context).showPremiumMessage();
                }
            });

        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            articlesSwipeActivity.showToast(true, "Error while loading Article");
        }
        container.addView(c);
        return c;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the page view, so removing it from the container removes the page.
        container.removeView((View) object);
    }


    // Speaks long text in chunks of at most 3500 characters, each cut at its last full stop.
    private void breakTextAndSpeak(String textToSpeak, int indexToStartFrom) {
        // Worked example: for 5000 characters with the last full stop of the first 3500 at index
        // 3400, characters 0 to 3400 are spoken. The rest, from index 3401 and trimmed, is passed
        // back in here when that chunk finishes. Without a full stop in the chunk, lastIdxOfDot
        // is the chunk's last index: the whole 3500-character chunk is spoken, then the rest.
        if (textToSpeak.length() > TTSManager.TEXTBREAKLIMIT){
            String brokenString = textToSpeak.substring(0, TTSManager.TEXTBREAKLIMIT);
            // lastIndexOf gives -1 when the chunk has no full stop; the chunk's last index is used
            // instead, so the cut falls at the chunk's end.
            int lastIdxOfDot = brokenString.lastIndexOf(".") < 0 ? brokenString.length() - 1 : brokenString.lastIndexOf(".");

            // The spoken part includes the full stop, and the min keeps the end index inside the
            // chunk.
            String textTillDot = brokenString.substring(0, Math.min(lastIdxOfDot + 1, brokenString.length())).trim();

            // Speak till textTillDot
            TTSManager.getInstance().speak(context, textTillDot);

            // Each chunk sets a fresh listener on the shared manager, replacing the previous
            // chunk's listener, and it is set only after speak is called.
            TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String s) {

                }

                @Override
                public void onDone(String s) {
                    if (((ArticlesSwipeActivity) context) != null) {
                        ((ArticlesSwipeActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Boolean shouldStopSpeaking = true;
                                // Another chunk follows when
                                // non-blank text remains. Otherwise the listen button is reset
                                // below.
                                if (lastIdxOfDot != brokenString.length()){
                                    // The remainder is cut from this call's text, so each
                                    // recursive call sees only the unspoken tail. The calls
                                    // continue until the tail fits the limit and the else branch
                                    // speaks it.
                                    String remainingText = textToSpeak.substring(lastIdxOfDot + 1).trim();
                                    if (remainingText.length() > 0){
                                        breakTextAndSpeak(remainingText, lastIdxOfDot + 1);
                                        shouldStopSpeaking = false;
                                    }
                                }

                                // The page to reset is looked up through the shared index rather
                                // than captured, because it may have been rebuilt or left while
                                // the chunks played; with -1 there is nothing to reset.
                                if(shouldStopSpeaking) {
                                    if (ArticlesSwipeActivity.ARTICLE_BEING_SPOKEN != -1) {
                                        View article = vpArticles.findViewWithTag("AR" + ArticlesSwipeActivity.ARTICLE_BEING_SPOKEN);
                                        if (article != null) {
                                            article.findViewById(R.id.imgHearMoreArticle).setVisibility(View.VISIBLE);
                                            article.findViewById(R.id.imgHearMoreArticlePlaying).setVisibility(View.GONE);
                                            ((CustomTextView) article.findViewById(R.id.txtHearMoreArticle)).setText("LISTEN");
                                        }
                                        ArticlesSwipeActivity.ARTICLE_BEING_SPOKEN = -1;
                                    }
                                }
                            }
                        });
                    }

                }

                private boolean retried = false;

                @Override
                public void onError(String s) {
                    SharedPreferenceManager.getInstance(context).updateErrorWhileTTS(true);
                    // A failed chunk is retried once. A second failure falls through to onDone,
                    // which moves on to the next chunk instead of ending the reading.
                    if (!retried) {
                        retried = true;
                        TTSManager.getInstance().speak(context, textTillDot);
                    } else {
                        onDone(s);
                    }
                }
            });
        }else {

            // The last or only chunk; when it finishes, the spoken page's button is reset and the
            // index cleared.
            TTSManager.getInstance().speak(context, textToSpeak);

            TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String s) {}

                @Override
                public void onDone(String s) {
                    if (((ArticlesSwipeActivity) context) != null) {
                        ((ArticlesSwipeActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ArticlesSwipeActivity.ARTICLE_BEING_SPOKEN != -1) {
                                    View article = vpArticles.findViewWithTag("AR" + ArticlesSwipeActivity.ARTICLE_BEING_SPOKEN);
                                    if (article != null) {
                                        article.findViewById(R.id.imgHearMoreArticle).setVisibility(View.VISIBLE);
                                        article.findViewById(R.id.imgHearMoreArticlePlaying).setVisibility(View.GONE);
                                        ((CustomTextView) article.findViewById(R.id.txtHearMoreArticle)).setText("LISTEN");
                                    }
                                    ArticlesSwipeActivity.ARTICLE_BEING_SPOKEN = -1;
                                }
                            }
                        });
                    }
                }

                private boolean retried = false;

                @Override
                public void onError(String s) {
                    SharedPreferenceManager.getInstance(context).updateErrorWhileTTS(true);
                    if (!retried) {
                        retried = true;
                        TTSManager.getInstance().speak(context, textToSpeak);
                    } else {
                        onDone(s);
                    }
                }
            });
        }
    }


    /**
     * Confirms removal of a bookmark in bookmark mode. The confirming answer is on the negative
     * button and the refusal on the positive one.
     */
    private void showRemoveBookmarkConfirmation(final ArticleFeed articleFeed, final int adapterPosition) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder((ArticlesSwipeActivity) context);
        builder1.setMessage(languageContext.getResources().getString(R.string.remove_bookmark_article));

        builder1.setNegativeButton(
                languageContext.getResources().getString(R.string.article_dialog_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Remove bookmark
                        ((BaseTTSActivity) context).removeBookmark(articleFeed.getId(), "AR");

                        // Remove article from this pager
                        articles.remove(adapterPosition);
                        // Because getItemPosition returns POSITION_NONE, this makes the pager
                        // rebuild every page, so later pages get their shifted positions and tags.
                        notifyDataSetChanged();

                        // Persist the updated bookmark list
                        SharedPreferenceManager.getInstance(context).saveBookmarkedArticleList(articles);
                        // The bookmark counter and the fragment's list are updated at the same
                        // index, which relies on the fragment's list being in the same order as
                        // this one.
                        BookmarksActivity.reduceArticleBookmarksByOne();
                        ArticlesBookmarksFragment.removeArticle(adapterPosition);

                        // With no bookmarks left, the empty message is shown and the reader
                        // closes; otherwise the activity restarts with its own intent to show the
                        // shortened list.
                        if (articles.size() == 0) {
                            ArticlesBookmarksFragment.showNoBookmarksMessage();
                            ((ArticlesSwipeActivity) context).onBackPressed();
                        } else {
                            Intent intent = ((ArticlesSwipeActivity) context).getIntent();
                            ((ArticlesSwipeActivity) context).finish();
                            context.startActivity(intent);
                        }
                        // Speech is stopped in both cases, since the page being read may be gone.
                        TTSManager.getInstance().stopIfSpeaking();
                        ArticlesSwipeActivity.ARTICLE_BEING_SPOKEN = -1;
                    }
                });

        builder1.setPositiveButton(
                languageContext.getResources().getString(R.string.article_dialog_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder1.setCancelable(true);

        builder1.show();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page is reported as changed, so notifyDataSetChanged drops and re-creates all
        // instantiated pages instead of keeping views under stale positions.
        return POSITION_NONE;
    }
}
