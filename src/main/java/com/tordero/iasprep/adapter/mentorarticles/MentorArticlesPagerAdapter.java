/*
 * Builds one swipeable page per mentor article: the headline, date, section, HTML body, attached
 * files and a row of action buttons. Each page view is tagged "MAR" plus its position, so handlers
 * can find another live page through the ViewPager. Speech state lives in the static
 * ARTICLE_BEING_SPOKEN, shared with MentorArticlesSwipeActivity, which holds the position being
 * read aloud or -1 when none is. Long texts are handed to breakTextAndSpeak, which speaks one
 * chunk and queues the next from that chunk's onDone callback. Bookmark changes update the shared
 * article list, the preferences store and static flags or counters in other screens.
 */
package com.tordero.iasprep.adapter.mentorarticles;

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
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.activity.base.BaseTTSActivity;
import com.tordero.iasprep.activity.bookmarks.BookmarksActivity;
import com.tordero.iasprep.activity.mentorarticles.MentorArticlesSwipeActivity;
import com.tordero.iasprep.fragment.MentorArticlesBookmarksFragment;
import com.tordero.iasprep.model.feed.MentorArticlesFeed;
import com.tordero.iasprep.model.mentorarticles.MentorArticleFileList;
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

import static com.tordero.iasprep.activity.mentorarticles.MentorArticlesSwipeActivity.ARTICLE_BEING_SPOKEN;
import static com.tordero.iasprep.fragment.MentorArticlesFragment.BOOKMARK_CHANGES;

public class MentorArticlesPagerAdapter extends PagerAdapter {

    /**
     * context is cast to MentorArticlesSwipeActivity, BaseActivity and BaseTTSActivity in the
     * handlers, so it must be that activity. languageContext is used only to look up localized
     * strings.
     */
    Context context, languageContext;
    private static final String TAG = MentorArticlesPagerAdapter.class.getSimpleName();
    /**
     * This list is shared with the caller and changed in place: bookmark toggles update its items,
     * and confirmed removals delete entries from it.
     */
    ArrayList<MentorArticlesFeed> articles;
    /**
     * When true, every page shows the bookmarked icon, and the bookmark button opens a removal
     * confirmation instead of toggling.
     */
    Boolean isBookmarked;
    MentorArticlesSwipeActivity articlesSwipeActivity;
    /**
     * Used to look up pages by their "MAR"+position tag, for example to reset the controls of the
     * page that is currently speaking.
     */
    ViewPager vpArticles;

