package com.zalvitro.omr;

import static com.zalvitro.omr.Flows.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zalvitro.omr.models.Exam;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The scoring rules of both comparison screens. */
@RunWith(RobolectricTestRunner.class)
public class ScoringTest {

    /** Opens the comparison for a submitted exam and returns the activity, which has saved the result. */
    private static Activity compare(Class<? extends Activity> screen, String type, float mfc, String key, String answers) {
        int questions = key.split(",", -1).length;
        int id = (int) db().add(new Exam("T", "d", questions, 4, 0, 0, 0, mfc, 1, 0, 0, 0, key, answers, "n" + ",n".repeat(questions - 1),
                "01-01-2026 10:00:00", "saved", 0, type, new JSONObject(), "StopWatch"));
        return show(Robolectric.buildActivity(screen, new Intent().putExtra("id", id)).setup().get());
    }

    /** Checks the marks that the comparison lists for each question, from the first row on. */
    private static void assertMarks(Activity screen, String... marks) {
        for (int i = 0; i < marks.length; i++)
            assertEquals(marks[i], ((TextView) row(screen, i).findViewById(R.id.tv_marks)).getText().toString());
    }

    @Test
    public void singleAnswerScoring() {
        // exact match only (case counts), blanks score nothing
        assertResult(examId(compare(ComparisonActivity.class, "single", 4, "a,b,c,d,a", "a,c,,d,A")), 2, 0, 2, 6, 50, 30);
        // marks and percentage go below zero
        assertResult(examId(compare(ComparisonActivity.class, "single", 4, "a,b", "b,a")), 0, 0, 2, -2, 0, -25);
        // nothing attempted: accuracy stays 0
        assertResult(examId(compare(ComparisonActivity.class, "single", 4, "a,b", "")), 0, 0, 0, 0, 0, 0);
        // zero full marks: the percentage is taken over 1
        assertResult(examId(compare(ComparisonActivity.class, "single", 0, "a,b", "b,")), 0, 0, 1, -1, 0, -100);
        // an answer where the key's trailing entries are blank is wrong
        Activity screen = compare(ComparisonActivity.class, "single", 4, "a,b,,", "a,c,,d");
        assertResult(examId(screen), 1, 0, 2, 2, 33.333f, 12.5f);
        assertMarks(screen, "+4.0", "-1.0", "   0", "-1.0");
    }

    @Test
    public void multipleCorrectScoring() {
        // case ignored; a subset of the key earns half; a superset or a foreign letter is wrong;
        // blanks are skipped
        Activity screen = compare(MultiCorrectComparisonActivity.class, "multiple", 4, "ab,abc,abc,ab,abc,ab",
                "AB,a,abcd,ad,d,");
        assertResult(examId(screen), 1, 1, 3, 3, 30, 12.5f);
        assertMarks(screen, "+4.0", "+2.0", "-1.0", "-1.0", "-1.0", "      0");
        // the key's letters in another order are fully correct; an answer where the key's
        // trailing entries are blank is wrong
        screen = compare(MultiCorrectComparisonActivity.class, "multiple", 4, "ba,c,,", "ab,c,,d");
        assertResult(examId(screen), 2, 0, 1, 7, 66.667f, 43.75f);
        assertMarks(screen, "+4.0", "+4.0", "      0", "-1.0");
        // nothing attempted: accuracy stays 0
        assertResult(examId(compare(MultiCorrectComparisonActivity.class, "multiple", 4, "a,b", "")), 0, 0, 0, 0, 0, 0);
    }
}
