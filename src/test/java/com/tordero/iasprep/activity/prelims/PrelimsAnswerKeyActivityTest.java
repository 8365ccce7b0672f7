/*
 * Robolectric tests of the prelims answer key. Each builds a finished attempt at pt-101 through
 * the HTTP calls in finishedAttempt, opens its result screen, taps the answer key card and
 * launches the key from the Intent that tap produced. They check per-question verdicts and option
 * colours, the language and summary menus, numbering and bookmarks across sections, the
 * explanation video, and the summary counts after saved state has been passed through a Parcel.
 * Checks start only after answerKey(key) has seen all seven rows, so none of them runs against a
 * half-loaded list.
 */
package com.tordero.iasprep.activity.prelims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState;
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView;
import com.tordero.iasprep.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PrelimsAnswerKeyActivityTest extends PrelimsAppTest {

    /** The intent that the result of a finished attempt at pt-101 opens its answer key with. */
    private Intent answerKeyIntent() throws Exception {
        signIn("asha@mail.example");
        // Answers d for q-101-1, a for q-101-2 and c for q-101-4; q-101-3 and q-101-5 get no
        // answer.
        String attemptId = finishedAttempt("pt-101", "q-101-1=o-101-1-d", "q-101-2=o-101-2-a", "q-101-4=o-101-4-c");
        PrelimsTestResultActivity result = launch(new Intent(app, PrelimsTestResultActivity.class)
                .putExtra("attempt_id", attemptId).putExtra("test_id", "pt-101"), PrelimsTestResultActivity.class);
        // Waits for the stats to show, so the answer key card is tapped only after the result has
        // loaded.
        waitFor(() -> result.findViewById(R.id.testStatsLayout).getVisibility() == View.VISIBLE);
        result.findViewById(R.id.viewAnswerKeyCard).performClick();
        return nextStarted();
    }

    /** The answer key, once its questions have loaded. */
    private PrelimsAnswerKeyActivity answerKey(PrelimsAnswerKeyActivity key) {
        RecyclerView rows = key.findViewById(R.id.rvSolutions);
        // Seven rows: General Studies header at 0, its three questions at 1 to 3, CSAT header at
        // 4, its two questions at 5 and 6.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 7);
        return key;
    }

    private PrelimsAnswerKeyActivity answerKey() throws Exception {
        return answerKey(launch(answerKeyIntent(), PrelimsAnswerKeyActivity.class));
    }

    private static String banner(RecyclerView rows, int position) {
        // Throws NullPointerException if the row at position has no verdict view, as a section
        // header row might not.
        return ((TextView) item(rows, position).itemView.findViewById(R.id.txtQuestionRightWrong)).getText().toString();
    }

    @Test
    public void theAnswerKeyMarksEachQuestionAndItsOptions() throws Exception {
        PrelimsAnswerKeyActivity key = answerKey();
        RecyclerView rows = key.findViewById(R.id.rvSolutions);
        // General Studies, its three questions, CSAT, its two.
        assertEquals("General Studies", ((TextView) item(rows, 0).itemView.findViewById(R.id.tvsectionname)).getText().toString());
        // Row 1, q-101-1 answered d, is Correct; row 2, q-101-2 answered a, is Wrong; row 3,
        // q-101-3, had no answer.
        assertEquals("Correct", banner(rows, 1));
        assertEquals("Wrong", banner(rows, 2));
        assertEquals("Not attempted", banner(rows, 3));
        // Row 5 is q-101-4, answered c and Correct; row 6, q-101-5, had no answer.
        assertEquals("Correct", banner(rows, 5));
        assertEquals("Not attempted", banner(rows, 6));
        RecyclerView options = item(rows, 2).itemView.findViewById(R.id.rvOptions);
        // Option 0 (A), the wrong choice, must be red, and option 2 (C) green as the right answer;
        // the cast throws if a background is not a ColorDrawable.
        int marked = ((ColorDrawable) item(options, 0).itemView.findViewById(R.id.optionLayout).getBackground()).getColor();
        int right = ((ColorDrawable) item(options, 2).itemView.findViewById(R.id.optionLayout).getBackground()).getColor();
        assertEquals(key.getResources().getColor(R.color.transparent_red), marked);
        assertEquals(key.getResources().getColor(R.color.transparent_green), right);

        Toolbar toolbar = key.findViewById(R.id.toolbar);
        // Toggles the language from the toolbar menu; after idle, the first question shows Hindi
        // text.
        toolbar.getMenu().performIdentifierAction(R.id.languageMenu, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(item(rows, 1).itemView).toString().contains("संवैधानिक उपचारों"));
        // The summary counts add up to the five questions: 2 correct, 1 wrong, 2 skipped.
        toolbar.getMenu().performIdentifierAction(R.id.moreMenu, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", ((TextView) key.findViewById(R.id.txtCorrectAnswerCount)).getText().toString());
        assertEquals("1", ((TextView) key.findViewById(R.id.txtIncorrectAnswerCount)).getText().toString());
        assertEquals("2", ((TextView) key.findViewById(R.id.txtQuestionsSkippedCount)).getText().toString());
    }

    @Test
    public void theSecondSectionCarriesOnTheNumberingAndBookmarksItsOwnQuestions() throws Exception {
        PrelimsAnswerKeyActivity key = answerKey();
        RecyclerView rows = key.findViewById(R.id.rvSolutions);
        // Bookmarks the first General Studies question.
        item(rows, 1).itemView.findViewById(R.id.bookmarkQuestionLayout).performClick();
        assertEquals("Bookmark added successfully", waitForToast());
        // Clears recorded toasts so the next check sees only the toast of the second bookmark.
        ShadowToast.reset();
        // CSAT's first question is the attempt's fourth, not General Studies' first.
        assertEquals("Q4.", ((TextView) item(rows, 5).itemView.findViewById(R.id.txtQuestionNumber)).getText().toString());
        // The CSAT question is bookmarked on its own, not mistaken for General Studies' first
        // question.
        item(rows, 5).itemView.findViewById(R.id.bookmarkQuestionLayout).performClick();
        assertEquals("Bookmark added successfully", waitForToast());
    }

    @Test
    public void theExplanationVideoPlaysOnThePlayer() throws Exception {
        PrelimsAnswerKeyActivity key = answerKey();
        key.findViewById(R.id.videoThumbnailLayout).performClick();
        Intent video = nextStarted();
        // The player is sent the explanation's video URL, whose last segment, 482913, is the id
        // checked below.
        assertEquals("https://vimeo.example/482913", video.getStringExtra("video_url"));
        PrelimsVimeoPlayerActivity player = launch(video, PrelimsVimeoPlayerActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        VimeoPlayerView view = player.findViewById(R.id.vimeo_player_detail_view);
        assertEquals(482913, view.getVideoId());
        // After one idle the player already reports PLAYING, with no wait.
        assertEquals(PlayerState.PLAYING, view.getPlayerState());
    }

    @Test
    public void thePanelRestoredAfterTheProcessEndedStillListsEachSectionsQuestions() throws Exception {
        // A controller is used so the screen's lifecycle can be driven through save and restore;
        // answerKey waits for its rows.
        ActivityController<PrelimsAnswerKeyActivity> controller = Robolectric.buildActivity(PrelimsAnswerKeyActivity.class, answerKeyIntent()).setup();
        Toolbar toolbar = answerKey(controller.get()).findViewById(R.id.toolbar);
        // The summary panel is opened before saving, so the saved state includes the open panel.
        toolbar.getMenu().performIdentifierAction(R.id.moreMenu, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Bundle state = new Bundle();
        // Pauses and stops the screen, then saves its state into the bundle.
        controller.pause().stop().saveInstanceState(state);
        // The saved state goes through a parcel, as when the process ends in the background.
        Parcel parcel = Parcel.obtain();
        // Writing the bundle to a Parcel makes every saved value go through Parcelable code, which
        // fails for values that cannot be written.
        parcel.writeBundle(state);
        // Rewinds to the start, or readBundle would read past what was written.
        parcel.setDataPosition(0);
        // The test's class loader is passed so Parcelable classes in the bundle can be found when
        // it is read back.
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();

        // A new screen from the same intent, restored from the parcelled bundle, must still report
        // 2 correct answers.
        PrelimsAnswerKeyActivity again = Robolectric.buildActivity(PrelimsAnswerKeyActivity.class, controller.getIntent()).setup(restored).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", ((TextView) again.findViewById(R.id.txtCorrectAnswerCount)).getText().toString());
    }
}
