/*
 * Checks that DatabaseHelper upgrades an exams.db left at schema version 1 or 2, reading back id
 * 1, the one row Flows.oldDatabase writes into a fresh autoincrement table, and that selectAll
 * orders exams by the date in their day-first time strings.
 */
package com.zalvitro.omr;

import static com.zalvitro.omr.Flows.*;
import static org.junit.Assert.assertEquals;

import com.zalvitro.omr.models.Exam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** DatabaseHelper's upgrades and its newest-first order. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void upgradeFromVersion1AddsEveryNewerColumn() {
        // Version 1 had none of the partially-correct, question-type, metadata or timer columns,
        // so each value checked below is what the upgrade fills in for a row that never held one.
        oldDatabase(1);
        Exam exam = exam(1);
        assertEquals("Old", exam.getTitle());
        assertEquals("b,", exam.getUsersAnswers());
        assertEquals(0, exam.getPartiallyCorrect());
        assertEquals("single", exam.getQuestionType());
        assertEquals(0, exam.getMetadata().length());
        assertEquals("StopWatch", exam.getTimerType());
    }

    @Test
    public void upgradeFromVersion2KeepsTheQuestionType() {
        // The stored 'multiple' must survive the upgrade rather than take the 'single' default,
        // while metadata and timer are still added.
        oldDatabase(2);
        Exam exam = exam(1);
        assertEquals("multiple", exam.getQuestionType());
        assertEquals(0, exam.getMetadata().length());
        assertEquals("StopWatch", exam.getTimerType());
    }

    @Test
    public void selectAllPutsNewestFirstAcrossDaysMonthsAndYears() {
        // As text, 31-12-2025 would sort above 15-06-2026, so the expected order holds only if the
        // dates are compared by year, then month, then day.
        store("new year's eve", 1, "", "", "saved", "single", "31-12-2025 23:59:59");
        store("june", 1, "", "", "saved", "single", "15-06-2026 08:00:00");
        store("new year", 1, "", "", "saved", "single", "01-01-2026 00:00:00");
        store("second of january", 1, "", "", "saved", "single", "02-01-2026 12:00:00");
        List<String> titles = new ArrayList<>();
        for (Exam exam : db().selectAll())
            titles.add(exam.getTitle());
        assertEquals(List.of("june", "second of january", "new year", "new year's eve"), titles);
    }
}
