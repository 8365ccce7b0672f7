/*
 * Loads pages of the public feed over HTTP and passes them, parsed into typed ItemFeed items, to a
 * listener on the activity's UI thread. getPostList picks a first-page or load-more URL from the
 * last cursor and sends an authorized GET asynchronously. The callback either builds the item list
 * or, on a failed request or any parse exception, shows a retry dialog that calls getPostList
 * again with the same arguments. The singleton's areMorePostsPresent flag becomes false when a
 * page has an empty feed list. From then on getPostList returns at once until
 * setAreMorePostsPresent resets it.
 */
package com.tordero.iasprep.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.interfaces.OnFeedItemsListChangedListener;
import com.tordero.iasprep.model.feed.ItemFeed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedItemManager {
    private static final String TAG = FeedItemManager.class.getSimpleName();
    /**
     * Created on the first getInstance call; the Context stored then is used for every later
     * request, including the client lookup in getPostList.
     */
    private static FeedItemManager instance;
    private Context context;
    /**
     * Starts true; only onResponse sets it false, on an empty feed_item_list, and only
     * setAreMorePostsPresent sets it back.
     */
    private Boolean areMorePostsPresent = true;


    private FeedItemManager(Context context) {
        this.context = context;
    }

    /**
     * The context is used only on the first call, and it must be a BaseActivity because
     * getPostList casts it to one.
     */
    public static FeedItemManager getInstance(Context context) {
        if (instance == null) {
            instance = new FeedItemManager(context);
        }
        return instance;
    }

    /**
     * Delegates unchanged to getPostList.
     */
    public void getPostsList(final OnFeedItemsListChangedListener onDataChangedListener, final String last, final HomeActivity activity) {
        getPostList(onDataChangedListener, last, activity);
    }

    /**
     * last must be non-null: "start" selects the first page, any other value is sent as the
     * timestamp cursor. Results arrive later through the listener, and nothing is delivered when
     * areMorePostsPresent is false.
     */
    public void getPostList(final OnFeedItemsListChangedListener onDataChangedListener, final String last, final HomeActivity activity) {
        if (!areMorePostsPresent)
            return;

        // The client comes from the stored Context, which throws ClassCastException here unless
        // that Context is a BaseActivity.
        OkHttpClient client = ((BaseActivity) context).getRESTClient();

        SharedPreferenceManager.getInstance(context).getExclusiveMode();
        String url;
        // For example, last "start" selects the feed endpoint with public_only=true, while a
        // cursor value is appended unencoded as the load-more timestamp parameter.
        if (last.equals("start"))
            url = "https://vajiramias.com/api/feed/?public_only=true";
        else
            url = "https://vajiramias.com/api/load-more-feed?timestamp=" + last + "&public_only=true";

        Log.d(TAG, "last = " + last + " Feed url = " + url);

        // The token is read from SharedPreferenceManager when each request is built and sent with
        // a "Bearer " prefix.
        final Request request = new Request.Builder()
                .url(url)
                .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(context).getToken())
                .get()
                .build();

        // Callbacks run on OkHttp's threads, so every dialog and listener call goes through
        // runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                android.util.Log.e(TAG, "Request Failure - " + e.toString());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A dialog needs a live window, so it is shown only while the activity is
                        // running and not finishing; otherwise the failure is dropped.
                        if (activity.getActivityRunning() && !activity.isFinishing()) {
                            showNoInternetDialog(onDataChangedListener, last, activity);
                        }
                    }
                });
            }


            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read fully into memory and closed, so it is read only once here.
                String jsonData = response.body().string();

                Log.d(TAG, "Feed Response -" + jsonData);

                // Order in the list is notifications, then banners (first page only), then feed
                // items, each group in server order.
                final List<ItemFeed> feedItems = new ArrayList<>();

                // Any exception stops parsing, including a key that getJSONArray cannot find. The
                // listener is then not called and a retry dialog is offered instead.
                try {

                    JSONObject jsonObj = new JSONObject(jsonData);

                    SharedPreferenceManager.getInstance(activity).isInternalStudent();

                    // Only the first page contributes notifications and slider banners; later
                    // pages add feed items alone.
                    if (last.equals("start")) {
                        JSONArray jsonArray = jsonObj.getJSONArray("special_notifications");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String feedData = jsonArray.get(i).toString();
                                feedItems.add(new ItemFeed(ItemFeed.NOTIFICATION, feedData));
                            }
                        }

                        jsonArray = jsonObj.getJSONArray("slider_image_list");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String feedData = jsonArray.get(i).toString();
                                feedItems.add(new ItemFeed(ItemFeed.BANNER, feedData));
                            }
                        }

                    }

                    // An empty list ends paging, but the listener is still called, possibly with a
                    // first page of only notifications and banners.
                    JSONArray jsonArray = jsonObj.getJSONArray("feed_item_list");
                    if (jsonArray.length() == 0) {
                        areMorePostsPresent = false;
                    } else {
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            String feedData = jsonArray.get(i).toString();
                            // Each element is reparsed to read item_type; an element that is not
                            // an object throws and sends the whole page to the catch.
                            JSONObject jObj = new JSONObject(feedData);

                            ItemFeed item = null;

                            // Unknown item types are skipped
                            switch (jObj.getString("item_type")) {
                                case "AR":
                                    item = new ItemFeed(ItemFeed.IMPORTANT_ARTICLE, feedData);
                                    break;

                                case "AN":
                                    item = new ItemFeed(ItemFeed.ANNOUNCEMENT, feedData);
                                    break;

                                case "HO":
                                    item = new ItemFeed(ItemFeed.HANDOUT, feedData);
                                    break;

                                case "VI":
                                    item = new ItemFeed(ItemFeed.VIDEO, feedData);
                                    break;

                                case "PT":
                                    item = new ItemFeed(ItemFeed.PRELIMS_TEST, feedData);
                                    break;

                                case "MDQ":
                                    item = new ItemFeed(ItemFeed.MAINS_DAILY, feedData);
                                    break;

                                case "MAR":
                                    item = new ItemFeed(ItemFeed.MENTOR, feedData);
                                    break;

                                case "SM":
                                    item = new ItemFeed(ItemFeed.STUDY_MATERIAL, feedData);
                                    break;

                                case "DMT":
                                    item = new ItemFeed(ItemFeed.DAILY_MCQ, feedData);
                                    break;

                                case "CF":
                                    item = new ItemFeed(ItemFeed.CURRENT_AFFAIR, feedData);
                                    break;

                            }
                            if (item != null)
                                feedItems.add(item);
                        }
                    }

                    // The prompt appears only when the launch count is exactly 5 and notifications
                    // are allowed; resetting the count to 0 stops it from appearing again on later
                    // pages.
                    int appLaunchCount = SharedPreferenceManager.getInstance(context).getLaunchCount();
                    Boolean isNotificationAllowed = SharedPreferenceManager.getInstance(context).isNotificationAllowed();

                    if (appLaunchCount == 5 && isNotificationAllowed) {

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.showNotificationDialog();
                                SharedPreferenceManager.getInstance(activity).setLaunchCount(0);
                            }
                        });

                    }

                } catch (Exception ex) {
                    // Items parsed before the exception are discarded; the listener gets nothing
                    // from this response.
                    ex.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity.getActivityRunning() && !activity.isFinishing()) {
                                showNoInternetDialog(onDataChangedListener, last, activity);
                            }
                        }
                    });
                    // Skips the listener call below, so the screen keeps its current list.
                    return;
                }

                // This is outside the try, so the listener is called once per response that
                // parsed without an exception.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each successful response delivers a newly built list, possibly empty.
                        onDataChangedListener.onListChanged(feedItems);
                    }
                });
            }
        });
    }

    /**
     * Try Again repeats the same request with the same cursor and listener. Because cancel is
     * disabled, that button is the dialog's only exit.
     */
    private void showNoInternetDialog(final OnFeedItemsListChangedListener onDataChangedListener, final String last, final HomeActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.disonnectmessage);
        builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getPostList(onDataChangedListener, last, activity);
            }
        });
        builder.setCancelable(false);
        // A failure in show is caught and logged so it cannot crash the UI-thread runnable.
        try {
            builder.show();
        } catch (Exception ex) {
            Log.e(TAG, "Error while showing Dialog Box - " + ex.getMessage());
        }
    }

    public Boolean getAreMorePostsPresent() {
        return areMorePostsPresent;
    }

    /**
     * Used to re-enable paging, for example before loading "start" again after the end was
     * reached.
     */
    public void setAreMorePostsPresent(Boolean areMorePostsPresent) {
        this.areMorePostsPresent = areMorePostsPresent;
    }
}
