/*
 * Shows the user's bookmarked articles in a vertical list, loading the first page from the
 * bookmarks endpoint and further pages as the scroll view reaches its bottom. GetArticlesBookmarks
 * clears the shared list and refills it. GetMoreArticlesBookmarks sends the bookmark timestamp of
 * the last item and appends the results, and an empty page sets HAS_MORE_ITEMS to false. The list,
 * adapter and several views are static so that static helpers such as removeArticle and
 * showNoBookmarksMessage can reach them without an instance. Downloads are queued with the system
 * DownloadManager and recorded in MATERIALS_BEING_DOWNLOADED, and a receiver registered in
 * onCreate uses that map to refresh the row when the download finishes.
 */
package com.tordero.iasprep.fragment;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.bookmarks.BookmarksActivity;
import com.tordero.iasprep.adapter.bookmarks.BookmarkedArticleAdapter;
import com.tordero.iasprep.model.bookmarks.BookmarkedArticles;
import com.tordero.iasprep.model.feed.ArticleFeed;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class ArticlesBookmarksFragment extends BaseFragment {
  private static final String TAG = ArticlesBookmarksFragment.class.getSimpleName();
  /**
   * Static, so all instances and the static helpers share one adapter; it is replaced each time
   * setupBookmarkedArticles runs.
   */
  public static BookmarkedArticleAdapter articlesAdapter;
  static RecyclerView rvBookmarkedArticles;
  static ImageView imgEmptyDrawer;
  /**
   * Backing list of articlesAdapter; the network callbacks change it only inside runOnUiThread and
   * follow each change with a notify call.
   */
  static ArrayList<ArticleFeed> articleList;
  static RelativeLayout noBookmarksLayout;
  static Boolean isNightModeEnable;
  NestedScrollView articlesBookmarkScroll;
  LinearLayoutManager linearLayoutManager;
  ProgressBar pbLoadBookmarkedArticles, pbLoadMoreItems;
  CustomTextView noDownloadsMessage;
  Context context;
  /**
   * Adapter position scrolled to after a full reload succeeds; 0 keeps the list at the top.
   */
  public int positionToScroll=0;
  /**
   * Layout manager counts captured by the scroll listener to decide whether the last item is on
   * screen.
   */
  int currentItems, totalItems, scrollOutItems;
  /**
   * Maps a DownloadManager id to "articlePosition;filePosition"; the receiver parses the part
   * before the semicolon, so "4;1" refreshes row 4. Entries are removed when the completion
   * broadcast for that id arrives.
   */
  public static HashMap<Long, String> MATERIALS_BEING_DOWNLOADED = new HashMap<>();
  /**
   * Stops a second page request from starting while one is in flight.
   */
  private Boolean isFeedLoading=false;
  /**
   * Set to false when a page comes back empty, and reset to true by every successful full reload.
   */
  public Boolean HAS_MORE_ITEMS=true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Paired with the unregister call in onDestroy; the receiver must not stay registered after
    // the fragment is destroyed, and a recreated view must not register it again.
    getActivity().registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_mybookmarks_articles, container, false);
    setHasOptionsMenu(true);
    // The returned context supplies all resource strings in this fragment, including the adapter's
    // and the dialog's.
    context=setLocaleBasedOnPref();
    // Views and adapter must exist before loadDataFromAPI, because its callback writes into them.
    setupBookmarkedArticles(view);
    loadDataFromAPI();
    return view;
  }

  private void setupBookmarkedArticles(View view) {
    pbLoadBookmarkedArticles = view.findViewById(R.id.pbLoadBookmarkedArticles);
    pbLoadMoreItems = view.findViewById(R.id.pbLoadMoreItems);
    articlesBookmarkScroll = view.findViewById(R.id.articlesBookmarkScroll);
    noBookmarksLayout = view.findViewById(R.id.noBookmarksLayout);
    rvBookmarkedArticles = view.findViewById(R.id.rvBookmarkedArticles);
    imgEmptyDrawer=view.findViewById(R.id.imgEmptyDrawer);
    noDownloadsMessage = view.findViewById(R.id.noDownloadsMessage);
    noDownloadsMessage.setText(context.getResources().getString(R.string.no_article_bookmarks));
    linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
    rvBookmarkedArticles.setLayoutManager(linearLayoutManager);
    rvBookmarkedArticles.setItemAnimator(null);
    articleList = new ArrayList<>();
    articlesAdapter = new BookmarkedArticleAdapter(getContext(), articleList, this, context);
    rvBookmarkedArticles.setAdapter(articlesAdapter);
    isNightModeEnable = SharedPreferenceManager.getInstance(getActivity()).isNightModeEnabled();

    // The RecyclerView sits inside a NestedScrollView, so the end of the list is detected from the
    // scroll view's offset rather than from RecyclerView scroll events.
    articlesBookmarkScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
      @Override
      public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

        if (v.getChildAt(v.getChildCount() - 1) != null) {
          // The bottom is reached when scrollY is at least the content height minus the viewport
          // height. For example, 3000px of content in a 1200px view triggers at scrollY 1800 or
          // more. Requiring scrollY > oldScrollY limits this to downward scrolls.
          if (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()) &&
                  scrollY > oldScrollY) {

            //code to fetch more data for endless scrolling
            currentItems = linearLayoutManager.getChildCount();
            totalItems = linearLayoutManager.getItemCount();
            scrollOutItems = linearLayoutManager.findFirstVisibleItemPosition();
            // Visible count plus first visible position reaching the item count means the last
            // item is showing; 6 visible from position 14 with 20 items gives 20 >= 20.
            if ((currentItems + scrollOutItems) >= totalItems)
              loadMoreDataFromAPI();
          }

        }
      }
    });
  }

  private void loadDataFromAPI() {
    pbLoadBookmarkedArticles.setVisibility(View.VISIBLE);
    new GetArticlesBookmarks().execute();
  }

  private void loadMoreDataFromAPI() {
    if(HAS_MORE_ITEMS && !isFeedLoading){
      // Set on the UI thread before the task starts, so a second scroll event that arrives before
      // doInBackground runs is already rejected.
      isFeedLoading=true;
      pbLoadMoreItems.setVisibility(View.VISIBLE);
      new GetMoreArticlesBookmarks().execute();
    }
    else{
      // Reached when the list end is known or a request is running, so the footer spinner is
      // hidden in both cases.
      pbLoadMoreItems.setVisibility(View.GONE);
    }
  }

  /**
   * Shows the main spinner at once, then reloads the whole list after 2000 ms through a Handler on
   * the calling thread's looper.
   */
  public void loadAfterSomeTime() {
    pbLoadBookmarkedArticles.setVisibility(View.VISIBLE);
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        loadDataFromAPI();
      }
    }, 2000);
  }

  /**
   * Unlike loadMoreDataFromAPI, it checks neither HAS_MORE_ITEMS nor isFeedLoading and always
   * starts a page request.
   */
  public void loadMore() {
    pbLoadMoreItems.setVisibility(View.VISIBLE);
    new GetMoreArticlesBookmarks().execute();
  }

  /**
   * Shown when the first-page request fails at the network level. The dialog cannot be cancelled,
   * and its button starts the same request again.
   */
  private void showNoInternetDialog() {
    final AlertDialog.Builder builder = new AlertDialog.Builder((BookmarksActivity) getContext());
    builder.setMessage(context.getResources().getString(R.string.disonnectmessage));
    builder.setPositiveButton(context.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        new GetArticlesBookmarks().execute();
      }
    });
    builder.setCancelable(false);
    builder.show();
  }

  /**
   * Works on the static views from the most recent setupBookmarkedArticles call, and picks the
   * empty-state image from the night mode value read there.
   */
  public static void showNoBookmarksMessage() {

    rvBookmarkedArticles.setVisibility(View.GONE);
    noBookmarksLayout.setVisibility(View.VISIBLE);
    if(isNightModeEnable)
      imgEmptyDrawer.setImageResource(R.drawable.lost_error_image_transparent);
    else
      imgEmptyDrawer.setImageResource(R.drawable.empty_box);
  }

  /**
   * Takes an adapter position, removes that item from the shared list, redraws all rows, and
   * switches to the empty state once the last item is gone.
   */
  public static void removeArticle(int position){
    articleList.remove(position);
    articlesAdapter.notifyDataSetChanged();
    if(articleList.size()==0)
      showNoBookmarksMessage();
  }

  /**
   * Gets the broadcast for every completed DownloadManager download; ids not in
   * MATERIALS_BEING_DOWNLOADED are ignored, and -1 is used when the id extra is absent.
   */
  private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
      if (ArticlesBookmarksFragment.MATERIALS_BEING_DOWNLOADED.containsKey(downloadId)) {
        // The toast appears only on success, but the row is refreshed and the entry removed
        // whatever the outcome.
        if (Helper.isDownloadSuccessful(context, downloadId)) {
          showToast(true, getResources().getString(R.string.download_complete));
        }
        int articlePosition = Integer.parseInt(ArticlesBookmarksFragment.MATERIALS_BEING_DOWNLOADED.get(downloadId).split(";")[0]);
        articlesAdapter.notifyItemChanged(articlePosition);
        ArticlesBookmarksFragment.MATERIALS_BEING_DOWNLOADED.remove(downloadId);
      }
    }
  };
  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * The positions are turned into strings because every task parameter is a String; doInBackground
   * parses them back. announcementPosition is the article's row in the adapter.
   */
  public void downloadFile(String url, String filename, int announcementPosition, int filePosition) {
    try {
      new DownloadFileWithFileManager().execute(url, filename, String.valueOf(announcementPosition), String.valueOf(filePosition));
    } catch (Exception e) {
      showToast(true,getResources().getString(R.string.downloading_error));
    }
  }

  @Override
  public void onDestroy() {
    getActivity().unregisterReceiver(onDownloadComplete);

    super.onDestroy();
  }

  /**
   * Builds the DownloadManager request in the background, then enqueues it on the UI thread so the
   * map update and row refresh happen there. The constructor sets a permitAll StrictMode policy on
   * the thread that creates the task.
   */
  public class DownloadFileWithFileManager extends AsyncTask<String, Void, Void> {
    DownloadFileWithFileManager() {
      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
              .permitAll().build();
      StrictMode.setThreadPolicy(policy);
    }

    @Override
    protected Void doInBackground(String... aurl) {
      hideProgressBar();
      String url = aurl[0];
      String filename = aurl[1];
      // Indexes 2 and 3 hold the positions converted in downloadFile; Integer.parseInt here throws
      // outside the try if either is not numeric.
      int articlePosition = Integer.parseInt(aurl[2]);
      int filePosition = Integer.parseInt(aurl[3]);
      try {
        DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

        final DownloadManager.Request dlrequest = new DownloadManager.Request(Uri.parse(url));

        // The file goes to Downloads/prep_downloads inside the app's external files directory,
        // over Wi-Fi or mobile data, and its notification stays after completion.
        dlrequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setTitle(filename).setDescription("Downloading in Progress..")
                .setDestinationInExternalFilesDir(ArticlesBookmarksFragment.this.getContext(), Environment.DIRECTORY_DOWNLOADS + "/prep_downloads/", filename)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .allowScanningByMediaScanner();

        if (getActivity() != null) {
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              try {
                long downloadID = dm.enqueue(dlrequest);
                Log.d(TAG, "downloadID = " + downloadID);
                Log.d(TAG, "announcementPosition = " + articlePosition);
                Log.d(TAG, "filePosition = " + filePosition);
                // Recorded so the receiver can find the row when this id finishes; the same row is
                // refreshed right away.
                ArticlesBookmarksFragment.MATERIALS_BEING_DOWNLOADED.put(downloadID, articlePosition + ";" + filePosition);
                articlesAdapter.notifyItemChanged(articlePosition);
              }
              catch (Exception e){
                showToast(true,getResources().getString(R.string.downloading_error));
              }
            }
          });
        }
      } catch (Exception e) {
        e.printStackTrace();
        Log.e(TAG, "Error occurred while downloading file");
        // Reached when building the request throws, for example on a URL that
        // DownloadManager.Request rejects or when no activity is attached.
        showToast(true,getResources().getString(R.string.download_error)+ filename);

      }
      return null;
    }

  }

  /**
   * Fetches the next page of bookmarks, keyed by the bookmarkedOn value of the last loaded item.
   */
  public class GetMoreArticlesBookmarks extends AsyncTask<String, Void, String> {
    @Override
    protected String doInBackground(String... params) {
      // Cleared again on the early return below, in onFailure or in the final UI-thread step of
      // onResponse.
      isFeedLoading=true;
        String bookmarkDate;
      try {
        // Throws on an empty list, because size()-1 is -1; then no request is made and the loading
        // flag is cleared.
        bookmarkDate=articleList.get(articleList.size()-1).getBookmarkedOn();
      } catch (Exception e) {
        e.printStackTrace();
        Log.d(TAG, "Error while loading more Articles - " + e.getMessage());
        showToast(true, getResources().getString(R.string.error_loading_articles));
        isFeedLoading=false;
        return null;
      }

      Request request = new Request.Builder()
          .url("https://coaching.example/api/bookmarks/AR/?timestamp=" + bookmarkDate)
          .get()
          .addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getContext()).getToken())
          .build();

      // enqueue returns at once and the callbacks run on an OkHttp thread, so every view or list
      // change is posted through runOnUiThread.
      getRESTClient().newCall(request).enqueue(new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
          Log.e(TAG, "Request Failure - " + e.toString());
          if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                showToast(true, getResources().getString(R.string.failed_loading_articles));
                pbLoadMoreItems.setVisibility(View.GONE);
              }
            });
          }
          isFeedLoading=false;
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
          // The body is read once, before the status check, so both branches can parse or log the
          // same text.
          final String message = response.body().string();
          if (response.code() == 200) {
            if (getActivity() != null) {
              getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    BookmarkedArticles bookmarkedArticles = objectMapper.readValue(message, BookmarkedArticles.class);
                    // An empty page marks the end of the bookmarks, and loadMoreDataFromAPI then
                    // refuses further scroll triggers.
                    if (bookmarkedArticles.getArticlesList().size() > 0) {
                      articleList.addAll(bookmarkedArticles.getArticlesList());
                      articlesAdapter.notifyDataSetChanged();
                    } else {
                      HAS_MORE_ITEMS=false;
                    }

                  } catch (Exception e) {
                    Log.e(TAG, "Error while loading more Articles Bookmarks" + e.getMessage());
                    e.printStackTrace();
                    showToast(true, getResources().getString(R.string.error_loading_articles));
                  }
                }
              });
            }
          } else {
            Log.e(TAG, "Error while loading more Articles bookmarks" + message);
            if (getActivity() != null) {
              getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  showToast(true, getResources().getString(R.string.error_loading_articles));
                }
              });
            }
          }
          // Posted after the success or error runnable on the same UI queue, so the flag clears
          // only after any new items have been added.
          if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                pbLoadMoreItems.setVisibility(View.GONE);
                isFeedLoading=false;
              }
            });
          }
        }
      });

      // The result is not used, since onPostExecute does nothing.
      return "kuchbhi";
    }

    @Override
    protected void onPostExecute(String emp) {
    }
  }

  /**
   * Loads the first page and replaces the whole list. It runs on start, after loadAfterSomeTime's
   * delay and from the retry dialog.
   */
  public class GetArticlesBookmarks extends AsyncTask<String, Void, String> {
    @Override
    protected String doInBackground(String... params) {
        Request request = new Request.Builder()
                .url("https://coaching.example/api/bookmarks/AR/")
                .get()
                .addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getContext()).getToken())
                .build();

        getRESTClient().newCall(request).enqueue(new Callback() {
          @Override
          public void onFailure(Call call, IOException e) {
            Log.e(TAG, "Request Failure - " + e.toString());
            if (getActivity() != null) {
              getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	if(isFragmentRunning())
                      showNoInternetDialog();
                }
              });
            }

          }

          @Override
          public void onResponse(Call call, Response response) throws IOException {
            final String message = response.body().string();

            if (response.code() == 200) {
              if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    try {
                      ObjectMapper objectMapper = new ObjectMapper();
                      BookmarkedArticles bookmarkedArticles = objectMapper.readValue(message, BookmarkedArticles.class);
                      // The list is cleared and HAS_MORE_ITEMS reset only after the body has
                      // parsed, so a parse error leaves the old items in place.
                      articleList.clear();
                      HAS_MORE_ITEMS=true;
                      pbLoadBookmarkedArticles.setVisibility(View.GONE);
                      if (bookmarkedArticles.getArticlesList().size() > 0) {
                        Log.d(TAG,"getArticlesListPositionToScroll-"+positionToScroll);
                        articleList.addAll(bookmarkedArticles.getArticlesList());
                        articlesAdapter.notifyDataSetChanged();
                        rvBookmarkedArticles.setVisibility(View.VISIBLE);
                        noBookmarksLayout.setVisibility(View.GONE);
                        // Restores positionToScroll, which callers can set before asking for a
                        // reload.
                        rvBookmarkedArticles.scrollToPosition(positionToScroll);
                      }else {
                        showNoBookmarksMessage();
                      }
                    } catch (Exception e) {
                      Log.e(TAG, "Error while loading Articles Bookmarks" + e.getMessage());
                      e.printStackTrace();
                      showToast(true, getResources().getString(R.string.error_loading_articles));
                    }
                  }
                });
              }
            } else {
              Log.e(TAG, "Error while loading Articles bookmarks" + message);
              if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    showToast(true, getResources().getString(R.string.error_loading_articles));
                  }
                });
              }
            }
            if (getActivity() != null) {
              getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  // Hides the main spinner on every response, including non-200 codes and parse
                  // errors.
                  pbLoadBookmarkedArticles.setVisibility(View.GONE);
                }
              });
            }
          }
        });

      return "kuchbhi";
    }

    @Override
    protected void onPostExecute(String emp) {
    }
  }
}
