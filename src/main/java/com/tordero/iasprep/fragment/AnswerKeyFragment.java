package com.tordero.iasprep.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.adapter.mcq.AttemptedAnswersAdapter;
import com.tordero.iasprep.interfaces.GridQuestionClickListener;
import com.tordero.iasprep.model.mcq.QuestionSolution;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.ArrayList;

public class AnswerKeyFragment extends BaseFragment {
    private static final String TAG = AnswerKeyFragment.class.getSimpleName();
    CustomTextView txtCorrectAnswerCount, txtIncorrectAnswerCount, txtQuestionsSkippedCount;
    RecyclerView rvAnswerStatus;
    RelativeLayout backLayout;
    Context languageContext;
    private static final String ARG_CORRECT_COUNT = "correctCount";
    private static final String ARG_INCORRECT_COUNT = "inCorrectCount";
    private static final String ARG_SKIPPED_COUNT = "skippedCount";
    private int correctCount;
    private int inCorrectCount;
    private int skippedCount;
    CustomTextView txtCorrectAnswer, txtIncorrectAnswer, txtQuestionsSkipped;
    private OnFragmentInteractionListener mListener;
    private GridQuestionClickListener gridQuestionClickListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment AnswerKeyFragment.
     */
    public static AnswerKeyFragment newInstance(int correctCount, int inCorrectCount, int skippedCount, Context applicationContext) {
        AnswerKeyFragment fragment = new AnswerKeyFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CORRECT_COUNT, correctCount);
        args.putInt(ARG_INCORRECT_COUNT, inCorrectCount);
        args.putInt(ARG_SKIPPED_COUNT, skippedCount);
        fragment.setArguments(args);
        return fragment;
    }

    public AnswerKeyFragment() {
// Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            correctCount = getArguments().getInt(ARG_CORRECT_COUNT);
            inCorrectCount = getArguments().getInt(ARG_INCORRECT_COUNT);
            skippedCount = getArguments().getInt(ARG_SKIPPED_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_answer_key, container, false);
        languageContext = setLocaleBasedOnPref();
        txtCorrectAnswerCount = (CustomTextView) view.findViewById(R.id.txtCorrectAnswerCount);
        txtIncorrectAnswerCount = (CustomTextView) view.findViewById(R.id.txtIncorrectAnswerCount);
        txtQuestionsSkippedCount = (CustomTextView) view.findViewById(R.id.txtQuestionsSkippedCount);
        rvAnswerStatus = (RecyclerView) view.findViewById(R.id.rvAnswerStatus);
        backLayout = (RelativeLayout) view.findViewById(R.id.backLayout);
        txtCorrectAnswer = (CustomTextView) view.findViewById(R.id.txtCorrectAnswer);
        txtIncorrectAnswer = (CustomTextView) view.findViewById(R.id.txtIncorrectAnswer);
        txtQuestionsSkipped = (CustomTextView) view.findViewById(R.id.txtQuestionsSkipped);
        txtCorrectAnswer.setText(languageContext.getResources().getString(R.string.correct));
        txtIncorrectAnswer.setText(languageContext.getResources().getString(R.string.incorrect));
        txtQuestionsSkipped.setText(languageContext.getResources().getString(R.string.skipped));
        String solutionData = SharedPreferenceManager.getInstance(getContext()).getSolutions();

        try {
            txtCorrectAnswerCount.setText(String.valueOf(correctCount));
            txtIncorrectAnswerCount.setText(String.valueOf(inCorrectCount));
            txtQuestionsSkippedCount.setText(String.valueOf(skippedCount));
            ObjectMapper mapper = new ObjectMapper();
            ArrayList<QuestionSolution> questionSolutionList = mapper.readValue(solutionData, new TypeReference<ArrayList<QuestionSolution>>() {
            });
            AttemptedAnswersAdapter attemptedAnswersAdapter = new AttemptedAnswersAdapter(getContext(), questionSolutionList, gridQuestionClickListener);
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
            rvAnswerStatus.setLayoutManager(layoutManager);
            rvAnswerStatus.setAdapter(attemptedAnswersAdapter);
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBack();
                }
            });

        } catch (Exception e) {
            onBack();
        }
        return view;
    }

    public void onBack() {
        if (mListener != null) {
            mListener.onFragmentInteraction();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction();
    }
}