    /**
     * Stores references only; no views are built until the pager asks for a page.
     */
    public MentorArticlesPagerAdapter(Context context, ArrayList<MentorArticlesFeed> articles, Boolean isBookmarked, ViewPager vpArticles, MentorArticlesSwipeActivity articlesSwipeActivity, Context languageContext) {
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
    public Object instantiateItem(@NonNull ViewGroup collection, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.article_detail_list, collection, false);
        // The tag lets findViewWithTag("MAR" + ARTICLE_BEING_SPOKEN) reach this page later, from
        // another page's handler or a speech callback.
        layout.setTag("MAR" + position);
        // Any failure while binding is caught below, and the layout is still added. The pager then
        // shows a partly filled page instead of having nothing at this position.
        try {

            /*FOR FILE*/
            MentorArticlesFilePagerAdapter mentorArticlesFilePagerAdapter;

            final MentorArticlesFeed article = articles.get(position);

            HeaderTextView heading = layout.findViewById(R.id.heading);
            CustomTextView detailDate = layout.findViewById(R.id.detailDate);
            CustomTextView sectionName = layout.findViewById(R.id.sectionName);
            final HtmlTextView detailText = layout.findViewById(R.id.detailText);
            RelativeLayout backLayout = layout.findViewById(R.id.backLayout);
            RelativeLayout hearMoreLayout = layout.findViewById(R.id.hearMoreLayout);
            RelativeLayout articleBookmarkLayout = layout.findViewById(R.id.articleBookmarkLayout);
            RelativeLayout shareArticleLayout = layout.findViewById(R.id.shareArticleLayout);
            final ImageView imgBookmarkArticle = layout.findViewById(R.id.imgBookmarkArticle);
            final CustomTextView txtBookmarkArticle = layout.findViewById(R.id.txtBookmarkArticle);
            final CustomTextView txtHearMoreArticle = layout.findViewById(R.id.txtHearMoreArticle);
            final ImageView imgHearMoreArticlePlaying = layout.findViewById(R.id.imgHearMoreArticlePlaying);
            final ImageView imgHearMoreArticle = layout.findViewById(R.id.imgHearMoreArticle);
            RelativeLayout articleFontSizeLayout = layout.findViewById(R.id.articleFontSizeLayout);
            RelativeLayout premiumLayout = layout.findViewById(R.id.premiumLayout);
            RecyclerView rvArticlesFile = layout.findViewById(R.id.rvArticlesFile);

            // The attached files are listed in a vertical RecyclerView. The page position is
            // passed along so the file adapter can relate its rows to this article.
            ArrayList<MentorArticleFileList> fileLists = (ArrayList<MentorArticleFileList>) article.getFileList();
            mentorArticlesFilePagerAdapter = new MentorArticlesFilePagerAdapter(context, fileLists,articlesSwipeActivity,position);
            LinearLayoutManager layoutManagerForFiles = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            rvArticlesFile.setLayoutManager(layoutManagerForFiles);
            rvArticlesFile.setAdapter(mentorArticlesFilePagerAdapter);

            // The article counts as premium only when the shared-publicly flag is present and
            // false; a null flag means not premium.
            Boolean isArticlePremium = (article.getIsSharedPublicly() != null && !article.getIsSharedPublicly() ? true : false);
            Boolean isPaidStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();

            // The premium banner is shown only for a premium article read by an internal (paid)
            // student. Tapping it calls showPremiumMessage.
            if (isArticlePremium && isPaidStudent)
                premiumLayout.setVisibility(View.VISIBLE);
            else
                premiumLayout.setVisibility(View.GONE);

            heading.setText(article.getHeadline());
            heading.setTextIsSelectable(true);
            heading.setHighlightColor(context.getResources().getColor(R.color.textCopy));
            detailDate.setText(article.getDate());
            sectionName.setText(article.getSectionName());

            txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.listen));

            // A page starts as bookmarked either because the whole adapter holds bookmarks or
            // because this article's own flag is set. Otherwise the layout's default bookmark look
            // stays.
            if (isBookmarked || article.getIsBookmarked()) {
                imgBookmarkArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                txtBookmarkArticle.setText(languageContext.getResources().getString(R.string.bookmarked));
            }

