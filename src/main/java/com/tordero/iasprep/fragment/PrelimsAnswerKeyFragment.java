/*
 * Shows the answer key for a finished prelims test. It puts the correct, incorrect and skipped
 * counts in three labels and fills a vertical list with answer sections built from solutions JSON
 * kept in shared preferences. newInstance packs every input into the argument Bundle, onCreate
 * unpacks it into fields, and onCreateView reads those fields, so that order must hold. Question
 * picks in the list come back through onSelected and go to the host activity. A back tap or any
 * failure while building the view calls the host's onFragmentAdd.
 */
package com.tordero.iasprep.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.prelims.PrelimsAnswerKeyActivity;
import com.tordero.iasprep.adapter.prelims.PrelimsAttemptedAnswerSectionAdapter;
import com.tordero.iasprep.interfaces.GridQuestionClickListener;
import com.tordero.iasprep.interfaces.OnQuestionSelected;
import com.tordero.iasprep.model.prelimstest.AnswerKeySection;
import com.tordero.iasprep.model.prelimstest.Question;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

public class PrelimsAnswerKeyFragment extends BaseFragment implements OnQuestionSelected {

    private static final String TAG = PrelimsAnswerKeyFragment.class.getSimpleName();
    RelativeLayout backLayout;
    private OnFragmentAddListener mListener;
    String section;
    String TEST_ID;
    ArrayList<String> sectionName = new ArrayList<>();
    ArrayList<String> sectionID = new ArrayList<>();
    ArrayList<AnswerKeySection> answerKeyList = new ArrayList<>();
    private static final String ARG_CORRECT_COUNT = "correctCount";
    private static final String ARG_INCORRECT_COUNT = "inCorrectCount";
    private static final String ARG_SKIPPED_COUNT = "skippedCount";
    private static final String ARG_SECTION_NAME = "sectionName";
    private static final String ARG_SECTION_ID = "sectionID";
    private static final String ARG_SECTION = "section";
    private static final String ARG_TEST_ID = "testId";
    private static final String ARG_QUESTION = "question";
    private GridQuestionClickListener gridQuestionClickListener;
    private int MAX_LOG_LENGTH = 10000;
    private int correctCount, inCorrectCount, skippedCount;
    RecyclerView rvAnswerStatus;
    CustomTextView txtIncorrectAnswerCount, txtCorrectAnswerCount, txtQuestionsSkippedCount;

    public PrelimsAnswerKeyFragment() {
    }

