package com.tordero.iasprep.activity.prelims;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tordero.iasprep.AppTest;
import com.tordero.iasprep.R;
import com.tordero.iasprep.util.SharedPreferenceManager;

import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Helpers of the prelims test series tests: taking a test through its screens, a finished attempt
 * made straight on the stand-in, and the attempts the stand-in holds.
 */
public abstract class PrelimsAppTest extends AppTest {

    /** The prelims attempts the stand-in holds, oldest first. */
    protected List<JsonNode> attempts() throws Exception {
        Field data = stub.getClass().getDeclaredField("data");
        data.setAccessible(true);
        List<JsonNode> out = new ArrayList<>();
        ((JsonNode) data.get(stub)).path("prelims_attempts").forEach(out::add);
        return out;
    }

    /**
     * A finished attempt of the signed-in user, made on the stand-in as the app's calls would make
     * it: the test is started and submitted with these "question id=option id" answers.
     */
    protected String finishedAttempt(String testId, String... answers) throws Exception {
        OkHttpClient client = new OkHttpClient();
        String auth = "Bearer " + SharedPreferenceManager.getInstance(app).getToken();
        ObjectMapper json = new ObjectMapper();
        String attemptId;
        try (Response start = client.newCall(new Request.Builder().url("https://prep-portal.example/api/online-prelims-test/" + testId)
                .header("Authorization", auth).build()).execute()) {
            attemptId = json.readTree(start.body().string()).get("attempt_id").asText();
        }
        ObjectNode body = json.createObjectNode().put("attempt_id", attemptId).put("test_id", testId).put("total_time_spent", 754);
        ArrayNode questions = body.putArray("questions");
        for (String answer : answers) {
            String[] pair = answer.split("=");
            questions.addObject().put("question_id", pair[0]).put("status", "answered").put("time_spent", 30).putArray("option_ids").add(pair[1]);
        }
        body.putArray("sections");
        try (Response submit = client.newCall(new Request.Builder().url("https://exam-portal.example/api/submit-online-test/")
                .header("Authorization", auth).post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build()).execute()) {
            if (submit.code() != 200) {
                throw new AssertionError(submit.body().string());
            }
        }
        return attemptId;
    }

    /** Opens the test's start screen, taps Start and returns the intent of the test screen. */
    protected Intent testIntent(String testId, String testName) {
        PrelimsTestStartActivity start = launch(new Intent(app, PrelimsTestStartActivity.class)
                .putExtra("test_id", testId).putExtra("test_name", testName), PrelimsTestStartActivity.class);
        waitFor(() -> ((TextView) start.findViewById(R.id.attemptsLeft)).getText().length() > 0);
        start.findViewById(R.id.startButtonLayout).performClick();
        return nextStarted();
    }

    /** Opens the test's start screen, taps Start and opens the test screen it leads to. */
    protected PrelimsTestActivity startTest(String testId, String testName) {
        return launch(testIntent(testId, testName), PrelimsTestActivity.class);
    }

    /** The item at this position of a list, laid out as on a 1080 x 1920 screen. */
    protected static RecyclerView.ViewHolder item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Taps an option (0 = A) of a question shown on the test screen's pager. */
    protected static void choose(PrelimsTestActivity test, int question, int option) {
        RecyclerView pager = test.findViewById(R.id.rvPager);
        RecyclerView options = pager.findViewHolderForAdapterPosition(question).itemView.findViewById(R.id.rvexamoptions);
        options.findViewHolderForAdapterPosition(option).itemView.findViewById(R.id.rloption).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps Next and lets two seconds of the test's clock pass while the pager moves on. */
    protected static void next(PrelimsTestActivity test) {
        test.findViewById(R.id.nextButtonLayout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Opens the question palette and submits the test from it. */
    protected static void submitFromPalette(PrelimsTestActivity test) {
        test.findViewById(R.id.menuLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        test.findViewById(R.id.btnsubmit).performClick();
        confirm();
    }

    /** Taps the positive button of the dialog on screen. */
    protected static void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
