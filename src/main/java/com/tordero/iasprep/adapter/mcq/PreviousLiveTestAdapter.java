/*
 * Binds a list of past live tests into rows that show the start day and month, an attempt ribbon,
 * question count, duration, a main action and a PDF download control. The main action comes from
 * canAttemptTest: rows that can still be taken fetch the quiz through the hosting
 * LiveTestListActivity, and the rest show a status dialog or open TestResultActivity. Download
 * state is read from LiveTestListActivity.TESTS_BEING_DOWNLOADED and from whether "<title>.pdf"
 * exists. The click handlers later read back the download label text set during binding. The
 * context must be a LiveTestListActivity, which is also used as a BaseActivity, because both roles
 * are reached through casts.
 */
package com.tordero.iasprep.adapter.mcq;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.activity.mcq.LiveTestListActivity;
import com.tordero.iasprep.activity.mcq.TestResultActivity;
import com.tordero.iasprep.database.VajiDataBaseHelper;
import com.tordero.iasprep.model.mcq.MCQLive;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Each click handler looks up the row's MCQLive by its current adapter position, so the list and
 * the displayed rows must stay in step.
 */
public class PreviousLiveTestAdapter extends RecyclerView.Adapter<PreviousLiveTestAdapter.PreviousTestHolder> {

    private static final String TAG = PreviousLiveTestAdapter.class.getSimpleName();
    private Context context;
    /**
     * Shared by binding and by the holder click handlers; binding and the click handlers index it
     * by adapter position without copying it.
     */
    ArrayList<MCQLive> previousTests;

    public PreviousLiveTestAdapter(Context context, ArrayList<MCQLive> previousTests) {
        this.context = context;
        this.previousTests = previousTests;
    }