    /**
     * Every value goes into the argument Bundle under its ARG_ key so that it survives when the
     * system recreates the fragment. putParcelableArrayList only compiles because AnswerKeySection
     * is Parcelable.
     */
    public static PrelimsAnswerKeyFragment newInstance(int correctCount, int inCorrectCount, int skippedCount, ArrayList<String> sectionName, ArrayList<String> sectionID, String TestID, String section, ArrayList<AnswerKeySection> answerKeyList) {
        PrelimsAnswerKeyFragment fragment = new PrelimsAnswerKeyFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CORRECT_COUNT, correctCount);
        args.putInt(ARG_INCORRECT_COUNT, inCorrectCount);
        args.putInt(ARG_SKIPPED_COUNT, skippedCount);
        args.putStringArrayList(ARG_SECTION_NAME, sectionName);
        args.putStringArrayList(ARG_SECTION_ID, sectionID);
        args.putString(ARG_TEST_ID, TestID);
        args.putString(ARG_SECTION, section);
        args.putParcelableArrayList(ARG_QUESTION, answerKeyList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the counts stay 0, the three lists stay empty, and TEST_ID and section
        // stay null.
        if (getArguments() != null) {
            correctCount = getArguments().getInt(ARG_CORRECT_COUNT);
            inCorrectCount = getArguments().getInt(ARG_INCORRECT_COUNT);
            skippedCount = getArguments().getInt(ARG_SKIPPED_COUNT);
            sectionName = getArguments().getStringArrayList(ARG_SECTION_NAME);
            sectionID = getArguments().getStringArrayList(ARG_SECTION_ID);
            TEST_ID = getArguments().getString(ARG_TEST_ID);
            section = getArguments().getString(ARG_SECTION);
            answerKeyList = getArguments().getParcelableArrayList(ARG_QUESTION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prelims_answerkey, container, false);
        txtCorrectAnswerCount = (CustomTextView) view.findViewById(R.id.txtCorrectAnswerCount);
        txtIncorrectAnswerCount = (CustomTextView) view.findViewById(R.id.txtIncorrectAnswerCount);
        txtQuestionsSkippedCount = (CustomTextView) view.findViewById(R.id.txtQuestionsSkippedCount);
        rvAnswerStatus = (RecyclerView) view.findViewById(R.id.rvAnswerStatus);

        backLayout = (RelativeLayout) view.findViewById(R.id.backLayout);
        // The solutions string is read before the try block, so only its parsing is guarded below.
        String solution = SharedPreferenceManager.getInstance(getContext()).getSolutions();
        // If anything in this block throws, for example the solutions JSON failing to parse, the
        // adapter and back listener are never set and onBack asks the host to navigate. The
        // inflated view is still returned.
        try {

            txtCorrectAnswerCount.setText(String.valueOf(correctCount));
            txtIncorrectAnswerCount.setText(String.valueOf(inCorrectCount));
            txtQuestionsSkippedCount.setText(String.valueOf(skippedCount));
            ObjectMapper objectMapper = new ObjectMapper();
            // The anonymous TypeReference keeps the generic element type, so Jackson builds
            // Question objects instead of maps.
            ArrayList<Question> mainQuestionList = objectMapper.readValue(solution,
                    new TypeReference<ArrayList<Question>>() {
                    });
            // Passing this as the OnQuestionSelected callback routes the adapter's question picks
            // to onSelected.
            PrelimsAttemptedAnswerSectionAdapter answerSectionAdapter = new PrelimsAttemptedAnswerSectionAdapter(getContext(), mainQuestionList, this, sectionName, sectionID, TEST_ID, section, answerKeyList);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            rvAnswerStatus.setLayoutManager(linearLayoutManager);
            rvAnswerStatus.setAdapter(answerSectionAdapter);
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBack();
                }
            });

        } catch (Exception e) {
            onBack();
        }
        return view;
    }

    /**
     * Does nothing while detached, because onDetach sets mListener to null.
     */
    public void onBack() {
        if (mListener != null) {
            mListener.onFragmentAdd();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement OnFragmentAddListener throws at once.
        // GridQuestionClickListener is optional and stays null when the host lacks it.
        if (context instanceof OnFragmentAddListener) {
            mListener = (OnFragmentAddListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        if (context instanceof GridQuestionClickListener) {
            gridQuestionClickListener = (GridQuestionClickListener) context;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    public interface OnFragmentAddListener {
        void onFragmentAdd();
    }

    /**
     * A null pos is ignored. If the host is not a PrelimsAnswerKeyActivity, the cast throws and
     * the catch only logs the message.
     */
    @Override
    public void onSelected(String pos) {
        try {
            Log.d(TAG, "Child Pos -" + pos);
            if (pos != null) {
                PrelimsAnswerKeyActivity prelimsSummary = (PrelimsAnswerKeyActivity) getActivity();
                prelimsSummary.setItemFromDrawer(pos);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Logs text in pieces, splitting at each newline and at most every MAX_LOG_LENGTH characters.
     * The trailing i++ skips the newline itself. For "ab\ncd" it logs "ab" and then "cd". A
     * 25000-character line with no newline logs characters 0–10000, 10000–20000 and 20000–25000.
     * An empty line between two newlines logs one empty string.
     */
    public void log(String text) {
        int i = 0;
        int len = text.length();
        while (i < len) {
            int newLine = text.indexOf('\n', i);
            newLine = newLine != -1 ? newLine : text.length();
            do {
                int end = Math.min(newLine, i + MAX_LOG_LENGTH);
                Log.d("OkHttp","" + text.substring(i, end));
                i = end;
            } while (i < newLine);
            i++;
        }
    }

}
