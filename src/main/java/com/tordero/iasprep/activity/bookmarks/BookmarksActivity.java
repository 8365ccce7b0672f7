/*
 * Shows the user's bookmarks as one tab per bookmark type, with each tab title carrying that
 * type's count. onCreate sets up the toolbar, the drawer and eleven fragments, then starts a
 * fetch. The fetch sends an authorized GET through the shared REST client. Its callback turns each
 * type code in the JSON reply into a titled entry in the static tabTitles list, then gives that
 * list and the fragments to UserBookmarksAdapter. A failed request opens a retry dialog and a
 * non-200 reply shows a toast. Static helpers let other screens lower a type's count by parsing
 * and rewriting its title, then refreshing the static adapter.
 */
package com.tordero.iasprep.activity.bookmarks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.tabs.TabLayout;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseDrawerActivity;
import com.tordero.iasprep.adapter.bookmarks.UserBookmarksAdapter;
import com.tordero.iasprep.fragment.ArticlesBookmarksFragment;
import com.tordero.iasprep.fragment.CurrentAffairsBookmarksFragment;
import com.tordero.iasprep.fragment.HandoutsBookmarksFragment;
import com.tordero.iasprep.fragment.MCQQuestionBookmarksFragment;
import com.tordero.iasprep.fragment.MCQTestBookmarksFragment;
import com.tordero.iasprep.fragment.MainsDailyBookmarkFragment;
import com.tordero.iasprep.fragment.MentorArticlesBookmarksFragment;
import com.tordero.iasprep.fragment.PrelimsQuestionBookmarkFragment;
import com.tordero.iasprep.fragment.PrelimsTestBookmarkFragment;
import com.tordero.iasprep.fragment.StudyMaterialBookmarksFragment;
import com.tordero.iasprep.fragment.VideosBookmarksFragment;
import com.tordero.iasprep.model.bookmarks.UserBookMarkType;
import com.tordero.iasprep.model.bookmarks.UserBookmarkList;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class BookmarksActivity extends BaseDrawerActivity
{
	private static final String TAG = BookmarksActivity.class.getSimpleName();

	TabLayout myBookmarksTabLayout;
	ViewPager vpMyBookmarks;
	public static int CURRENT_TAB = 0;
	
	CurrentAffairsBookmarksFragment currentAffairsBookmarksFragment;
	MCQTestBookmarksFragment mcqTestBookmarksFragment;
	MCQQuestionBookmarksFragment mcqQuestionBookmarksFragment;
	ArticlesBookmarksFragment articlesBookmarksFragment;
	StudyMaterialBookmarksFragment studyMaterialBookmarksFragment;
	HandoutsBookmarksFragment handoutsBookmarksFragment;
	VideosBookmarksFragment videosBookmarksFragment;
	PrelimsTestBookmarkFragment prelimsTestBookmarkFragment;
	PrelimsQuestionBookmarkFragment prelimsQuestionBookmarkFragment;
	MainsDailyBookmarkFragment mainsDailyBookmarkFragment;
	MentorArticlesBookmarksFragment mentorArticlesBookmarksFragment;
	/**
	 * Context with the locale picked in preferences; the toolbar title is read from its resources.
	 */
	Context languageContext;
	/**
	 * Static, so it is shared by every instance and by the static helpers. Each entry reads
	 * "<label> (<count>)", in the order the server listed the types.
	 */
	public static ArrayList<String> tabTitles;
	/**
	 * Replaced on every successful load and released in onDestroy; the static count helpers
	 * refresh it only while it is non-null.
	 */
	public static UserBookmarksAdapter userBookmarksAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookmark);
		// Must run before setupToolbar, which reads the title through languageContext.
		languageContext = setLocaleBasedOnPref();

		setupToolbar();
		setupDrawer();
		updateName();
		// Must come before loadDataFromAPI, because this creates the tabTitles list that the load
		// clears and fills.
		setUpBookmarked();
		loadDataFromAPI();
	}

	private void setupToolbar()
	{
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(getResources().getColor(R.color.white));
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(languageContext.getResources().getString(R.string.my_bookmarks));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		hideProgressBar();
	}

	@Override
	protected void onDestroy()
	{
		// The adapter is cleared only if this pager still holds it, so an adapter that a newer
		// instance has since stored is left in place.
		if (vpMyBookmarks != null && vpMyBookmarks.getAdapter() == userBookmarksAdapter)
		{
			userBookmarksAdapter = null;
		}
		super.onDestroy();
	}

	private void setUpBookmarked()
	{
		myBookmarksTabLayout = (TabLayout) findViewById(R.id.myBookmarksTabLayout);

		vpMyBookmarks = findViewById(R.id.vpMyBookmarks);
		vpMyBookmarks.setOffscreenPageLimit(0);
		// A fresh list replaces whatever an earlier instance left in the static field.
		tabTitles = new ArrayList<String>();
		// The fragments are created once per activity, and every adapter built after a load reuses
		// them.
		currentAffairsBookmarksFragment = new CurrentAffairsBookmarksFragment();
		mcqTestBookmarksFragment = new MCQTestBookmarksFragment();
		mcqQuestionBookmarksFragment = new MCQQuestionBookmarksFragment();
		articlesBookmarksFragment = new ArticlesBookmarksFragment();
		mentorArticlesBookmarksFragment = new MentorArticlesBookmarksFragment();
		studyMaterialBookmarksFragment = new StudyMaterialBookmarksFragment();
		handoutsBookmarksFragment = new HandoutsBookmarksFragment();
		videosBookmarksFragment = new VideosBookmarksFragment();
		prelimsTestBookmarkFragment = new PrelimsTestBookmarkFragment();
		prelimsQuestionBookmarkFragment = new PrelimsQuestionBookmarkFragment();
		mainsDailyBookmarkFragment = new MainsDailyBookmarkFragment();
		vpMyBookmarks.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				super.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		});
	}

	public void loadDataFromAPI()
	{
		// Without this clear a second load would append again, for example leaving two "Videos
		// (3)" entries.
		tabTitles.clear();
		new GetBookmarkList().execute();
	}

	private void showNoInternetDialog()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(R.string.disonnectmessage);
		alertDialogBuilder.setPositiveButton("Try Again", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Runs the fetch again without clearing the list; the failure path adds no titles.
				new GetBookmarkList().execute();
			}
		});
		// With cancel disabled, the dialog closes only through its retry button.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.show();
	}
	private class GetBookmarkList extends AsyncTask < String, Void, String >
	{
		@Override
		protected String doInBackground(String... strings)
		{
			// The bearer token comes from the shared preferences store and is read on the task's
			// background thread.
			Request request = new Request.Builder().url("https://app.example/api/bookmarks/")
					.get()
					.addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
					.build();
			// enqueue returns at once, so doInBackground finishes before any reply arrives. Both
			// callbacks run on the HTTP client's worker thread, which is why each UI step is
			// posted with runOnUiThread.
			getRESTClient().newCall(request)
					.enqueue(new okhttp3.Callback()
					{
						@Override
						public void onFailure(okhttp3.Call call, IOException e)
						{
							Log.e(TAG, "Request Failure - " + e.toString());
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									// isActivityRunning is checked so that the progress bar and
									// dialog are touched only while the flag is set.
									if (isActivityRunning)
									{
										hideProgressBar();
										showNoInternetDialog();
									}
								}
							});

						}

						@Override
						public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws IOException
						{
							// The body is read here on the worker thread, before any posting,
							// because an OkHttp body can be consumed only once.
							final String message = response.body()
									.string();
							if (response.code() == 200)
							{
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										UserBookmarkList userBookmarkList;
										try
										{
											// Jackson maps the reply onto UserBookmarkList. A
											// parse error jumps to the catch below, so no adapter
											// is built.
											userBookmarkList = new ObjectMapper().readValue(message, UserBookmarkList.class);
											List<UserBookMarkType> userBookMarkTypes = userBookmarkList.getUserBookmarkTypeList();
											for (UserBookMarkType t : userBookMarkTypes)
											{
												Log.d(TAG, "Bookmark count -" + t.getItemType() + " :: " + t.getCount());
												// Each known code gets its own label. For example,
												// an entry with code "VI" and count 4 becomes
												// "Videos (4)". A code not listed here adds no
												// title.
												if (t.getItemType().equals("CF"))
												{
													tabTitles.add("Current Affairs (" + t.getCount() + ")");
												}
												else if (t.getItemType().equals("AR"))
												{
													tabTitles.add("Articles (" + t.getCount() + ")");
												}
												else if (t.getItemType().equals("MAR"))
												{
													tabTitles.add("Mentor Articles (" + t.getCount() + ")");
												}
												else if (t.getItemType().equals("DMT"))
												{
													tabTitles.add("MCQ Tests (" + t.getCount() + ")");
												}
												else if (t.getItemType().equals("DMQ"))
												{
													tabTitles.add("MCQ Questions (" + t.getCount() + ")");
												}
												else if (t.getItemType().equals("SM"))
												{
													tabTitles.add("Study Materials (" + t.getCount() + ")");
												}
												else if (t.getItemType().equals("HO"))
												{
													tabTitles.add("Handouts (" + t.getCount() + ")");
												}
												else if (t.getItemType().equals("VI"))
												{
													tabTitles.add("Videos (" + t.getCount() + ")");
												}
												else if (t.getItemType().equals("PT"))
												{
													tabTitles.add("Prelims Tests (" + t.getCount() + ")");
												}
												else if (t.getItemType().equals("PQ"))
												{
													tabTitles.add("Prelims Questions (" + t.getCount() + ")");
												}
												else if (t.getItemType().equals("MDQ"))
												{
													tabTitles.add("Mains Questions (" + t.getCount() + ")");
												}
												// The adapter is rebuilt on each pass with the
												// titles added so far, so after the last pass the
												// pager holds every recognized type.
												userBookmarksAdapter = new UserBookmarksAdapter(getApplicationContext(), getSupportFragmentManager(), currentAffairsBookmarksFragment,
																								mcqTestBookmarksFragment, mcqQuestionBookmarksFragment,
																								articlesBookmarksFragment, studyMaterialBookmarksFragment,
																								handoutsBookmarksFragment, videosBookmarksFragment, prelimsTestBookmarkFragment,
																								prelimsQuestionBookmarkFragment, tabTitles, mainsDailyBookmarkFragment,
																								mentorArticlesBookmarksFragment);
												vpMyBookmarks.setAdapter(userBookmarksAdapter);
												// Links the tab strip to the pager so it picks up
												// the adapter that was just set.
												myBookmarksTabLayout.setupWithViewPager(vpMyBookmarks);
											}
										}
										catch (Exception e)
										{
											// If an error occurs partway through, the titles added
											// before it stay in the list.
											Log.e(TAG, "Error" + e.getMessage());
											e.printStackTrace();
										}

									}
								});
							}
							else
							{
								// Only a 200 reply fills the tabs; any other code logs the body
								// and shows a short toast.
								Log.e(TAG, "Error " + message);
								if (getApplicationContext() != null)
								{
									runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											Toast.makeText(getApplicationContext(), "Error ", Toast.LENGTH_SHORT).show();
										}
									});
								}

							}
							// Posted after both branches, so the progress bar is hidden whether or
							// not the reply was usable.
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									hideProgressBar();
								}
							});

						}
					});

			// The return value only satisfies the AsyncTask signature; the empty onPostExecute
			// ignores it.
			return "kuchbhi";
		}

		@Override
		protected void onPostExecute(String s)
		{
		}
	}

	/**
	 * Reads the current count from the title, subtracts one with a floor of zero, then writes the
	 * title back. For example, "Current Affairs (5)" becomes "Current Affairs (4)", and "(0)"
	 * stays "(0)".
	 */
	public static void reduceCurrentAffairBookmarksByOne()
	{
		int count = getCurrentAffairsBookmarksCount() - 1;
		if (count < 0)
		{
			count = 0;
		}
		tabTitles.set(getPosition("Current Affairs"), "Current Affairs (" + count + ")");
		// These static helpers use the shared list and adapter, so they work only after a
		// successful load has built them; once the screen is destroyed only the list is updated.
		notifyTabTitles();
	}

	public static int getCurrentAffairsBookmarksCount()
	{
		// Strips the label prefix and the closing parenthesis, then parses what is left: "Current
		// Affairs (12)" gives 12. If no tab matches, getPosition returns 0, so the title at index
		// 0 is parsed; when that title has another label, parseInt throws.
		return Integer.parseInt(tabTitles.get(getPosition("Current Affairs")).replace("Current Affairs (", "").replace(")", ""));
	}

	public static void reducePrelimsTestsBookmarksByOne()
	{
		int count = getPrelimsTestsBookmarksCount() - 1;
		if (count < 0)
		{
			count = 0;
		}
		tabTitles.set(getPosition("Prelims Tests"), "Prelims Tests (" + count + ")");
		notifyTabTitles();
	}

	public static int getPrelimsTestsBookmarksCount()
	{
		// The same strip-and-parse as the other getters, applied to the "Prelims Tests" label.
		return Integer.parseInt(tabTitles.get(getPosition("Prelims Tests")).replace("Prelims Tests (", "").replace(")", ""));
	}

	public static void reduceMainsQuestionBookmarksByOne()
	{
		int count = getMainsQuestionBookmarksCount() - 1;
		if (count < 0)
		{
			count = 0;
		}
		tabTitles.set(getPosition("Mains Questions"), "Mains Questions (" + count + ")");
		notifyTabTitles();
	}

	public static int getMentorArticlesBookmarksCount()
	{
		// The search text "Mentor" is enough to find the "Mentor Articles (n)" title; the full
		// prefix is then removed before parsing.
		return Integer.parseInt(tabTitles.get(getPosition("Mentor")).replace("Mentor Articles (", "").replace(")", ""));
	}

	public static void reduceMentorArticlesBookmarksByOne()
	{
		int count = getMentorArticlesBookmarksCount() - 1;
		if (count < 0)
		{
			count = 0;
		}
		// Uses the same "Mentor" lookup as the getter, so the read and the write always hit the
		// same index.
		tabTitles.set(getPosition("Mentor"), "Mentor Articles (" + count + ")");
		notifyTabTitles();

	}

	public static int getMainsQuestionBookmarksCount()
	{
		return Integer.parseInt(tabTitles.get(getPosition("Mains Questions")).replace("Mains Questions (", "").replace(")", ""));
	}

	public static void reducePrelimsQuestionBookmarksByOne()
	{
		int count = getPrelimsQuestionBookmarksCount() - 1;
		if (count < 0)
		{
			count = 0;
		}
		tabTitles.set(getPosition("Prelims Questions"), "Prelims Questions (" + count + ")");
		notifyTabTitles();
	}

	public static int getPrelimsQuestionBookmarksCount()
	{
		return Integer.parseInt(tabTitles.get(getPosition("Prelims Questions")).replace("Prelims Questions (", "").replace(")", ""));
	}

	public static void reduceMCQBookmarksByOne()
	{
		int count = getMCQBookmarksCount() - 1;
		if (count < 0)
		{
			count = 0;
		}
		// "MCQ Tests" does not match "Prelims Tests (n)", because contains checks the whole search
		// text.
		tabTitles.set(getPosition("MCQ Tests"), "MCQ Tests (" + count + ")");
		notifyTabTitles();
	}

	public static int getMCQBookmarksCount()
	{
		return Integer.parseInt(tabTitles.get(getPosition("MCQ Tests")).replace("MCQ Tests (", "").replace(")", ""));
	}

	public static void reduceQuestionBookmarksByOne()
	{
		int count = getQuestionBookmarksCount() - 1;
		if (count < 0)
		{
			count = 0;
		}
		// "MCQ Questions" is searched in full, so "Prelims Questions" and "Mains Questions" titles
		// are never taken.
		tabTitles.set(getPosition("MCQ Questions"), "MCQ Questions (" + count + ")");
		notifyTabTitles();
	}

	public static int getQuestionBookmarksCount()
	{
		return Integer.parseInt(tabTitles.get(getPosition("MCQ Questions")).replace("MCQ Questions (", "").replace(")", ""));
	}

	public static void reduceArticleBookmarksByOne()
	{
		int count = getArticleBookmarksCount() - 1;
		if (count < 0)
		{
			count = 0;
		}
		// The lookup matches only a title that starts with "Articles (", so "Mentor Articles" is
		// never taken.
		tabTitles.set(getArticlesPosition(), "Articles (" + count + ")");
		notifyTabTitles();
	}

	public static int getArticleBookmarksCount()
	{
		// Removes "Articles (" and ")" from the title found by getArticlesPosition, e.g. "Articles
		// (7)" gives 7.
		return Integer.parseInt(tabTitles.get(getArticlesPosition()).replace("Articles (", "").replace(")", ""));
	}

	/**
	 * Returns 0 when no title starts with "Articles (", the same fallback that getPosition uses.
	 */
	private static int getArticlesPosition()
	{
		for (int i = 0; i < tabTitles.size(); i++)
		{
			if (tabTitles.get(i).startsWith("Articles ("))
			{
				return i;
			}
		}
		// Reached with an empty list as well, so callers then get index 0.
		return 0;
	}

	public static void reduceVideoBookmarksByOne()
	{
		int count = getVideoBookmarksCount() - 1;
		if (count < 0)
		{
			count = 0;
		}
		// All the reduce helpers follow one order: read the count, clamp, rewrite the title, then
		// notify.
		tabTitles.set(getPosition("Videos"), "Videos (" + count + ")");
		notifyTabTitles();
	}

	public static int getVideoBookmarksCount()
	{
		return Integer.parseInt(tabTitles.get(getPosition("Videos")).replace("Videos (", "").replace(")", ""));
	}

	public static void reduceStudyMaterialsBookmarksByOne()
	{
		int count = getStudyMaterialsBookmarksCount() - 1;
		if (count < 0)
		{
			count = 0;
		}
		tabTitles.set(getPosition("Study Materials"), "Study Materials (" + count + ")");
		notifyTabTitles();
	}

	public static int getStudyMaterialsBookmarksCount()
	{
		return Integer.parseInt(tabTitles.get(getPosition("Study Materials")).replace("Study Materials (", "").replace(")", ""));
	}

	public static void reduceHandoutsBookmarksByOne()
	{
		int count = getHandoutsBookmarksCount() - 1;
		if (count < 0)
		{
			count = 0;
		}
		tabTitles.set(getPosition("Handouts"), "Handouts (" + count + ")");
		notifyTabTitles();
	}

	public static int getHandoutsBookmarksCount()
	{
		return Integer.parseInt(tabTitles.get(getPosition("Handouts")).replace("Handouts (", "").replace(")", ""));
	}

	private static void notifyTabTitles()
	{
		// onDestroy releases the adapter, while screens opened from this one may still count down.
		if (userBookmarksAdapter != null)
		{
			userBookmarksAdapter.notifyDataSetChanged();
		}
	}

	// Index of the first tab whose title contains the given text (case-insensitive), or 0 if none does
	public static int getPosition(String tabTitle)
	{
		// For example, getPosition("mentor") on ["Videos (2)", "Mentor Articles (1)"] returns 1,
		// and an empty list returns 0.
		int position = 0;
		for (int i = 0; i < tabTitles.size(); i++)
		{
			if (tabTitles.get(i).toLowerCase().contains(tabTitle.toLowerCase()))
			{
				position = i;
				// Stops at the first match, so an earlier title containing the search text takes
				// precedence over later ones.
				break;
			}
		}
		return position;
	}
}
