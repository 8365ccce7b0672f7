/*
 * Runs a timed test screen: sections and their questions are read from the local database into a
 * horizontal tab strip and a one-question-at-a-time pager, and the answers are finally posted as
 * JSON to a submission service. Two clocks run side by side: a CountDownTimer for the whole test
 * or for the current section, whose remaining seconds are written to the database on each tick,
 * and a java.util.Timer that raises count while a question rests in view. CURRENT_SECTION,
 * CURRENT_ITEM_POSITION, count and the isFirstLaunch and isPrevAllowed flags are shared by the
 * navigation handlers and decide where a section load leaves the pager. onCreate must run
 * setUpData, initui and populateSectionalTabLayout in that order, because a section load needs the
 * adapters that initui creates. When a countdown ends the test is submitted, or in section-wise
 * mode the next section starts with its own clock.
 */
package com.tordero.iasprep.activity.prelims;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.adapter.prelims.PrelimsQuestionPagerAdapter;
import com.tordero.iasprep.adapter.prelims.PrelimsQuestionTabAdapter;
import com.tordero.iasprep.database.DatabaseConstants;
import com.tordero.iasprep.database.VajiDataBaseHelper;
import com.tordero.iasprep.fragment.PrelimsTestFragment;
import com.tordero.iasprep.interfaces.ExamTabClickListener;
import com.tordero.iasprep.model.prelimstest.PrelimsQuestionModel;
import com.tordero.iasprep.model.prelimstest.PrelimsQuestionOptionModel;
import com.tordero.iasprep.model.prelimstest.PrelimsQuestionTabModel;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.PreCachingLayoutManager;
import com.tordero.iasprep.util.SharedPreferenceManager;
import com.tordero.iasprep.util.SnapToBlock;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the menu and pause areas, and as the tab adapter's
 * ExamTabClickListener, so tab taps come back through onTabClick.
 */
public class PrelimsTestActivity extends BaseActivity implements View.OnClickListener, ExamTabClickListener {

    private RecyclerView rvPager, rvTab;
    private RelativeLayout rlprogressClickable;
    /**
     * Tab models in section order; the tab adapter draws them, and getNextSectionId and
     * getPrevSectionId find neighbours by the active flag.
     */
    private List<PrelimsQuestionTabModel> examQuestionTabModels = new ArrayList<>();
    /**
     * Questions of the section on screen, indexed by pager position; cleared and refilled on each
     * section load.
     */
    private List<PrelimsQuestionModel> examQuestionDetailModels = new ArrayList<>();
    private PrelimsQuestionTabAdapter prelimsQuestionTabAdapter;
    private PrelimsQuestionPagerAdapter prelimsTestPagerAdapter;
    private PrelimsTestFragment prelimsTestDetailFragment;
    /**
     * CURRENT_ITEM_POSITION is the pager index that count is charged to; IS_SECTION_WISE_TIMING
     * comes from the database and is compared with 0 and 1.
     */
    private int CURRENT_ITEM_POSITION = 0, IS_SECTION_WISE_TIMING = 0;
    /**
     * The neighbour lookups return these same sentinel objects, so the navigation handlers compare
     * them by reference.
     */
    private String CURRENT_SECTION, NO_NEXT_SECTION = "nonextsection", NO_PREV_SECTION = "noprevsection";
    private String TEST_ID, ATTEMPT_ID, TEST_NAME, SECOND_LANGUAGE;
    private static String TAG = PrelimsTestActivity.class.getSimpleName();
    /**
     * Both in seconds: TEST_MAX_TIME is the full allowance of the test or section,
     * TEST_CURRENT_TIME the remaining time, refreshed on each countdown tick.
     */
    private long TEST_MAX_TIME = 0, TEST_CURRENT_TIME = 0;
    /**
     * Timer ticks while the current question rests in view; reset to 0 on each move to another
     * question and on each change of section.
     */
    private int count = 0;
    /**
     * true while the English ("E") text is shown, false after switching to "H".
     */
    boolean isFirstLanguageSelected = true;
    /**
     * isFirstLaunch makes the next section load jump to question 0 and is cleared by that load;
     * isPrevAllowed, once set by a backward section move, makes every later load refresh
     * totalItemCount.
     */
    boolean isFirstLaunch = true, isPrevAllowed = false;

