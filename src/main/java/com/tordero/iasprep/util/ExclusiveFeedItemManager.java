/*
 * Loads pages of the exclusive feed over HTTP and passes them, parsed into typed ExclusiveItemFeed
 * items, to a listener on the activity's UI thread. getPostList builds a first-page or load-more
 * URL from the last cursor and sends an authorized GET asynchronously. The callback turns the JSON
 * into items and then makes one listener call. A failed request or any parse exception instead
 * shows a retry dialog that calls getPostList again with the same arguments. The singleton's
 * areMorePostsPresent flag turns false once a page has an empty feed list. From then on
 * getPostList returns at once until setAreMorePostsPresent resets it.
 */
package com.tordero.iasprep.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.interfaces.OnExclusiveFeedItemsListChangedListener;
import com.tordero.iasprep.model.feed.ExclusiveItemFeed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExclusiveFeedItemManager {
    private static final String TAG = ExclusiveFeedItemManager.class.getSimpleName();
    /**
     * Created on the first getInstance call and kept for the life of the process, together with
     * the Context passed on that call.
     */
    private static ExclusiveFeedItemManager instance;
    private Context context;
    /**
     * Starts true; onResponse sets it false on an empty feed_item_list, and only
     * setAreMorePostsPresent sets it back, so reloading from "start" after reaching the end needs
     * a reset first.
     */
    private Boolean areMorePostsPresent = true;


    private ExclusiveFeedItemManager(Context context) {
        this.context = context;
    }

    /**
     * The context argument is used only when the instance is created; later calls return the same
     * object and ignore the context they pass.
     */
    public static ExclusiveFeedItemManager getInstance(Context context) {
        if (instance == null) {
            instance = new ExclusiveFeedItemManager(context);
        }
        return instance;
    }

    /**
     * Delegates unchanged to getPostList; both names start the same request.
     */
    public void getPostsList(final OnExclusiveFeedItemsListChangedListener onExclusiveFeedItemsListChangedListener, final String last, final HomeActivity activity) {
        getPostList(onExclusiveFeedItemsListChangedListener, last, activity);
    }

    /**
     * last must be non-null because equals is called on it: "start" requests the first page, any
     * other value is the timestamp cursor. Results arrive later through the listener, and nothing
     * is delivered when areMorePostsPresent is already false.
     */
    public void getPostList(final OnExclusiveFeedItemsListChangedListener onExclusiveFeedItemsListChangedListener, final String last, final HomeActivity activity) {
        if (!areMorePostsPresent)
            return;

        // A new client is built per call with the 60-second timeouts from getRESTClient below.
        OkHttpClient client = getRESTClient();

        SharedPreferenceManager.getInstance(context).getExclusiveMode();
        String url;
        // For example, last "start" selects the feed endpoint with exclusive=true, while a cursor
        // value is appended unencoded as the timestamp query parameter of the load-more endpoint.
        if (last.equals("start"))
            url = "https://vajiramias.com/api/feed/?exclusive=true";
        else {
            url = "https://vajiramias.com/api/load-more-feed?timestamp=" + last + "&exclusive=true";
        }

        Log.d(TAG, "last = " + last + " Feed url = " + url);

        // The token is read from SharedPreferenceManager at request time and sent with a "Bearer "
        // prefix.
        final Request request = new Request.Builder()
                .url(url)
                .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(context).getToken())
                .get()
                .build();

        // enqueue runs the call on OkHttp's own threads, so both callbacks run off the UI thread
        // and route every dialog and listener call through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                android.util.Log.e(TAG, "Request Failure - " + e.toString());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The retry dialog needs a live window, so it is shown only while the
                        // activity reports itself running and not finishing; otherwise the failure
                        // is dropped silently.
                        if (activity.getActivityRunning() && !activity.isFinishing()) {
                            showNoInternetDialog(onExclusiveFeedItemsListChangedListener, last, activity);
                        }
                    }
                });
            }


            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // string() reads the whole body into memory and closes it, so the body cannot be
                // read again.
                String jsonData = response.body().string();

                // Order in the list is notifications, then banners (both first page only), then
                // feed items, each group in server order.
                final List<ExclusiveItemFeed> feedItems = new ArrayList<>();

                // Any exception, including a key that getJSONArray cannot find, stops parsing. The
                // listener is then not called and a retry dialog is offered instead.
                try {

                    JSONObject jsonObj = new JSONObject(jsonData);

                    // Notifications and slider banners are read only for the first page; load-more
                    // pages contribute just feed items.
                    if (last.equals("start")) {
                        JSONArray jsonArray = jsonObj.getJSONArray("special_notifications");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each element is kept as its raw JSON text, which
                                // ExclusiveItemFeed receives along with the type constant.
                                String feedData = jsonArray.get(i).toString();
                                feedItems.add(new ExclusiveItemFeed(ExclusiveItemFeed.NOTIFICATION, feedData));
                            }
                        }

                        jsonArray = jsonObj.getJSONArray("slider_image_list");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String feedData = jsonArray.get(i).toString();
                                feedItems.add(new ExclusiveItemFeed(ExclusiveItemFeed.BANNER, feedData));
                            }
                        }

                    }

                    // An empty list marks the end of the feed, but the listener is still called;
                    // on a first page that list can still hold notifications and banners.
                    JSONArray jsonArray = jsonObj.getJSONArray("feed_item_list");
                    Log.d(TAG, "Feed Item list -" + jsonArray.length());
                    if (jsonArray.length() == 0) {
                        areMorePostsPresent = false;
                    } else {
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            String feedData = jsonArray.get(i).toString();
                            // Each element is reparsed to read item_type; an element that is not a
                            // JSON object makes this throw and sends the whole page to the catch.
                            JSONObject jObj = new JSONObject(feedData);
                            Log.d(TAG, "Feed Item type -" + jObj.getString("item_type"));

                            ExclusiveItemFeed item = null;

                            // Unknown item types are skipped
                            switch (jObj.getString("item_type")) {
                                case "DMT":
                                    item = new ExclusiveItemFeed(ExclusiveItemFeed.DAILY_MCQ, feedData);
                                    break;

                                case "AR":
                                    item = new ExclusiveItemFeed(ExclusiveItemFeed.IMPORTANT_ARTICLE, feedData);
                                    break;

                                case "AN":
                                    item = new ExclusiveItemFeed(ExclusiveItemFeed.ANNOUNCEMENT, feedData);
                                    break;

                                case "HO":
                                    item = new ExclusiveItemFeed(ExclusiveItemFeed.HANDOUT, feedData);
                                    break;

                                case "VI":
                                    item = new ExclusiveItemFeed(ExclusiveItemFeed.VIDEO, feedData);
                                    break;

                                case "PT":
                                    Log.d(TAG, "Feed text = " + feedData);
                                    item = new ExclusiveItemFeed(ExclusiveItemFeed.PRELIMS_TEST, feedData);
                                    break;

                                case "MDQ":
                                    item = new ExclusiveItemFeed(ExclusiveItemFeed.MAINS_DAILY, feedData);
                                    break;

                                case "MAR":
                                    item = new ExclusiveItemFeed(ExclusiveItemFeed.MENTOR, feedData);
                                    break;
                            }
                            if (item != null)
                                feedItems.add(item);
                        }
                    }

                    // The notification prompt appears only when the stored launch count is exactly
                    // 5 and notifications are allowed; resetting the count to 0 on the UI thread
                    // stops it from appearing again on the next page load.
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
                    // Items already parsed from this response are discarded; no partial list
                    // reaches the listener.
                    ex.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity.getActivityRunning() && !activity.isFinishing()) {
                                showNoInternetDialog(onExclusiveFeedItemsListChangedListener, last, activity);
                            }
                        }
                    });
                    // Skips the listener call below, so a failed page leaves the current list
                    // unchanged.
                    return;
                }

                // This is outside the try, so the listener is called once per response that
                // parsed without an exception.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each successful response hands the listener a newly built list, possibly
                        // empty.
                        onExclusiveFeedItemsListChangedListener.onListChanged(feedItems);
                    }
                });
            }
        });
    }

    /**
     * Try Again repeats the same request with the same cursor and listener; if areMorePostsPresent
     * has since become false, the retry does nothing.
     */
    private void showNoInternetDialog(final OnExclusiveFeedItemsListChangedListener onDataChangedListener, final String last, final HomeActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.disonnectmessage);
        builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getPostList(onDataChangedListener, last, activity);
            }
        });
        // With cancel disabled, back presses and outside touches cannot dismiss the dialog, so Try
        // Again is its only exit.
        builder.setCancelable(false);
        // Exceptions from show are caught and logged so a failing dialog cannot crash the
        // UI-thread runnable that called it.
        try {
            builder.show();
        } catch (Exception ex) {
            Log.e(TAG, "Error while showing Dialog Box - " + ex.getMessage());
        }
    }


    /**
     * Connect, read and write each time out after 60 seconds, and OkHttp may retry silently after
     * a connection failure before onFailure is reached.
     */
    public OkHttpClient getRESTClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }

    public Boolean getAreMorePostsPresent() {
        return areMorePostsPresent;
    }

    /**
     * Used to re-enable loading, for example before requesting "start" again after the end of the
     * feed was reached.
     */
    public void setAreMorePostsPresent(Boolean areMorePostsPresent) {
        this.areMorePostsPresent = areMorePostsPresent;
    }
}
