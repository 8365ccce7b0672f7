/*
 * Feeds a RecyclerView with the mixed items of a date list, choosing a row layout and holder class
 * from each ItemFeed's type. getItemViewType turns the item at a position into a view-type code,
 * onCreateViewHolder inflates the matching layout and builds the holder, and onBindViewHolder
 * hands the item back to that holder by checking the holder's class. A null entry in allItems is
 * shown as the loading row. Every content holder gets its own bookmark listener, whose callbacks
 * edit the shared allItems list in place and refresh only the changed row.
 */
package com.tordero.iasprep.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.DateItemsActivity;
import com.tordero.iasprep.interfaces.BannerClickListener;
import com.tordero.iasprep.interfaces.OnBookmarkChangedListener;
import com.tordero.iasprep.model.feed.ItemFeed;
import com.tordero.iasprep.util.ItemType;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.viewholder.ArticleDateViewHolder;
import com.tordero.iasprep.viewholder.BannerViewHolder;
import com.tordero.iasprep.viewholder.CurrentAffairsViewHolder;
import com.tordero.iasprep.viewholder.HandoutDateViewHolder;
import com.tordero.iasprep.viewholder.MCQViewHolder;
import com.tordero.iasprep.viewholder.MainsDailyViewHolder;
import com.tordero.iasprep.viewholder.MentorArticleDateViewHolder;
import com.tordero.iasprep.viewholder.PrelimsTestViewHolder;
import com.tordero.iasprep.viewholder.ProgressFeedViewHolder;
import com.tordero.iasprep.viewholder.StudyMaterialDateViewHolder;
import com.tordero.iasprep.viewholder.VideoDateViewHolder;

import java.util.List;

import org.json.JSONObject;