    private ProgressBar circularProgressbar;
    private boolean doubleBackToExitPressedOnce = false;
    private TextView tvexammenu;
    private TextView tvexamtime, tvexamname;
    private static final String FORMAT = "%02d:%02d:%02d";
    CustomTextView next;
    private String submitBody;
    /**
     * Static, so it outlives this instance; onDestroy clears it only if it still points at this
     * screen's view.
     */
    public static ImageView switchLanguage;
    private RelativeLayout previousButton, nextButton;
    /**
     * Set when the server answers the submission with 200.
     */
    Boolean testSubmitted = false;
    RelativeLayout menuLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prelims_test);
        // Runs first so that TEST_ID is known before the views and the section list are built; in
        // whole-test mode it also starts the countdown.
        setUpData();
        initui();
        hideStatusBar();
        // Needs the adapters made in initui, since loading a section notifies them.
        populateSectionalTabLayout();
    }

    /**
     * IS_SECTION_WISE_TIMING 0 means one clock for the whole test, set up here, with free
     * movement between sections. A value of 1 gives each section its own clock, started when the
     * section loads, and blocks switching between sections.
     */
    private void setUpData() {
        // The launching intent must carry extras; without them getExtras returns null and this
        // line throws.
        TEST_ID = getIntent().getExtras().getString("TESTID");
        ATTEMPT_ID = getIntent().getExtras().getString("ATTEMPTID");
        TEST_NAME = VajiDataBaseHelper.getInstance(this).getTestNameFromTestId(TEST_ID);
        // With 0 the whole-test clock starts right away; with 1 the clock starts later, when
        // populateSectionalTabLayout loads a section.
        IS_SECTION_WISE_TIMING = VajiDataBaseHelper.getInstance(this).isSectionWiseTiming(TEST_ID);
        if (IS_SECTION_WISE_TIMING == 0) {
            setUpTimeForWholeTest();
        }
    }

    private void setUpTimeForWholeTest() {
        // Both values come back as strings of whole seconds; a non-numeric value makes parseLong
        // throw.
        TEST_MAX_TIME = Long.parseLong(VajiDataBaseHelper.getInstance(this).getTestMaxSecondsFromTestId(TEST_ID));
        TEST_CURRENT_TIME = Long.parseLong(VajiDataBaseHelper.getInstance(this).getTestCurrentSecondsFromTestId(TEST_ID));
        // init reads these saved seconds back, so this write has to come before the call.
        SharedPreferenceManager.getInstance(this).saveExamTime(Long.toString(TEST_CURRENT_TIME));
        init();
    }

    /**
     * Same steps as the whole-test setup but with the section's own allowance and remaining
     * seconds, so each section keeps its own clock; every section load in section-wise mode calls
     * it.
     */
    private void setUpTimeForCurrentSection(String sectionID) {
        TEST_MAX_TIME = Long.parseLong(VajiDataBaseHelper.getInstance(this).getSectionMaxSecondsFromSectionId(TEST_ID, sectionID));
        TEST_CURRENT_TIME = Long.parseLong(VajiDataBaseHelper.getInstance(this).getSectionCurrentSecondsFromSectionId(TEST_ID, sectionID));
        Log.d(TAG, "Time for current section -" + TEST_CURRENT_TIME + " " + TEST_MAX_TIME);
        SharedPreferenceManager.getInstance(this).saveExamTime(Long.toString(TEST_CURRENT_TIME));
        init();
    }

    private void initui() {
        rvPager = findViewById(R.id.rvPager);
        rvTab = findViewById(R.id.rvTab);
        rlprogressClickable = findViewById(R.id.rlprogressClickable);
        menuLayout = findViewById(R.id.menuLayout);
        tvexamtime = findViewById(R.id.tvexamtime);
        tvexamname = findViewById(R.id.tvexamname);
        switchLanguage = findViewById(R.id.changeLanguage);
        previousButton = findViewById(R.id.previousButtonLayout);
        nextButton = findViewById(R.id.nextButtonLayout);
        next = findViewById(R.id.nextButton);
        circularProgressbar = (ProgressBar) findViewById(R.id.circularProgressbar);
        // Must be present, since a null value would throw at equals below; an empty string hides
        // the language toggle.
        SECOND_LANGUAGE = getIntent().getExtras().getString("SECONDLANGUAGE");
        Log.d(TAG, "SECONDLANGUAGE " + SECOND_LANGUAGE);


        circularProgressbar.setOnClickListener(this);
        if (SECOND_LANGUAGE.equals(""))
            switchLanguage.setVisibility(View.GONE);
        else
            switchLanguage.setVisibility(View.VISIBLE);
        // Flips the pager adapter between "E" and "H" and rebinds every question view;
        // isFirstLanguageSelected remembers which one is on.
        switchLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFirstLanguageSelected) {
                    prelimsTestPagerAdapter.language = "H";
                    prelimsTestPagerAdapter.notifyDataSetChanged();
                    showToast(true, "हिन्दी भाषा चयनित की गई");
                    isFirstLanguageSelected = false;
                } else {
                    prelimsTestPagerAdapter.language = "E";
                    prelimsTestPagerAdapter.notifyDataSetChanged();
                    showToast(true, "Language set to English");
                    isFirstLanguageSelected = true;
                }
            }
        });
        // The adapters receive the activity's lists, still empty at this point; section loads fill
        // them and then call notifyDataSetChanged.
        prelimsTestPagerAdapter = new PrelimsQuestionPagerAdapter(examQuestionDetailModels, getApplicationContext());
        prelimsQuestionTabAdapter = new PrelimsQuestionTabAdapter(getApplicationContext(), examQuestionTabModels, this);
        final PreCachingLayoutManager horizontalLayoutManager = new PreCachingLayoutManager(this, RecyclerView.HORIZONTAL, false);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        horizontalLayoutManager.setExtraLayoutSpace(width);
        rvPager.setLayoutManager(horizontalLayoutManager);
        rvPager.setItemViewCacheSize(examQuestionDetailModels.size());
        rvPager.setAdapter(prelimsTestPagerAdapter);
        rvPager.setNestedScrollingEnabled(true);
        SnapToBlock snapHelper = new SnapToBlock(1);
        snapHelper.attachToRecyclerView(rvPager);
        // Starts the per-question counter for the first question shown.
        setTimer();
        rvTab.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvTab.setAdapter(prelimsQuestionTabAdapter);
        rvPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The Next label reads FINISH whenever the last question is fully visible.
                if (isLastVisible())
                    next.setText("FINISH");
                else
                    next.setText("NEXT");
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Every scroll state change stops the counter and only the idle state restarts it,
                // so time spent dragging or settling is not counted.
                timer.cancel();

                // These snapshots feed the Next button, which therefore sees the layout as it was
                // at the last state change, not at the moment of the tap.
                visibleItemCount = horizontalLayoutManager.getChildCount();
                totalItemCount = horizontalLayoutManager.getItemCount();
                pastVisibleItems = horizontalLayoutManager.findFirstVisibleItemPosition();
                horizontalLayoutManager.findLastVisibleItemPosition();

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // count is written for the question being left, then the new resting position
                    // is read, count is reset, and counting restarts.
                    setTimeForCurrentQuestion(CURRENT_ITEM_POSITION, count);
                    CURRENT_ITEM_POSITION = getCurrentItem();
                    count = 0;
                    setTimer();
                    // Landing on a question with no answer marks it -2, which the submission
                    // reports as skipped.
                    setQuestionUnAttempted(CURRENT_ITEM_POSITION);
                }
            }
        });
        menuLayout.setOnClickListener(this);
        rlprogressClickable.setOnClickListener(this);
        tvexamname.setText(TEST_NAME);
        previousButton.setVisibility(View.GONE);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Previous -" + IS_SECTION_WISE_TIMING);
                // In whole-test mode, Previous on the first question of a section opens the
                // previous section at its last question; in section-wise mode it stops at question
                // 0 of the open section.
                if (IS_SECTION_WISE_TIMING == 0) {
                    int selected = horizontalLayoutManager.findFirstVisibleItemPosition() - 1;
                    String prevSectionID = getPrevSectionId();
                    if (horizontalLayoutManager.findFirstVisibleItemPosition() > 0)
                        rvPager.smoothScrollToPosition(selected);
                    else {
                        // getPrevSectionId hands back the NO_PREV_SECTION object itself, so this
                        // reference test is true only when a real section id came back.
                        if (prevSectionID != NO_PREV_SECTION) {
                            moveToPrevSection(prevSectionID);
                            Log.d(TAG, "Total item " + totalItemCount);
                            // moveToPrevSection sets isPrevAllowed, so the load has already set
                            // totalItemCount to the new section's size; with 12 questions this
                            // scrolls to index 11.
                            rvPager.scrollToPosition(totalItemCount - 1);
                        } else {
                            rvPager.scrollToPosition(0);
                            previousButton.setVisibility(View.GONE);
                            showToast(true, getResources().getString(R.string.section_first_question));

                        }
                    }
                } else {
                    if (horizontalLayoutManager.findFirstVisibleItemPosition() > 0) {
                        int selected = horizontalLayoutManager.findFirstVisibleItemPosition() - 1;
                        rvPager.smoothScrollToPosition(selected);
                    } else {
                        rvPager.scrollToPosition(0);
                        previousButton.setVisibility(View.GONE);
                        showToast(true, getResources().getString(R.string.section_first_question));
                    }
                }

            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any Next tap shows Previous again, since the pager is about to leave the first
                // question.
                previousButton.setVisibility(View.VISIBLE);
                if (IS_SECTION_WISE_TIMING == 0) {
                    int selected = horizontalLayoutManager.findLastVisibleItemPosition() + 1;
                    // The end test uses the snapshots from the last scroll stop: with 10 questions
                    // resting on index 9, pastVisibleItems 9 plus visibleItemCount 1 reaches
                    // totalItemCount 10 and selected is 10, so the section is at its end. Before
                    // any scroll all three are 0, which the != 0 clause rejects.
                    if ((pastVisibleItems + visibleItemCount >= totalItemCount) &&
                            (pastVisibleItems + visibleItemCount != 0) && visibleItemCount == 1 && (selected == totalItemCount)) {
                        String nextSection = getNextSectionId();
                        // When a next section exists it is loaded from question 0 and the tap ends
                        // here without scrolling.
                        if (nextSection != NO_NEXT_SECTION || (getCurrentItem() + visibleItemCount) < totalItemCount) {
                            moveToNextSection(nextSection);
                            return;
                        } else {
                            // On the last question of the last section the detail panel opens.
                            openExamDetailFragment();
                        }
                    }

                    rvPager.smoothScrollToPosition(selected);
                } else {
                    // In section-wise mode the end of a section only shows a message, because the
                    // next section is opened by timeFinished when this section's clock runs out.
                    if ((pastVisibleItems + visibleItemCount >= totalItemCount) &&
                            (pastVisibleItems + visibleItemCount != 0) && visibleItemCount == 1 && (getCurrentItem() + visibleItemCount) >= totalItemCount) {
                        showToast(true, getResources().getString(R.string.section_last_question));

                    } else {
                        int postion = horizontalLayoutManager.findLastVisibleItemPosition() + 1;
                        rvPager.smoothScrollToPosition(postion);
                    }
                }
            }
        });

    }

    /**
     * With n questions this is true once position n-1 is completely visible; an empty pager
     * compares -1 with -1 and also counts as last.
     */
    boolean isLastVisible() {
        LinearLayoutManager layoutManager = ((LinearLayoutManager) rvPager.getLayoutManager());
        int numItems = prelimsTestPagerAdapter.getItemCount();
        return (layoutManager.findLastCompletelyVisibleItemPosition() >= numItems - 1);
    }


    /**
     * In whole-test mode a tap on another section closes the current one in the database, loads
     * the tapped one from question 0 and marks it in progress, while a tap on the open section
     * only keeps it active. In section-wise mode switching is refused with a message.
     */
    @Override
    public void onTabClick(PrelimsQuestionTabModel prelimsQuestionTabModel, int position) {
        if (IS_SECTION_WISE_TIMING == 0) {
            Log.d(TAG, "Current TestDetailSection " + CURRENT_SECTION);
            if (!prelimsQuestionTabModel.getId().equals(CURRENT_SECTION)) {
                VajiDataBaseHelper.getInstance(this).updateSectionStatus(TEST_ID, CURRENT_SECTION, DatabaseConstants.SECTION_IS_COMPLETED);
                isFirstLaunch = true;
                populateQuestionFromSectionId(prelimsQuestionTabModel.getId());
                Log.d(TAG, "New TestDetailSection " + prelimsQuestionTabModel.getId());
                VajiDataBaseHelper.getInstance(this).updateSectionStatus(TEST_ID, prelimsQuestionTabModel.getId(), DatabaseConstants.SECTION_IS_ONPROGRESS);
            }
            // When the load reached setTabSelected, CURRENT_SECTION already equals this id and the
            // call below does nothing; the flag set here keeps the tapped tab marked active.
            examQuestionTabModels.get(position).setActive(true);
            setTabSelected(prelimsQuestionTabModel.getId());
        } else {
            if (!prelimsQuestionTabModel.getId().equals(CURRENT_SECTION)) {
                showToast(true, getResources().getString(R.string.section_switch));
            }
        }
    }

    /**
     * Acts only on a real change of section: resets the question counter, makes matching tabs
     * active and the rest inactive, records CURRENT_SECTION and scrolls the strip to the tab. An
     * id not in the list leaves CURRENT_SECTION unchanged and every tab inactive.
     */
    private void setTabSelected(String sectionID) {
        int i;
        if (!sectionID.equals(CURRENT_SECTION)) {
            count = 0;
            for (i = 0; i < examQuestionTabModels.size(); i++) {
                if (sectionID.equals(examQuestionTabModels.get(i).getId())) {
                    examQuestionTabModels.get(i).setActive(true);
                    CURRENT_SECTION = sectionID;
                    rvTab.smoothScrollToPosition(i);
                } else
                    examQuestionTabModels.get(i).setActive(false);
                prelimsQuestionTabAdapter.notifyItemChanged(i);
            }
        }
    }


    /**
     * Builds one tab per section row and loads each section whose section_finished is -1; if no
     * row has -1 the first section is loaded. At least one section is expected, since that
     * fallback reads tab 0.
     */
    private void populateSectionalTabLayout() {
        int index = 0;
        boolean isActive = false;
        String firstSectid = null;
        Cursor c_sections = VajiDataBaseHelper.getInstance(this).getSectionsFromTestId(TEST_ID);
        while (c_sections.moveToNext()) {
            isActive = false;
            String sectionID = c_sections.getString(c_sections.getColumnIndex("section_id"));
            if (c_sections.getInt(c_sections.getColumnIndex("section_finished")) == -1) {
                populateQuestionFromSectionId(sectionID);
                // The section's tab is added only after the load, so setTabSelected inside the
                // load cannot find it and CURRENT_SECTION has to be set here.
                CURRENT_SECTION = sectionID;
                index = 1;
                isActive = true;
            }
            if (c_sections.isFirst())
                firstSectid = sectionID;
            examQuestionTabModels.add(getExamTabModel(c_sections.getString(c_sections.getColumnIndex("section_name")), sectionID, isActive));
        }
        c_sections.close();
        // index serves as a found flag and stays 0 when no section was marked -1.
        if (index == 0) {
            examQuestionTabModels.get(0).setActive(true);
            populateQuestionFromSectionId(firstSectid);

        }

        prelimsQuestionTabAdapter.notifyDataSetChanged();
    }

    private PrelimsQuestionTabModel getExamTabModel(String tabName, String sectionID, boolean isActive) {
        return new PrelimsQuestionTabModel(tabName, sectionID, isActive);
    }


    /**
     * Replaces the pager contents with the given section's questions, read from the database
     * cursor and turned into models with their options. In section-wise mode the section's clock
     * is restarted first. Any exception, including bad option JSON, is printed and the questions
     * read so far stay in the list.
     */
    private void populateQuestionFromSectionId(String sectionID) {
        if (IS_SECTION_WISE_TIMING == 1) {
            Log.d(TAG, "Set Up timer");
            setUpTimeForCurrentSection(sectionID);
        }
        // Clearing and notifying before the query drops the old section's pages even if the load
        // then fails.
        examQuestionDetailModels.clear();
        prelimsTestPagerAdapter.notifyDataSetChanged();
        try {
            Cursor c_questions = VajiDataBaseHelper.getInstance(this).getQuestionsFromSectionId(TEST_ID, sectionID);
            while (c_questions.moveToNext()) {
                String questionID = c_questions.getString(c_questions.getColumnIndex("question_id"));

                examQuestionDetailModels.add(getExamDetailModel(questionID, c_questions.getString(c_questions.getColumnIndex("question_paragraph"))
                        , c_questions.getString(c_questions.getColumnIndex("second_question_paragraph")),
                        c_questions.getString(c_questions.getColumnIndex("question_text")),
                        c_questions.getString(c_questions.getColumnIndex("second_question_text")),
                        c_questions.getString(c_questions.getColumnIndex("positive_mark")),
                        c_questions.getString(c_questions.getColumnIndex("negative_mark")),
                        c_questions.getString(c_questions.getColumnIndex("type")),
                        c_questions.getInt(c_questions.getColumnIndex("question_current_time")),
                        c_questions.getInt(c_questions.getColumnIndex("selectedoption")),
                        c_questions.getInt(c_questions.getColumnIndex("questionstatus")),
                        c_questions.getInt(c_questions.getColumnIndex("has_multiple_correct_answer")),
                        c_questions.getInt(c_questions.getColumnIndex("is_bookmarked")),
                        getOptionModel(c_questions.getString(c_questions.getColumnIndex("option")))));
            }
            c_questions.close();
            // The flag is consumed here: the pager goes to question 0 and that question is marked
            // as shown without an answer.
            if (isFirstLaunch) {
                setCurrentItem(0);
                setQuestionUnAttempted(0);
                isFirstLaunch = false;
            }
            // After a backward section move the Previous handler needs the new size to jump to the
            // last question.
            if (isPrevAllowed)
                totalItemCount = examQuestionDetailModels.size();
            setTabSelected(sectionID);
            prelimsTestPagerAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private PrelimsQuestionModel getExamDetailModel(String questionID, String questionPara, String second_questionPara, String questionText, String second_questionText, String positiveMark, String negativeMark, String type, int currentTime, int selectedOpt, int questionStatus, int hasMulitpleOpt, int isBookmarked, List<PrelimsQuestionOptionModel> prelimsQuestionOptionModels) {
        Log.d(TAG, "Question bookmark -" + questionID + " - " + isBookmarked);
        return new PrelimsQuestionModel(questionID, questionPara, second_questionPara, questionText, second_questionText, positiveMark, negativeMark, type, currentTime, selectedOpt, questionStatus, hasMulitpleOpt, isBookmarked, prelimsQuestionOptionModels);

    }


    /**
     * Parses the option JSON array; each entry needs both language texts, and an entry missing
     * either is logged and left out, so the list can be shorter than the array. A value that is
     * not a JSON array throws to the caller.
     */
    private List<PrelimsQuestionOptionModel> getOptionModel(String options) throws JSONException {
        List<PrelimsQuestionOptionModel> prelimsOptionModels = new ArrayList<>();
        JSONArray option = new JSONArray(options);
        for (int i = 0; i < option.length(); i++) {
            JSONObject questionDetail = null;
            try {
                questionDetail = option.getJSONObject(i);
                prelimsOptionModels.add(new PrelimsQuestionOptionModel(questionDetail.getString("first_language_option_text"), questionDetail.getString("second_language_option_text"), 0));
            } catch (JSONException e) {
                Log.d("Error -->", e.toString());
            }
        }
        return prelimsOptionModels;
    }

    /**
     * The menu area opens the detail panel and the pause area asks before leaving.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menuLayout:
                openExamDetailFragment();
                break;
            case R.id.rlprogressClickable:
                showPauseTestAlert();
                break;
        }
    }

    /**
     * One panel instance is kept and reused; its arguments are refreshed with TEST_ID each time
     * and it is added only when not already attached, so repeated taps do not stack copies.
     */
    private void openExamDetailFragment() {
        if (prelimsTestDetailFragment == null) {
            prelimsTestDetailFragment = new PrelimsTestFragment();
        }
        Bundle args = new Bundle();
        args.putString("TESTID", TEST_ID);
        prelimsTestDetailFragment.setArguments(args);
        if (!prelimsTestDetailFragment.isAdded()) {
            addFragmentFromRight(R.id.flexamdetails, prelimsTestDetailFragment);
        }
    }

    /**
     * Countdown state: timeLeft is the latest remaining milliseconds and is read at submission;
     * date_time and strDate are wall-clock times as HH:mm:ss used to measure time between a clock
     * start and timeFinished.
     */
    public CountDownTimer countDownTimer;
    String date_time;
    long quizTime;
    long totalMilliseconds;
    public long timeLeft;
    Date date_current, date_diff;
    Calendar calendar;
    SimpleDateFormat simpleDateFormat;
    String strDate;

    /**
     * Starts the countdown from the seconds saved by the caller and, if they are positive, stores
     * the wall-clock start as HH:mm:ss beside them; timeFinished later subtracts that start from
     * the current time.
     */
    private void init() {
        long quizTimeInSeconds;

        quizTimeInSeconds = Long.parseLong(SharedPreferenceManager.getInstance(this).getExamTime());
        setupTimer();
        // With zero or negative seconds no countdown runs and no start time is stored.
        if (quizTimeInSeconds > 0) {
            calendar = Calendar.getInstance();
            simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
            date_time = simpleDateFormat.format(calendar.getTime());
            SharedPreferenceManager.getInstance(this).saveExamDateTime(date_time);
            SharedPreferenceManager.getInstance(this).saveExamTime(Long.toString(quizTimeInSeconds));
        } else {
            Log.e(TAG, "Invalid Time");
        }
    }

    /**
     * Converts the saved seconds to milliseconds, for example 1800 s to 1,800,000 ms, and starts
     * the countdown only for a positive value.
     */
    private void setupTimer() {
        quizTime = Long.parseLong(SharedPreferenceManager.getInstance(this).getExamTime());
        if (quizTime > 0) {
            totalMilliseconds = quizTime * 1000;
            timerStart(totalMilliseconds);
        }
    }

    /**
     * Cancelling the old countdown first keeps a single one running, so a restart for a new
     * section does not leave the previous one ticking and finishing.
     */
    private void timerStart(long timerTimeMiliSeconds) {
        if (countDownTimer != null)
            countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timerTimeMiliSeconds, 1000) {
            public void onTick(long millisUntilFinished) {
                timeLeft = millisUntilFinished;
                // Once the remaining seconds reach 0 they stay 0, and the database writes below
                // stop.
                if (TEST_CURRENT_TIME > 0) {

                    TEST_CURRENT_TIME = timeLeft / 1000;
                }
                // Progress shrinks with the remaining time, never below 3
                int progress = (99 - (int) ((timeLeft / 10) / TEST_MAX_TIME));
                if (progress < 3)
                    progress = 3;

                circularProgressbar.setProgress(progress);

                // The time left is rounded up to whole seconds so that a part-second left still
                // shows; for example, 4,500 ms displays as 00:00:05 and 899,500 ms as 00:15:00.
                long shownMillis = (millisUntilFinished + 999) / 1000 * 1000;
                // Hours come straight from the milliseconds; minutes and seconds subtract what the
                // larger units already hold, so 3,725,000 ms shows 01:02:05.
                tvexamtime.setText("" + String.format(FORMAT,
                        TimeUnit.MILLISECONDS.toHours(shownMillis),
                        TimeUnit.MILLISECONDS.toMinutes(shownMillis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(shownMillis)),
                        TimeUnit.MILLISECONDS.toSeconds(shownMillis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(shownMillis))));

                // Each tick writes the current question's count and the remaining seconds, so the
                // saved state is at most one tick old.
                if (TEST_CURRENT_TIME > 0)
                    updateTestTimeInDB();
            }

            // The end of a countdown goes through timeFinished, which submits the test or opens
            // the next section.
            public void onFinish() {
                timeFinished();
                Boolean finishExamNow = prelimsTestDetailFragment == null || !prelimsTestDetailFragment.isVisible();
                if (finishExamNow);
            }
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The per-question Timer runs on its own thread and would keep posting increments to this
        // screen after it is gone.
        if (timer != null)
            timer.cancel();
        // A recreated screen starts its own countdown, so this one must not finish and submit.
        if (countDownTimer != null)
            countDownTimer.cancel();
        // A newer instance may already have stored its own view in the static field; clearing it
        // then would break that screen's toggle.
        if (switchLanguage == findViewById(R.id.changeLanguage))
            switchLanguage = null;
        super.onDestroy();
    }

    /**
     * Finds the first active tab from the start and returns the id of the tab after it; the last
     * tab, or no active tab, gives NO_NEXT_SECTION.
     */
    private String getNextSectionId() {
        int i;
        for (i = 0; i < examQuestionTabModels.size(); i++) {
            if (examQuestionTabModels.get(i).isActive()) {
                if (i == examQuestionTabModels.size() - 1)
                    return NO_NEXT_SECTION;

                else
                    return examQuestionTabModels.get(i + 1).getId();
            }
        }
        return NO_NEXT_SECTION;

    }

    /**
     * Scans from the end, so with several active tabs the last one counts; the first tab, or no
     * active tab, gives NO_PREV_SECTION.
     */
    private String getPrevSectionId() {
        int i;
        for (i = examQuestionTabModels.size() - 1; i >= 0; i--) {
            if (examQuestionTabModels.get(i).isActive()) {
                if (i == 0)
                    return NO_PREV_SECTION;
                else
                    return examQuestionTabModels.get(i - 1).getId();


            }
        }
        return NO_PREV_SECTION;

    }

    /**
     * Whole-test mode submits at once; in section-wise mode the next section is opened with a
     * fresh clock, and the end of the last section submits.
     */
    private void timeFinished() {
        String newNextSection;
        if (IS_SECTION_WISE_TIMING == 0) {
            createExamSubmitObject();
        } else {
            newNextSection = getNextSectionId();
            if (newNextSection.equals(NO_NEXT_SECTION)) {
                createExamSubmitObject();
            } else {
                // Loading the section has already started its clock through
                // setUpTimeForCurrentSection and stored a new start time; that countdown is
                // cancelled and restarted below from the measured values.
                moveToNextSection(newNextSection);
                if (countDownTimer != null)
                    countDownTimer.cancel();
                calendar = Calendar.getInstance();
                simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                strDate = simpleDateFormat.format(calendar.getTime());
                try {
                    date_current = simpleDateFormat.parse(strDate);
                } catch (Exception e) {
                    Log.d("Error Time :", e.toString());
                }

                try {
                    date_diff = simpleDateFormat.parse(SharedPreferenceManager.getInstance(this).getExamDateTime());
                } catch (Exception e) {
                    Log.d("Error Time :", e.toString());
                }

                try {
                    // Both times are parsed from HH:mm:ss on the same day, so the difference
                    // covers the time since the start stored by the load. Example: 900 saved
                    // seconds and 2,300 ms elapsed give (900,000 - 2,300) / 1000 = 897, then
                    // 897,000 ms. A failed parse leaves a field with its earlier value; if it was
                    // never set the subtraction throws, the error is logged and no countdown is
                    // left running.
                    long difference = date_current.getTime() - date_diff.getTime();
                    long newTime = Long.parseLong(SharedPreferenceManager.getInstance(this).getExamTime());
                    totalMilliseconds = ((TimeUnit.SECONDS.toMillis(newTime)) - difference) / 1000;
                    totalMilliseconds = totalMilliseconds * 1000;
                    // Writes the new section's remaining seconds before the clock restarts.
                    updateTestTimeInDB();
                    timerStart(totalMilliseconds);
                } catch (Exception e) {
                    Log.d("Error Time :", e.toString());
                }
            }
        }
    }

    /**
     * isFirstLaunch makes the load start the new section at question 0. The old section is marked
     * completed and the new one in progress before the load, which in section-wise mode also
     * starts the new clock.
     */
    private void moveToNextSection(String newNextSection) {
        isFirstLaunch = true;
        VajiDataBaseHelper.getInstance(this).updateSectionStatus(TEST_ID, CURRENT_SECTION, DatabaseConstants.SECTION_IS_COMPLETED);
        VajiDataBaseHelper.getInstance(this).updateSectionStatus(TEST_ID, newNextSection, DatabaseConstants.SECTION_IS_ONPROGRESS);
        populateQuestionFromSectionId(newNextSection);
        // Set here as well, for the case where setTabSelected found no tab with this id.
        CURRENT_SECTION = newNextSection;

    }

    /**
     * Unlike the forward move, isFirstLaunch is left alone so the load does not jump to question
     * 0; the Previous handler scrolls to the last question itself.
     */
    private void moveToPrevSection(String newPrevSection) {
        isPrevAllowed = true;
        VajiDataBaseHelper.getInstance(this).updateSectionStatus(TEST_ID, CURRENT_SECTION, DatabaseConstants.SECTION_IS_COMPLETED);
        VajiDataBaseHelper.getInstance(this).updateSectionStatus(TEST_ID, newPrevSection, DatabaseConstants.SECTION_IS_ONPROGRESS);
        populateQuestionFromSectionId(newPrevSection);
        CURRENT_SECTION = newPrevSection;
    }

    /**
     * First visible pager position; -1 when no page is laid out.
     */
    private int getCurrentItem() {
        return ((LinearLayoutManager) rvPager.getLayoutManager()).findFirstVisibleItemPosition();
    }

    /**
     * scrollToPosition reports no scroll state, so the question clock is moved to the new
     * question here.
     */
    public void setCurrentItem(int position) {
        rvPager.scrollToPosition(position);
        CURRENT_ITEM_POSITION = position;
        count = 0;
    }

    /**
     * Jumps to a question by its position in a section. In whole-test mode, and in section-wise
     * mode within the open section, the section is reloaded, marked in progress, and the detail
     * panel closes; a jump to another section in section-wise mode is refused.
     */
    public void setCurrentItemFromDrawer(String sectionID, int position) {
        boolean isSectionSwitch = true;
        if (IS_SECTION_WISE_TIMING == 1 && !sectionID.equals(CURRENT_SECTION))
            isSectionSwitch = false;
        if (isSectionSwitch) {
            // For a jump inside the open section this marks it completed and then in progress
            // again, leaving it in progress.
            VajiDataBaseHelper.getInstance(this).updateSectionStatus(TEST_ID, CURRENT_SECTION, DatabaseConstants.SECTION_IS_COMPLETED);
            populateQuestionFromSectionId(sectionID);
            // isFirstLaunch is not set on this path, so the load keeps its position and this call
            // places the pager.
            setCurrentItem(position);
            setQuestionUnAttempted(position);
            VajiDataBaseHelper.getInstance(this).updateSectionStatus(TEST_ID, sectionID, DatabaseConstants.SECTION_IS_ONPROGRESS);
            removeExamDetailFragment();
            prelimsTestPagerAdapter.notifyDataSetChanged();
        } else {
            // The palette stopped the section's countdown before asking; it carries on from the
            // section's saved seconds.
            setUpTimeForCurrentSection(CURRENT_SECTION);
            showToast(true, getResources().getString(R.string.section_switch));
        }
    }

    /**
     * -2 marks a question that was shown but not answered; the submission reports it as skipped,
     * while other negative values go out as unseen. Selections of 0 or more are left as they are.
     */
    private void setQuestionUnAttempted(int position) {

        String questionId = getQuestionIdFromPosition(position);
        int selectedOption = VajiDataBaseHelper.getInstance(this).getSelectedFromQuestionId(questionId);
        if (selectedOption < 0)
            VajiDataBaseHelper.getInstance(this).updateSelected(getQuestionIdFromPosition(position), -2);

    }

    /**
     * Stores count against the question being left, and only while it has no selected option.
     */
    private void setTimeForCurrentQuestion(int currentPosition, int currentTime) {
        String questionId = getQuestionIdFromPosition(currentPosition);
        Log.d(TAG, "Current Question time " + currentTime + " " + questionId);
        int selectedOption = VajiDataBaseHelper.getInstance(this).getSelectedFromQuestionId(questionId);
        if (selectedOption < 0)
            VajiDataBaseHelper.getInstance(this).updateCurrentTimeTakenInQuestion(getQuestionIdFromPosition(currentPosition), currentTime);

    }

    /**
     * Out-of-range positions, such as -1 from getCurrentItem, give "" instead of throwing.
     */
    private String getQuestionIdFromPosition(int position) {

        if (position >= 0 && position < examQuestionDetailModels.size())
            return examQuestionDetailModels.get(position).getQuestionId();
        else
            return "";

    }

    /**
     * With nothing on the fragment back stack the exit dialog appears; otherwise Back closes the
     * detail panel.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            showExitQuizAlert();
        } else {
            removeExamDetailFragment();
        }
    }

    private void showExitQuizAlert() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to Exit the Quiz?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stopping the countdown first means no tick writes or finish run while the screen
                // closes; the question counter is stopped in onDestroy.
                if (countDownTimer != null)
                    countDownTimer.cancel();
                dialog.dismiss();
                PrelimsTestActivity.super.onBackPressed();
                PrelimsTestActivity.this.finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        try {
            builder.show();
        } catch (Exception e) {
            Log.e(TAG, "Error while doing auto-submission of quiz - " + e.getMessage());
        }

    }

    /**
     * Writes count for the question at CURRENT_ITEM_POSITION, and the remaining seconds to the
     * test row in whole-test mode or to the section row in section-wise mode.
     */
    private void updateTestTimeInDB() {
        VajiDataBaseHelper.getInstance(this).updateCurrentTimeTakenInQuestion(getQuestionIdFromPosition(CURRENT_ITEM_POSITION), count);
        if (IS_SECTION_WISE_TIMING == 0)
            VajiDataBaseHelper.getInstance(this).updateTestCurrentTime(TEST_ID, Long.toString(TEST_CURRENT_TIME));
        else
            VajiDataBaseHelper.getInstance(this).updateSectionCurrentTime(TEST_ID, CURRENT_SECTION, Long.toString(TEST_CURRENT_TIME));
    }

    public void removeExamDetailFragment() {
        removeFragmentFromRight(prelimsTestDetailFragment);
    }

    /**
     * Layout snapshots taken at each scroll state change; totalItemCount is also set by section
     * loads after a backward move. timeTaken holds the total seconds sent on submission.
     */
    int totalItemCount;
    int pastVisibleItems, visibleItemCount;
    int timeTaken;


    /**
     * Walks every section and each of its questions in the database and builds the submission: per
     * question its status, chosen option id and stored seconds, per section an entry with
     * time_spent 0, plus the total seconds. The body is kept in submitBody so a failed post can be
     * retried unchanged.
     */
    public void createExamSubmitObject() {
        try {
            JSONObject Body = new JSONObject();
            JSONObject jbChild;
            String questiongID, questionStatus, sectionID;
            Body.put("attempt_id", ATTEMPT_ID);
            Body.put("test_id", TEST_ID);
            long timeSpent = TEST_MAX_TIME * 1000 - timeLeft;
            // Cut to whole seconds, then one added: 3600 s allowed and 3,000,500 ms left give
            // 599,500 ms spent, 599 s, sent as 600.
            timeTaken = (int) ((timeSpent) / 1000.0f) + 1;
            JSONArray questions = new JSONArray();
            JSONArray section = new JSONArray();
            Cursor c_sec = VajiDataBaseHelper.getInstance(this).getSectionsFromTestId(TEST_ID);
            while (c_sec.moveToNext()) {
                sectionID = c_sec.getString(c_sec.getColumnIndex("section_id"));
                Cursor c_questions = VajiDataBaseHelper.getInstance(this).getQuestionsFromSectionId(TEST_ID, sectionID);
                // finalTime is the whole test's allowance in seconds; inside the question loop it
                // caps timeTaken in whole-test mode and replaces it in section-wise mode, so with
                // at least one question a section-wise submission sends the full allowance.
                long finalTime = Long.parseLong(VajiDataBaseHelper.getInstance(this).getTestMaxSecondsFromTestId(TEST_ID));
                jbChild = new JSONObject();
                jbChild.put("section_id", sectionID);
                jbChild.put("time_spent", 0);
                section.put(jbChild);
                while (c_questions.moveToNext()) {
                    Log.d(TAG, "Question count " + c_questions.getCount());
                    jbChild = new JSONObject();
                    JSONArray options = new JSONArray(c_questions.getString(c_questions.getColumnIndex("option")));
                    questiongID = c_questions.getString(c_questions.getColumnIndex("question_id"));
                    int selectedOption = VajiDataBaseHelper.getInstance(this).getSelectedFromQuestionId(questiongID);
                    int timeTakenForQuestion = VajiDataBaseHelper.getInstance(this).getTimeTakenInQuestion(questiongID);
                    String chosenOption = "";
                    if (IS_SECTION_WISE_TIMING == 0) {
                        if (timeTaken > finalTime)
                            timeTaken = Integer.parseInt(String.valueOf(finalTime));
                    } else {
                        if (timeTaken != finalTime)
                            timeTaken = Integer.parseInt(String.valueOf(finalTime));
                    }
                    Log.d(TAG, "TIME SPENT " + timeTakenForQuestion + " " + timeTaken + " " + finalTime + " - " + ATTEMPT_ID);

                    JSONArray optionSelected = new JSONArray();
                    // The stored selection is an index into the option array; index 2 sends the
                    // option_id of the third entry.
                    if (selectedOption >= 0) {
                        chosenOption = options.getJSONObject(selectedOption).getString("option_id");
                        optionSelected.put(chosenOption);
                    }
                    c_questions.getInt(c_questions.getColumnIndex("questionstatus"));
                    // Status: 0 or more is answered, -2 is skipped, any other value is unseen.
                    questionStatus = "unseen";
                    if (selectedOption >= 0)
                        questionStatus = "answered";
                    else if (selectedOption == -2)
                        questionStatus = "skipped";

                    jbChild.put("section_id", sectionID);
                    jbChild.put("question_id", questiongID);
                    jbChild.put("status", questionStatus);
                    jbChild.put("option_ids", optionSelected);
                    jbChild.put("time_spent", timeTakenForQuestion);
                    questions.put(jbChild);
                    Log.e("QUESTION ARRAY", "ARRAY -" + questions);
                }
                c_questions.close();
            }
            c_sec.close();
            Body.put("total_time_spent", timeTaken);
            Body.put("questions", questions);
            Body.put("sections", section);
            Log.d(TAG, Body.toString());
            submitBody = Body.toString();
            submitTest(Body.toString());

        } catch (JSONException e) {
            // JSON errors, for example a selection index past the end of the options, end here
            // with a message and nothing is sent.
            showToast(true, e.toString());
        }
    }


    /**
     * Stops both clocks, shows the progress indicator and posts the JSON with the saved bearer
     * token; OkHttp runs the callback on a background thread.
     */
    public void submitTest(String Body) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            timer.cancel();
        }
        showProgressBar();
        OkHttpClient client = getRESTClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, Body);
        Log.e("REQUEST BODY :", Body);
        String url = "https://exam-portal.example/api/submit-online-test/";
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ExamSubmitActivity - ", "Request Failure - " + e.toString());
                hideProgressBar();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isActivityRunning) {
                            showNoInternetDialog();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read once as a string before the status check, since both branches
                // log it.
                final String myResponse = response.body().string();
                Log.e("ExamSubmitActivity - ", "submitting test - " + myResponse);
                // On 200 the result screen opens with the returned attempt_id and this one closes.
                // The local quiz data for the test is cleared in this branch even when the
                // response has no readable attempt_id.
                if (response.code() == 200) {
                    Log.e("ExamSubmitActivity - ", "submitting test - " + myResponse);
                    testSubmitted = true;
                    String attemptID = "";
                    try {
                        attemptID = new JSONObject(myResponse).getString("attempt_id");
                        Intent intent = new Intent(getApplicationContext(), PrelimsTestResultActivity.class);
                        intent.putExtra("attempt_id", attemptID);
                        intent.putExtra("test_id", TEST_ID);
                        // NEW_TASK is needed because the start uses the application context;
                        // CLEAR_TOP drops activities above an existing instance of the result
                        // screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    } catch (JSONException e) {
                        recordError(url, e.getMessage(), "" + Body);
                        e.printStackTrace();
                        showToast(true, "Error while submitting test");
                    }
                    VajiDataBaseHelper.getInstance(getApplicationContext()).clearPrelimsDBQuiz(TEST_ID);
                } else {
                    finish();
                    Log.e("ExamSubmitActivity - ", "Error while submitting test - " + myResponse);
                    recordError(url, myResponse, "" + Body);
                    // A refused submission keeps the answers in the database for the next start.
                    showToast(true, "Error while submitting test");
                }
                hideProgressBar();
            }
        });
    }

    /**
     * Yes stops the countdown and closes the screen without submitting; the remaining seconds have
     * already been written to the database on each tick.
     */
    private void showPauseTestAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // Setting Dialog Message
        alertDialog.setMessage(getResources().getString(R.string.pause_alert_message));

        // Setting Positive "Yes" Button
        alertDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (countDownTimer != null)
                    countDownTimer.cancel();

                finish();
            }
        });
        // Setting Negative "NO" Button
        alertDialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Not cancelable, so the only way out is the retry, which posts the body saved by
     * createExamSubmitObject.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
        alertBox.setMessage(R.string.disonnectmessage);
        alertBox.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitTest(submitBody);
            }
        });

        alertBox.setCancelable(false);
        alertBox.show();
    }

    Timer timer;

    /**
     * Each call creates a new Timer; the previous one must already be cancelled, as the scroll
     * listener does, or both would raise count.
     */
    public void setTimer() {
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The increment runs on the UI thread, the same thread that reads and
                        // resets count. With the 970 ms period, 60 ticks take about 58 s.
                        count++;
                    }
                });
            }
        }, 970, 970);
    }

    /**
     * Stops the per-question counter without starting a new one.
     */
    void cancelTimer() {
        timer.cancel();
    }
}
