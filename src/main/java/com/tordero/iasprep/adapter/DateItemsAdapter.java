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

/**
 * Feed of items for one date. A row's view type is the item's own type code, and a null entry in
 * the list is shown as a loading row.
 */
public class DateItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = DateItemsAdapter.class.getSimpleName();

    List<ItemFeed> allItems;
    DateItemsActivity dateItemsActivity;
    Context context, languageContext;
    private BannerClickListener bannerClickListener;

    @Override
    public int getItemCount() {
        // The list is read live, so null placeholders count as rows too.
        return allItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (allItems.get(position) != null) {
            switch (allItems.get(position).getType()) {
                case 1:
                    return 1;
                case 2:
                    return 2;
                case 3:
                    return 3;
                case 4:
                    return 4;
                case 6:
                    return 6;
                case 8:
                    return 8;
                case 9:
                    return 9;
                case 10:
                    return 10;
                case 11:
                    return 11;
                case 12:
                    return 12;
                default:
                    return -1;
            }
        } else {
            // A null entry stands for the loading indicator
            return ItemType.LOAD.getTypeCode();
        }
    }

    /**
     * Each holder gets its own listener, but every listener writes into the shared allItems by
     * index. The position it receives must therefore be the item's current adapter index.
     */
    public OnBookmarkChangedListener createOnBookmarkChangedListener() {
        return new OnBookmarkChangedListener() {
            @Override
            public void onBookmarked(int position) {
                try {
                    ItemFeed feed = allItems.get(position);
                    // The bookmark flag lives inside the item's JSON string, so the string is
                    // parsed, updated and written back. notifyItemChanged then rebinds the row so
                    // the holder reads the new flag.
                    JSONObject feedItemObject = new JSONObject(feed.getFeedItemString());
                    feedItemObject.put("is_bookmarked", true);
                    feed.setFeedItemString(feedItemObject.toString());
                    // set puts back the same object; what changes is the stored string, plus the
                    // change notification.
                    allItems.set(position, feed);
                    notifyItemChanged(position);
                } catch (Exception e) {
                    Log.d(TAG, "Error occured while Bookmarking - " + e.getMessage());
                }
            }

            @Override
            public void onUnBookmarked(int position) {
                // Mirrors onBookmarked with the flag set to false, with the same failure handling.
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

    /**
     * allItems is kept by reference, not copied. Later edits the caller makes to the list show up
     * here once the adapter is notified.
     */
    public DateItemsAdapter(Context context, List<ItemFeed> allItems, DateItemsActivity dateItemsActivity, Context languageContext, BannerClickListener bannerClickListener) {
        this.context = context;
        this.allItems = allItems;
        this.dateItemsActivity = dateItemsActivity;
        this.languageContext = languageContext;
        this.bannerClickListener = bannerClickListener;
    }

    /**
     * Some layouts are shared between holders. Study material and handouts use one layout, and
     * important and mentor articles use another. Holders for codes 1, 4, 10 and 11 take
     * languageContext, while 2, 3, 8 and 12 take the activity and context instead.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_current_affairs, parent, false);
                viewHolder = new CurrentAffairsViewHolder(view, createOnBookmarkChangedListener(), languageContext);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_study_material, parent, false);
                viewHolder = new StudyMaterialDateViewHolder(view, dateItemsActivity, createOnBookmarkChangedListener(), context);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_important_article, parent, false);
                viewHolder = new ArticleDateViewHolder(view, dateItemsActivity, createOnBookmarkChangedListener(), context);
                break;
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_mcq, parent, false);
                viewHolder = new MCQViewHolder(view, createOnBookmarkChangedListener(), languageContext);
                break;
            case 5:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_bar, parent, false);
                viewHolder = new ProgressFeedViewHolder(view, languageContext);
                break;
            case 6:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_banner, parent, false);
                viewHolder = new BannerViewHolder(view);
                break;
            case 8:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_study_material, parent, false);
                viewHolder = new HandoutDateViewHolder(view, dateItemsActivity, createOnBookmarkChangedListener(), context);
                break;
            case 9:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_important_video, parent, false);
                viewHolder = new VideoDateViewHolder(view, dateItemsActivity, createOnBookmarkChangedListener());
                break;
            case 10:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_prelims_test, parent, false);
                viewHolder = new PrelimsTestViewHolder(view, createOnBookmarkChangedListener(), languageContext);
                break;
            case 11:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_important_mains_daily, parent, false);
                viewHolder = new MainsDailyViewHolder(view, createOnBookmarkChangedListener(), languageContext);
                break;
            case 12:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_important_article, parent, false);
                viewHolder = new MentorArticleDateViewHolder(view, dateItemsActivity, createOnBookmarkChangedListener(), context);
                break;
            default:
                viewHolder = new RecyclerView.ViewHolder(new View(parent.getContext())) {
                };
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows whose view type equals ItemType.LOAD's code are not bound at all.
        if (getItemViewType(position) != ItemType.LOAD.getTypeCode()) {
            // Dispatch is by holder class, not view type, so a type's binding follows whichever
            // holder onCreateViewHolder built for it. Holders for codes 2, 3, 8, 9, 10, 11 and 12
            // also receive the position.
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
                progressFeedViewHolder.progressBar.setVisibility(View.VISIBLE);

            } else if (holder instanceof BannerViewHolder) {
                BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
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
