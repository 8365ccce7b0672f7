/*
 * Lists mains test series in a vertical RecyclerView, filled from an authenticated GET request.
 * When the list is empty, it shows a message with a clickable link instead. onCreateView wires the
 * swipe layout and the adapter, then calls loadDataFromApi. GetMainsTestSeries's background step
 * only enqueues an OkHttp call, and the callback parses each array element with Jackson on the UI
 * thread, appends it to mainsTestSeriesList and hands the list to the adapter. Pull-to-refresh
 * clears that list first, since each response appends to it.
 */
package com.tordero.iasprep.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.adapter.mainstestseries.MainsTestSeriesAdapter;
import com.tordero.iasprep.model.mainstestseries.MainsTestSeries;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainsTestSeriesFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{

    private static String TAG = MainsTestSeriesFragment.class.getSimpleName();

    private RecyclerView rvMainsTestSeries;
    /**
     * Built once with the fragment and cleared only in onRefresh, so items from every successful
     * load build up here until then.
     */
    private ArrayList<MainsTestSeries> mainsTestSeriesList = new ArrayList<>();
    private MainsTestSeriesAdapter mainsTestSeriesAdapter;
    SwipeRefreshLayout mainsTestSwipeRefreshLayout;
    private RelativeLayout noExclusiveContentLayout;
    private TextView noDownloadsMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mains_test_series, container, false);

        mainsTestSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.mainsTestSwipeRefreshLayout);
        noExclusiveContentLayout = view.findViewById(R.id.noExclusiveContentLayout);
        noDownloadsMessage = view.findViewById(R.id.noDownloadsMessage);


        mainsTestSwipeRefreshLayout.setOnRefreshListener(this);
        mainsTestSwipeRefreshLayout.setProgressViewOffset(false, -100, getHeightforSwipeLayout());
        mainsTestSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

        setUpRecyclerView(view);
        loadDataFromApi();

        return view;
    }

    private void setUpRecyclerView(View view) {
        // The adapter receives this fragment as well as a context.
        mainsTestSeriesAdapter = new MainsTestSeriesAdapter(this, getContext());
        rvMainsTestSeries = view.findViewById(R.id.rvMainsTestSeries);
        rvMainsTestSeries.setAdapter(mainsTestSeriesAdapter);
        rvMainsTestSeries.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    private void loadDataFromApi() {
        toggleRefreshLayout(true);
        new GetMainsTestSeries().execute();
    }

    @Override
    public void onRefresh() {
        // Any exception from clearing, notifying or starting the load is caught and ignored.
        try{
            mainsTestSeriesList.clear();
            mainsTestSeriesAdapter.notifyDataSetChanged();
            loadDataFromApi();
        }catch (Exception e){

        }
    }

    /**
     * Posts to the UI thread because the OkHttp callbacks call this from a worker thread, and it
     * does nothing once the fragment is detached.
     */
    private void toggleRefreshLayout(final boolean status)
    {
        if(getActivity() != null)
        {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mainsTestSwipeRefreshLayout.setRefreshing(status);
                }
            });
        }
    }

    private class GetMainsTestSeries extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            // The token is read when the task runs, so a token stored after the fragment was
            // created is still used.
            String token = SharedPreferenceManager.getInstance(getActivity()).getToken();

            String url = "https://api.prep.example/api/mains-test-series/";
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Authorization", "Bearer " + token)
                    .get().build();

            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On a network failure the spinner and progress bar are hidden, and no message
                    // or retry is offered.
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toggleRefreshLayout(false);
                                hideProgressBar();
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String message = response.body().string();
                    Log.d(TAG, "Response -" + message);
                    if (response.code() == 200) {
                        if(getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(message);

                                    // The flag is true only when the key exists and holds a
                                    // non-empty array. Both a missing key and an empty array lead
                                    // to the no-content branch.
                                    Boolean mainsTestSeriesListAvailable = false;
                                    if (jsonObject.has("mains_test_series_list")) {
                                        int length = jsonObject.getJSONArray("mains_test_series_list").length();
                                        if (length > 0) {
                                            mainsTestSeriesListAvailable = true;
                                        }
                                    }

                                    if(mainsTestSeriesListAvailable) {
                                        noExclusiveContentLayout.setVisibility(View.GONE);
                                        rvMainsTestSeries.setVisibility(View.VISIBLE);
                                        // Each element is turned back into a string and mapped on
                                        // its own. If one fails, the catch stops the loop, and the
                                        // elements before it stay in the list.
                                        JSONArray seriesListJson = jsonObject.getJSONArray("mains_test_series_list");
                                        for (int i = 0; i < seriesListJson.length(); i++) {
                                            MainsTestSeries mainsTestSeries = new ObjectMapper().readValue(seriesListJson.get(i).toString(), MainsTestSeries.class);
                                            mainsTestSeriesList.add(mainsTestSeries);
                                        }
                                        // The adapter receives the whole accumulated list.
                                        mainsTestSeriesAdapter.setMainsTestSeriesList(mainsTestSeriesList);
                                    } else {
                                        rvMainsTestSeries.setVisibility(View.GONE);
                                        noExclusiveContentLayout.setVisibility(View.VISIBLE);
                                        // Html.fromHtml turns the anchor into a link span, and
                                        // LinkMovementMethod makes that span respond to taps.
                                        noDownloadsMessage.setClickable(true);
                                        noDownloadsMessage.setMovementMethod(LinkMovementMethod.getInstance());
                                        String text = "No active Mains Test Series currently. Visit <a href='https://www.coaching.example/'> https://www.coaching.example/ </a> for details of other ongoing courses.";
                                        noDownloadsMessage.setText(Html.fromHtml(text));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showToast(true, "Error while getting mains test series");
                                }
                                }
                            });
                        }
                    } else if(response.code() == 401){
                        final android.app.Activity activity = getActivity();
                        if (activity != null) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                    } else {
                        showToast(true, "Error while getting mains test series");
                    }
                    // These run for every status code. toggleRefreshLayout posts to the UI thread
                    // after the parsing runnable was posted, so the spinner stops only after
                    // parsing has finished.
                    hideProgressBar();
                    toggleRefreshLayout(false);
                }
            });

            // Ignored by the empty onPostExecute.
            return "Error";
        }

        @Override
        protected void onPostExecute(String s) {

        }
    }
}
