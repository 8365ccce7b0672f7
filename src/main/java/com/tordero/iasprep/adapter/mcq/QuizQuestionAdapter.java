/*
 * Supplies one question page per question to a ViewPager through FragmentStatePagerAdapter.
 * getItem builds an MCQQuestionFragment whose arguments carry the question serialised to JSON with
 * Jackson, its position, the attempt number and the live-test flag. saveState then drops the
 * stored fragment states, so recreated pages rebuild only from these arguments.
 */
package com.tordero.iasprep.adapter.mcq;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.fragment.MCQQuestionFragment;
import com.tordero.iasprep.model.mcq.Question;
import com.tordero.iasprep.util.Log;

import java.util.ArrayList;

public class QuizQuestionAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = QuizOptionAdapter.class.getSimpleName();

    Context context;
    ArrayList<Question> questions;
    Boolean isLiveTest;
    int attemptNumber;

    public QuizQuestionAdapter(FragmentManager fm, Context context, ArrayList<Question> questions, int attemptNumber, Boolean isLiveTest) {
        super(fm);
        this.context = context;
        this.questions = questions;
        this.attemptNumber = attemptNumber;
        this.isLiveTest = isLiveTest;
    }


    @Override
    public int getCount() {
        // The list must be non-null; the page count is its size.
        return questions.size();
    }

    @Override
    public Fragment getItem(int position) {
        MCQQuestionFragment questionFrag = new MCQQuestionFragment();

        // If serialising throws, setArguments is never reached, so the fragment is returned
        // without arguments after the error is logged. A null isLiveTest fails while being unboxed
        // inside this same block and is handled the same way.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("question", (new ObjectMapper().writeValueAsString(questions.get(position))));
            bundle.putInt("position", position);
            bundle.putInt("attempt_number", attemptNumber);
            bundle.putBoolean("is_live_test", isLiveTest);
            questionFrag.setArguments(bundle);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error while processing question " + position + " - " + e.getMessage());
        }
        return questionFrag;
    }

    @Override
    public Parcelable saveState() {
        Bundle bundle = (Bundle) super.saveState();
        if (bundle != null) {
            // Drop the saved fragment states
            bundle.putParcelableArray("states", null);
        }
        return bundle;
    }
}
