/*
 * Shows the user's bookmarked current-affairs items in a vertical RecyclerView, fetched from a
 * bookmarks REST endpoint with a bearer token from SharedPreferenceManager. onCreateView binds the
 * views, builds the list and adapter, then runs GetCurrentAffairsBookmarks, which replaces the
 * list with the first page. Scrolling the NestedScrollView to its bottom runs
 * GetMoreCurrentAffairsBookmarks, which asks for entries older than the last item's bookmarkedOn
 * value and appends them until a page comes back empty. The list, adapter, RecyclerView and
 * empty-state views are static, so removeCurrentAffair and showNoBookmarksMessage work on
 * whichever instance last ran setupBookmarkedCurrentAffairs. OkHttp callbacks arrive off the main
 * thread and switch back with runOnUiThread before touching views or the list.
 */
package com.tordero.iasprep.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.tordero.iasprep.adapter.bookmarks.BookmarkedCurrentAffairAdapter;
import com.tordero.iasprep.model.bookmarks.BookmarkedCurrentAffairs;
import com.tordero.iasprep.model.feed.CurrentAffairFeed;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class CurrentAffairsBookmarksFragment extends BaseFragment {
	ProgressBar pbLoadBookmarkedCurrentAffairs, pbLoadMoreItems;
	NestedScrollView currentAffairsBookmarkScroll;
	/**
	 * The adapter holds this same list object, so the fetch code changes it in place with clear
	 * and addAll and then calls notifyDataSetChanged.
	 */
	static ArrayList<CurrentAffairFeed> currentAffairList;
	public static BookmarkedCurrentAffairAdapter currentAffairsAdapter;
	private static final String TAG = CurrentAffairsBookmarksFragment.class.getSimpleName();
	static RecyclerView rvBookmarkedCurrentAffairs;
	/**
	 * Blocks a second paging request while one is in flight. It is set before a request starts and
	 * cleared on failure or after the response has been handled.
	 */
	private Boolean isFeedLoading = false;
	/**
	 * Set to false by an empty page and set back to true by each successful full reload.
	 */
	public Boolean HAS_MORE_ITEMS = true;
	LinearLayoutManager linearLayoutManager;
	int scrollOutItems, currentItems, totalItems;
	static RelativeLayout noBookmarksLayout;
	static ImageView imgEmptyDrawer;
	/**
	 * Context returned by setLocaleBasedOnPref. All user-facing strings in this class are read
	 * through it rather than through getContext().
	 */
	Context context;
	/**
	 * Read once during setup. It picks the image shown in the empty state.
	 */
	static Boolean isNightModeEnable;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mybookmarks_current_affairs, container, false);
		setHasOptionsMenu(true);
		// Must be set before setup, because the adapter is given this context.
		context = setLocaleBasedOnPref();
		setupBookmarkedCurrentAffairs(view);
		// Runs after the views are bound, because loading shows pbLoadBookmarkedCurrentAffairs at
		// once.
		loadDataFromAPI();
		return view;
	}

	private void setupBookmarkedCurrentAffairs(View view) {
		pbLoadBookmarkedCurrentAffairs = view.findViewById(R.id.pbLoadBookmarkedCurrentAffairs);
		pbLoadMoreItems = view.findViewById(R.id.pbLoadMoreItems);
		currentAffairsBookmarkScroll = view.findViewById(R.id.currentAffairsBookmarkScroll);
		noBookmarksLayout = view.findViewById(R.id.noBookmarksLayout);
		imgEmptyDrawer = view.findViewById(R.id.imgEmptyDrawer);

		rvBookmarkedCurrentAffairs = view.findViewById(R.id.rvBookmarkedCurrentAffairs);
		linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
		rvBookmarkedCurrentAffairs.setLayoutManager(linearLayoutManager);
		// With no item animator, notifyDataSetChanged redraws the rows without change animations.
		rvBookmarkedCurrentAffairs.setItemAnimator(null);
		currentAffairList = new ArrayList<>();
		currentAffairsAdapter = new BookmarkedCurrentAffairAdapter(getContext(), currentAffairList,
				CurrentAffairsBookmarksFragment.this, context);
		rvBookmarkedCurrentAffairs.setAdapter(currentAffairsAdapter);
		isNightModeEnable = SharedPreferenceManager.getInstance(getActivity()).isNightModeEnabled();

		currentAffairsBookmarkScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
			@Override
			public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

				// The scroll view's last child is its content. The check skips the test while
				// there is no content.
				if (v.getChildAt(v.getChildCount() - 1) != null) {
					// Bottom test: for content 3000 px tall in a 1200 px viewport, the bottom is
					// reached once scrollY >= 1800. The second condition counts only downward
					// scrolls.
					if ((scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()))
							&& scrollY > oldScrollY) {

						currentItems = linearLayoutManager.getChildCount();
						totalItems = linearLayoutManager.getItemCount();
						scrollOutItems = linearLayoutManager.findFirstVisibleItemPosition();

						// Example: 10 children laid out, first visible at position 5, 15 items in
						// total gives 15 >= 15, so the next page is requested.
						if ((currentItems + scrollOutItems) >= totalItems)
							loadMoreDataFromAPI();
					}
				}

			}
		});
	}

	public void loadDataFromAPI() {
		pbLoadBookmarkedCurrentAffairs.setVisibility(View.VISIBLE);
		new GetCurrentAffairsBookmarks().execute();
	}

	/**
	 * Shows the main spinner, waits 2000 ms on a Handler bound to the calling thread's looper,
	 * then does a full reload.
	 */
	public void loadAfterSomeTime() {
		pbLoadBookmarkedCurrentAffairs.setVisibility(View.VISIBLE);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadDataFromAPI();
			}
		}, 2000);
	}

	private void loadMoreDataFromAPI() {
		if (HAS_MORE_ITEMS && !isFeedLoading) {
			isFeedLoading = true;
			pbLoadMoreItems.setVisibility(View.VISIBLE);
			new GetMoreCurrentAffairsBookmarks().execute();
		} else {
			// When paging has ended or a request is running, the footer spinner is hidden instead.
			pbLoadMoreItems.setVisibility(View.GONE);
		}
	}


	/**
	 * Starts a paging request without checking HAS_MORE_ITEMS or isFeedLoading.
	 */
	public void loadMore() {
		pbLoadMoreItems.setVisibility(View.VISIBLE);
		new GetMoreCurrentAffairsBookmarks().execute();
	}

	/**
	 * doInBackground only builds and enqueues the request. OkHttp runs it on its own thread, so
	 * the task finishes before any response arrives, and the returned string is ignored by the
	 * empty onPostExecute.
	 */
	public class GetMoreCurrentAffairsBookmarks extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... strings) {
			isFeedLoading = true;
			String bookmarkedOn;
			try {
				// The paging cursor is the bookmarkedOn value of the last loaded item. On an empty
				// list get(-1) throws, so the task shows an error toast and sends no request.
				bookmarkedOn = currentAffairList.get(currentAffairList.size() - 1).getBookmarkedOn();
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "Error while loading more Current Affairs - " + e.getMessage());
				showToast(true, context.getResources().getString(R.string.error_loading_news));
				isFeedLoading = false;
				return null;
			}
			Request getRequest = new Request.Builder()
					.url("https://bookmarks-api.example/api/bookmarks/CF/?timestamp=" + bookmarkedOn)
					.get()
					.addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getContext()).getToken())
					.build();

			getRESTClient().newCall(getRequest).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					Log.e(TAG, "Request Failure - " + e.toString());
					//fail to connect the server
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showToast(true, context.getResources().getString(R.string.failed_loading_articles));
								pbLoadMoreItems.setVisibility(View.GONE);

							}
						});
					}
					// Cleared straight on the OkHttp thread, so a later scroll can retry.
					isFeedLoading = false;
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// The body is read before the status check so that an error body can be
					// logged.
					final String message = response.body().string();
					if (response.code() == 200) {
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										BookmarkedCurrentAffairs currentAffairsList = new ObjectMapper().readValue(message, BookmarkedCurrentAffairs.class);
										// A non-empty page is appended to the shown items.
										if (currentAffairsList.getCurrentAffairsList().size() > 0) {
											currentAffairList.addAll(currentAffairsList.getCurrentAffairsList());
											currentAffairsAdapter.notifyDataSetChanged();
										} else {
											// An empty page ends paging. A full reload sets
											// the flag back to true.
											HAS_MORE_ITEMS = false;
										}
									} catch (Exception e) {
										Log.e(TAG, "Error while loading more Current Affairs Bookmarks" + e.getMessage());
										e.printStackTrace();
										showToast(true, context.getResources().getString(R.string.error_loading_news));
									}
								}
							});
						}
					} else {
						Log.e(TAG, "Error while loading more Current Affairs bookmarks" + message);
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showToast(true, context.getResources().getString(R.string.error_loading_news));
								}
							});
						}
					}
					// Runs for every status code. Because it is posted after the parsing runnable,
					// the main thread parses first and only then hides the footer and clears
					// isFeedLoading.
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pbLoadMoreItems.setVisibility(View.GONE);
								isFeedLoading = false;
							}
						});
					}
				}
			});
			return "kuchbhi";
		}

		@Override
		protected void onPostExecute(String result) {

		}
	}

	/**
	 * Fetches the first page without a timestamp and replaces whatever the list held.
	 */
	public class GetCurrentAffairsBookmarks extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... strings) {
			Request getRequest = new Request.Builder()
					.url("https://bookmarks-api.example/api/bookmarks/CF/")
					.get()
					.addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getContext()).getToken())
					.build();

			getRESTClient().newCall(getRequest).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					Log.e(TAG, "Request Failure - " + e.toString());
					//fail to connect the server
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// On a connection failure a retry dialog appears only while
								// isFragmentRunning() returns true. The main spinner stays visible
								// behind it.
								if (isFragmentRunning())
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
										BookmarkedCurrentAffairs currentAffairsList = new ObjectMapper().readValue(message, BookmarkedCurrentAffairs.class);
										// The list is cleared and paging is re-enabled only after
										// the body parses, so a malformed response leaves the old
										// items in place.
										currentAffairList.clear();
										HAS_MORE_ITEMS = true;
										pbLoadBookmarkedCurrentAffairs.setVisibility(View.GONE);
										if (currentAffairsList.getCurrentAffairsList().size() > 0) {
											currentAffairList.addAll(currentAffairsList.getCurrentAffairsList());
											currentAffairsAdapter.notifyDataSetChanged();
											rvBookmarkedCurrentAffairs.setVisibility(View.VISIBLE);
											noBookmarksLayout.setVisibility(View.GONE);
										} else {
											showNoBookmarksMessage();
										}
									} catch (Exception e) {
										Log.e(TAG, "Error while loading Current Affairs Bookmarks" + e.getMessage());
										e.printStackTrace();
										showToast(true, context.getResources().getString(R.string.error_loading_news));
									}
								}
							});
						}
					} else {
						Log.e(TAG, "Error while loading bookmarks" + message);
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showToast(true, context.getResources().getString(R.string.error_loading_news));
								}
							});
						}
					}
					// Hides the main spinner for every status code once a response arrives.
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pbLoadBookmarkedCurrentAffairs.setVisibility(View.GONE);
							}
						});
					}
				}
			});
			return "kuchbhi";
		}

		@Override
		protected void onPostExecute(String result) {

		}
	}

	private void showNoInternetDialog() {
		// getContext() must be a BookmarksActivity, otherwise the cast throws ClassCastException.
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder((BookmarksActivity) getContext());
		alertDialog
				.setMessage(context.getResources().getString(R.string.disonnectmessage));
		alertDialog.setPositiveButton(
				context.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
										final int id) {
						// Retry starts the first-page fetch directly. The spinner is still showing
						// from the failed attempt.
						new GetCurrentAffairsBookmarks().execute();
					}
				});
		// Not cancelable, so the dialog can only be closed through the retry button.
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * Static so that it can be called without an instance. It uses the views bound by the latest
	 * setup and picks the empty-state image by the night-mode flag.
	 */
	public static void showNoBookmarksMessage() {
		rvBookmarkedCurrentAffairs.setVisibility(View.GONE);
		noBookmarksLayout.setVisibility(View.VISIBLE);
		if (isNightModeEnable)
			imgEmptyDrawer.setImageResource(R.drawable.lost_error_image_transparent);
		else
			imgEmptyDrawer.setImageResource(R.drawable.empty_box);
	}

	/**
	 * pos must be in 0..size-1, or remove throws IndexOutOfBoundsException. Example: with one
	 * item, remove(0) leaves the size at 0, so the empty-state message is shown.
	 */
	public static void removeCurrentAffair(int pos) {
		currentAffairList.remove(pos);
		(currentAffairsAdapter).notifyDataSetChanged();
		if (currentAffairList.size() == 0)
			showNoBookmarksMessage();

	}
}