    @NonNull
    @Override
    public PreviousLiveTestAdapter.PreviousTestHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_mcq_live_previous, parent, false);
        return new PreviousTestHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull PreviousLiveTestAdapter.PreviousTestHolder holder, int position) {
        MCQLive mcqLive = previousTests.get(position);
        // The start date is expected as three dash-separated fields, year-month-day, so index 2 is
        // the day and index 1 the month; a date with fewer fields throws here, and a non-numeric
        // month throws in parseInt.
        String day = mcqLive.getLiveTestStartDate().split("-")[2];
        String month = mcqLive.getLiveTestStartDate().split("-")[1];

        holder.txtQuizDate.setText(day);
        holder.txtQuizMonth.setText(Helper.getShortMonthName(Integer.parseInt(month)));
        holder.txtQuizName.setText(mcqLive.getTitle());
        holder.txtQuizName.setTypeface(holder.txtQuizName.getTypeface(), Typeface.BOLD);

        // The order decides the ribbon: an exited flag wins over an attempt id, and a null or
        // empty attempt id counts as unattempted.
        if (mcqLive.getHasExited() != null && mcqLive.getHasExited()) {
            holder.ribbonText.setText("Interrupted ");
            holder.imgRibbon.setImageResource(R.drawable.ribbon);
        } else if (mcqLive.getAttemptId() != null && !mcqLive.getAttemptId().equals("")) {
            holder.ribbonText.setText("Attempted   ");
            holder.imgRibbon.setImageResource(R.drawable.ribbon_green);
        } else {
            holder.ribbonText.setText("Unattempted");
            holder.imgRibbon.setImageResource(R.drawable.ribbon);
        }

        int questionsCount = mcqLive.getQuestionsCount();
        int timeLimit = mcqLive.getTimeLimit();

        holder.txtQuestionCount.setText(questionsCount + " Questions");
        holder.txtTestDuration.setText(timeLimit + " Minutes");

        // The same canAttemptTest rule drives the click handler, so the label and the click
        // behaviour agree; a running flag in preferences turns "attempt" into "resume".
        if (canAttemptTest(mcqLive)) {
            holder.imgViewReport.setImageResource(R.drawable.paper_plane);
            if (SharedPreferenceManager.getInstance(context).getTestRunning(mcqLive.getId())) {
                holder.txtViewResult.setText("RESUME TEST");
            } else {
                holder.txtViewResult.setText("ATTEMPT TEST");
            }
        } else {
            holder.imgViewReport.setImageResource(R.drawable.report);
            holder.txtViewResult.setText("VIEW RESULT");
        }

        Boolean isNightModeEnabled = SharedPreferenceManager.getInstance(context).isNightModeEnabled();

        boolean isDownloading;
        // The set of downloads in progress is a static map shared with the activity, so it is read
        // under its own lock; a row counts as downloading when its position appears among the
        // map's values.
        synchronized (LiveTestListActivity.TESTS_BEING_DOWNLOADED) {
            isDownloading = LiveTestListActivity.TESTS_BEING_DOWNLOADED.containsValue(position);
        }
        if (isDownloading) {
            holder.imgDownloadTest.setVisibility(View.GONE);
            if (isNightModeEnabled) {
                holder.imgDownloadingTest.setImageResource(R.drawable.downloading_night);
            } else {
                holder.imgDownloadingTest.setImageResource(R.drawable.downloading);
            }
            holder.imgDownloadingTest.setVisibility(View.VISIBLE);
            holder.txtDownloadTest.setText("DOWNLOADING");
        } else if (((BaseActivity) context).fileExists(mcqLive.getTitle() + ".pdf")) {
            holder.imgDownloadTest.setVisibility(View.VISIBLE);
            if (SharedPreferenceManager.getInstance(context).isNightModeEnabled()) {
                holder.imgDownloadTest.setImageResource(R.drawable.download_complete_night);
            } else {
                holder.imgDownloadTest.setImageResource(R.drawable.downloaded);
            }
            holder.imgDownloadingTest.setVisibility(View.GONE);
            holder.txtDownloadTest.setText("DOWNLOADED");
        } else {
            // Each branch sets both icons' visibility explicitly because holders are recycled and
            // may carry the state of another row.
            holder.imgDownloadTest.setImageResource(R.drawable.download_gray);
            holder.imgDownloadTest.setVisibility(View.VISIBLE);
            holder.imgDownloadingTest.setVisibility(View.GONE);
            holder.txtDownloadTest.setText("DOWNLOAD TEST");
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return previousTests != null ? previousTests.size() : 0;
    }

    /**
     * Asks before downloading; the "Yes" handler is attached as the negative button and "No" as
     * the positive one. "Yes" re-checks the PDF link and passes the row position as a string to
     * the activity's downloadTest.
     */
    private void showTestDownloadConfirmationDialog(int position) {
        MCQLive mcqLive = previousTests.get(position);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder((LiveTestListActivity) context);
        alertDialogBuilder.setMessage("Are you sure you want to Download " + mcqLive.getTitle() + "?");
        alertDialogBuilder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (mcqLive.getPdfFile() == null || mcqLive.getPdfFile().trim().equals("")) {
                    showTestNotAvailableForDownloadDialog();
                } else {
                    ((LiveTestListActivity) context).downloadTest(mcqLive.getPdfFile(), mcqLive.getTitle() + ".pdf", String.valueOf(position));
                }
            }
        });
        alertDialogBuilder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Not cancelable, so the dialog only closes through one of its two buttons.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    /**
     * Plain one-button notice; tapping outside also dismisses it, as with the other notice dialogs
     * below.
     */
    private void showTestNotAttemptedDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder((LiveTestListActivity) context);
        alertDialogBuilder.setMessage(R.string.live_test_not_attempted);
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.show();
    }

    private void showTestInterruptedDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder((LiveTestListActivity) context);
        alertDialogBuilder.setMessage(R.string.live_test_interrupted);
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.show();
    }

    /**
     * Parses the release date and time as "yyyy-MM-dd HH:mm:ss" and shows them without seconds.
     * For example, a release time of 18:30:00 is shown as 18:30. Any parse failure, including null
     * inputs, falls back to the message without a date.
     */
    private void showResultNotPublishedDialog(String releaseDate, String releaseTime) {
        SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat toFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder((LiveTestListActivity) context);
        try {
            Date previousTestDate = fromFormat.parse(releaseDate + " " + releaseTime);
            alertDialogBuilder.setMessage(context.getResources().getString(R.string.live_test_report_not_published, toFormat.format(previousTestDate)));
        } catch (Exception e) {
            alertDialogBuilder.setMessage(R.string.live_test_report_not_published_without_date);
        }
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.show();
    }

    private void showTestNotAvailableForDownloadDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder((LiveTestListActivity) context);
        alertDialogBuilder.setMessage(R.string.live_test_not_available_for_download);
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.show();
    }

    /**
     * Returns whether the test may be started or resumed. A test that was attempted and not exited
     * gives false. Otherwise the result is false only when the current time is strictly after the
     * end and strictly before the report release. Any exception gives false, which sends the click
     * to the status dialogs: a date that does not parse, or a null exited or attempted flag, which
     * throws when unboxed.
     */
    private Boolean canAttemptTest(MCQLive mcqLive) {
        try {
            String endDate = mcqLive.getLiveTestEndDate();
            String endTime = mcqLive.getLiveTestEndTime();

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date endDateTime = format.parse(endDate + " " + endTime);

            String liveTestReportReleaseDate = mcqLive.getLiveTestReportReleaseDate();
            String liveTestReportReleaseTime = mcqLive.getLiveTestReportReleaseTime();

            Date liveTestReportReleaseDateTime = format.parse(liveTestReportReleaseDate + " " + liveTestReportReleaseTime);

            Date currentDateTime = new Date();

            // Not attemptable once attempted, or between test end and report release
            if (!mcqLive.getHasExited() && mcqLive.getHasAttempted()) {
                return false;
            } else if (!currentDateTime.after(endDateTime) || !currentDateTime.before(liveTestReportReleaseDateTime)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Listeners are created once per holder and resolve the row at click time, so they stay
     * correct after the holder is rebound to another position.
     */
    public class PreviousTestHolder extends RecyclerView.ViewHolder {
        public LinearLayout mcqInfoLayout;
        public CustomTextView txtQuizDate;
        public CustomTextView txtQuizMonth;
        public CustomTextView txtQuizName;
        public CustomTextView txtQuestionCount;
        public CustomTextView txtTestDuration;
        public RelativeLayout viewReportLayout;
        public ImageView imgViewReport;
        public CustomTextView txtViewResult;
        public RelativeLayout downloadTestLayout;
        public ImageView imgDownloadTest;
        public ImageView imgDownloadingTest;
        public CustomTextView txtDownloadTest;
        public CustomTextView ribbonText;
        public ImageView imgRibbon;
        public RelativeLayout ribbonLayout;

        public PreviousTestHolder(@NonNull View itemView) {
            super(itemView);
            mcqInfoLayout = itemView.findViewById(R.id.mcqInfoLayout);
            txtQuizDate = itemView.findViewById(R.id.txtQuizDate);
            txtQuizMonth = itemView.findViewById(R.id.txtQuizMonth);
            txtQuizName = itemView.findViewById(R.id.txtQuizName);
            txtQuestionCount = itemView.findViewById(R.id.txtQuestionCount);
            txtTestDuration = itemView.findViewById(R.id.txtTestDuration);
            viewReportLayout = itemView.findViewById(R.id.viewReportLayout);
            imgViewReport = itemView.findViewById(R.id.imgViewReport);
            txtViewResult = itemView.findViewById(R.id.txtViewResult);
            downloadTestLayout = itemView.findViewById(R.id.downloadTestLayout);
            imgDownloadTest = itemView.findViewById(R.id.imgDownloadTest);
            imgDownloadingTest = itemView.findViewById(R.id.imgDownloadingTest);
            txtDownloadTest = itemView.findViewById(R.id.txtDownloadTest);
            ribbonText = itemView.findViewById(R.id.ribbonText);
            imgRibbon = itemView.findViewById(R.id.imgRibbon);
            ribbonLayout = itemView.findViewById(R.id.ribbonLayout);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION means the row is being removed or laid out, so there is no item
                    // to act on.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    MCQLive mcqLive = previousTests.get(getAdapterPosition());
                    if (canAttemptTest(mcqLive)) {
                        Boolean isTestRunning = SharedPreferenceManager.getInstance(context).getTestRunning(mcqLive.getId());
                        // A fresh attempt first clears the stored quiz data for this test id,
                        // while a resume keeps it; getQuiz is told which case applies.
                        if (!isTestRunning) {
                            VajiDataBaseHelper.getInstance(context).clearDBQuiz(mcqLive.getId());
                        }
                        ((LiveTestListActivity) context).showProgressBar();
                        ((LiveTestListActivity) context).getQuiz(mcqLive.getId(), isTestRunning);
                    } else {
                        try {
                            // The checks run in order: interrupted, then no attempt (null or empty
                            // id), then report not released (a null flag counts as not released).
                            // Only then is the result screen opened with the attempt id.
                            if (mcqLive.getHasExited() != null && mcqLive.getHasExited()) {
                                showTestInterruptedDialog();
                            } else if (mcqLive.getAttemptId() == null) {
                                showTestNotAttemptedDialog();
                            } else if (mcqLive.getAttemptId().equals("")) {
                                showTestNotAttemptedDialog();
                            } else if (mcqLive.getLiveTestReportReleased() == null) {
                                showResultNotPublishedDialog(mcqLive.getLiveTestReportReleaseDate(), mcqLive.getLiveTestReportReleaseTime());
                            } else if (!mcqLive.getLiveTestReportReleased()) {
                                showResultNotPublishedDialog(mcqLive.getLiveTestReportReleaseDate(), mcqLive.getLiveTestReportReleaseTime());
                            } else {
                                Intent testresult = new Intent(context, TestResultActivity.class);
                                testresult.putExtra("attempt_id", mcqLive.getAttemptId());
                                testresult.putExtra("is_live_test", true);
                                testresult.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                context.startActivity(testresult);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "Unexpected error...");
                        }
                    }
                }
            };
            // The info area and the report button share one handler, so both trigger the same
            // attempt or result flow.
            mcqInfoLayout.setOnClickListener(onClickListener);
            viewReportLayout.setOnClickListener(onClickListener);
            downloadTestLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    MCQLive mcqLive = previousTests.get(getAdapterPosition());

                    Boolean isTestAvailableForDownload = false;
                    // A PDF link counts as available only when it is non-blank and not the bare
                    // media base path.
                    if (mcqLive.getPdfFile() != null && !mcqLive.getPdfFile().trim().equals("") && !mcqLive.getPdfFile().equals("https://media-bucket.example/media/")) {
                        isTestAvailableForDownload = true;
                    }
                    if (!isTestAvailableForDownload) {
                        showTestNotAvailableForDownloadDialog();
                    } else {
                        // The storage permission request does not stop the flow, so the branches
                        // below run whether or not it was granted.
                        if (!((BaseActivity) context).isPermissionGranted()) {
                            ((BaseActivity) context).askPermission();
                        }
                        // The label set in onBindViewHolder acts as the row's download state;
                        // while it reads "DOWNLOADING", a tap does nothing.
                        if (txtDownloadTest.getText().equals("DOWNLOADED")) {
                            ((BaseActivity) context).showOpenFileConfirmationDialog(mcqLive.getTitle() + ".pdf");
                        } else if (txtDownloadTest.getText().equals("DOWNLOAD TEST")) {
                            showTestDownloadConfirmationDialog(getAdapterPosition());
                        }
                    }
                }
            });
        }
    }
}
