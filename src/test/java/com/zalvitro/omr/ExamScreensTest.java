/*
 * Checks the timing and retry rules of the exam screens: a countdown keeps its saved length after
 * its row is saved again, a countdown stops changing once its multiple-correct screen is
 * destroyed, and a retried multiple-correct exam ends saved under the retry title, with analysis
 * as its destination from the list.
 */
package com.zalvitro.omr;

import static com.zalvitro.omr.Flows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The exam screens' timer and retry rules. */
@RunWith(RobolectricTestRunner.class)
public class ExamScreensTest {

    @Test
    public void countdownKeepsItsLengthAfterAReviewToggle() {
        // Options entry 0, timer entry 1 (CountDown), 30 in the duration field and question type 0
        // (single).
        MainActivity main = fillForm("Timed", "2", 0, 1, "30", 0);
        click(main, R.id.btn_start);
        ExamActivity screen = next(main, ExamActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten seconds off a 30-minute countdown leaves 00:29 and some seconds, so only the minutes
        // are matched exactly.
        assertTrue(((TextView) screen.findViewById(R.id.tv_timer)).getText().toString().matches("00:29:\\d\\d"));
        click(row(screen, 0), R.id.ib_mark_for_review);
        // Marking for review saves the exam again, and the stored duration must still be the 30
        // entered, not the time left.
        assertEquals(30, exam(examId(screen)).getDuration());
    }

    @Test
    public void countdownStopsWhenTheMultipleCorrectScreenCloses() {
        MainActivity main = fillForm("Timed", "2", 0, 1, "30", 1);
        click(main, R.id.btn_start);
        // Built through a controller rather than Flows.next, so the test can drive this screen all
        // the way to destroy.
        ActivityController<MultiSelectExamActivity> screen =
                Robolectric.buildActivity(MultiSelectExamActivity.class, nextIntent(main)).setup();
        TextView timer = screen.get().findViewById(R.id.tv_timer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.pause().stop().destroy();
        String left = timer.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The timer view is still held after destroy; if the countdown kept running, its text
        // would change during the next ten seconds.
        assertEquals(left, timer.getText().toString());
    }

    @Test
    public void finishedMultipleCorrectRetryOpensItsAnalysisFromTheList() {
        store("Chemistry", 2, "ab,c", "a,c", "saved", "multiple", "01-01-2026 10:00:00");
        AnalysisActivity analysis = openFromList(0, AnalysisActivity.class);
        click(analysis, R.id.btn_retry);
        MainActivity main = next(analysis, MainActivity.class);
        pick(main, R.id.et_timer, 0);
        click(main, R.id.btn_start);
        MultiSelectExamActivity screen = next(main, MultiSelectExamActivity.class);
        tick(screen, 0, "ab");
        // The retry carries the old key, so submitting goes straight to comparison and the exam is
        // left saved.
        submit(screen, MultiCorrectComparisonActivity.class);

        AnalysisActivity retried = openFromList(0, AnalysisActivity.class);
        assertEquals("Chemistry retry(1)", ((TextView) retried.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("saved", exam(examId(retried)).getStatus());
    }
}
