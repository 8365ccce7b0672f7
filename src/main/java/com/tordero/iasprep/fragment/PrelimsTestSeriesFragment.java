/*
 * Shows a list of prelims test series and, when the server sends any, purchasable packages with
 * their offers, loaded from a REST endpoint with a bearer token. onCreateView wires the swipe
 * layout and both RecyclerViews, then onResume and onRefresh clear the four shared lists and start
 * GetPrelimsTestSeries, whose background step only enqueues an asynchronous OkHttp call. The
 * callback parses the same JSON twice: with Jackson into the model lists, and with org.json to
 * build the offers and image URLs that run index for index beside those lists. A 401 sends the
 * user to the login screen, a network failure shows a retry dialog, and the menu opens
 * announcements or a date picker.
 */
package com.tordero.iasprep.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.AnnouncementsActivity;
import com.tordero.iasprep.activity.DateItemsActivity;
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.adapter.packages.PackageAdapter;
import com.tordero.iasprep.adapter.prelims.PrelimsTestSeriesAdapter;
import com.tordero.iasprep.model.packages.PackageList;
import com.tordero.iasprep.model.packages.PackageOffer;
import com.tordero.iasprep.model.prelims.PrelimsTestSeries;
import com.tordero.iasprep.model.prelims.TestSeriesList;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing OnRefreshListener lets the swipe layout call onRefresh on a pull-down gesture.
 */
public class PrelimsTestSeriesFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static String TAG = PrelimsTestSeriesFragment.class.getSimpleName();

    SwipeRefreshLayout prelimsTestSwipeRefreshLayout;
    MenuItem menuItem, calendarMenu, announcementsMenu;
    RecyclerView rvPrelimsTestSeries, rvPackages;
    LinearLayout prelimsTestLayout, packageLayout;
    DatePickerDialog datePickerDialog;
    /**
     * Holds the Jackson-parsed packages; packageOffers below is built so that its entry i comes
     * from package_list[i] in the same response.
     */
    ArrayList<PackageList> packageList;
    ArrayList<TestSeriesList> prelimsTestSeriesList;
    PrelimsTestSeriesAdapter prelimsTestSeriesAdapter;
    PackageAdapter packageAdapter;
    /**
     * Filled from the current date each time the calendar item is clicked; currentMonth is
     * zero-based, as Calendar.MONTH is.
     */
    private int currentDay;
    private int currentYear;
    private int currentMonth;
    /**
     * Created at declaration, unlike the other lists, so the clear in onResume works even before
     * setUpPrelimsTest has run.
     */
    ArrayList<PackageOffer> packageOffers = new ArrayList<>();
    /**
     * Carries the last image URL read; a series entry with neither exam nor section reuses the
     * previous entry's URL, or null for the first.
     */
    String image;
    Boolean isOffer;
    Context languageContext;
    /**
     * Runs parallel to prelimsTestSeriesList: entry i is the image URL for test series i.
     */
    ArrayList<String> imageList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_prelims_test_series, container, false);
        // The localized context is kept so both adapters can render text in the preferred
        // language.
        languageContext = setLocaleBasedOnPref();
        // Without this call onCreateOptionsMenu would never be invoked for this fragment.
        setHasOptionsMenu(true);
        prelimsTestSwipeRefreshLayout = view.findViewById(R.id.prelimsTestSwipeRefreshLayout);
        prelimsTestSwipeRefreshLayout.setOnRefreshListener(this);
        // The spinner starts 100 px above the top and settles at the height returned by
        // getHeightforSwipeLayout.
        prelimsTestSwipeRefreshLayout.setProgressViewOffset(false, -100, getHeightforSwipeLayout());
        prelimsTestSwipeRefreshLayout.setColorSchemeColors(this.getResources().getColor(R.color.colorPrimary));
        // Must run before onResume, which clears and refills the lists created there.
        setUpPrelimsTest(view);

        return view;
    }

    /**
     * Binds the views, gives each RecyclerView a vertical LinearLayoutManager and creates empty
     * lists; adapters are only attached once a successful response has been parsed.
     */
    private void setUpPrelimsTest(View view) {
        rvPrelimsTestSeries = view.findViewById(R.id.rvPrelimsTestSeries);
        rvPackages = view.findViewById(R.id.rvPackages);
        packageLayout = view.findViewById(R.id.packageLayout);
        prelimsTestLayout = view.findViewById(R.id.prelimsTestLayout);
        LinearLayoutManager rvPrelimsLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvPrelimsTestSeries.setLayoutManager(rvPrelimsLinearLayoutManager);
        LinearLayoutManager packagesLineraLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvPackages.setLayoutManager(packagesLineraLayoutManager);
        packageList = new ArrayList<>();
        prelimsTestSeriesList = new ArrayList<>();
        imageList = new ArrayList<>();
    }

