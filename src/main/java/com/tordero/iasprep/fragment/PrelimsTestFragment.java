/*
 * Builds the question overview panel of a running prelims test from local data. onViewCreated
 * reads the test ID from the arguments, looks up whether the test uses section-wise timing, then
 * calls initui, setUpLegend and setUpQuestionDetails in that order, because the last two fill
 * lists whose adapters initui creates. The legend comes from a bundled JSON file; sections and
 * their per-question answer and status come from database cursors. Clicks are handed to the
 * hosting PrelimsTestActivity: the background closes the panel, submit asks for confirmation
 * first, and a number click moves the test to that question.
 */
package com.tordero.iasprep.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.prelims.PrelimsTestActivity;
import com.tordero.iasprep.adapter.prelims.PrelimsDetailSectionAdapter;
import com.tordero.iasprep.adapter.prelims.PrelimsLegendAdapter;
import com.tordero.iasprep.database.DatabaseConstants;
import com.tordero.iasprep.database.VajiDataBaseHelper;
import com.tordero.iasprep.interfaces.ExamNumberClickListener;
import com.tordero.iasprep.model.prelimstest.PrelimsDetailQuestionModel;
import com.tordero.iasprep.model.prelimstest.PrelimsDetailSectionModel;
import com.tordero.iasprep.model.prelimstest.PrelimsLegendModel;
import com.tordero.iasprep.model.prelimstest.PrelimsQuestionModel;
import com.tordero.iasprep.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrelimsTestFragment extends BaseFragment implements View.OnClickListener, ExamNumberClickListener {
    private static String TAG = PrelimsTestFragment.class.getSimpleName();

    private RecyclerView rvExamSection, rvLegend;
    private RelativeLayout rSectionLayout, rlbglayout;
    private Button btnSubmit;
    private PrelimsLegendAdapter prelimsLegendAdapter;
    private PrelimsDetailSectionAdapter prelimsDetailSectionAdapter;
    private List<PrelimsLegendModel> prelimsLegendModels = new ArrayList<>();
    private List<PrelimsDetailSectionModel> prelimsDetailSectionModels = new ArrayList<>();
    private List<PrelimsQuestionModel> prelimsQuestionDetailModels = new ArrayList<>();
    private View rootView;
    private Bundle bundle;
    private String CURRENT_SECTION;
    /**
     * 0 shows the submit button; 1 hides it and makes number clicks cancel the activity's
     * countdown timer.
     */
    private int IS_SECTION_WISE_TIMING = 0;
    private String TEST_ID;
    Context context;

    public PrelimsTestFragment() {
        //required empty constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_prelims_test_detail, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bundle = getArguments();
        // The arguments must be present and carry "TESTID"; without arguments getString is called
        // on null and throws.
        TEST_ID = bundle.getString("TESTID");
        // Read before initui, because initui uses it to decide whether the submit button is shown.
        IS_SECTION_WISE_TIMING = VajiDataBaseHelper.getInstance(getActivity()).isSectionWiseTiming(TEST_ID);
        initui();
        setUpLegend();
        setUpQuestionDetails();

    }


    private void initui() {
        rvLegend = rootView.findViewById(R.id.rvlegend);
        rlbglayout = rootView.findViewById(R.id.rlbglayout);
        rSectionLayout = rootView.findViewById(R.id.relative);
        btnSubmit = rootView.findViewById(R.id.btnsubmit);
        prelimsLegendAdapter = new PrelimsLegendAdapter(prelimsLegendModels);
        rvLegend.setAdapter(prelimsLegendAdapter);
        btnSubmit.setOnClickListener(this);
        // Raises the section layout above its siblings in drawing order.
        rSectionLayout.bringToFront();
        rvLegend.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        prelimsDetailSectionAdapter = new PrelimsDetailSectionAdapter(getActivity(), prelimsDetailSectionModels, this, TEST_ID);
        rvExamSection = rootView.findViewById(R.id.rvexamsections);
        rvExamSection.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        rvExamSection.setAdapter(prelimsDetailSectionAdapter);
        rlbglayout.setOnClickListener(this);
        if (IS_SECTION_WISE_TIMING == 0) {
            btnSubmit.setVisibility(View.VISIBLE);// if section wise timing is true then disable the submit button
        } else {
            btnSubmit.setVisibility(View.GONE);
        }
    }

    private void setUpQuestionDetails() {
        boolean isUnFinished = false;
        prelimsDetailSectionModels.clear();
        //database
        boolean flag = false;
        // For each section row, a second cursor loads that section's questions, which are wrapped
        // into the section model.
        Cursor cursor = VajiDataBaseHelper.getInstance(getContext()).getSectionsFromTestId(TEST_ID);
        while (cursor.moveToNext()) {
            String section_id = cursor.getString(cursor.getColumnIndex("section_id"));
            String section_name = cursor.getString(cursor.getColumnIndex("section_name"));
            Log.d(TAG, "Detail Fragment "+cursor.getInt(cursor.getColumnIndex("section_finished")) + " -1");
            // A section_finished value of -1 marks the section unfinished, and flag records that
            // at least one is. Example: values 0, -1, 0 give unfinished false, true, false and
            // flag true.
            if (cursor.getInt(cursor.getColumnIndex("section_finished")) == -1) {
                isUnFinished = true;
                flag = true;
            }else if(cursor.getInt(cursor.getColumnIndex("section_finished")) != -1){
                isUnFinished = false;
            }
            Cursor questionCursor = VajiDataBaseHelper.getInstance(getContext()).getQuestionsFromSectionId(TEST_ID, section_id);
            prelimsDetailSectionModels.add(new PrelimsDetailSectionModel(section_name, section_id, getExamDetailQuestionModel(questionCursor), isUnFinished));
        }
        cursor.close();
        // When no section is unfinished, the first section is made active; this needs at least one
        // section, or get(0) throws.
        if(!flag){
            prelimsDetailSectionModels.get(0).setActive(true);
        }
        prelimsDetailSectionAdapter.notifyDataSetChanged();
    }

    /**
     * Reads question ID, selected option and status from every row, then closes the cursor, so
     * callers must not reuse it.
     */
    private List<PrelimsDetailQuestionModel> getExamDetailQuestionModel(Cursor cursor) {
        List<PrelimsDetailQuestionModel> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            String questionId = cursor.getString(cursor.getColumnIndex("question_id"));
            int selectedOption = cursor.getInt(cursor.getColumnIndex("selectedoption"));
            int questionStatus = cursor.getInt(cursor.getColumnIndex("questionstatus"));
            list.add(new PrelimsDetailQuestionModel(questionId, selectedOption, questionStatus));
        }
        cursor.close();
        return list;
    }

    private void setUpLegend() {
        prelimsLegendModels.clear();
        // The legend entries come from the bundled file exam/legend.json, as text returned by
        // loadJSON.
        String legendResponse = loadJSON("exam/legend.json");
        try {
            JSONArray jsonArray = new JSONArray(legendResponse);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String icon = jsonObject.getString("icon");
                String color = jsonObject.getString("color");
                String name = jsonObject.getString("name");
                prelimsLegendModels.add(getLegendModel(icon, color, name));
                // Notifies the adapter once per added item, as each position is filled.
                prelimsLegendAdapter.notifyItemChanged(i);
            }
        } catch (Exception throwable) {
            //nothing needs to be done
        }
    }

    private PrelimsLegendModel getLegendModel(String icon, String color, String name) {
        return new PrelimsLegendModel(icon, color, name);
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnsubmit:
                askForSubmit();
                break;

            case R.id.rlbglayout:
                // Checked before the activity is cast and called, so a click after detaching does
                // nothing.
                if (isFragmentRunning())
                    ((PrelimsTestActivity) getActivity()).removeExamDetailFragment();
                break;
        }
    }

    private void askForSubmit() {
        // The section status is written before the dialog appears, so it stays set even if the
        // user answers No.
        VajiDataBaseHelper.getInstance(getContext()).updateSectionStatus(TEST_ID,CURRENT_SECTION,DatabaseConstants.SECTION_IS_COMPLETED);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.ask_submit));
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Submission is built by the activity, and only while this fragment is still
                // running.
                if (isFragmentRunning())
                    ((PrelimsTestActivity) getActivity()).createExamSubmitObject();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The dialog cannot be dismissed without choosing Yes or No.
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onNumberClick(String s, int position) {
        // With section-wise timing, the activity's countdown timer is cancelled before the jump;
        // the clicked values are then passed on unchanged.
        if (IS_SECTION_WISE_TIMING == 1) {
            if (((PrelimsTestActivity) getActivity()).countDownTimer != null) {
                ((PrelimsTestActivity) getActivity()).countDownTimer.cancel();
            }
        }
        ((PrelimsTestActivity) getActivity()).setCurrentItemFromDrawer(s, position);

    }
}
