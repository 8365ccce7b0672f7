/*
 * Lists the subjects of a course and offers the same purchase banner as the chapter screen.
 * onCreate reads the intent data, which also sets the action bar title, binds the views, then
 * starts GetCourseSubject to enqueue an authorized GET for the course's subjects. The response
 * callback posts to the UI thread, maps "course_subject_list" into CourseSubjectList objects and
 * hands them to a CourseSubjectAdapter together with the course's prices, price model, purchase
 * state, id and title. A failure offers a retry dialog, and a 401 opens LoginActivity. A result
 * code of 200 from any activity started for a result finishes this screen.
 */
package com.tordero.iasprep.activity.courses;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.appbar.AppBarLayout;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.PaymentActivity;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.adapter.courses.CourseSubjectAdapter;
import com.tordero.iasprep.model.courses.CourseSubjectList;
import com.tordero.iasprep.util.Helper;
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

public class CourseSubjectActivity extends BaseActivity {
    private static final String TAG=CourseSubjectActivity.class.getSimpleName();
    Toolbar toolbar;
    AppBarLayout appBarLayout;
    String course_id,course_title;
    ImageView ivSubject;
    RecyclerView rvSubject;
    TextView tvSubjectHeader,tvActualPrice,tvOfferPrice;
    String icon_url,priceModel;
    /**
     * Boxed values that default to 0 when the extra is absent; they are shown, sent to payment and
     * passed to the adapter.
     */
    Double offerPrice,actualPrice;
    Boolean hasPurchased;
    CardView cvUnLockCourse;
    ImageView ivBack;
    /**
     * Replaced by a new adapter on each successful load.
     */
    CourseSubjectAdapter courseSubjectAdapter;
    ConstraintLayout clUnLockCourse;
    RelativeLayout noExclusiveContentLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_subject);
        // Setup and loading happen on every start, including when the activity is recreated with
        // saved state.
        {
            toolbar = findViewById(R.id.toolbarSubject);
            appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayoutCourse);
            ivBack=findViewById(R.id.ivBack);
            toolbar.setTitleTextColor(getResources().getColor(R.color.whiteCourse));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            // setSupportActionBar must come before getBundleData, which sets the action bar title.
            // getBundleData must also come before setUpViews, which unboxes the price and purchase
            // fields.
            getBundleData();
            setUpViews();
            loadDataFromApi();

        }

        }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Calls getSupportActionBar() without a null check, so it relies on the toolbar having been
     * installed first.
     */
    private void getBundleData() {
        course_id=getIntent().getStringExtra("id");
        course_title=getIntent().getStringExtra("title");
        icon_url=getIntent().getStringExtra("url");
        actualPrice=getIntent().getDoubleExtra("actual_price",0);
        offerPrice=getIntent().getDoubleExtra("offer_price",0);
        priceModel=getIntent().getStringExtra("price_model");
        hasPurchased=getIntent().getBooleanExtra("has_purchased",false);
        getSupportActionBar().setTitle(course_title);
    }

    private void setUpViews() {

        tvSubjectHeader=findViewById(R.id.tvSubjectHeader);
        ivSubject=findViewById(R.id.ivSubject);
        rvSubject=findViewById(R.id.rvSubjects);
        clUnLockCourse=findViewById(R.id.clUnLockCourse);
        cvUnLockCourse=findViewById(R.id.cvUnLockCourse);
        tvOfferPrice=findViewById(R.id.tvOfferPrice);
        tvActualPrice=findViewById(R.id.tvActualPrice);
        noExclusiveContentLayout=findViewById(R.id.noExclusiveContentLayout);



        // The actual price is rounded before formatting, for example 499.6 becomes 500. The offer
        // price is appended as a Double, so 399 appears as "₹ 399.0".
        tvActualPrice.setText(Helper.getPackagePrice("",Math.round(actualPrice)));
        tvOfferPrice.setText("\u20B9 "+ offerPrice);
        Log.d(TAG, "Has purchase -"+hasPurchased+ " "+priceModel);
        // Purchased hides the banner. Otherwise a price model of "f", in any letter case, hides
        // it. Any other value, including null, shows it.
        if(hasPurchased){
            cvUnLockCourse.setVisibility(View.GONE);
            clUnLockCourse.setVisibility(View.GONE);

        }else {
            if ((priceModel != null) && (priceModel.toLowerCase().equals("f"))) {
                cvUnLockCourse.setVisibility(View.GONE);
                clUnLockCourse.setVisibility(View.GONE);
            } else {
                cvUnLockCourse.setVisibility(View.VISIBLE);
                clUnLockCourse.setVisibility(View.VISIBLE);

            }
        }

        // Starts PaymentActivity with purchase type "co" and the course prices, then returns
        // result 200 and closes this screen.
        clUnLockCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PaymentActivity.class);

                startActivity(intent
                        .putExtra("id", course_id)
                        .putExtra("purchase_type", "co")
                        .putExtra("name",course_title)
                        .putExtra("actual_price",actualPrice)
                        .putExtra("discounted_price",offerPrice));
               setResult(200);
               finish();

            }
        });
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.VERTICAL,false);
        rvSubject.setLayoutManager(linearLayoutManager);
        // Disabling nested scrolling lets an enclosing scroll container drive the list's
        // scrolling.
        rvSubject.setNestedScrollingEnabled(false);

    }

    /**
     * Unlike the chapter screen, the progress bar is shown without checking whether the activity
     * is running.
     */
    private void loadDataFromApi() {
        showProgressBar();
        new GetCourseSubject().execute();
    }

    /**
     * The request code is not checked, so any activity started for a result that returns 200
     * closes this screen. CourseChapterActivity returns 200 when the user heads to payment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==200) {
            this.finish();
        }

    }

    /**
     * The dialog is not cancelable, so retry is its only exit. Retry shows progress and starts a
     * new task, and a further failure opens another dialog.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.disonnectmessage);
        builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressBar();
                new CourseSubjectActivity.GetCourseSubject().execute();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * doInBackground only enqueues the call and returns at once. Parsing and view updates happen
     * in the OkHttp callback.
     */
    private class GetCourseSubject extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            SharedPreferenceManager.getInstance(getApplicationContext()).getExclusiveMode();
            // The path ends with the course id and a trailing slash. A null course id would put
            // "null" into the path.
            final String courseSelectionUrl = "https://coaching.example/api/course-chapter-subjects/" + course_id +"/";
            final Request request = new Request.Builder()
                    .url(courseSelectionUrl)
                    .header("Authorization", "Bearer "+ SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .get()
                    .build();

            Log.d(TAG, "CourseApi - "+courseSelectionUrl);

            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if(isActivityRunning) {
                                hideProgressBar();
                                showNoInternetDialog();
                            }
                        }
                    });

                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {

                    // Read once, before the status check, so the same text serves parsing and
                    // error logging.
                    final String message = response.body().string();
                    if (response.code() == 200) {

                        runOnUiThread(new Runnable() {
                            public void run() {

                                try {
                                    JSONObject jsonObject = new JSONObject(message);
                                    Log.d(TAG, "On Response chapter =" + message);
                                    ArrayList<CourseSubjectList> courseSubjectList = null;

                                    // A missing key or an empty array shows the empty-state layout
                                    // and hides the unlock card.
                                    if (jsonObject.has("course_subject_list") && jsonObject.getJSONArray("course_subject_list").length() > 0) {
                                        rvSubject.setVisibility(View.VISIBLE);
                                        noExclusiveContentLayout.setVisibility(View.GONE);
                                        JSONArray jsonArray = jsonObject.getJSONArray("course_subject_list");
                                        ObjectMapper objectMapper = new ObjectMapper();
                                        // The anonymous TypeReference keeps the element type so
                                        // Jackson builds CourseSubjectList objects.
                                        courseSubjectList = objectMapper.readValue(jsonArray.toString(), new TypeReference<ArrayList<CourseSubjectList>>() {
                                        });

                                        // The adapter receives the course's pricing, purchase
                                        // state, id and title along with the list.
                                        courseSubjectAdapter = new CourseSubjectAdapter(CourseSubjectActivity.this, courseSubjectList,actualPrice,offerPrice,priceModel,hasPurchased,course_id,course_title);
                                        rvSubject.setAdapter(courseSubjectAdapter);
                                        courseSubjectAdapter.notifyDataSetChanged();
                                    } else {
                                        rvSubject.setVisibility(View.GONE);
                                       cvUnLockCourse.setVisibility(View.GONE);
                                        noExclusiveContentLayout.setVisibility(View.VISIBLE);
                                    }

                                    hideProgressBar();

                                } catch (Exception e) {
                                    hideProgressBar();

                                    Log.e(TAG, "Error while fetching Course Subject - " + e.getMessage());
                                    e.printStackTrace();
                                    showToast(true, "Error while fetching Course Subject");
                                }
                            }
                        });


                    } else if (response.code() == 401) {
                        hideProgressBar();

                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(intent);
                        startActivity(intent);
                    } else {
                        hideProgressBar();

                        Log.e(TAG, "Error while fetching Course Subject - " + message);
                        showToast(true, "Error while fetching Course Subject");
                    }


                }
            });

            // onPostExecute has an empty body, so this value is never read.
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result) {

        }

    }
    }
