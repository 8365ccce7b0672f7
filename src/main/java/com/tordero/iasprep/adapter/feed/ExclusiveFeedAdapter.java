/*
 * Feeds a RecyclerView with a paged list of feed items from ExclusiveFeedItemManager, picking a
 * layout and view holder by each item's type. Pages are requested with a cursor: the first page
 * with "start", later pages with the published_on value of the last item received. While a request
 * runs, a null entry at the end of the list stands for a loading row. Binding the last row
 * schedules the next request, isLoading keeps a second one from being scheduled, and
 * pull-to-refresh empties the list and starts again from the first page. Bookmark changes rewrite
 * the stored item JSON in place, and removeNotification deletes a notification row.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.fragment.ExclusiveFeedFragment;
import com.tordero.iasprep.interfaces.BannerClickListener;
import com.tordero.iasprep.interfaces.Callback;
import com.tordero.iasprep.interfaces.OnBookmarkChangedListener;
import com.tordero.iasprep.interfaces.OnExclusiveFeedItemsListChangedListener;
import com.tordero.iasprep.interfaces.OnNotificationClickListener;
import com.tordero.iasprep.model.feed.ExclusiveItemFeed;
import com.tordero.iasprep.model.feed.SpecialNotification;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.ExclusiveFeedItemManager;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;
import com.tordero.iasprep.viewholder.ProgressFeedViewHolder;
import com.tordero.iasprep.viewholder.exclusive.ExclusiveAnnouncementViewHolder;
import com.tordero.iasprep.viewholder.exclusive.ExclusiveBannerViewHolder;
import com.tordero.iasprep.viewholder.exclusive.ExclusiveImportantArticleViewHolder;
import com.tordero.iasprep.viewholder.exclusive.ExclusiveMCQViewHolder;
import com.tordero.iasprep.viewholder.exclusive.ExclusiveMainsDailyViewHolder;
import com.tordero.iasprep.viewholder.exclusive.ExclusiveMentorArticleViewHolder;
import com.tordero.iasprep.viewholder.exclusive.ExclusiveNotificationViewHolder;
import com.tordero.iasprep.viewholder.exclusive.ExclusivePrelimsTestViewHolder;
import com.tordero.iasprep.viewholder.exclusive.ExclusiveVideoViewHolder;
import com.tordero.iasprep.viewholder.exclusive.HandoutViewHolder;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class ExclusiveFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = ExclusiveFeedAdapter.class.getSimpleName();
    /**
     * Told when a page has been added or a request was cancelled. It is called without a null
     * check, so setCallback must run before any page or cancellation arrives.
     */
    private Callback callback;

    /**
     * Rows in display order, where a row's adapter position is its index here. A null entry is the
     * loading row and maps to the PROGRESS_BAR view type.
     */
    protected List<ExclusiveItemFeed> allExclusiveFeedItems = new LinkedList<>();
    /**
     * Set back to NO_POSITION by cleanSelectedItemInformation on each refresh.
     */
    protected int selectedItemPosition = RecyclerView.NO_POSITION;
    /**
     * Set when a next-page request is scheduled. It is cleared when a page is added, when a
     * request is cancelled, when a page's last item cannot be read, or when an empty first page
     * arrives. onBindViewHolder schedules nothing while it is set.
     */
    private boolean isLoading = false;

    /**
     * Paging cursor. "start" means no page has been read yet and asks for the first page. After
     * each non-empty page it holds that page's last published_on value, and the next request sends
     * that value.
     */
    private String lastLoadedItemTimeStamp = "start";
    private SwipeRefreshLayout exclusiveFeedSwipeRefreshLayout;
    protected HomeActivity homeActivity;
    ExclusiveFeedFragment exclusiveFeedFragment;
    Context languageContext;
    private BannerClickListener bannerClickListener;
    private OnNotificationClickListener onNotificationClickListener;

    /**
     * Only stores its arguments and registers pull-to-refresh. Nothing is loaded until
     * loadFirstPage is called.
     */
    public ExclusiveFeedAdapter(HomeActivity homeActivity, SwipeRefreshLayout exclusiveFeedSwipeRefreshLayout,
                                ExclusiveFeedFragment exclusiveFeedFragment, Context languageContext, BannerClickListener bannerClickListener,
                                OnNotificationClickListener onNotificationClickListener) {
        this.homeActivity = homeActivity;
        this.exclusiveFeedSwipeRefreshLayout = exclusiveFeedSwipeRefreshLayout;
        this.exclusiveFeedFragment = exclusiveFeedFragment;
        this.languageContext = languageContext;
        this.bannerClickListener = bannerClickListener;
        this.onNotificationClickListener = onNotificationClickListener;
        initRefreshLayout();
    }

    protected void cleanSelectedItemInformation() {
        selectedItemPosition = RecyclerView.NO_POSITION;
    }

    @Override
    public int getItemCount() {
        return allExclusiveFeedItems.size();
    }

    /**
     * Each known type constant maps to itself, so an item's type is also its view type. An unknown
     * type gives -1, which onCreateViewHolder turns into an empty view. A null entry gives
     * PROGRESS_BAR.
     */
    @Override
    public int getItemViewType(int position) {
        if (allExclusiveFeedItems.get(position) != null) {
            switch (allExclusiveFeedItems.get(position).getType()) {

                case ExclusiveItemFeed.EXCLUSIVE_MODE:
                    return ExclusiveItemFeed.EXCLUSIVE_MODE;

                case ExclusiveItemFeed.IMPORTANT_ARTICLE:
                    return ExclusiveItemFeed.IMPORTANT_ARTICLE;

                case ExclusiveItemFeed.DAILY_MCQ:
                    return ExclusiveItemFeed.DAILY_MCQ;

                case ExclusiveItemFeed.BANNER:
                    return ExclusiveItemFeed.BANNER;

                case ExclusiveItemFeed.ANNOUNCEMENT:
                    return ExclusiveItemFeed.ANNOUNCEMENT;

                case ExclusiveItemFeed.HANDOUT:
                    return ExclusiveItemFeed.HANDOUT;

                case ExclusiveItemFeed.VIDEO:
                    return ExclusiveItemFeed.VIDEO;

                case ExclusiveItemFeed.PRELIMS_TEST:
                    return ExclusiveItemFeed.PRELIMS_TEST;

                case ExclusiveItemFeed.MAINS_DAILY:
                    return ExclusiveItemFeed.MAINS_DAILY;

                case ExclusiveItemFeed.MENTOR:
                    return ExclusiveItemFeed.MENTOR;

                case ExclusiveItemFeed.NOTIFICATION:
                    return ExclusiveItemFeed.NOTIFICATION;
                default:
                    return -1;
            }
        } else {
            return ExclusiveItemFeed.PROGRESS_BAR;
        }
    }

    /**
     * Each call builds a new listener for one view holder. Both callbacks rewrite the
     * is_bookmarked flag inside the stored item JSON and rebind that row, so the flag is still
     * there after the row is recycled and bound again. A position outside the list, or JSON that
     * does not parse, is logged and otherwise ignored.
     */
    private OnBookmarkChangedListener createOnBookmarkChangedListener() {
        return new OnBookmarkChangedListener() {
            @Override
            public void onBookmarked(int position) {
                try {
                    ExclusiveItemFeed itemFeed = allExclusiveFeedItems.get(position);
                    Log.d(TAG,"Original JSON = " + itemFeed.getFeedItemString());
                    Log.d(TAG,"Original itemFeed = " + allExclusiveFeedItems.get(position));
                    JSONObject jsonObject = new JSONObject(itemFeed.getFeedItemString());
                    jsonObject.put("is_bookmarked",true);
                    // The item object is changed in place, so every reference to this item sees
                    // the new JSON.
                    itemFeed.setFeedItemString(jsonObject.toString());
                    allExclusiveFeedItems.set(position,itemFeed);
                    Log.d(TAG,"Updated JSON = " + itemFeed.getFeedItemString());
                    Log.d(TAG,"Updated itemFeed = " + allExclusiveFeedItems.get(position));
                    notifyItemChanged(position);
                } catch (Exception e){
                    Log.d(TAG,"Error occured while Bookmarking - " + e.getMessage());
                }
            }

            @Override
            public void onUnBookmarked(int position) {
                try {
                    ExclusiveItemFeed itemFeed = allExclusiveFeedItems.get(position);
                    JSONObject jsonObject = new JSONObject(itemFeed.getFeedItemString());
                    jsonObject.put("is_bookmarked",false);
                    itemFeed.setFeedItemString(jsonObject.toString());
                    allExclusiveFeedItems.set(position,itemFeed);
                    notifyItemChanged(position);
                    Log.d(TAG, "Feed item no. " + position + " bookmark removed");
                } catch (Exception e){
                    Log.d(TAG,"Error occured while Unbookmarking - " + e.getMessage());
                }
            }
        };
    }

    /**
     * If no layout was passed, no listener is registered. loadFirstPage and the load callbacks
     * still call the layout directly, so a layout must be given.
     */
    private void initRefreshLayout() {
        if (exclusiveFeedSwipeRefreshLayout != null) {
            exclusiveFeedSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    onRefreshAction();
                }
            });
        }
    }

    /**
     * The cursor goes back to "start" and the list is emptied before loadFirstPage, so the request
     * asks for the first page and the new null loading row is the only entry. For example, with 30
     * rows shown the list drops to 0 rows, then holds [null] until the first page replaces it.
     */
    private void onRefreshAction() {
        lastLoadedItemTimeStamp = "start";

        allExclusiveFeedItems.clear();
        notifyDataSetChanged();

        // Marks that more posts exist again after an earlier end of feed. loadFirstPage sets the
        // same flag a second time.
        ExclusiveFeedItemManager.getInstance(homeActivity.getApplicationContext()).setAreMorePostsPresent(true);
        loadFirstPage();

        cleanSelectedItemInformation();
        exclusiveFeedFragment.refreshLiveTest();
    }


    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The timeStamp argument only chooses between a first-page request and a next-page request. A
     * next-page request always sends the current lastLoadedItemTimeStamp field.
     */
    private void loadNext(String timeStamp) {
        final OnExclusiveFeedItemsListChangedListener listener = new OnExclusiveFeedItemsListChangedListener() {
            @Override
            public void onListChanged(List<ExclusiveItemFeed> feedItemList) {
                // An empty page leaves the null loading row at the end of the list. After an
                // empty later page isLoading stays set, so that row does not request the same
                // page again. A refresh clears it.
                if (feedItemList.size() == 0) {
                    isLoading = !timeStamp.equals("start");
                    Log.d(TAG, "notifyDataSetChanged (feed items is empty)");
                    notifyDataSetChanged();
                } else {
                    try {
                        // The next page is keyed by the "published_on" value of the last item in
                        // this page. If that field is missing or the JSON does not parse, the page
                        // is dropped: the loading row is removed and loading ends, the cursor
                        // stays as it was, and the callback is not called.
                        ExclusiveItemFeed lastItem = feedItemList.get(feedItemList.size() - 1);
                        JSONObject json = new JSONObject(lastItem.getFeedItemString());
                        lastLoadedItemTimeStamp = json.getString("published_on");
                    } catch (Exception e) {
                        Log.e(TAG, "Error while processing List change - " + e.getMessage());
                        exclusiveFeedSwipeRefreshLayout.setRefreshing(false);
                        allExclusiveFeedItems.remove(allExclusiveFeedItems.size() - 1);
                        notifyItemRemoved(allExclusiveFeedItems.size());
                        isLoading = false;
                        return;
                    }
                    // On the first page the whole list is replaced, including the loading row and
                    // any rows still present. On later pages only the trailing loading row is
                    // removed before the new items are appended. For example, [a, b, null] plus
                    // the page [c, d] becomes [a, b, c, d].
                    if (timeStamp.equals("start")) {
                        exclusiveFeedSwipeRefreshLayout.setRefreshing(false);
                        allExclusiveFeedItems.clear();
                        notifyDataSetChanged();

                    } else {
                        allExclusiveFeedItems.remove(allExclusiveFeedItems.size() - 1);
                        // After the removal the size equals the index the null row had. For
                        // example, [a, b, null] shrinks to size 2, and row 2 is reported removed.
                        notifyItemRemoved(allExclusiveFeedItems.size());
                    }
                    addList(feedItemList);
                    // Records that the feed has loaded at least one page. The flag is only ever
                    // set to true here.
                    if (!SharedPreferenceManager.getInstance(homeActivity).isPostWasLoadedAtLeastOnce()) {
                        SharedPreferenceManager.getInstance(homeActivity).setPostWasLoadedAtLeastOnce(true);
                    }
                    callback.onListLoadingFinished();
                }
            }

            @Override
            public void onCanceled(String errorMessage) {
                isLoading = false;
                exclusiveFeedSwipeRefreshLayout.setRefreshing(false);
                if (!allExclusiveFeedItems.isEmpty() && allExclusiveFeedItems.get(allExclusiveFeedItems.size() - 1) == null) {
                    allExclusiveFeedItems.remove(allExclusiveFeedItems.size() - 1);
                    notifyItemRemoved(allExclusiveFeedItems.size());
                }
                callback.onCanceled(errorMessage);
            }
        };
        // a null entry stands for the loading row at the end of the list
        allExclusiveFeedItems.add(null);
        if (timeStamp.equals("start")) {
            ExclusiveFeedItemManager.getInstance(homeActivity).getPostsList(listener, timeStamp, homeActivity);
        } else {
            ExclusiveFeedItemManager.getInstance(homeActivity).getPostsList(listener, lastLoadedItemTimeStamp, homeActivity);
        }
    }

    /**
     * isLoading is cleared only after the new rows are in the list. The next bind of the last row
     * can then schedule the following page.
     */
    private void addList(List<ExclusiveItemFeed> list) {
        allExclusiveFeedItems.addAll(list);
        notifyDataSetChanged();
        isLoading = false;
    }

    /**
     * The spinner is switched on here and switched off only when a non-empty first page arrives
     * or cannot be read.
     */
    public void loadFirstPage() {
        exclusiveFeedSwipeRefreshLayout.setRefreshing(true);
        ExclusiveFeedItemManager.getInstance(homeActivity).setAreMorePostsPresent(true);
        loadNext("start");
    }

    /**
     * Each holder that takes a bookmark listener gets its own from
     * createOnBookmarkChangedListener. Any view type not listed here, such as -1, gets a plain
     * empty View that shows nothing.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // IMPORTANT_ARTICLE and MENTOR share one layout but use different holders.
        switch (viewType) {

            case ExclusiveItemFeed.EXCLUSIVE_MODE:
                View view0 = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_exclusive_mode, parent, false);
                return new ExclusiveModeViewHolder(view0);
            case ExclusiveItemFeed.IMPORTANT_ARTICLE:
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_important_article, parent, false);
                return new ExclusiveImportantArticleViewHolder(view1, exclusiveFeedFragment, createOnBookmarkChangedListener(), languageContext);

            case ExclusiveItemFeed.DAILY_MCQ:
                View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_mcq, parent, false);
                return new ExclusiveMCQViewHolder(view2, createOnBookmarkChangedListener(), languageContext);
            case ExclusiveItemFeed.PROGRESS_BAR:
                View view3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_bar, parent, false);
                return new ProgressFeedViewHolder(view3, homeActivity);

            case ExclusiveItemFeed.BANNER:
                View viewBanner = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_banner, parent, false);
                return new ExclusiveBannerViewHolder(viewBanner);
            case ExclusiveItemFeed.ANNOUNCEMENT:
                View viewAnouncement = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_announcement, parent, false);
                return new ExclusiveAnnouncementViewHolder(viewAnouncement, exclusiveFeedFragment, homeActivity);

            case ExclusiveItemFeed.HANDOUT:
                View view6 = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_study_material, parent, false);
                return new HandoutViewHolder(view6, exclusiveFeedFragment, createOnBookmarkChangedListener(), languageContext);

            case ExclusiveItemFeed.VIDEO:

                View video = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_important_video, parent, false);
                return new ExclusiveVideoViewHolder(video, exclusiveFeedFragment, createOnBookmarkChangedListener(), languageContext);

            case ExclusiveItemFeed.PRELIMS_TEST:
                View prelimsTest = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_prelims_test, parent, false);
                return new ExclusivePrelimsTestViewHolder(prelimsTest, createOnBookmarkChangedListener(), languageContext);

            case ExclusiveItemFeed.MAINS_DAILY:
                View mainsDailyTest = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_important_mains_daily, parent, false);
                return new ExclusiveMainsDailyViewHolder(mainsDailyTest, createOnBookmarkChangedListener(), languageContext);

            case ExclusiveItemFeed.MENTOR:
                View mentorArticle = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_important_article, parent, false);
                return new ExclusiveMentorArticleViewHolder(mentorArticle, exclusiveFeedFragment, createOnBookmarkChangedListener(), languageContext);

            case ExclusiveItemFeed.NOTIFICATION:
                View notificationItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_notification, parent, false);
                return new ExclusiveNotificationViewHolder(notificationItem);

            default:
                return new RecyclerView.ViewHolder(new View(parent.getContext())) {
                };
        }
    }

    /**
     * Binding the last row is what triggers the next page request.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The request is posted to the window's handler rather than made here, because
        // RecyclerView does not allow adapter change notifications while it is binding or laying
        // out. The flag is only set when the posted task runs, not at the moment of posting.
        if (position >= getItemCount() - 1 && !isLoading) {
            homeActivity.getWindow().getDecorView().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    isLoading = true;
                    // While the cursor is still "start", the first page is still pending or came
                    // back empty, so no next page is requested. isLoading is set anyway, and a
                    // non-empty first page clears it in addList.
                    if (!lastLoadedItemTimeStamp.equals("start")) {
                        notifyItemInserted(allExclusiveFeedItems.size());
                        loadNext(lastLoadedItemTimeStamp);
                    }
                }
            });
        }
        // Rows whose view type is PROGRESS_BAR are not bound.
        if (getItemViewType(position) != ExclusiveItemFeed.PROGRESS_BAR) {

            if (holder instanceof ExclusiveModeViewHolder) {
                // If the user is not marked as an internal student, the row's layout and switch
                // are hidden. Otherwise the switch mirrors the stored exclusive-mode setting.
                Boolean isEligibleForExclusive = SharedPreferenceManager.getInstance(homeActivity).isInternalStudent();
                ExclusiveModeViewHolder exclusiveModeViewHolder = (ExclusiveModeViewHolder) holder;

                exclusiveModeViewHolder.exclusiveText.setTypeface(exclusiveModeViewHolder.exclusiveText.getTypeface(), Typeface.BOLD);
                if (isEligibleForExclusive) {
                    exclusiveModeViewHolder.exclusiveText.bringToFront();
                    exclusiveModeViewHolder.exclusiveText.setText(languageContext.getResources().getString(R.string.exclusive_mode));
                    Boolean isExclusive = SharedPreferenceManager.getInstance(homeActivity).getExclusiveMode();
                    if (isExclusive) {

                        exclusiveModeViewHolder.toogle.setChecked(true);

                    } else {
                        exclusiveModeViewHolder.toogle.setChecked(false);
                    }

                    // The checked state is set from the stored value before this bind attaches its
                    // listener. On a freshly created holder, restoring the state therefore neither
                    // writes the setting back nor shows a toast.
                    exclusiveModeViewHolder.toogle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Each flip of the switch stores the new mode right away and shows a
                            // toast naming the mode being entered.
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

                    exclusiveModeViewHolder.exclusiveLayout.setVisibility(View.GONE);
                    exclusiveModeViewHolder.toogle.setVisibility(View.GONE);
                }

            } else if (holder instanceof ExclusiveMCQViewHolder) {
                ((ExclusiveMCQViewHolder) holder).bindData(allExclusiveFeedItems.get(position));

            } else if (holder instanceof ExclusiveImportantArticleViewHolder) {
                ((ExclusiveImportantArticleViewHolder) holder).bindData(allExclusiveFeedItems.get(position), position);

            } else if (holder instanceof ProgressFeedViewHolder) {
                if (!exclusiveFeedSwipeRefreshLayout.isRefreshing() && ExclusiveFeedItemManager.getInstance(homeActivity.getApplicationContext()).getAreMorePostsPresent()) {
                    ((ProgressFeedViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                } else {
                    ((ProgressFeedViewHolder) holder).progressBar.setVisibility(View.GONE);
                }
            } else if (holder instanceof ExclusiveBannerViewHolder) {
                ((ExclusiveBannerViewHolder) holder).bindData(allExclusiveFeedItems.get(position), bannerClickListener);
            } else if (holder instanceof ExclusiveNotificationViewHolder) {
                ((ExclusiveNotificationViewHolder) holder).bindData(allExclusiveFeedItems.get(position), onNotificationClickListener);
            } else if (holder instanceof ExclusiveAnnouncementViewHolder) {
                ((ExclusiveAnnouncementViewHolder) holder).bindData(allExclusiveFeedItems.get(position));

            } else if (holder instanceof HandoutViewHolder) {
                ((HandoutViewHolder) holder).bindData(allExclusiveFeedItems.get(position), position);

            } else if (holder instanceof ExclusiveVideoViewHolder) {
                ((ExclusiveVideoViewHolder) holder).bindData(allExclusiveFeedItems.get(position), position);

            } else if (holder instanceof ExclusivePrelimsTestViewHolder) {
                ((ExclusivePrelimsTestViewHolder) holder).bindData(allExclusiveFeedItems.get(position), position);
            } else if (holder instanceof ExclusiveMainsDailyViewHolder) {
                ((ExclusiveMainsDailyViewHolder) holder).bindData(allExclusiveFeedItems.get(position), position);

            } else if (holder instanceof ExclusiveMentorArticleViewHolder) {
                ((ExclusiveMentorArticleViewHolder) holder).bindData(allExclusiveFeedItems.get(position), position);

            }
        }
    }


    /**
     * Public entry for code outside the adapter to rebind a single row by its adapter position.
     */
    public void notifyItem(int position) {
        notifyItemChanged(position);
    }

    /**
     * Removes the first row whose JSON reads as a SpecialNotification with the same id, then
     * stops. Rows that throw are skipped silently: rows whose JSON does not map to
     * SpecialNotification, the null loading row and rows with no id. When no row matches, nothing
     * is removed. For example, with rows [article, notification with id 7, null], removing id 7
     * drops index 1 and reports row 1 removed.
     */
    public void  removeNotification(SpecialNotification specialNotification){
        for(int i=0;i<allExclusiveFeedItems.size();i++) {
            try {
                ExclusiveItemFeed exclusiveItemFeed = allExclusiveFeedItems.get(i);
                ObjectMapper objectMapper = new ObjectMapper();
                SpecialNotification sn = objectMapper.readValue(exclusiveItemFeed.getFeedItemString(), SpecialNotification.class);
               if(sn.getId().equals(specialNotification.getId())){
                   Log.d(TAG, "position of notification -" + i);
                   // Stopping right after remove(i) means the loop never has to deal with the row
                   // that shifts down into index i.
                   allExclusiveFeedItems.remove(i);
                   notifyItemRemoved(i);
                   break;
               }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Holder for the exclusive-mode row: a label, a switch and the layout around them, looked up
     * by id in the inflated view.
     */
    private class ExclusiveModeViewHolder extends RecyclerView.ViewHolder {
        CustomTextView exclusiveText;
        Switch toogle;
        RelativeLayout exclusiveLayout;

        public ExclusiveModeViewHolder(View itemView) {
            super(itemView);
            exclusiveText = itemView.findViewById(R.id.exclusiveText);
            toogle = itemView.findViewById(R.id.toggle);
            exclusiveLayout = itemView.findViewById(R.id.exclusiveLayout);

        }

    }
}
