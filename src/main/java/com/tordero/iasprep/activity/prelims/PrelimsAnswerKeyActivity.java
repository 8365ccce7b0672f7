/*
 * Shows the answer key for a prelims test attempt. It lists solutions from stored solution and
 * attempt JSON, then adds a server report for the attempt. onCreate reads preferences and intent
 * extras, and setupAnswerKey parses them and binds the adapter. GetAttemptDetailTask then fetches
 * the report and appends section headers and MCQ rows to allItems and questions to
 * questionSolutions, the same lists handed to the adapter, before calling notifyDataSetChanged.
 * The options menu switches the adapter between two languages and opens or closes a summary
 * fragment tagged PRELIMS_ANSWER_KEY_FRAGMENT, which the back button and setItemFromDrawer also
 * close.
 */
package com.tordero.iasprep.activity.prelims;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.base.BaseBackActivity;
import com.tordero.iasprep.adapter.prelims.PrelimsAnswerKeyAdapter;
import com.tordero.iasprep.fragment.PrelimsAnswerKeyFragment;
import com.tordero.iasprep.model.prelims.Attempt;
import com.tordero.iasprep.model.prelims.QuestionAttempted;
import com.tordero.iasprep.model.prelimstest.AnswerKeySection;
import com.tordero.iasprep.model.prelimstest.ItemAnswerKey;
import com.tordero.iasprep.model.prelimstest.Question;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrelimsAnswerKeyActivity extends BaseBackActivity implements PrelimsAnswerKeyFragment.OnFragmentAddListener {

    private static final String TAG = PrelimsAnswerKeyActivity.class.getSimpleName();
    /**
     * Attempt ID from the intent; it forms a path segment of the report URL and is reused when the
     * retry dialog fetches again.
     */
    String attemptID;
    /**
     * Raw JSON strings read from SharedPreferenceManager in onCreate; solutions and attempts are
     * parsed in setupAnswerKey, and attempts is later replaced by the report's attempt object as
     * text.
     */
    String solutions;
    String answers;
    String attempts;

    RecyclerView rvSolutions;
    RelativeLayout videoThumbnailLayout;
    /**
     * Replaced by the parsed stored solutions in setupAnswerKey, then grown by one Question per
     * report question of any type, not only MCQ.
     */
    ArrayList<Question> questionSolutions = new ArrayList<>();
    LinearLayoutManager linearLayoutManager;
    PrelimsAnswerKeyAdapter prelimsAnswerKeyAdapter;

    ImageView ivSelectedVideo;
    String videoURL;
    View childView;
    NestedScrollView answerKeyScrollview;

    /**
     * Summary counts from the intent, forwarded unchanged to each new summary fragment.
     */
    int correctCount, inCorrectCount, skippedCount;
    ArrayList<String> sectionName = new ArrayList<>();
    ArrayList<String> sectionID = new ArrayList<>();
    /**
     * Replaced by the intent's list in onCreate, passed to the adapter, and extended by one zero
     * per report section.
     */
    ArrayList<Integer> currentIndex = new ArrayList<>();

    ArrayList<AnswerKeySection> answerKeySection = new ArrayList<>();
    ArrayList<String> questionlist = new ArrayList<>();
    /**
     * Stored attempt parsed in setupAnswerKey; its question list is passed to the adapter as a
     * separate argument.
     */
    Attempt attemptsAnswer;
    Boolean isLiveTest;
    /**
     * After the report loop, section holds the JSON text of the last section in the report, and
     * that is what the summary fragment receives.
     */
    String TEST_ID, section, videoID;
    /**
     * Flat row list shared with the adapter: for each section, a type 0 header followed by one
     * type 1 item per MCQ question; getItemPosition searches it.
     */
    List<ItemAnswerKey> allItems = new ArrayList<>();
    /**
     * Reused for every item built in the report loop; it is set to null for non-MCQ questions so
     * the later check skips adding them.
     */
    ItemAnswerKey itemAnswerKey;
    String items, attemptQuestion;
    QuestionAttempted questionAttempted;
    PrelimsAnswerKeyFragment answerKeyFragment;
    /**
     * One AnswerKeySection per report section with its per-question attempt results, passed to
     * each new summary fragment.
     */
    ArrayList<AnswerKeySection> answerKeyList = new ArrayList<>();
    /**
     * Intent extra compared with the text null to decide whether the language menu item is shown.
     */
    private String SECOND_LANGUAGE;
    /**
     * Tracks which language the toggle last set; true means E, the starting state.
     */
    boolean isFirstLanguageSelected = true;
    MenuItem languageMenu;
    MenuItem moreMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_key);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Answer Key");

        solutions = SharedPreferenceManager.getInstance(getApplicationContext()).getSolutions();
        attempts = SharedPreferenceManager.getInstance(getApplicationContext()).getAttempts();
        answers = SharedPreferenceManager.getInstance(getApplicationContext()).getAnswers();
        // Missing int extras default to 0 and is_live_test to false; the list extras replace the
        // field initialisers and are null when absent.
        isLiveTest = getIntent().getBooleanExtra("is_live_test", false);
        correctCount = getIntent().getIntExtra("correct_count", 0);
        inCorrectCount = getIntent().getIntExtra("incorrect_count", 0);
        skippedCount = getIntent().getIntExtra("skipped_count", 0);
        sectionName = getIntent().getStringArrayListExtra("section_name");
        sectionID = getIntent().getStringArrayListExtra("section_id");
        currentIndex = getIntent().getIntegerArrayListExtra("current_index");
        TEST_ID = getIntent().getStringExtra("testId");
        attemptID = getIntent().getStringExtra("attemptId");
        SECOND_LANGUAGE = getIntent().getStringExtra("SECONDLANGUAGE");
        Log.d(TAG, "Language - "+SECOND_LANGUAGE);
        // setupAnswerKey must run before the fetch starts: the response handler appends to the
        // lists the adapter holds and calls notifyDataSetChanged on prelimsAnswerKeyAdapter.
        setupAnswerKey();
        new GetAttemptDetailTask().execute(attemptID);
    }

    /**
     * Binds views and builds the adapter from the stored JSON. Any failure, such as a parse error
     * in solutions or attempts, is caught, logged and shown as a toast, and the steps after the
     * failing one, including creating the adapter, do not run.
     */
    private void setupAnswerKey() {
        try {
            rvSolutions = findViewById(R.id.rvSolutions);
            videoThumbnailLayout = findViewById(R.id.videoThumbnailLayout);
            ivSelectedVideo = findViewById(R.id.ivSelectedVideo);

            linearLayoutManager = new LinearLayoutManager(
                    getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            rvSolutions.setLayoutManager(linearLayoutManager);

            // Jackson maps the stored JSON array onto Question objects; the TypeReference keeps
            // the generic element type so the elements are Questions rather than plain maps.
            questionSolutions = new ObjectMapper().readValue(solutions, new TypeReference<ArrayList<Question>>() {
            });
            attemptsAnswer = new ObjectMapper().readValue(attempts, new TypeReference<Attempt>() {
            });
            // The adapter receives the same allItems, questionSolutions and currentIndex objects
            // that the report task later appends to; answerKeySection is still empty here.
            prelimsAnswerKeyAdapter = new PrelimsAnswerKeyAdapter(PrelimsAnswerKeyActivity.this, answerKeySection, isLiveTest, currentIndex, attemptsAnswer, questionSolutions, allItems, attemptsAnswer.getQuestions());
            rvSolutions.setAdapter(prelimsAnswerKeyAdapter);

            // videoURL is set by the report response, and the thumbnail layout is made visible
            // only after a non-empty URL arrives.
            videoThumbnailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), PrelimsVimeoPlayerActivity.class);
                    intent.putExtra("video_url", videoURL);
                    setIntentFlag(intent);
                    startActivity(intent);

                }
            });
        } catch (Exception e) {
            Log.d(TAG, "Message = " + e.getMessage());
            showToast(true, "Error while populating EditAnswer Key" + e.getMessage());
        }
    }

    /**
     * Wires the language toggle and the summary item, then shows the language item only when a
     * second language was passed in.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.language_more_menu, menu);

        moreMenu = menu.findItem(R.id.moreMenu);
        languageMenu = menu.findItem(R.id.languageMenu);

        // Each click flips the adapter's language code between H and E and redraws every row;
        // returning false leaves the click unconsumed for the menu's normal handling.
        languageMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(isFirstLanguageSelected){
                    prelimsAnswerKeyAdapter.language = "H";
                    prelimsAnswerKeyAdapter.notifyDataSetChanged();
                    showToast(true, "हिन्दी भाषा चयनित की गई");
                    isFirstLanguageSelected = false;
                }
                else{
                    prelimsAnswerKeyAdapter.language = "E";
                    prelimsAnswerKeyAdapter.notifyDataSetChanged();
                    showToast(true, "Language set to English");
                    isFirstLanguageSelected = true;
                }
                return false;
            }
        });

        moreMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Boolean add = false;


                // The item works as a toggle: a missing or hidden fragment is created and added,
                // and a visible one is removed through onFragmentAdd.
                if (answerKeyFragment == null || !answerKeyFragment.isVisible()) {
                    add = true;
                } else {
                    onFragmentAdd();
                }
                if (add) {
                    // A fresh fragment is built on each open with the current counts, section
                    // lists, test ID, last section JSON and answerKeyList, so it includes whatever
                    // report data has arrived by then.
                    answerKeyFragment = PrelimsAnswerKeyFragment.newInstance(correctCount,inCorrectCount,skippedCount, sectionName, sectionID, TEST_ID, section, answerKeyList);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right,
                            R.anim.enter_from_right, R.anim.exit_to_right);
                    // The back stack entry is what makes onBackPressed see a non-zero count and
                    // close the fragment instead of the activity.
                    transaction.addToBackStack(null);
                    transaction.add(R.id.fragmentContainer, answerKeyFragment, "PRELIMS_ANSWER_KEY_FRAGMENT").commit();
                }
                return false;
            }
        });

        // The extra is compared with the text null, not with a null reference.
        if(SECOND_LANGUAGE.equals("null")){
            languageMenu.setVisible(false);
        }
        else{
            languageMenu.setVisible(true);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // With no back stack entry the activity closes normally; otherwise only the summary
        // fragment is removed.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            onFragmentAdd();
        }
    }

    /**
     * Despite its name, this removes the summary fragment found by its tag with a slide-out
     * animation, then pops the back stack entry its add created. It does nothing when no fragment
     * has the tag.
     */
    @Override
    public void onFragmentAdd() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("PRELIMS_ANSWER_KEY_FRAGMENT");
        if (fragment != null) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.fake_animation,
                    R.anim.exit_to_right);
            transaction.remove(fragment);
            transaction.commit();
            fragmentManager.popBackStack();
        }
    }

    /**
     * Linear search over allItems: each entry's stored JSON is parsed again as a Question and its
     * question ID compared. Returns the first matching index, or -1 for a null ID or no match. An
     * entry whose text fails to parse is logged and skipped, and the search continues.
     */
    private int getItemPosition(String questionID) {
        if (questionID != null) {
            for (int index = 0; index < allItems.size(); index++) {
                Question item = null;
                try {
                    item = new ObjectMapper().readValue(allItems.get(index).getItemString(), Question.class);
                    if (item.getQuestionId() != null && item.getQuestionId().equals(questionID)) {
                        return index;
                    }
                } catch (IOException e) {
                    Log.d(TAG, e.getMessage());
                    e.printStackTrace();
                }

            }
        }
        return -1;
    }

    /**
     * Closes the summary fragment if it is open, then scrolls to the row for the question ID,
     * using the allItems index directly as the RecyclerView position. An unknown ID leaves both
     * the fragment and the scroll as they were.
     */
    public void setItemFromDrawer(String questionID) {
        if (questionID != null) {
            int index = getItemPosition(questionID);
            if (index >= 0) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    onFragmentAdd();
                }

                rvSolutions.scrollToPosition(index);

            }

        }
    }

    /**
     * Appends to the shared row list; adapterPosition must be below the new size, or get throws
     * IndexOutOfBoundsException. items then holds the text of the entry at that position.
     */
    private void addToModel(ItemAnswerKey itemAnswerKey, int adapterPosition) {
        allItems.add(itemAnswerKey);
        items = allItems.get(adapterPosition).toString();
    }

    /**
     * Fetches the attempt report. doInBackground only builds and enqueues an OkHttp call, so it
     * returns at once. The real work runs in the callback on OkHttp's thread, and UI changes are
     * posted back with runOnUiThread.
     */
    private class GetAttemptDetailTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            showProgressBar();
            final String attemptID = strings[0];

            // GET request with the stored token as a bearer header; the attempt ID is placed
            // between two slashes in the path.
            Request request = new Request.Builder()
                    .url("https://testprep.example/api/prelims-test-report/" + attemptID + "/")
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .get().build();

            Log.d(TAG, "URL -https://testprep.example/api/prelims-test-report/" + attemptID + "/");

            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());

                    // The dialog appears only while isActivityRunning is true, so a failure after
                    // the screen has gone shows nothing.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isActivityRunning) {
                                showNoInternetDialog();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A response body can be read only once, so it is kept in message for both the
                    // success parsing and the error logging.
                    final String message = response.body().string();
                    Log.e(TAG, "Test Result -" + attemptID + " - " + message);

                    if (response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    JSONObject jsonObject = new JSONObject(message);
                                    // When the video key is missing, the thumbnail layout is left
                                    // as it is. A JSON null comes back from getString as the text
                                    // null and, like an empty string, hides the layout.
                                    if(jsonObject.has("test_explanation_video_url")) {
                                        videoURL = jsonObject.getString("test_explanation_video_url");
                                        String videoThumbnail = jsonObject.getString("test_explanation_video_preview_image_url");
                                        if (videoURL.equals("null")) {
                                            videoThumbnailLayout.setVisibility(View.GONE);
                                        } else if (videoURL.equals("")) {
                                            videoThumbnailLayout.setVisibility(View.GONE);
                                        } else {
                                            videoThumbnailLayout.setVisibility(View.VISIBLE);
                                            videoID = videoURL.split("/")[3];
                                            Glide.with(getApplicationContext()).load(videoThumbnail).placeholder(R.drawable.video_thumbnail).into(ivSelectedVideo);
                                        }
                                    }
                                    if(jsonObject.has("sections")) {
                                        JSONArray sections = jsonObject.getJSONArray("sections");
                                        JSONObject jsonObject1 = new JSONObject(message);
                                        attempts = jsonObject1.getJSONObject("attempt").toString();

                                        // Each section adds one header to allItems, one zero to
                                        // currentIndex and one entry to answerKeyList. Each of its
                                        // questions adds one Question to questionSolutions and one
                                        // attempt record. Only MCQ questions get a row.
                                        for (int index = 0; index < sections.length(); index++) {
                                            JSONObject jsonObject2 = sections.getJSONObject(index);
                                            section = sections.getJSONObject(index).toString();
                                            jsonObject2.getString("id");
                                            AnswerKeySection answerKeySection = new AnswerKeySection();
                                            answerKeySection.setId(jsonObject2.getString("id"));
                                            answerKeySection.setName(jsonObject2.getString("name"));
                                            answerKeySection.setQuestionsCount(jsonObject2.getInt("questions_count"));

                                            // Type 0 is the section header, holding the section
                                            // JSON and its index. Headers are added before their
                                            // questions, and the count formula below relies on
                                            // that. With two MCQs in section 0, allItems holds the
                                            // header and two questions; section 1's header brings
                                            // the size to 4, so its first MCQ gets 4 - 1 - 1 = 2,
                                            // the third question overall.
                                            itemAnswerKey = new ItemAnswerKey(0, section, index);
                                            if (itemAnswerKey != null) {
                                                addToModel(itemAnswerKey, index);
                                            }

                                            currentIndex.add(0);
                                            JSONArray questions = jsonObject2.getJSONArray("questions");
                                            ArrayList<com.tordero.iasprep.model.prelimstest.AttemptQuestion> questionAttempreport = new ArrayList<>();

                                            for (int index2 = 0; index2 < questions.length(); index2++) {

                                                JSONObject jsonObject3 = questions.getJSONObject(index2);
                                                // Whatever JSON type each marked option has,
                                                // String.valueOf turns it into text, so markOption
                                                // holds only strings.
                                                JSONArray markedOptions = jsonObject3.getJSONArray("marked_options");
                                                ArrayList<String> markOption = new ArrayList<>();
                                                for (int index3 = 0; index3 < markedOptions.length(); index3++) {
                                                    markOption.add(String.valueOf(markedOptions.get(index3)));
                                                }

                                                com.tordero.iasprep.model.prelimstest.AttemptQuestion attemptQuestion = new com.tordero.iasprep.model.prelimstest.AttemptQuestion();
                                                attemptQuestion.setQuestionId(jsonObject3.getString("question_id"));
                                                attemptQuestion.setHasSolvedCorrectly(jsonObject3.getBoolean("has_solved_correctly"));
                                                attemptQuestion.setMarkedOptions(markOption);
                                                questionAttempreport.add(attemptQuestion);

                                                String question = questions.getJSONObject(index2).toString();

                                                // The whole question object is also mapped with
                                                // Jackson, to add it to the solutions list.
                                                Question question1 = new ObjectMapper().readValue(question, new TypeReference<Question>() {
                                                });
                                                questionSolutions.add(question1);
                                                String mcqOpenEnded= questions.getJSONObject(index2).getString("type");
                                                switch (mcqOpenEnded){
                                                    case "MCQ":
                                                        // Type 1 marks a question item. Its count is its
                                                        // position across all sections: the items so far
                                                        // less the index + 1 section headers among them.
                                                        itemAnswerKey = new ItemAnswerKey(1, question, allItems.size() - index - 1);
                                                        break;
                                                    default:
                                                        itemAnswerKey = null;
                                                        break;
                                                }

                                                if (itemAnswerKey != null) {
                                                    addToModel(itemAnswerKey, index2);
                                                }

                                            }

                                            answerKeySection.setQuestions(questionAttempreport);
                                            answerKeyList.add(answerKeySection);

                                        }
                                    }
                                    // A single notifyDataSetChanged after all sections are
                                    // appended redraws the list with the new rows.
                                    prelimsAnswerKeyAdapter.notifyDataSetChanged();
                                    hideProgressBar();
                                } catch (Exception e) {
                                    Log.e(TAG, "Error while Fetching Report - " + e.getMessage());
                                    e.printStackTrace();
                                    hideProgressBar();
                                    recordError("https://testprep.example/api/prelims-test-report/" + attemptID + "/", e.getMessage(), TAG);
                                    showToast(true, "Error while Fetching Report");

                                }

                            }
                        });

                    } else if (response.code() == 401) {
                        // On 401 the user is sent to the login screen and the body is not parsed.
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(intent);
                        startActivity(intent);
                    } else {
                        // Any other status records the body as the error, together with the
                        // request URL.
                        hideProgressBar();
                        recordError("https://testprep.example/api/prelims-test-report/" + attemptID + "/", message, TAG);
                        Log.e(TAG, "Error while Fetching Report - " + message);
                        showToast(true, "Error while Fetching Report");
                    }

                    // Posted for every status, so the progress bar is hidden even on branches that
                    // did not hide it themselves.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressBar();
                        }
                    });
                }
            });

            // The return value only reaches onPostExecute, which is empty.
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String response) {

        }
    }

    /**
     * Shown when the request fails. The dialog cannot be cancelled, so it closes only through Try
     * Again, which starts a new task for the same attemptID.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder2 = new AlertDialog.Builder(PrelimsAnswerKeyActivity.this);
        builder2.setMessage(R.string.disonnectmessage);
        builder2.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                new GetAttemptDetailTask().execute(attemptID);
            }
        });
        builder2.setCancelable(false);
        builder2.show();
    }
}
