/*
 * Shows the chapter list of one course, or of one subject within a course, and offers a purchase
 * banner when the course is neither bought nor priced with model "f". onCreate sets up the
 * toolbar, copies course, price and purchase data from the launching intent into fields,
 * configures the views from those fields, then starts a GetCourseChapter task. That task builds an
 * authorized GET request and enqueues it on the REST client from BaseActivity. The response
 * callback runs off the main thread and posts to the UI thread to map the JSON array into
 * CourseChapter objects for a CourseChapterAdapter. A network failure opens a retry dialog, and a
 * 401 opens LoginActivity.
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
import com.tordero.iasprep.adapter.courses.CourseChapterAdapter;
import com.tordero.iasprep.model.courses.CourseChapter;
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

public class CourseChapterActivity extends BaseActivity {

    private static final String TAG = CourseChapterActivity.class.getSimpleName();
    Toolbar toolbar;
    AppBarLayout appBarLayout;
    /**
     * Filled from intent extras in getBundleData; a null subject_id selects the course-only
     * request path.
     */
    String course_id,course_title,sub_title,subject_id;
    /**
     * Whether the collapsed title is currently shown; it lets the offset listener clear the title
     * once per expansion instead of on every scroll step.
     */
    Boolean isShow = true;
    /**
     * -1 means the app bar's total scroll range has not been read yet; the offset listener fills
     * it on its first call.
     */
    int scrollRange = -1;
    ImageView ivCourses,ivBack;
    RecyclerView rvChapters;
    TextView tvCourseHeader,tvActualPrice,tvOfferPrice;
    String courseSubject;
    String icon_url,priceModel;
    /**
     * Boxed values that default to 0 when the extra is absent; they feed both the price labels and
     * the payment intent.
     */
    Double offerPrice,actualPrice;
    Boolean hasPurchased;
    CardView cvUnLockCourse;
    /**
     * Replaced by a new adapter on each successful load.
     */
    CourseChapterAdapter courseChapter;
    ConstraintLayout clUnLockCourse;
    RelativeLayout noExclusiveContentLayout;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detail);
        // Views, intent data and the load are set up on every start, including a recreation with
        // saved state.
        {
            toolbar = findViewById(R.id.toolbarCourse);
            appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayoutCourse);
            ivBack=findViewById(R.id.ivBack);
            toolbar.setTitleTextColor(getResources().getColor(R.color.whiteCourse));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            // getBundleData must run before setUpCourseDetail, which unboxes actualPrice and
            // hasPurchased; with the fields still null those reads would throw
            // NullPointerException.
            getBundleData();
            setUpCourseDetail();
            loadDataFromApi();
        }
    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    /**
     * Switches the header between expanded and collapsed looks. Example with a total range of 300:
     * the offset runs from 0 to -300, and at -300 the sum is 0, so the collapsed branch shows the
     * title. Because isShow starts true, the first callback at offset 0 clears the title and shows
     * the overlay back button.
     */
    private void initCollapsingToolbar() {

        appBarLayout.setExpanded(true);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                //resolve the total scroll range once
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                //fully collapsed: show the title in the toolbar and hide the overlay back button
                if (scrollRange + verticalOffset == 0) {
                    toolbar.setTitle(course_title);
                    toolbar.setTitleTextAppearance(CourseChapterActivity.this,R.style.ToolbarStyle);
                    toolbar.setNavigationIcon(R.drawable.back_arrow_gray);
                    ivBack.setVisibility(View.GONE);
                    isShow = true;
                } else if (isShow) {
                    toolbar.setTitle("");
                    isShow = false;
                    ivBack.setVisibility(View.VISIBLE);

                }
            }
        });
    }
    /**
     * Missing string extras come back null; setUpCourseDetail calls equals on sub_title, so the
     * launcher must supply "sub_title".
     */
    private void getBundleData() {
        course_id=getIntent().getStringExtra("id");
        subject_id=getIntent().getStringExtra("subject_id");
        course_title=getIntent().getStringExtra("title");
        sub_title=getIntent().getStringExtra("sub_title");
        icon_url=getIntent().getStringExtra("url");
        actualPrice=getIntent().getDoubleExtra("actual_price",0);
        offerPrice=getIntent().getDoubleExtra("offer_price",0);
        priceModel=getIntent().getStringExtra("price_model");
        hasPurchased=getIntent().getBooleanExtra("has_purchased",false);
        courseSubject=getIntent().getStringExtra("has_course_subject");

    }

    private void setUpCourseDetail() {
        tvCourseHeader=findViewById(R.id.tvCourseHeader);
        ivCourses=findViewById(R.id.ivCourses);
        rvChapters=findViewById(R.id.rvChapters);
        cvUnLockCourse=findViewById(R.id.cvUnLockCourse);
        tvOfferPrice=findViewById(R.id.tvOfferPrice);
        tvActualPrice=findViewById(R.id.tvActualPrice);
        clUnLockCourse=findViewById(R.id.clUnLockCourse);
        noExclusiveContentLayout=findViewById(R.id.noExclusiveContentLayout);

        // The actual price is rounded before formatting, for example 499.6 becomes 500. The offer
        // price is concatenated as a Double, so 399 displays as "₹ 399.0".
        tvActualPrice.setText(Helper.getPackagePrice("",Math.round(actualPrice)));
        tvOfferPrice.setText("\u20B9 "+ offerPrice);

        Log.d(TAG, "Has purchase -"+hasPurchased+ " "+priceModel);
        // Purchased hides the banner. Otherwise a price model of "f", in any letter case, hides
        // it. Any other model, including null, shows it.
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

         // An empty sub_title falls back to the course title.
         if (sub_title.equals(""))
            getSupportActionBar().setTitle(course_title);
        else
            getSupportActionBar().setTitle(sub_title);


        appBarLayout.setVisibility(View.GONE);
        ivBack.setVisibility(View.GONE);
        // Opens PaymentActivity with purchase type "co" and both prices, then sets result 200 and
        // finishes. A caller that finishes on result 200, as CourseSubjectActivity does, closes as
        // well.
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
        rvChapters.setLayoutManager(linearLayoutManager);

    }

    /**
     * The progress bar is shown only while BaseActivity reports the activity as running, but the
     * request starts either way.
     */
    private void loadDataFromApi() {

        if(isActivityRunning) {
            showProgressBar();
        }
        new GetCourseChapter().execute();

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
                new CourseChapterActivity.GetCourseChapter().execute();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * doInBackground does not wait for the network, because it only enqueues the call. It returns
     * at once, and all results are handled in the OkHttp callback.
     */
    private class GetCourseChapter extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            SharedPreferenceManager.getInstance(getApplicationContext()).getExclusiveMode();
           // Without a subject, the path is the course id with a trailing slash. With a subject it
           // becomes course id, then subject id, with no trailing slash, for example ".../12/3".
           String url="https://coaching.example/api/course-chapters/" + course_id +"/";
            if(subject_id!=null) {
               url = "https://coaching.example/api/course-chapters/" + course_id + "/" + subject_id;
           }

            // The bearer token is read from SharedPreferenceManager on each request.
            final Request request = new Request.Builder()
                    .url(url)
                    .header("Authorization", "Bearer "+ SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .get()
                    .build();

            Log.d(TAG, "Chapter url -"+url+" "+subject_id);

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
                // The body can be read only once. It is read before the status check so the same
                // text serves both the parse and the error log.
                final String message = response.body().string();
                if (response.code() == 200) {

                    runOnUiThread(new Runnable() {
                        public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(message);

                                    Log.d(TAG,"On Response chapter ="+message);
                                    ArrayList<CourseChapter> courseChapterList = null;

                                    // A missing key or an empty array, for example
                                    // {"course_chapter_list":[]}, shows the empty-state layout and
                                    // also hides the unlock card.
                                    if (jsonObject.has("course_chapter_list") && jsonObject.getJSONArray("course_chapter_list").length() > 0) {
                                        rvChapters.setVisibility(View.VISIBLE);
                                        noExclusiveContentLayout.setVisibility(View.GONE);
                                        JSONArray jsonArray = jsonObject.getJSONArray("course_chapter_list");
                                        ObjectMapper objectMapper = new ObjectMapper();
                                        // The anonymous TypeReference keeps the generic element
                                        // type, so Jackson builds CourseChapter objects rather
                                        // than maps.
                                        courseChapterList = objectMapper.readValue(jsonArray.toString(), new TypeReference<ArrayList<CourseChapter>>() {
                                        });

                                        courseChapter = new CourseChapterAdapter(CourseChapterActivity.this, courseChapterList,hasPurchased);
                                        rvChapters.setAdapter(courseChapter);
                                        courseChapter.notifyDataSetChanged();
                                    } else {
                                        rvChapters.setVisibility(View.GONE);
                                        cvUnLockCourse.setVisibility(View.GONE);
                                        noExclusiveContentLayout.setVisibility(View.VISIBLE);
                                    }

                                    hideProgressBar();

                                } catch (Exception e) {
                                    hideProgressBar();

                                    Log.e(TAG, "Error while fetching Course Chapters - " + e.getMessage());
                                    e.printStackTrace();
                                    showToast(true, "Error while fetching Course Chapters");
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

                    Log.e(TAG, "Error while fetching Course Chapters - " + message);
                    showToast(true, "Error while fetching Course Chapters");
                }


            }
        });

            // onPostExecute has an empty body, so this return value is never read.
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }
}
