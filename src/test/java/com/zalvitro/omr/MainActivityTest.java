/*
 * Drives MainActivity's create form through the Flows helpers and checks which inputs the start
 * button refuses and which it accepts. Each refusal is checked by the latest toast and by the
 * database still holding no exam. The accepted case follows the next screen to the stored exam and
 * reads its duration, timer type and metadata.
 */
package com.zalvitro.omr;

import static com.zalvitro.omr.Flows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvitro.omr.models.Exam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** MainActivity's checks on the create form. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Only the latest toast is compared, so a form that raises several messages passes when the
     * named one came last. The exam list is checked across every earlier refusal in the same test,
     * so it must stay empty throughout.
     */
    private static void assertRefused(MainActivity main, String toast) {
        click(main, R.id.btn_start);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertTrue(db().getAllExams().isEmpty());
    }

    @Test
    public void refusesMissingOrBadInput() {
        MainActivity main = fillForm("", "3", 0, 0, "", 0);
        assertRefused(main, "Fill all section!");

        main = fillForm("Physics", "3", 0, 0, "", 0);
        type(main, R.id.et_correct, "four");
        // A non-decimal correct-marks value is refused with its own message.
        assertRefused(main, "Enter valid decimal value for marks for correct and wrong answer fields!");

        main = fillForm("Physics", "ten", 0, 0, "", 0);
        assertRefused(main, "Enter valid number value for total questions and options fields!");

        main = fillForm("Physics", "3", 0, 0, "", 0);
        type(main, R.id.et_start_index, "x");
        type(main, R.id.et_end_index, "y");
        // Non-numeric start and end indexes give this message rather than the number-field
        // message.
        assertRefused(main, "Start and End Index is missing");

        main = fillForm("Physics", "3", 0, 1, "", 0);
        // Two toasts show here: the duration message appears at some point, but the generic
        // fill-all message comes last.
        assertRefused(main, "Fill all section!");
        assertTrue(ShadowToast.showedToast("Enter valid number for duration in minute!"));
    }

    @Test
    public void indexRangeAndStopWatchDurationMayStayEmpty() {
        // A lone start index and a zero duration still create the exam. Its metadata then lacks
        // START_INDEX, and the timer falls to StopWatch.
        MainActivity main = fillForm("Physics", "3", 0, 0, "", 0);
        type(main, R.id.et_start_index, "5");
        click(main, R.id.btn_start);
        Exam exam = exam(examId(next(main, ExamActivity.class)));
        assertEquals(0, exam.getDuration());
        assertEquals("StopWatch", exam.getTimerType());
        assertFalse(exam.getMetadata().has("START_INDEX"));
        assertFalse(ShadowToast.showedToast("Enter valid number for duration in minute!"));
    }
}
