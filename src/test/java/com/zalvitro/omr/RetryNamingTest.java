/*
 * Stores exams through Flows.store, opens AnalysisActivity on one, clicks retry and reads the name
 * extra of the intent it starts. Which titles are stored decides the number that comes next.
 */
package com.zalvitro.omr;

import static com.zalvitro.omr.Flows.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The name that the analysis gives a retry. */
@RunWith(RobolectricTestRunner.class)
public class RetryNamingTest {

    private static String retryName(int id) {
        AnalysisActivity analysis = Robolectric.buildActivity(AnalysisActivity.class, new Intent().putExtra("id", id)).setup().get();
        click(analysis, R.id.btn_retry);
        return nextIntent(analysis).getStringExtra("name");
    }

    private static int saved(String title) {
        return store(title, 1, "a", "a", "saved", "single", "01-01-2026 10:00:00");
    }

    @Test
    public void retryTakesTheNextFreeNumber() {
        int mock = saved("Mock");
        assertEquals("Mock retry(1)", retryName(mock));
        saved("Mock retry(1)");
        // Mock retry(1) is now stored, so the count moves on to 2.
        assertEquals("Mock retry(2)", retryName(mock));

        // a title that already holds retry(n) loses that word instead of piling suffixes
        int second = saved("Mock 1 retry(2)");
        assertEquals("Mock 1 retry(1)", retryName(second));
        saved("Mock 1 retry(1)");
        // With Mock 1 retry(1) saved, the next name skips 2 and lands on 3, as the stored Mock 1
        // retry(2) itself already takes that number.
        assertEquals("Mock 1 retry(3)", retryName(second));
    }
}