            // Pages are recreated as the user swipes, but the static state survives. A page
            // rebuilt while its own article is being read therefore comes back showing the stop
            // label and the playing icon.
            if (ARTICLE_BEING_SPOKEN == position) {
                txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.stop));
                imgHearMoreArticle.setVisibility(View.GONE);
                imgHearMoreArticlePlaying.setVisibility(View.VISIBLE);
            }

            // The body text size comes from the saved reading font size, in sp. It is applied
            // before setHtml renders the HTML, and images load through the Picasso-based image
            // getter.
            float fontSize = SharedPreferenceManager.getInstance(context).getReadingFontSize();
            detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            String articleText = article.getMentorArticleHighlights();
            detailText.setHtml(articleText, new PicassoImageGetterHtmlText(context, detailText));

            // For bodies with a table, the clickable table span and the "view table" link span are
            // set up first. The HTML is then rendered again so the new text uses them. Bodies
            // without a table are made selectable instead. A null body throws here, and the outer
            // catch handles it.
            if (article.getMentorArticleHighlights().contains("<table")) {
                detailText.setClickableTableSpan(new ClickableTableSpanImpl((BaseActivity) context));
                DrawTableLinkSpan tableLinkSpan = new DrawTableLinkSpan();
                tableLinkSpan.setTableLinkText(languageContext.getResources().getString(R.string.view_table));
                tableLinkSpan.setTextColor(context.getResources().getColor(R.color.orange));
                detailText.setDrawTableLinkSpan(tableLinkSpan);
                detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
                detailText.setHtml(articleText, new PicassoImageGetterHtmlText(context, detailText));
            } else {
                detailText.setTextIsSelectable(true);
                detailText.setHighlightColor(context.getResources().getColor(R.color.textCopy));
            }

            // Links are handled only when the raw HTML contains "href". The listener returns true,
            // so each click is consumed here.
            if (article.getMentorArticleHighlights().contains("href")) {
                BetterLinkMovementMethod movementMethod = BetterLinkMovementMethod.linkifyHtml(detailText);
                movementMethod.setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
                    @Override
                    public boolean onClick(TextView textView, String url) {
                        try {
                            // The link opens in an outside viewer. If no activity can handle it,
                            // or the URI is bad, the exception is logged and a short toast is
                            // shown.
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        } catch (Exception e) {
                            Log.e(TAG, "Error while opening Link: " + e.toString());
                            Toast.makeText(context, "Unable to open link", Toast.LENGTH_SHORT).show();
                        }
                        // Leaving for a link always stops speech and puts this page's listen
                        // control back, whether the link opened or not.
                        TTSManager.getInstance().stopIfSpeaking();
                        ARTICLE_BEING_SPOKEN = -1;
                        txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.listen));
                        imgHearMoreArticle.setVisibility(View.VISIBLE);
                        imgHearMoreArticlePlaying.setVisibility(View.GONE);
                        return true;
                    }
                });
            }

            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MentorArticlesSwipeActivity) context).onBackPressed();
                }
            });

            // The adapter-wide bookmarks mode goes to the confirmation dialog. Any other page
            // toggles locally, and errors in either path are only logged.
            articleBookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (isBookmarked) {
                            showRemoveBookmarkConfirmation(article, position);
                        } else {
                            // The current state is read from the label text. If it equals the
                            // localized "bookmarked" string, the tap removes the bookmark;
                            // otherwise it adds one. Both paths use the "MAR" type and update the
                            // model item first.
                            if (txtBookmarkArticle.getText().equals(languageContext.getResources().getString(R.string.bookmarked))) {
                                txtBookmarkArticle.setText(languageContext.getResources().getString(R.string.bookmark));
                                imgBookmarkArticle.setImageResource(R.drawable.bookmark);
                                articles.get(position).setIsBookmarked(false);
                                ((BaseActivity) context).removeBookmark(article.getId(), "MAR");
                            } else {
                                txtBookmarkArticle.setText(languageContext.getResources().getString(R.string.bookmarked));
                                imgBookmarkArticle.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
                                articles.get(position).setIsBookmarked(true);
                                ((BaseActivity) context).addBookmark(article.getId(), "MAR");
                            }
                            // The changed article is saved through the preferences manager. The
                            // static BOOKMARK_CHANGES flag from MentorArticlesFragment is then
                            // raised.
                            SharedPreferenceManager.getInstance(context).updateMentorMonthArticleList(articles.get(position));
                            BOOKMARK_CHANGES = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "Unexpected error...");
                    }
                }
            });

            hearMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Speech is offered only from Lollipop upward; older devices get an
                    // explanatory toast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Any speech in progress is stopped first. Example: page 1 is speaking and
                        // page 3 is tapped. Page 1's controls are reset through its tag, page 3's
                        // are reset, and then page 3 starts, because the state (1) differs from 3.
                        if (TTSManager.getInstance().isSpeaking()) {
                            TTSManager.getInstance().stop();
                            // The other page's view can be null when the pager has already
                            // destroyed it. In that case only the engine is stopped.
                            if (ARTICLE_BEING_SPOKEN != -1 && ARTICLE_BEING_SPOKEN != position) {
                                View spokenView = vpArticles.findViewWithTag("MAR" + ARTICLE_BEING_SPOKEN);
                                if (spokenView != null) {
                                    spokenView.findViewById(R.id.imgHearMoreArticle).setVisibility(View.VISIBLE);
                                    spokenView.findViewById(R.id.imgHearMoreArticlePlaying).setVisibility(View.GONE);
                                    ((CustomTextView) spokenView.findViewById(R.id.txtHearMoreArticle)).setText(languageContext.getResources().getString(R.string.listen));
                                }
                            }
                            txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.listen));
                            imgHearMoreArticle.setVisibility(View.VISIBLE);
                            imgHearMoreArticlePlaying.setVisibility(View.GONE);
                        }
                        try {
                            boolean speakNow = true;
                            // Tapping the page that is already speaking works as a stop toggle.
                            // The state is cleared and nothing new is spoken.
                            if (ARTICLE_BEING_SPOKEN == position) {
                                speakNow = false;
                                ARTICLE_BEING_SPOKEN = -1;
                            }
                            if (speakNow) {
                                // Html.fromHtml strips the markup, so the engine gets the headline
                                // followed by the plain body text.
                                final String textToSpeak = String.valueOf(Html.fromHtml(article.getHeadline() + "\n" + article.getMentorArticleHighlights()));
                                // The state and controls are set before speech starts, so a page
                                // recreated right away already shows the stop state.
                                ARTICLE_BEING_SPOKEN = position;
                                txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.stop));
                                imgHearMoreArticle.setVisibility(View.GONE);
                                imgHearMoreArticlePlaying.setVisibility(View.VISIBLE);

                                // Text longer than TTSManager.TEXTBREAKLIMIT is spoken in chunks
                                // by breakTextAndSpeak, starting at offset 0. Shorter text is
                                // spoken in one utterance.
                                if (textToSpeak.length() > TTSManager.TEXTBREAKLIMIT) {
                                    breakTextAndSpeak(textToSpeak, 0);
                                } else {

                                    TTSManager.getInstance().speak(context, textToSpeak);
                                    // The listener is set right after speak for this one
                                    // utterance. When it finishes, it resets this page's controls
                                    // and clears the static state.
                                    TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                                        @Override
                                        public void onStart(String utteranceId) {

                                        }

                                        @Override
                                        public void onDone(String utteranceId) {
                                            // Progress callbacks may come on a thread other than
                                            // the UI thread, so the view updates are posted with
                                            // runOnUiThread.
                                            if ((MentorArticlesSwipeActivity) context != null) {
                                                ((MentorArticlesSwipeActivity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        txtHearMoreArticle.setText("LISTEN");
                                                        imgHearMoreArticle.setVisibility(View.VISIBLE);
                                                        imgHearMoreArticlePlaying.setVisibility(View.GONE);
                                                        ARTICLE_BEING_SPOKEN = -1;
                                                    }
                                                });
                                            }
                                        }

                                        // Each listener instance retries once. The first error
                                        // records a TTS error flag in preferences and speaks the
                                        // same text again. A second error ends the utterance
                                        // through onDone.
                                        private boolean retried = false;

                                        @Override
                                        public void onError(String utteranceId) {
                                            SharedPreferenceManager.getInstance(context).updateErrorWhileTTS(true);
                                            if (!retried) {
                                                retried = true;
                                                TTSManager.getInstance().speak(context, textToSpeak);
                                            } else {
                                                onDone(utteranceId);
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

            // The share sheet gets plain text: the localized title, the headline, a localized
            // message and the store string, separated by blank lines. Speech is then stopped and
            // this page's controls are reset.
            shareArticleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);

                        String shareBody = languageContext.getResources().getString(R.string.share_article_title);
                        String shareBodyText = article.getHeadline();
                        String shareText = languageContext.getResources().getString(R.string.share_article_text);
                        String shareBodyPlayStore = languageContext.getResources().getString(R.string.playstore);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Articles from Example Academy");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody + "\n\n" + shareBodyText + "\n\n" + shareText + "\n\n" + shareBodyPlayStore);
                        context.startActivity(Intent.createChooser(sharingIntent, "Share via"));

                        TTSManager.getInstance().stopIfSpeaking();
                        ARTICLE_BEING_SPOKEN = -1;
                        txtHearMoreArticle.setText(languageContext.getResources().getString(R.string.listen));
                        imgHearMoreArticle.setVisibility(View.VISIBLE);
                        imgHearMoreArticlePlaying.setVisibility(View.GONE);

                    } catch (Exception e) {
                        Log.e(TAG, "Error while sharing current affair - " + e.getMessage());
                    }
                }
            });

            // The font size comes from getIncreasedFontSize. It is applied only to this page's
            // body, and a toast names the size through Helper.getFontSizeName.
            articleFontSizeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //TextSize in Unit SP
                    int fontSizeInUnitSP = SharedPreferenceManager.getInstance(context).getIncreasedFontSize();
                    detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeInUnitSP);
                    ((BaseActivity) context).showToast(true, languageContext.getResources().getString(R.string.article_font_size) + " " + Helper.getFontSizeName(context, fontSizeInUnitSP));
                }
            });

            premiumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity) context).showPremiumMessage();
                }
            });

        } catch (Exception e) {
            // Any binding exception lands here. It is logged, and a toast reports the failure
            // through the swipe activity.
            Log.d(TAG, e.getMessage());
            articlesSwipeActivity.showToast(true, "Error while loading Article");
        }
        // The page is added to the pager container whether binding succeeded or not. The returned
        // layout is the key that isViewFromObject compares against.
        collection.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key returned by instantiateItem is the page view itself, so it can be removed
        // directly.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // With POSITION_NONE, notifyDataSetChanged makes the pager rebuild every page. This is
        // what lets a removed bookmark disappear from the pages.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Speaks text in chunks of at most TTSManager.TEXTBREAKLIMIT characters, cutting at the last
     * period in each window. It only starts the current chunk; the next recursive call is made
     * from that chunk's onDone callback on the UI thread. startIndexInTotalText receives the
     * offset of the remaining text.
     */
    private void breakTextAndSpeak(String textToSpeak, int startIndexInTotalText) {
        if (textToSpeak.length() > TTSManager.TEXTBREAKLIMIT) {
            String newTextToSpeak = textToSpeak.substring(0, TTSManager.TEXTBREAKLIMIT);
            // Example with a limit of 10 and the text "Ab. Cd ef. Gh": the window is "Ab. Cd ef.",
            // its last dot is at index 9, "Ab. Cd ef." is spoken, and "Gh" is what remains.
            // Without a dot, lastDot is the window's last index.
            int lastDot = newTextToSpeak.lastIndexOf(".") < 0 ? newTextToSpeak.length() - 1 : newTextToSpeak.lastIndexOf(".");
            // Without a dot the whole chunk is spoken
            final String textTillDot = newTextToSpeak.substring(0, Math.min(lastDot + 1, newTextToSpeak.length())).trim();

            TTSManager.getInstance().speak(context, textTillDot);
            // Each chunk registers its own listener, so progress moves forward one chunk per
            // completed utterance.
            TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {

                }

                @Override
                public void onDone(String utteranceId) {
                    if ((MentorArticlesSwipeActivity) context != null) {
                        ((MentorArticlesSwipeActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                boolean isTextFullySpoken = true;
                                // The rest of the text starts just after the cut and is trimmed.
                                // If anything is left, it is spoken by a recursive call, which
                                // sets up its own listener. In the example, "Gh" is within the
                                // limit and takes the single-utterance branch.
                                if (lastDot != newTextToSpeak.length()) {
                                    String remainingText = textToSpeak.substring(lastDot + 1).trim();

                                    if (remainingText.length() > 0) {
                                        isTextFullySpoken = false;
                                        breakTextAndSpeak(remainingText, lastDot + 1);
                                    }
                                }
                                // After the last chunk, the page is looked up by the static
                                // position, not by a captured view. This works even if the pager
                                // has rebuilt that page in the meantime. If the page is gone, only
                                // the state is cleared.
                                if (isTextFullySpoken) {
                                    if (ARTICLE_BEING_SPOKEN != -1) {
                                        View view = vpArticles.findViewWithTag("MAR" + ARTICLE_BEING_SPOKEN);
                                        if (view != null) {
                                            view.findViewById(R.id.imgHearMoreArticle).setVisibility(View.VISIBLE);
                                            view.findViewById(R.id.imgHearMoreArticlePlaying).setVisibility(View.GONE);
                                            ((CustomTextView) view.findViewById(R.id.txtHearMoreArticle)).setText("LISTEN");
                                        }
                                        ARTICLE_BEING_SPOKEN = -1;
                                    }
                                }
                            }
                        });
                    }
                }

                private boolean retried = false;

                // One retry per chunk: the first error records the TTS error flag and repeats the
                // same chunk. A second error goes through onDone, so the remaining chunks still go
                // on.
                @Override
                public void onError(String utteranceId) {
                    SharedPreferenceManager.getInstance(context).updateErrorWhileTTS(true);
                    if (!retried) {
                        retried = true;
                        TTSManager.getInstance().speak(context, textTillDot);
                    } else {
                        onDone(utteranceId);
                    }
                }
            });

        } else {
            // This text fits within the limit and is spoken as the final utterance. Its completion
            // resets whichever page is marked as speaking.
            TTSManager.getInstance().speak(context, textToSpeak);
            TTSManager.getInstance().setListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {

                }

                @Override
                public void onDone(String utteranceId) {
                    if ((MentorArticlesSwipeActivity) context != null) {
                        ((MentorArticlesSwipeActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ARTICLE_BEING_SPOKEN != -1) {
                                    View view = vpArticles.findViewWithTag("MAR" + ARTICLE_BEING_SPOKEN);
                                    if (view != null) {
                                        view.findViewById(R.id.imgHearMoreArticle).setVisibility(View.VISIBLE);
                                        view.findViewById(R.id.imgHearMoreArticlePlaying).setVisibility(View.GONE);
                                        ((CustomTextView) view.findViewById(R.id.txtHearMoreArticle)).setText("LISTEN");
                                    }
                                    ARTICLE_BEING_SPOKEN = -1;
                                }
                            }
                        });
                    }
                }

                private boolean retried = false;

                @Override
                public void onError(String utteranceId) {
                    SharedPreferenceManager.getInstance(context).updateErrorWhileTTS(true);
                    if (!retried) {
                        retried = true;
                        TTSManager.getInstance().speak(context, textToSpeak);
                    } else {
                        onDone(utteranceId);
                    }
                }
            });
        }
    }

    /**
     * Asks before removing a bookmarked article from the list being viewed. The confirming label
     * is placed on the negative button, so removal runs in the negative listener and the positive
     * one only dismisses.
     */
    private void showRemoveBookmarkConfirmation(final MentorArticlesFeed article, final int adapterPosition) {
        AlertDialog.Builder builder = new AlertDialog.Builder(((MentorArticlesSwipeActivity) context));
        builder.setMessage(languageContext.getResources().getString(R.string.remove_bookmark_article));
        builder.setNegativeButton(languageContext.getResources().getString(R.string.article_dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((BaseTTSActivity) context).removeBookmark(article.getId(), "MAR");
                // The entry is removed from the shared list, and the pages are rebuilt. The
                // shortened list is saved, the bookmarks counter in BookmarksActivity is reduced,
                // and the same index is removed from MentorArticlesBookmarksFragment.
                articles.remove(adapterPosition);
                notifyDataSetChanged();
                SharedPreferenceManager.getInstance(context).saveBookmarkedMentorArticleList(articles);
                BookmarksActivity.reduceArticleBookmarksByOne();
                MentorArticlesBookmarksFragment.removeArticle(adapterPosition);
                // With nothing left, the bookmarks screen shows its empty message and the reader
                // closes. Otherwise the activity restarts itself with its own intent, so it
                // reopens on the remaining articles.
                if (articles.size() == 0) {
                    MentorArticlesBookmarksFragment.showNoBookmarksMessage();
                    ((MentorArticlesSwipeActivity) context).onBackPressed();
                } else {
                    Intent i = ((MentorArticlesSwipeActivity) context).getIntent();
                    ((MentorArticlesSwipeActivity) context).finish();
                    context.startActivity(i);
                }
                // Speech is stopped and the shared state cleared, because the page positions have
                // changed and ARTICLE_BEING_SPOKEN could point to a different article.
                TTSManager.getInstance().stopIfSpeaking();
                ARTICLE_BEING_SPOKEN = -1;
            }
        });
        builder.setPositiveButton(languageContext.getResources().getString(R.string.article_dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The dialog can be dismissed with back or an outside tap, and nothing changes.
        builder.setCancelable(true);
        builder.show();
    }
}