public class DateItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Log tag used by the bookmark callbacks.
     */
    public static final String TAG = DateItemsAdapter.class.getSimpleName();

    /**
     * Held by reference, not copied, so the caller and this adapter see the same list; it must not
     * be null because getItemCount reads its size directly, but it may hold null entries, which
     * become the loading row.
     */
    List<ItemFeed> allItems;
    DateItemsActivity dateItemsActivity;
    /**
     * context goes to the study material, handout, article, and mentor holders, while
     * languageContext goes to the current affairs, MCQ, progress, prelims, and mains holders.
     */
    Context context, languageContext;
    /**
     * Passed to banner rows at bind time rather than when the holder is created.
     */
    private BannerClickListener bannerClickListener;

    @Override
    public int getItemCount() {
        return allItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (allItems.get(position) != null) {
            switch (allItems.get(position).getType()) {
                case ItemFeed.CURRENT_AFFAIR:
                    return ItemFeed.CURRENT_AFFAIR;
                case ItemFeed.STUDY_MATERIAL:
                    return ItemFeed.STUDY_MATERIAL;
                case ItemFeed.IMPORTANT_ARTICLE:
                    return ItemFeed.IMPORTANT_ARTICLE;
                case ItemFeed.DAILY_MCQ:
                    return ItemFeed.DAILY_MCQ;
                case ItemFeed.BANNER:
                    return ItemFeed.BANNER;
                case ItemFeed.HANDOUT:
                    return ItemFeed.HANDOUT;
                case ItemFeed.VIDEO:
                    return ItemFeed.VIDEO;
                case ItemFeed.PRELIMS_TEST:
                    return ItemFeed.PRELIMS_TEST;
                case ItemFeed.MAINS_DAILY:
                    return ItemFeed.MAINS_DAILY;
                case ItemFeed.MENTOR:
                    return ItemFeed.MENTOR;
                default:
                    return -1;
            }
        } else {
            // A null entry stands for the loading indicator
            return ItemFeed.PROGRESS_BAR;
        }
    }

    /**
     * Builds a fresh listener for each holder. The holder reports a list position, and the
     * callback rewrites that item's JSON string with is_bookmarked set: an item string without the
     * key gains "is_bookmarked":true, and an existing value is overwritten. It then redraws just
     * that row.
     */
    public OnBookmarkChangedListener createOnBookmarkChangedListener() {
        return new OnBookmarkChangedListener() {
            @Override
            public void onBookmarked(int position) {
                // Any failure, such as an out-of-range position, a null loading entry, or a string
                // that is not a JSON object, is only logged and leaves the item as it was, because
                // the new string is stored only after the JSON edit succeeds.
                try {
                    ItemFeed feed = allItems.get(position);
                    JSONObject feedItemObject = new JSONObject(feed.getFeedItemString());
                    feedItemObject.put("is_bookmarked", true);
                    feed.setFeedItemString(feedItemObject.toString());
                    allItems.set(position, feed);
                    notifyItemChanged(position);
                } catch (Exception e) {
                    Log.d(TAG, "Error occured while Bookmarking - " + e.getMessage());
                }
            }

            @Override
            public void onUnBookmarked(int position) {
                // Same steps as onBookmarked but writes false; the flag is always written
                // explicitly rather than removed from the JSON.
                try {
                    ItemFeed feed = allItems.get(position);
                    JSONObject feedItemObject = new JSONObject(feed.getFeedItemString());
                    feedItemObject.put("is_bookmarked", false);
                    feed.setFeedItemString(feedItemObject.toString());
                    allItems.set(position, feed);
                    notifyItemChanged(position);
                    Log.d(TAG, "Feed item no. " + position + " bookmark removed");
                } catch (Exception e) {
                    Log.d(TAG, "Error occured while Unbookmarking - " + e.getMessage());
                }
            }
        };
    }

    public DateItemsAdapter(Context context, List<ItemFeed> allItems, DateItemsActivity dateItemsActivity, Context languageContext, BannerClickListener bannerClickListener) {
        this.context = context;
        this.allItems = allItems;
        this.dateItemsActivity = dateItemsActivity;
        this.languageContext = languageContext;
        this.bannerClickListener = bannerClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Layouts are shared between types: study material and handout use the same layout, as do
        // important article and mentor rows, so only the holder class tells them apart when
        // binding.
        RecyclerView.ViewHolder viewHolder;
        View view;
        switch (viewType) {
            case ItemFeed.CURRENT_AFFAIR:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_current_affairs, parent, false);
                viewHolder = new CurrentAffairsViewHolder(view, createOnBookmarkChangedListener(), languageContext);
                break;
            case ItemFeed.STUDY_MATERIAL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_study_material, parent, false);
                viewHolder = new StudyMaterialDateViewHolder(view, dateItemsActivity, createOnBookmarkChangedListener(), context);
                break;
            case ItemFeed.IMPORTANT_ARTICLE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_important_article, parent, false);
                viewHolder = new ArticleDateViewHolder(view, dateItemsActivity, createOnBookmarkChangedListener(), context);
                break;
            case ItemFeed.DAILY_MCQ:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_mcq, parent, false);
                viewHolder = new MCQViewHolder(view, createOnBookmarkChangedListener(), languageContext);
                break;
            // Loading row for null entries; it is the only holder built with a layout that gets no
            // bookmark listener besides the banner.
            case ItemFeed.PROGRESS_BAR:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_bar, parent, false);
                viewHolder = new ProgressFeedViewHolder(view, languageContext);
                break;
            case ItemFeed.BANNER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_banner, parent, false);
                viewHolder = new BannerViewHolder(view);
                break;
            case ItemFeed.HANDOUT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_study_material, parent, false);
                viewHolder = new HandoutDateViewHolder(view, dateItemsActivity, createOnBookmarkChangedListener(), context);
                break;
            case ItemFeed.VIDEO:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_important_video, parent, false);
                viewHolder = new VideoDateViewHolder(view, dateItemsActivity, createOnBookmarkChangedListener());
                break;
            case ItemFeed.PRELIMS_TEST:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_prelims_test, parent, false);
                viewHolder = new PrelimsTestViewHolder(view, createOnBookmarkChangedListener(), languageContext);
                break;
            case ItemFeed.MAINS_DAILY:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_important_mains_daily, parent, false);
                viewHolder = new MainsDailyViewHolder(view, createOnBookmarkChangedListener(), languageContext);
                break;
            case ItemFeed.MENTOR:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_important_article, parent, false);
                viewHolder = new MentorArticleDateViewHolder(view, dateItemsActivity, createOnBookmarkChangedListener(), context);
                break;
            // Unknown types (-1) get a bare View so creation still returns a holder;
            // onBindViewHolder matches none of its branches for it, so the row stays empty.
            default:
                viewHolder = new RecyclerView.ViewHolder(new View(parent.getContext())) {
                };
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The guard compares against ItemType.LOAD's code, not ItemFeed.PROGRESS_BAR; only
        // positions whose view-type code differs from it reach the dispatch below.
        if (getItemViewType(position) != ItemType.LOAD.getTypeCode()) {
            // Dispatch is by holder class rather than by type code, so each branch must cast to
            // the exact class built in onCreateViewHolder; current affairs, MCQ, and banner
            // holders take only the item, while the others also take the position.
            if (holder instanceof CurrentAffairsViewHolder) {
                CurrentAffairsViewHolder currentAffairsViewHolder = (CurrentAffairsViewHolder) holder;
                currentAffairsViewHolder.bindData(allItems.get(position));
            } else if (holder instanceof MCQViewHolder) {
                MCQViewHolder mcqViewHolder = (MCQViewHolder) holder;
                mcqViewHolder.bindData(allItems.get(position));
            } else if (holder instanceof StudyMaterialDateViewHolder) {
                StudyMaterialDateViewHolder studyMaterialViewHolder = (StudyMaterialDateViewHolder) holder;
                studyMaterialViewHolder.bindData(allItems.get(position), position);
            } else if (holder instanceof HandoutDateViewHolder) {
                HandoutDateViewHolder handoutDateViewHolder = (HandoutDateViewHolder) holder;
                handoutDateViewHolder.bindData(allItems.get(position), position);
            } else if (holder instanceof ArticleDateViewHolder) {
                ArticleDateViewHolder importantArticleViewHolder = (ArticleDateViewHolder) holder;
                importantArticleViewHolder.bindData(allItems.get(position), position);
            } else if (holder instanceof ProgressFeedViewHolder) {
                ProgressFeedViewHolder progressFeedViewHolder = (ProgressFeedViewHolder) holder;
                // The loading row has no data to bind; it only makes sure the progress bar is
                // visible.
                progressFeedViewHolder.progressBar.setVisibility(View.VISIBLE);

            } else if (holder instanceof BannerViewHolder) {
                BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
                // Banner clicks go to the listener supplied through the constructor.
                bannerViewHolder.bindData(allItems.get(position), bannerClickListener);

            } else if (holder instanceof VideoDateViewHolder) {
                VideoDateViewHolder videoDateViewHolder = (VideoDateViewHolder) holder;
                videoDateViewHolder.bindData(allItems.get(position), position);
            } else if (holder instanceof PrelimsTestViewHolder) {
                PrelimsTestViewHolder prelimsTestViewHolder = (PrelimsTestViewHolder) holder;
                prelimsTestViewHolder.bindData(allItems.get(position), position);
            } else if (holder instanceof MainsDailyViewHolder) {
                MainsDailyViewHolder mainsDailyViewHolder = (MainsDailyViewHolder) holder;
                mainsDailyViewHolder.bindData(allItems.get(position), position);
            } else if (holder instanceof MentorArticleDateViewHolder) {
                MentorArticleDateViewHolder mentorArticleDateViewHolder = (MentorArticleDateViewHolder) holder;
                mentorArticleDateViewHolder.bindData(allItems.get(position), position);
            }
        }
    }
}
