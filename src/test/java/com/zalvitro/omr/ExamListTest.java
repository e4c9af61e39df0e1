/*
 * Checks the exam list's routing and refresh: a tap opens a screen chosen from the row's status
 * and question type, and a list brought back to the foreground reloads exams stored while it was
 * stopped.
 */
package com.zalvitro.omr;

import static com.zalvitro.omr.Flows.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Where a tap on the exam list leads. */
@RunWith(RobolectricTestRunner.class)
public class ExamListTest {

    @Test
    public void tapRoutesByStatusAndQuestionType() {
        String[][] rows = {
                {"started", "single"}, {"started", "multiple"}, {"answered", "single"}, {"answered", "multiple"},
                {"saved", "multiple"}};
        // screens runs parallel to rows: entry i is the activity that a tap on row i must start.
        Class<?>[] screens = {ExamActivity.class, MultiSelectExamActivity.class, AnswerInputActivity.class,
                MultipleCorrectAnswerInputActivity.class, AnalysisActivity.class};
        // Day 9 minus i gives 09-01 for row 0 down to 05-01 for row 4, so with newest first the
        // list position equals the array index.
        for (int i = 0; i < rows.length; i++)
            store("Exam " + i, 1, "", "", rows[i][0], rows[i][1], "0" + (9 - i) + "-01-2026 10:00:00");

        LandingPageActivity landing = launch();
        click(landing, R.id.tv_activities);
        Activity list = next(landing, ExamListActivity.class);
        for (int i = 0; i < rows.length; i++) {
            row(list, i).performClick();
            assertEquals(rows[i][0] + " " + rows[i][1], screens[i].getName(),
                    nextIntent(list).getComponent().getClassName());
        }
    }

    @Test
    public void anEmptyListShowsExamsSavedWhileItWasAway() {
        ActivityController<ExamListActivity> list = Robolectric.buildActivity(ExamListActivity.class).setup();
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.tv_no_attempts).getVisibility());
        store("Physics", 1, "", "", "started", "single", "01-01-2026 10:00:00");
        // The row was stored while the screen was already up, so it can appear only if the list
        // reloads on the way back from stop, not just on create.
        list.pause().stop().restart().start().resume();
        assertEquals(View.GONE, list.get().findViewById(R.id.tv_no_attempts).getVisibility());
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.recyclerview).getVisibility());
    }
}
