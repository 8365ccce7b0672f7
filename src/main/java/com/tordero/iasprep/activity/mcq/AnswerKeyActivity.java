/*
 * Shows the worked solutions of a finished quiz in a vertical list, parsed by Jackson from a JSON
 * string kept in shared preferences. Correct, incorrect and skipped counts arrive as intent extras
 * and go to an answer-key fragment that a menu item slides in over the list. That fragment is
 * added under a fixed tag with a back stack entry. The back key, the fragment's own callback and a
 * question click all close it through onFragmentInteraction, and a click then scrolls the list to
 * the chosen question.
 */
package com.tordero.iasprep.activity.mcq;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseBackActivity;
import com.tordero.iasprep.adapter.mcq.QuizQuestionSolutionAdapter;
import com.tordero.iasprep.fragment.AnswerKeyFragment;
import com.tordero.iasprep.interfaces.GridQuestionClickListener;
import com.tordero.iasprep.model.mcq.QuestionSolution;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

public class AnswerKeyActivity extends BaseBackActivity implements AnswerKeyFragment.OnFragmentInteractionListener,
        GridQuestionClickListener{

    private static final String TAG = AnswerKeyActivity.class.getSimpleName();
    /**
     * Raw JSON array of solutions, loaded in onCreate before setupAnswerKey parses it.
     */
    String solutions;

    int correctCount;
    int inCorrectCount;
    int skippedCount;

    RecyclerView rvSolutions;
    Boolean isLiveTest;
    Context languageContext;
    ArrayList<QuestionSolution> questionSolutions;

    MenuItem moreMenu;
    AnswerKeyFragment answerKeyFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_key);

        // The returned context carries the preferred locale; its resources supply the title and it
        // is passed on to the adapter and fragment so their text matches.
        languageContext = setLocaleBasedOnPref();

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(languageContext.getResources().getString(R.string.answer_key));

        solutions = SharedPreferenceManager.getInstance(getApplicationContext()).getSolutions();
        // Absent extras fall back to a regular test and zero counts.
        isLiveTest = getIntent().getBooleanExtra("is_live_test", false);
        correctCount = getIntent().getIntExtra("correct_count", 0);
        inCorrectCount = getIntent().getIntExtra("incorrect_count", 0);
        skippedCount = getIntent().getIntExtra("skipped_count", 0);

        // Must run after the extras and JSON are read, since the adapter takes isLiveTest and the
        // parsed list.
        setupAnswerKey();

    }

    private void setupAnswerKey() {
        try {
            rvSolutions = (RecyclerView) findViewById(R.id.rvSolutions);
            rvSolutions.setHasFixedSize(true);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(),
                    LinearLayoutManager.VERTICAL, false);
            rvSolutions.setLayoutManager(linearLayoutManager);

            ObjectMapper objectMapper = new ObjectMapper();
            // The anonymous TypeReference keeps the element type so Jackson builds
            // QuestionSolution objects rather than maps; malformed JSON throws here and lands in
            // the catch, leaving the list without an adapter.
            questionSolutions = objectMapper.readValue(solutions,
                    new TypeReference<ArrayList<QuestionSolution>>() {});

            QuizQuestionSolutionAdapter quizQuestionSolutionAdapter = new QuizQuestionSolutionAdapter(this,
                    questionSolutions, isLiveTest, languageContext);
            quizQuestionSolutionAdapter.setHasStableIds(true);
            rvSolutions.setAdapter(quizQuestionSolutionAdapter);

        } catch (Exception iex){
            showToast(true, "Error while populating EditAnswer Key");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.more_menu, menu);

        moreMenu = menu.findItem(R.id.moreMenu);
        moreMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Toggles the answer key fragment: closes it when shown, opens it otherwise
                Boolean showFragment = false;
                // A visible fragment means the panel is open, so this click closes it instead of
                // adding a second copy.
                if (answerKeyFragment != null && answerKeyFragment.isVisible()){
                    onFragmentInteraction();
                } else {
                    showFragment = true;
                }

                if (showFragment){
                    // A new instance is built on each opening, always with the counts taken from
                    // the intent.
                    answerKeyFragment = AnswerKeyFragment.newInstance(correctCount, inCorrectCount, skippedCount, languageContext);

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right,
                            R.anim.enter_from_right, R.anim.exit_to_right);
                    // The back stack entry is what onBackPressed and onQuestionClick count to tell
                    // that the panel is open.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.add(R.id.fragmentContainer, answerKeyFragment, "ANSWER_KEY_FRAGMENT").commit();
                }

                // Returning false leaves the click unconsumed, so normal menu dispatch still
                // follows.
                return false;
            }
        });
        return true;
    }

    @Override
    public void onBackPressed() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        // With no entries no panel is shown, so the default back behaviour closes the activity.
        if (count == 0){
            super.onBackPressed();
        } else {
            onFragmentInteraction();
        }
    }

    @Override
    public void onFragmentInteraction() {
        // Lookup uses the same tag as the add in the menu listener; if nothing is found, nothing
        // happens.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("ANSWER_KEY_FRAGMENT");
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.fake_animation, R.anim.exit_to_right);
            transaction.remove(fragment);
            transaction.commit();
            // Popping after the removal clears the entry, bringing the back stack count back to
            // zero.
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onQuestionClick(int questionNum) {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0){
            onFragmentInteraction();
        }
        // The number is used directly as an adapter position, so it is zero-based; the scroll
        // happens whether or not a panel was open.
        rvSolutions.scrollToPosition(questionNum);
    }
}
