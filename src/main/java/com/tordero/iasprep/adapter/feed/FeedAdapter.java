/*
 * Shows a paged feed in a RecyclerView: items come from FeedItemManager, and each row gets a view
 * holder picked by the item's type code. loadFirstPage, or a pull-to-refresh, starts the first
 * request. loadNext adds a null placeholder row and asks for posts after a timestamp cursor. Its
 * listener swaps in the new page and stores the last item's published_on as the next cursor. When
 * the last row is bound, onBindViewHolder posts the request for the next page, and the isLoading
 * flag keeps a second request from starting while one is pending. Bookmark callbacks rewrite an
 * item's stored JSON in place, and removeNotification deletes a matching notification row.
 */
package com.tordero.iasprep.adapter.feed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.fragment.FeedFragment;
import com.tordero.iasprep.interfaces.BannerClickListener;
import com.tordero.iasprep.interfaces.Callback;
import com.tordero.iasprep.interfaces.OnBookmarkChangedListener;
import com.tordero.iasprep.interfaces.OnFeedItemsListChangedListener;
import com.tordero.iasprep.interfaces.OnNotificationClickListener;
import com.tordero.iasprep.model.feed.ItemFeed;
import com.tordero.iasprep.model.feed.SpecialNotification;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.FeedItemManager;
import com.tordero.iasprep.util.ItemType;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;
import com.tordero.iasprep.viewholder.AnnouncementViewHolder;
import com.tordero.iasprep.viewholder.BannerViewHolder;
import com.tordero.iasprep.viewholder.CurrentAffairsViewHolder;
import com.tordero.iasprep.viewholder.ImportantArticleViewHolder;
import com.tordero.iasprep.viewholder.ImportantMentorArticleViewHolder;
import com.tordero.iasprep.viewholder.MCQViewHolder;
import com.tordero.iasprep.viewholder.MainsDailyViewHolder;
import com.tordero.iasprep.viewholder.NotificationViewHolder;
import com.tordero.iasprep.viewholder.PrelimsTestViewHolder;
import com.tordero.iasprep.viewholder.ProgressFeedViewHolder;
import com.tordero.iasprep.viewholder.PublicHandoutViewHolder;
import com.tordero.iasprep.viewholder.StudyMaterialViewHolder;
import com.tordero.iasprep.viewholder.VideoViewHolder;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = FeedAdapter.class.getSimpleName();
    /**
     * Gives the localized resources handed to most holders and used for the exclusive-mode label
     * text.
     */
    Context languageContext;
    FeedFragment feedFragment;
    private BannerClickListener bannerClickListener;
    protected HomeActivity homeActivity;
    /**
     * -1 means no row is selected; a refresh resets it to -1 through cleanSelectedItemInformation.
     */
    protected int selectedItemPosition = -1;
    /**
     * Backing list for every row, including a trailing null placeholder while a page is being
     * fetched.
     */
    protected List<ItemFeed> allFeedItems = new LinkedList<>();

    /**
     * True from the moment a next-page load is posted until addList or the parse-failure path
     * clears it; while true, binding the last row starts no new request.
     */
    private boolean isLoading = false;
    /**
     * Paging cursor. "start" means no page has been taken in since the last refresh; after each
     * non-empty page it holds the published_on value of that page's last item.
     */
    private String lastLoadedItemTimeStamp = "start";

    private SwipeRefreshLayout feedSwipeRefreshLayout;

    private OnNotificationClickListener onNotificationClickListener;

    /**
     * Row for the exclusive-mode switch; onBindViewHolder fills it and hides it, depending on
     * saved preferences.
     */
    private class ExclusiveModeViewHolder extends RecyclerView.ViewHolder {
        CustomTextView exclusiveText;
        Switch toogle;
        RelativeLayout exclusiveLayout;

        public ExclusiveModeViewHolder(View itemView) {
            super(itemView);
            exclusiveText = (CustomTextView) itemView.findViewById(R.id.exclusiveText);
            toogle = itemView.findViewById(R.id.toggle);
            exclusiveLayout = itemView.findViewById(R.id.exclusiveLayout);
        }
    }

     /**
      * Only stores collaborators and hooks up swipe-to-refresh; nothing is fetched until
      * loadFirstPage is called.
      */
     public FeedAdapter(HomeActivity homeActivity,
                        SwipeRefreshLayout feedSwipeRefreshLayout,
                       FeedFragment feedFragment,
                       Context languageContext,
                       BannerClickListener bannerClickListener,
                       OnNotificationClickListener onNotificationClickListener) {
        this.homeActivity = homeActivity;
        this.feedSwipeRefreshLayout = feedSwipeRefreshLayout;
        this.feedFragment = feedFragment;
        this.languageContext = languageContext;
        this.bannerClickListener = bannerClickListener;
        this.onNotificationClickListener = onNotificationClickListener;
        initRefreshLayout();
     }

    protected void cleanSelectedItemInformation() {
         selectedItemPosition = -1;
    }

    @Override
     public int getItemCount() {
        return allFeedItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (allFeedItems.get(position) != null) {
            switch (allFeedItems.get(position).getType()) {
                case ItemFeed.EXCLUSIVE_MODE: return ItemFeed.EXCLUSIVE_MODE;
                case ItemFeed.CURRENT_AFFAIR: return ItemFeed.CURRENT_AFFAIR;
                case ItemFeed.STUDY_MATERIAL:return ItemFeed.STUDY_MATERIAL;
                case ItemFeed.IMPORTANT_ARTICLE:return ItemFeed.IMPORTANT_ARTICLE;
                case ItemFeed.DAILY_MCQ:return ItemFeed.DAILY_MCQ;
                case ItemFeed.BANNER:return ItemFeed.BANNER;
                case ItemFeed.ANNOUNCEMENT:return ItemFeed.ANNOUNCEMENT;
                case ItemFeed.HANDOUT: return ItemFeed.HANDOUT;
                case ItemFeed.VIDEO: return ItemFeed.VIDEO;
                case ItemFeed.PRELIMS_TEST: return ItemFeed.PRELIMS_TEST;
                case ItemFeed.MAINS_DAILY: return ItemFeed.MAINS_DAILY;
                case ItemFeed.MENTOR: return ItemFeed.MENTOR;
                case ItemFeed.NOTIFICATION: return ItemFeed.NOTIFICATION;
                default: return -1;
            }
        } else {
            // null entries are the loading placeholder
            return ItemFeed.PROGRESS_BAR;
        }
    }


    /**
     * Each content holder gets its own listener. Both callbacks parse the item's JSON string, set
     * "is_bookmarked", write the string back and rebind that one row. A bad position, the null
     * placeholder or unreadable JSON only logs the error, and the list is left unchanged.
     */
    private OnBookmarkChangedListener createOnBookmarkChangedListener() {
        return new OnBookmarkChangedListener() {
            @Override
            public void onBookmarked(final int position) {
                try {
                    ItemFeed itemFeed = allFeedItems.get(position);
                    Log.d(TAG, "Original JSON = " + itemFeed.getFeedItemString());
                    Log.d(TAG, "Original itemFeed = " + allFeedItems.get(position));
                    // For example, {"id":7,"is_bookmarked":false} is read, changed to true and
                    // serialized back into the same item, so the holder sees the new state when it
                    // rebinds.
                    JSONObject json = new JSONObject(itemFeed.getFeedItemString());
                    json.put("is_bookmarked", true);
                    itemFeed.setFeedItemString(json.toString());
                    // Puts the same object back at its index; notifyItemChanged then rebinds only
                    // that row.
                    allFeedItems.set(position, itemFeed);
                    Log.d(TAG, "Updated JSON = " + itemFeed.getFeedItemString());
                    Log.d(TAG, "Updated itemFeed = " + allFeedItems.get(position));
                    notifyItemChanged(position);
                } catch (Exception e) {
                    Log.d(TAG, "Error occured while Bookmarking - " + e.getMessage());
                }
            }

            @Override
            public void onUnBookmarked(final int position) {
                try {
                    ItemFeed itemFeed = allFeedItems.get(position);
                    // Same JSON rewrite as onBookmarked, but it stores false.
                    JSONObject json = new JSONObject(itemFeed.getFeedItemString());
                    json.put("is_bookmarked", false);
                    itemFeed.setFeedItemString(json.toString());
                    allFeedItems.set(position, itemFeed);
                    notifyItemChanged(position);
                    Log.d(TAG, "Feed item no. " + position + " bookmark removed");
                } catch (Exception e) {
                    Log.d(TAG, "Error occured while Unbookmarking - " + e.getMessage());
                }
            }
        };
    }

    private void initRefreshLayout() {
        // A null layout leaves pull-to-refresh off, but loadFirstPage and loadNext still call the
        // layout directly.
        if (feedSwipeRefreshLayout != null) {
            feedSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    onRefreshAction();
                }
            });
        }
    }

    /**
     * Must be set before a non-empty page or a cancel arrives, since both call it without a null
     * check.
     */
    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Order matters: the cursor goes back to "start" and the list is cleared and redrawn first.
     * That way loadNext's placeholder lands in an empty list and the response takes the first-page
     * path.
     */
    private void onRefreshAction() {
        lastLoadedItemTimeStamp = "start";
        allFeedItems.clear();
        notifyDataSetChanged();
        // Resets the more-posts flag that decides whether the bottom progress bar is shown.
        FeedItemManager.getInstance(homeActivity.getApplicationContext()).setAreMorePostsPresent(true);
        loadFirstPage();
        cleanSelectedItemInformation();
        // Also asks the fragment to reload its live-test data as part of the same refresh.
        feedFragment.refreshLiveTest();
    }

    /**
     * Appends the null placeholder before sending the request. The listener removes it again, or
     * clears the list on a first page. When called from onBindViewHolder, timeStamp and
     * lastLoadedItemTimeStamp are the same value.
     */
    private void loadNext(final String timeStamp) {
        final OnFeedItemsListChangedListener onFeedItemsListChangedListener = new OnFeedItemsListChangedListener() {
            @Override
            public void onListChanged(List<ItemFeed> newFeedItems) {

                //IF NEW FEED LIST IS EMPTY
                if (newFeedItems.size() == 0) {
                    // After an empty later page isLoading stays set, so the placeholder left at the
                    // end does not request the same page again. A refresh clears it.
                    isLoading = !timeStamp.equals("start");
                    Log.d(TAG, "notifyDataSetChanged (feed items is empty)");
                    notifyDataSetChanged();
                } else {

                    try {
                        // The cursor comes from the last item of this page. If its JSON cannot be
                        // read, the placeholder is dropped and loading ends without adding the page
                        // or moving the cursor.
                        JSONObject json = new JSONObject(newFeedItems.get(newFeedItems.size() - 1).getFeedItemString());
                        // Reads the cursor before the list is touched, so a failure here leaves
                        // the existing rows in place.
                        lastLoadedItemTimeStamp = json.getString("published_on");
                    } catch (Exception e) {
                        Log.e(TAG, "Error while processing List change - " + e.getMessage());
                        feedSwipeRefreshLayout.setRefreshing(false);
                        // Removes the trailing placeholder: with 10 items plus the null (size 11),
                        // removal leaves size 10, and notifyItemRemoved(10) names the
                        // placeholder's old index.
                        allFeedItems.remove(allFeedItems.size() - 1);
                        notifyItemRemoved(allFeedItems.size());
                        isLoading = false;
                        return;
                    }


                    // A first page replaces everything, placeholder and any stale rows alike, and
                    // stops the refresh spinner. A later page only drops its placeholder before
                    // the new items are appended.
                    if (timeStamp.equals("start")) {
                        feedSwipeRefreshLayout.setRefreshing(false);
                        allFeedItems.clear();
                        notifyDataSetChanged();
                    } else {
                        allFeedItems.remove(allFeedItems.size() - 1);
                        notifyItemRemoved(allFeedItems.size());
                    }

                    // addList also clears isLoading, which lets the next bind of the last row
                    // fetch the page after this one.
                    addList(newFeedItems);

                    // Records that at least one page has loaded, kept in shared preferences beyond
                    // this adapter.
                    if (!SharedPreferenceManager.getInstance(homeActivity).isPostWasLoadedAtLeastOnce()) {
                        SharedPreferenceManager.getInstance(homeActivity).setPostWasLoadedAtLeastOnce(true);
                    }
                    callback.onListLoadingFinished();
                }
            }

            @Override
            public void onCanceled(String message) {
                callback.onCanceled(message);

            }
        };

        allFeedItems.add(null);

        if (timeStamp.equals("start")) {
            FeedItemManager.getInstance(homeActivity).getPostsList(onFeedItemsListChangedListener, timeStamp, homeActivity);
        } else {
            FeedItemManager.getInstance(homeActivity).getPostsList(onFeedItemsListChangedListener, lastLoadedItemTimeStamp, homeActivity);
        }
    }

    /**
     * Redraws the whole list, not just the inserted range, and then allows the next page load.
     */
    private void addList(List<ItemFeed> newFeedItems) {
        allFeedItems.addAll(newFeedItems);
        notifyDataSetChanged();
        isLoading = false;
    }

    /**
     * Public entry point for the first page. The refresh indicator is turned on here and turned
     * off in loadNext's listener once a non-empty page arrives.
     */
    public void loadFirstPage() {
        feedSwipeRefreshLayout.setRefreshing(true);
        FeedItemManager.getInstance(homeActivity).setAreMorePostsPresent(true);
        loadNext("start");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        Log.d(TAG, "Item type =" + viewType);
        switch (viewType) {
            case ItemFeed.EXCLUSIVE_MODE: {
                // Not a content item.
                View viewCurrentAffairs1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_exclusive_mode, parent, false);
                viewHolder = new ExclusiveModeViewHolder(viewCurrentAffairs1);
                break;
            }
            case ItemFeed.CURRENT_AFFAIR: {
                View viewCurrentAffairs = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_current_affairs, parent, false);
                viewHolder = new CurrentAffairsViewHolder(viewCurrentAffairs, createOnBookmarkChangedListener(), languageContext);
                break;
            }
            case ItemFeed.STUDY_MATERIAL: {
                View viewStudyMaterial = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_study_material, parent, false);
                viewHolder = new StudyMaterialViewHolder(viewStudyMaterial, feedFragment, createOnBookmarkChangedListener(), languageContext);
                break;
            }
            case ItemFeed.IMPORTANT_ARTICLE: {
                View viewImportantArticle = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_important_article, parent, false);
                viewHolder = new ImportantArticleViewHolder(viewImportantArticle, feedFragment,createOnBookmarkChangedListener(), languageContext);
                break;
            }
            case ItemFeed.DAILY_MCQ: {
                View viewMCQ = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_mcq, parent, false);
                viewHolder = new MCQViewHolder(viewMCQ, createOnBookmarkChangedListener(), languageContext);
                break;
            }
            case ItemFeed.PROGRESS_BAR: {
                // The null placeholder gets this holder; onBindViewHolder decides whether its
                // spinner is visible.
                View viewProgress = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_bar, parent, false);
                viewHolder = new ProgressFeedViewHolder(viewProgress, homeActivity);
                break;
            }
            case ItemFeed.BANNER: {
                View viewBanner = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_banner, parent, false);
                viewHolder = new BannerViewHolder(viewBanner);
                break;
            }
            case ItemFeed.ANNOUNCEMENT: {
                View viewAnnouncement = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_announcement, parent, false);
                viewHolder = new AnnouncementViewHolder(viewAnnouncement, feedFragment, homeActivity);
                break;
            }
            case ItemFeed.HANDOUT: {
                View viewPublicHandout = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_study_material, parent, false);
                viewHolder = new PublicHandoutViewHolder(viewPublicHandout, feedFragment, createOnBookmarkChangedListener(), languageContext);
                break;
            }
            case ItemFeed.VIDEO: {
                View viewVideo = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_important_video, parent, false);
                viewHolder = new VideoViewHolder(viewVideo, feedFragment, createOnBookmarkChangedListener(), languageContext);
                break;
            }
            case ItemFeed.PRELIMS_TEST: {
                View viewPrelimsTest = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_prelims_test, parent, false);
                viewHolder = new PrelimsTestViewHolder(viewPrelimsTest, createOnBookmarkChangedListener(), languageContext);
                break;
            }
            case ItemFeed.MAINS_DAILY: {
                View viewMainsDaily = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_important_mains_daily, parent, false);
                viewHolder = new MainsDailyViewHolder(viewMainsDaily, createOnBookmarkChangedListener(), languageContext);
                break;
            }
            case ItemFeed.MENTOR: {
                View viewImportantMentorArticle = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_important_article, parent, false);
                viewHolder = new ImportantMentorArticleViewHolder(viewImportantMentorArticle, feedFragment,createOnBookmarkChangedListener(), languageContext);
                break;

            }
            case ItemFeed.NOTIFICATION: {
                Log.d(TAG,"Notification -");
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_notification, parent, false);
                viewHolder = new NotificationViewHolder(view);
                break;
            }
            default: {
                // Codes with no matching holder get an empty row.
                viewHolder = new RecyclerView.ViewHolder(new View(parent.getContext())) { };
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Runs when the last row, often the placeholder, is bound. The work is posted to the
        // window's handler because RecyclerView forbids adapter change notifications while it is
        // computing a layout, which is the case during onBindViewHolder.
        if (position >= getItemCount() - 1 && !isLoading) {
            homeActivity.getWindow().getDecorView().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // isLoading is set inside the posted task, not at scheduling time. When the
                    // cursor is still "start", the flag is set but nothing is loaded, so further
                    // loads then wait for the first page to arrive.
                    isLoading = true;
                    // notifyItemInserted(size) is sent before loadNext adds the null, so the index
                    // it names is where the placeholder lands. With 20 items, index 20 is
                    // announced and the null becomes element 20.
                    if (!lastLoadedItemTimeStamp.equals("start")) {
                        notifyItemInserted(allFeedItems.size());
                        loadNext(lastLoadedItemTimeStamp);
                    }
                }
            });
        }

        // Rows whose view type equals the ItemType.LOAD code are left unbound.
        if (this.getItemViewType(position) == ItemType.LOAD.getTypeCode()) {

        } else if (holder instanceof CurrentAffairsViewHolder) {
            ((CurrentAffairsViewHolder) holder).bindData(allFeedItems.get(position));

        } else if (holder instanceof ExclusiveModeViewHolder) {
             // Only internal students see the bold label and the switch; for everyone else both
             // are hidden.
             if(SharedPreferenceManager.getInstance(homeActivity).isInternalStudent()) {
                 ((ExclusiveModeViewHolder) holder).exclusiveText.setTypeface(((ExclusiveModeViewHolder) holder).exclusiveText.getTypeface(), Typeface.BOLD);

                 ((ExclusiveModeViewHolder) holder).exclusiveText.setText(languageContext.getResources().getString(R.string.exclusive_mode));
                 // The switch shows the saved exclusive-mode preference each time the row is
                 // bound.
                 if (SharedPreferenceManager.getInstance(homeActivity).getExclusiveMode()) {
                     ((ExclusiveModeViewHolder) holder).toogle.setChecked(true);
                 } else {
                     ((ExclusiveModeViewHolder) holder).toogle.setChecked(false);
                 }

                 ((ExclusiveModeViewHolder) holder).toogle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                     // Saves the new mode at once and confirms it with a toast; nothing else in
                     // the feed is reloaded here.
                     @Override
                     public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                         if (isChecked) {
                             SharedPreferenceManager.getInstance(homeActivity).setExclusiveMode(true);
                             homeActivity.showToast(true, "Switching to Exclusive Mode");
                         } else {
                             SharedPreferenceManager.getInstance(homeActivity).setExclusiveMode(false);
                             homeActivity.showToast(true, "Switching back to Normal Mode");
                         }
                     }
                 });

             } else {
                 ((ExclusiveModeViewHolder) holder).exclusiveLayout.setVisibility(View.GONE);
                 ((ExclusiveModeViewHolder) holder).toogle.setVisibility(View.GONE);
             }
        } else if (holder instanceof MCQViewHolder) {
            ((MCQViewHolder) holder).bindData(allFeedItems.get(position));

        } else if (holder instanceof StudyMaterialViewHolder) {
            ((StudyMaterialViewHolder) holder).bindData(allFeedItems.get(position), position);

        } else if (holder instanceof ImportantArticleViewHolder) {
            ((ImportantArticleViewHolder) holder).bindData(allFeedItems.get(position),position);

        } else if (holder instanceof ProgressFeedViewHolder) {
            // The bottom spinner shows only when no pull-to-refresh is running and FeedItemManager
            // still reports more posts. During a refresh the swipe indicator is the only one
            // shown.
            if (!feedSwipeRefreshLayout.isRefreshing() && FeedItemManager.getInstance(homeActivity.getApplicationContext()).getAreMorePostsPresent()) {
                ((ProgressFeedViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
            } else {
                ((ProgressFeedViewHolder) holder).progressBar.setVisibility(View.GONE);
            }
        } else if (holder instanceof BannerViewHolder) {
            ((BannerViewHolder) holder).bindData(allFeedItems.get(position), bannerClickListener);
        } else if (holder instanceof NotificationViewHolder) {
            Log.d(TAG,"Notification list -" + allFeedItems.get(position));
            ((NotificationViewHolder) holder).bindData(allFeedItems.get(position), onNotificationClickListener);
        } else if (holder instanceof AnnouncementViewHolder) {
            ((AnnouncementViewHolder) holder).bindData(allFeedItems.get(position));
        } else if (holder instanceof PublicHandoutViewHolder) {
            ((PublicHandoutViewHolder) holder).bindData(allFeedItems.get(position), position);
        } else if (holder instanceof VideoViewHolder) {
            ((VideoViewHolder) holder).bindData(allFeedItems.get(position), position);
        } else if (holder instanceof PrelimsTestViewHolder) {
            ((PrelimsTestViewHolder) holder).bindData(allFeedItems.get(position),position);
        } else if (holder instanceof MainsDailyViewHolder) {
            ((MainsDailyViewHolder) holder).bindData(allFeedItems.get(position),position);
        } else if (holder instanceof ImportantMentorArticleViewHolder) {
            ((ImportantMentorArticleViewHolder) holder).bindData(allFeedItems.get(position),position);
        }
    }

    /**
     * Lets outside code rebind a single row after changing its data.
     */
    public void notifyItem(int position) {
        notifyItemChanged(position);
    }

    /**
     * Scans rows in order and parses each item's JSON with Jackson as a SpecialNotification. Rows
     * that fail, such as other item types, the null placeholder or a missing id, are skipped by
     * the empty catch. Only the first row whose id matches is removed.
     */
    public void removeNotification(SpecialNotification notification) {
        int notificationPosition = -1;
        for(int i = 0; i<allFeedItems.size(); i++) {
            try {
                SpecialNotification specialNotification = new ObjectMapper().readValue(allFeedItems.get(i).getFeedItemString(), SpecialNotification.class);
                if(specialNotification.getId().equals(notification.getId())) {
                    notificationPosition = i;
                    break;
                }
            } catch (Exception e) {

            }
        }

        // -1 means no row matched, so the list and RecyclerView are left as they were.
        if(notificationPosition!=-1) {
            Log.d(TAG,"position of notification -" + notificationPosition);
            allFeedItems.remove(notificationPosition);
            notifyItemRemoved(notificationPosition);
        }
    }
}