/**
 * The response handler appends with addAll, so clearing first stops rows from doubling each time
 * the fragment comes back into view; the null check covers a resume before setUpPrelimsTest has
 * created the lists.
 */
@Override
    public void onResume() {
    try {
        if (prelimsTestSeriesList !=null) {
            prelimsTestSeriesList.clear();
            packageList.clear();
            imageList.clear();
            packageOffers.clear();
        }
        // Shows the spinner and starts a fresh request on every resume, not just the first.
        loadDataFromApi();
    } catch (Exception e) {

    }


        // super.onResume runs after the load has already been started; exceptions from clearing or
        // loading are swallowed above.
        super.onResume();
    }

    /**
     * Search and calendar items are hidden here, though both keep their listeners; the
     * announcements item keeps whatever visibility the menu resource gives it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getActivity() != null) {
            inflater.inflate(R.menu.search_and_calendar_menu, menu);
            menuItem = menu.findItem(R.id.searchMenu);
            calendarMenu = menu.findItem(R.id.calendarMenu);
            calendarMenu.setVisible(false);
            menuItem.setVisible(false);
            announcementsMenu = menu.findItem(R.id.announcementMenu);
            // Hands the search item to the shared search view from the base fragment even while it
            // is hidden.
            searchView().setMenuItem(menuItem);

            //Listener for Calendar Menu Item
            calendarMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The current date becomes the picker's initial selection.
                    final Calendar c = Calendar.getInstance();
                    currentYear = c.get(Calendar.YEAR);
                    currentMonth = c.get(Calendar.MONTH);
                    currentDay = c.get(Calendar.DAY_OF_MONTH);
                    //current year, month and day are passed as the dialog's initial date
                    datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

                            Intent dateIntent = new Intent(getContext(), DateItemsActivity.class);
                            dateIntent.putExtra("day", String.valueOf(dayOfMonth));
                            // DatePicker months are zero-based, so picking March delivers month 2
                            // and the extra becomes "3".
                            dateIntent.putExtra("month", String.valueOf(month + 1));
                            dateIntent.putExtra("year", String.valueOf(year));
                            // Every extra is sent as a String; content_type is a fixed value for
                            // this screen.
                            dateIntent.putExtra("content_type", "PT");
                            // setIntentFlag from the base fragment adjusts the intent's flags
                            // before launch.
                            setIntentFlag(dateIntent);
                            startActivity(dateIntent);

                        }
                    }, currentYear, currentMonth, currentDay);
                    datePickerDialog.show();

                    // Returning false leaves the click unconsumed, so normal menu-item handling
                    // still proceeds after the dialog is shown.
                    return false;
                }
            });
            //Listener for Announcements Menu Item
            announcementsMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent anncIntent = new Intent(getContext(), AnnouncementsActivity.class);
                    setIntentFlag(anncIntent);
                    startActivity(anncIntent);
                    return false;
                }
            });

        }
    }

    /**
     * Used by onResume; the spinner is turned on before the task starts so it shows at once.
     */
    private void loadDataFromApi() {
        toggleRefreshLayout(true);
        new GetPrelimsTestSeries().execute();
    }


    /**
     * Lists are cleared and adapters notified so old rows vanish before the reload; packageAdapter
     * may be null because it is only created when a response contained package_list.
     */
    @Override
    public void onRefresh() {
        try {
            prelimsTestSeriesList.clear();
            packageList.clear();
            imageList.clear();
            packageOffers.clear();
            if (packageAdapter != null) {
                packageAdapter.notifyDataSetChanged();
            }
            prelimsTestSeriesAdapter.notifyDataSetChanged();
            // No explicit spinner call here because the swipe gesture already shows it and
            // doInBackground sets it again.
            new GetPrelimsTestSeries().execute();
        } catch (Exception e) {

        }

    }

    /**
     * Called from the AsyncTask thread and the OkHttp callback thread, so the change is posted to
     * the UI thread; once detached from its activity the call does nothing.
     */
    private void toggleRefreshLayout(final boolean status) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    prelimsTestSwipeRefreshLayout.setRefreshing(status);
                }
            });
        }
    }

    /**
     * The context is cast to HomeActivity, so this dialog assumes that activity hosts the
     * fragment.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder noInternetDialog = new AlertDialog.Builder((HomeActivity)getContext() );
        noInternetDialog.setMessage(R.string.disonnectmessage);
        // Retry restarts the request without clearing lists; the failed attempt added nothing to
        // them.
        noInternetDialog.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                toggleRefreshLayout(true);
                new GetPrelimsTestSeries().execute();
            }
        });
        // Non-cancelable, so the user can leave only through Try Again.
        noInternetDialog.setCancelable(false);
        noInternetDialog.show();
    }

    /**
     * doInBackground only builds and enqueues the request and returns at once, so onPostExecute
     * runs before any response arrives; all result handling lives in the OkHttp callback.
     */
    private class GetPrelimsTestSeries extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            toggleRefreshLayout(true);
            String url="";
            // The exclusive-mode preference picks the URL with the exclusive=true query parameter;
            // otherwise the plain list URL is used.
            if(SharedPreferenceManager.getInstance(getActivity()).getExclusiveMode()) {
                url = "https://testprep.example/api/prelims-test-series-list/?exclusive=true";
            }
            else {
                url = "https://testprep.example/api/prelims-test-series-list/";
            }
            // The stored token is sent as a Bearer Authorization header on a GET request.
            final Request request = new Request.Builder()
                    .url(url)
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getContext()).getToken())
                    .get()
                    .build();

            // enqueue runs the call off the calling thread and invokes the callback on an OkHttp
            // worker thread, which is why every view change below goes through runOnUiThread.
            getRESTClient().newCall(request).enqueue(new Callback() {
                                                         @Override
                                                         public void onFailure(Call call, final IOException e) {
                                                             Log.e(TAG, "Request Failure - " + e.toString());
                                                             if (getActivity() != null) {
                                                                 getActivity().runOnUiThread(new Runnable() {
                                                                     @Override
                                                                     public void run() {
                                                                         if (isFragmentRunning()) {
                                                                             showNoInternetDialog();
                                                                         }
                                                                     }
                                                                 });
                                                             }
                                                             toggleRefreshLayout(false);
                                                         }

                                                         @Override
                                                         public void onResponse(Call call, Response response) throws IOException {
                                                             // The body is read before the status check because
                                                             // string() consumes it and it is needed in the UI
                                                             // runnable.
                                                             final String message = response.body().string();
                                                             // The spinner stops for every status code, before
                                                             // any parsing.
                                                             toggleRefreshLayout(false);
                                                             if (response.code() == 200) {
                                                                 //code to parse the json list response
                                                                 if (getActivity() != null) {
                                                                     getActivity().runOnUiThread(new Runnable() {
                                                                         @Override
                                                                         public void run() {
                                                                             try {

                                                                                 // Jackson fills the model lists; only the test
                                                                                 // series are appended here, packages are appended
                                                                                 // after the offers are built.
                                                                                 PrelimsTestSeries prelimsTestSeries = new ObjectMapper().readValue(message, PrelimsTestSeries.class);
                                                                                 prelimsTestSeriesList.addAll(prelimsTestSeries.getTestSeriesList());

                                                                                 // The package header stays hidden unless the loop
                                                                                 // below handles at least one package.
                                                                                 packageLayout.setVisibility(View.GONE);

                                                                                 JSONObject jsonObject = new JSONObject(message);
                                                                                 // package_list is optional; when absent, no package
                                                                                 // adapter is created and the header stays gone.
                                                                                 if (jsonObject.has("package_list")) {
                                                                                     JSONArray packageJSONArray = jsonObject.getJSONArray("package_list");

                                                                                     for (int i = 0; i < packageJSONArray.length(); i++) {
                                                                                         JSONObject packageJSONObject = packageJSONArray.getJSONObject(i);
                                                                                         // Reset for each package so one package's offer does
                                                                                         // not mark the next.
                                                                                         isOffer = false;
                                                                                         PackageOffer packageOffer = new PackageOffer();

                                                                                         // For example, two packages where only the second
                                                                                         // has an offer with discount 10 give packageOffers
                                                                                         // [offer=false, offer=true with discount 10.0].
                                                                                         if (packageJSONObject.has("offer")) {
                                                                                             //copying the offer's discount, code and id into the PackageOffer
                                                                                             isOffer = true;
                                                                                             JSONObject offerJSONObjects = packageJSONObject.getJSONObject("offer");
                                                                                             Log.d(TAG, "Packages Offer " + offerJSONObjects.getString("code"));
                                                                                             packageOffer.setDiscount(offerJSONObjects.getDouble("discount"));
                                                                                             packageOffer.setCode(offerJSONObjects.getString("code"));
                                                                                             packageOffer.setId(offerJSONObjects.getString("id"));

                                                                                         }
                                                                                         // has_purchased is read with getBoolean, which
                                                                                         // throws JSONException when missing; the catch below
                                                                                         // then skips every remaining step, including showing
                                                                                         // the test series.
                                                                                         packageOffer.setHasPurchased(packageJSONObject.getBoolean("has_purchased"));
                                                                                         packageOffer.setOffer(isOffer);
                                                                                         packageOffers.add(packageOffer);
                                                                                         //visibility of header layout
                                                                                         packageLayout.setVisibility(View.VISIBLE);
                                                                                     }
                                                                                     // The package adapter receives packageList and
                                                                                     // packageOffers together and is rebuilt on each
                                                                                     // response.
                                                                                     packageList.addAll(prelimsTestSeries.getPackageList());
                                                                                     packageAdapter = new PackageAdapter(getContext(), packageList, languageContext, packageOffers);
                                                                                     rvPackages.setAdapter(packageAdapter);
                                                                                     packageAdapter.notifyDataSetChanged();
                                                                                 }


                                                                                 // test_series_list is required here; getJSONArray
                                                                                 // throws when it is absent, ending the parse in the
                                                                                 // catch.
                                                                                 JSONArray testSeriesJSONArray = jsonObject.getJSONArray("test_series_list");
                                                                                 for (int i = 0; i < testSeriesJSONArray.length(); i++) {
                                                                                     JSONObject testSeriesJSONObject = testSeriesJSONArray.getJSONObject(i);
                                                                                     // An exam image is preferred over a section image
                                                                                     // when an entry has both.
                                                                                     if (testSeriesJSONObject.has("exam")) {

                                                                                         JSONObject examJSONObject = testSeriesJSONObject.getJSONObject("exam");
                                                                                         image = examJSONObject.getString("image_url");

                                                                                     } else if (testSeriesJSONObject.has("section")) {

                                                                                         JSONObject sectionJSONObject = testSeriesJSONObject.getJSONObject("section");
                                                                                         image = sectionJSONObject.getString("image_url");

                                                                                     }
                                                                                     imageList.add(image);
                                                                                     // A new adapter is set on every pass, so with three
                                                                                     // series three adapters are created and the last,
                                                                                     // holding all three image URLs, stays attached.
                                                                                     prelimsTestSeriesAdapter = new PrelimsTestSeriesAdapter(getContext(), imageList, prelimsTestSeriesList, languageContext);
                                                                                     rvPrelimsTestSeries.setAdapter(prelimsTestSeriesAdapter);
                                                                                 }
                                                                                 // The series section becomes visible only after the
                                                                                 // loop completes without an exception.
                                                                                 prelimsTestLayout.setVisibility(View.VISIBLE);
                                                                                 prelimsTestSeriesAdapter.notifyDataSetChanged();

                                                                             } catch (Exception e) {
                                                                                 // Any parse failure is logged, and whatever views
                                                                                 // were already updated stay as they are.
                                                                                 Log.e(TAG, "Error while loading Prelims test series - " + e.getMessage());
                                                                             }
                                                                         }
                                                                     });
                                                                 }
                                                             } else if (response.code() == 401) {
                                                                 // A 401 opens the login screen; CLEAR_TOP with
                                                                 // NEW_TASK starts it on top of the task, clearing
                                                                 // activities above an existing LoginActivity.
                                                                 final android.app.Activity activity = getActivity();
                                                                 if (activity != null) {
                                                                     Intent intent = new Intent(activity, LoginActivity.class);
                                                                     intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                     activity.startActivity(intent);
                                                                 }
                                                             } else {
                                                                 // Any other status code is logged and shown as a
                                                                 // toast through the base fragment.
                                                                 Log.e(TAG, "Error while Prelims test series");
                                                                 showToast(true, "Error while Prelims test series");
                                                             }
                                                         }
                                                     }
            );

            // The returned string is passed to onPostExecute, which does not use it.
            return "kuchbhi";
        }

        /**
         * Nothing happens here because the request is still pending when this runs.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }
}
