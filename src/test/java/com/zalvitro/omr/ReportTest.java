/*
 * Renders GenerateReportActivity for a stored exam and inspects, as plain text, the HTML it loads
 * into its WebView. Columns are found by splitting on the column div's style. Rows are counted by
 * the justify-content marker, and a question with no key is matched literally.
 */
package com.zalvitro.omr;

import static com.zalvitro.omr.Flows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** How the report lays its answer sheet out. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    private static String report(int questions, String key, String answers) {
        int id = store("T", questions, key, answers, "saved", "single", "01-01-2026 10:00:00");
        GenerateReportActivity report = Robolectric.buildActivity(GenerateReportActivity.class,
                new Intent().putExtra("examId", id)).setup().get();
        // Takes the data of the last loadDataWithBaseURL call from Robolectric's WebView shadow,
        // so the HTML is read before any rendering.
        return shadowOf((WebView) report.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    private static int[] questionsPerColumn(int questions) {
        // The key repeats a once per question, e.g. 3 gives a,a,a, and the answers stay empty.
        String html = report(questions, "a" + ",a".repeat(questions - 1), "");
        String[] columns = html.split("<div style='padding: 5px; width: 100%; display: flex; flex-direction: column;'>");
        int[] counts = new int[columns.length - 1];
        for (int i = 1; i < columns.length; i++)
            counts[i - 1] = columns[i].split("justify-content: space-evenly", -1).length - 1;
        return counts;
    }

    @Test
    public void answerSheetSplitsOverThreeColumnsFirstOnesTakingTheRest() {
        // 20 = 7+7+6 and 19 = 7+6+6: the remainder goes to the first columns.
        assertEquals("[7, 7, 6]", java.util.Arrays.toString(questionsPerColumn(20)));
        assertEquals("[7, 6, 6]", java.util.Arrays.toString(questionsPerColumn(19)));
        assertEquals("[6, 6, 6]", java.util.Arrays.toString(questionsPerColumn(18)));
    }

    @Test
    public void questionsAfterTheKeysLastEntryShowWithoutAKey() {
        String html = report(4, "a,b,,", "a,c,,d");
        // Key a,b,, leaves questions 3 and 4 unkeyed. Question 4, answered d, is expected with its
        // first option in a span carrying only its size.
        assertTrue(html.contains("4. </span><span style='height: 19px; width: 19px;'>&#9312;</span>"));
    }
}
