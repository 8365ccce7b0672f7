/*
 * Binds each attempt-history record to a card that shows its status, test title and formatted
 * date, and sets the card's action button according to the status. Status "A" opens
 * PrelimsTestResultActivity with the attempt and test ids. Status "I" passes the attempt id back
 * to the hosting AttemptHistoryActivity's loadResumeTest. The raw status code is also turned into
 * display text through the shared AttemptHistoryMapping instance. The list is held by reference,
 * so the activity must call RecyclerView's notify methods after changing it.
 */
package com.tordero.iasprep.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.AttemptHistoryActivity;
import com.tordero.iasprep.activity.prelims.PrelimsTestResultActivity;
import com.tordero.iasprep.model.attempthistory.AttemptHistory;
import com.tordero.iasprep.util.AttemptHistoryMapping;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;

import java.util.ArrayList;

public class AttemptHistoryAdapter extends RecyclerView.Adapter<AttemptHistoryAdapter.ViewHolder> {
    /**
     * Backing list, read by position in onBindViewHolder and sized by getItemCount; both throw if
     * it is null.
     */
    ArrayList<AttemptHistory> attemptHistoryLists;
    /**
     * Serves both as the context that launches the result screen and as the receiver of resume
     * requests.
     */
    AttemptHistoryActivity attemptHistoryActivity;
    Context languageContext;

    public AttemptHistoryAdapter(AttemptHistoryActivity attemptHistoryActivity, ArrayList<AttemptHistory> attemptHistoryLists, Context context) {
        this.attemptHistoryActivity = attemptHistoryActivity;
        this.attemptHistoryLists = attemptHistoryLists;
        this.languageContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        // Inflating with attachToRoot false lets RecyclerView attach the card itself while still
        // applying the parent's layout params.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_attempt_history_card, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AttemptHistoryAdapter.ViewHolder holder, int position) {
        // Declared final so the click listeners created below capture this record rather than a
        // later position.
        final AttemptHistory attemptHistoryList = attemptHistoryLists.get(position);

        String status = attemptHistoryList.getStatus();
        // A null status would throw NullPointerException, because switching on a String calls its
        // hashCode.
        switch (status) {
            case "A":
                holder.imgAttemptHistory.setImageResource(R.drawable.attempthistory);
                holder.txtOpenReport.setText("Analyze");
                holder.cardOpenReport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(attemptHistoryActivity, PrelimsTestResultActivity.class);
                        // With CLEAR_TOP, if a result screen is already in the back stack, the
                        // activities above it are cleared instead of a second copy being stacked.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        attemptHistoryActivity.startActivity(
                                intent.putExtra("attempt_id", attemptHistoryList.getId())
                                        .putExtra("test_id", attemptHistoryList.getTestId())
                        );
                    }
                });
                break;

            case "I":
                holder.imgAttemptHistory.setImageResource(R.drawable.moreinforequired);
                holder.txtOpenReport.setText("Resume");
                holder.cardOpenReport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resuming is left to the activity, which receives only the attempt id.
                        attemptHistoryActivity.loadResumeTest(attemptHistoryList.getId());
                    }
                });
                break;
        }

        // The cast assumes the mapping stores String values; any other type here throws
        // ClassCastException.
        String formattedStatus = (String) AttemptHistoryMapping.getInstance().get(status);

        holder.attemptStatus.setText(formattedStatus);
        holder.attemptHistoryTitle.setText(attemptHistoryList.getTestTitle());
        // The raw attempt timestamp is converted to display form by Helper.getFormattedDate.
        holder.attemptHistoryDate.setText(Helper.getFormattedDate(attemptHistoryList.getAttemptDateTime()));
    }

    @Override
    public int getItemCount() {
        return attemptHistoryLists.size();
    }

    /**
     * Looks up each child view once per holder, so rebinding only updates their contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardAttemptHistory;
        ImageView imgAttemptHistory;
        CustomTextView attemptStatus;
        CustomTextView attemptHistoryTitle;
        CustomTextView attemptHistoryDate;
        CardView cardOpenReport;
        CustomTextView txtOpenReport;

        public ViewHolder(View view) {
            super(view);

            cardAttemptHistory = view.findViewById(R.id.cardAttemptHistory);
            imgAttemptHistory = view.findViewById(R.id.imgAttemptHistory);
            attemptStatus = view.findViewById(R.id.attemptStatus);
            attemptHistoryTitle = view.findViewById(R.id.attemptHistoryTitle);
            attemptHistoryDate = view.findViewById(R.id.attemptHistoryDate);
            cardOpenReport = view.findViewById(R.id.cardOpenReport);
            txtOpenReport = view.findViewById(R.id.txtOpenReport);

        }
    }
}
