/*
 * Runs one test for each job of the app under Robolectric, driving the screens through the Flows
 * helpers and checking the intents, toasts, dialogs, views and database rows they leave behind.
 * Rows are seeded either with store, which writes an unscored exam, or with the full Exam
 * constructor. Read against the figures asserted here, its arguments run title, description,
 * questions, options, correct, wrong, duration, marks per correct and per wrong, marks obtained,
 * percentage, accuracy, key, answers, review marks, time, status, partially correct, question
 * type, metadata and timer type. Each expected number is traced from those seeded values.
 */
package com.zalvitro.omr;

import static com.zalvitro.omr.Flows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieDataSet;
import com.zalvitro.omr.models.Exam;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** One test for each job of the app, driven as a user drives it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Compares the chart's first data set point by point, in entry order, within 0.001.
     */
    private static void assertTrend(LineChart chart, float... values) {
        LineDataSet set = chart.getData().getDataSetByIndex(0);
        assertEquals(values.length, set.getEntryCount());
        for (int i = 0; i < values.length; i++)
            assertEquals(values[i], set.getEntryForIndex(i).getY(), 0.001f);
    }

    @Test
    public void dashboardSumsEveryExamAndTrendFollowsSpinner() {
        // A has 10 questions, 6 correct, 2 wrong, 120 seconds, 52 percent, 75 accuracy and none
        // partial.
        db().add(new Exam("A", "d", 10, 4, 6, 2, 120, 4, 1, 22, 52, 75, "", "", "", "01-01-2026 10:00:00",
                "saved", 0, "single", new JSONObject(), "StopWatch"));
        // B has 30 questions, 10 correct, 5 wrong, 90 seconds, 30 percent, 60 accuracy and 3
        // partial, and is one day later than A.
        db().add(new Exam("B", "d", 30, 4, 10, 5, 90, 4, 1, 0, 30, 60, "", "", "", "02-01-2026 10:00:00",
                "saved", 3, "multiple", new JSONObject(), "StopWatch"));
        LandingPageActivity landing = launch();

        PieDataSet pie = ((PieChart) landing.findViewById(R.id.pieChart)).getData().getDataSet();
        String[] labels = {"Correct", "Wrong", "Partially Correct", "Not Attempted"};
        // These are the sums across A and B: correct 6+10, wrong 2+5, partial 0+3, and not
        // attempted (10-6-2-0)+(30-10-5-3) = 2+12 = 14.
        float[] sums = {16, 7, 3, 14};
        for (int i = 0; i < 4; i++) {
            assertEquals(labels[i], pie.getEntryForIndex(i).getLabel());
            assertEquals(sums[i], pie.getEntryForIndex(i).getValue(), 0.001f);
        }
        // These are the means of the percentages, (52+30)/2, and of the accuracies, (75+60)/2.
        assertEquals("41.0%", text(landing, R.id.tvAvgPercentage));
        assertEquals("67.5%", text(landing, R.id.tvAvgAccuracy));
        // 7.5 is the mean of each exam's seconds per question, 120/10 = 12 and 90/30 = 3; pooling
        // the totals would give 210/40 = 5.25 instead.
        assertEquals("7.5 sec", text(landing, R.id.tvAvgTimePerQuestion));

        LineChart trend = landing.findViewById(R.id.lineChart);
        // Spinner entry 0 plots percentage, oldest exam first: A, then B.
        assertTrend(trend, 52, 30);
        Spinner metric = landing.findViewById(R.id.spinnerTrendSelector);
        metric.setSelection(1);
        idle();
        assertTrend(trend, 75, 60);
        metric.setSelection(2);
        idle();
        // Entry 2 plots seconds per question, the same 12 and 3 that lie behind the 7.5 average.
        assertTrend(trend, 12, 3);

        assertEquals("Need help? Whatsapp Now", text(landing, R.id.tv_whatsapp_now));
        click(landing, R.id.tv_whatsapp_now);
        Intent whatsapp = nextIntent(landing);
        assertEquals(Intent.ACTION_VIEW, whatsapp.getAction());
        assertEquals("wa.me", whatsapp.getData().getHost());
    }

    @Test
    public void landingMenuOpensListStoreAndShare() {
        LandingPageActivity landing = launch();
        // Each clickInDialog below taps the latest dialog, and each intent is read right after its
        // tap because nextIntent takes the started intent off Robolectric's queue.
        click(landing, R.id.ib_menu);
        clickInDialog(R.id.tv_recent);
        assertEquals(ExamListActivity.class.getName(), nextIntent(landing).getComponent().getClassName());

        clickInDialog(R.id.tv_other_apps);
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Studio",
                nextIntent(landing).getDataString());

        clickInDialog(R.id.tv_share_app);
        Intent chooser = nextIntent(landing);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps a send intent in a chooser, and the wrapped intent's text must end with the
        // app's store link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=com.zalvitro.omr"));

        clickInDialog(R.id.tv_update_app);
        // Update asks for the store app through the market scheme; with activity checks still off,
        // Robolectric records the intent even though nothing handles it.
        assertEquals("market://details?id=com.zalvitro.omr", nextIntent(landing).getDataString());

        // No store app: rating falls back to the store's web page.
        String web = "https://play.google.com/store/apps/details?id=com.zalvitro.omr";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser for the web url alone, so the market url stays unresolved.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With checks on, Robolectric throws for an activity intent that nothing resolves, and
        // that is what sends rating to the web page.
        shadowOf(app()).checkActivities(true);
        clickInDialog(R.id.tv_rate_app);
        assertEquals(web, nextIntent(landing).getDataString());
    }

    @Test
    public void exportCsvWritesEveryExamWithHeader() throws Exception {
        // Physics gets id 1 and Chemistry id 2; the file is expected in Physics, Chemistry order,
        // the reverse of the newest-first list.
        store("Physics", 2, "a,b", "a,c", "saved", "single", "01-01-2026 10:00:00");
        store("Chemistry", 2, "", "", "started", "single", "02-01-2026 10:00:00");
        LandingPageActivity landing = launch();
        click(landing, R.id.ib_menu);
        clickInDialog(R.id.tv_export_csv);

        File csv = new File(app().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "exam_data.csv");
        List<String> lines = Files.readAllLines(csv.toPath());
        // One header line plus one line per stored exam.
        assertEquals(3, lines.size());
        assertTrue(lines.get(0).startsWith("EXAM_ID,EXAM_TITLE,DESCRIPTION,QUESTIONS,"));
        assertTrue(lines.get(1).startsWith("1,Physics,desc,2,4,"));
        // The key and the answers contain commas, so each is quoted to stay a single field.
        assertTrue(lines.get(1).contains(",\"a,b\",\"a,c\","));
        assertTrue(lines.get(2).startsWith("2,Chemistry,"));
        // The file lands in the app's external Documents folder, and the toast carries its full
        // path.
        assertEquals("CSV exported to: " + csv.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createExamSavesItAndOpensTheExam() throws Exception {
        // Options entry 1, timer entry 1 and question type 0, which the asserts below show as 5,
        // CountDown and Single.
        MainActivity main = fillForm("Physics", "3", 1, 1, "30", 0);
        assertEquals("5", text(main, R.id.actv_options));
        assertEquals("CountDown", text(main, R.id.et_timer));
        assertEquals("Single", text(main, R.id.actv_question_type));
        // These optional start and end numbers end up in the exam's metadata JSON under
        // START_INDEX and END_INDEX.
        type(main, R.id.et_start_index, "11");
        type(main, R.id.et_end_index, "13");
        click(main, R.id.btn_start);
        assertEquals("Exam Created Successfully!", ShadowToast.getTextOfLatestToast());

        Exam exam = exam(examId(next(main, ExamActivity.class)));
        assertEquals("Physics", exam.getTitle());
        assertEquals(3, exam.getTotalQuestion());
        assertEquals(5, exam.getOptions());
        assertEquals(30, exam.getDuration());
        assertEquals(4f, exam.getMFC(), 0);
        assertEquals(1f, exam.getMFW(), 0);
        assertEquals("started", exam.getStatus());
        assertEquals("single", exam.getQuestionType());
        assertEquals("CountDown", exam.getTimerType());
        assertEquals(11, exam.getMetadata().getInt("START_INDEX"));
        assertEquals(13, exam.getMetadata().getInt("END_INDEX"));

        click(main, R.id.tv_activities);
        assertEquals(ExamListActivity.class.getName(), nextIntent(main).getComponent().getClassName());
    }

    @Test
    public void singleAnswerExamSavesEachChangeAndSubmits() {
        // Five options, stopwatch and single answer, so option e exists.
        MainActivity main = fillForm("Physics", "3", 1, 0, "", 0);
        click(main, R.id.btn_start);
        ExamActivity screen = next(main, ExamActivity.class);
        int id = examId(screen);
        tick(screen, 0, "e");
        // Tapping c twice leaves it unchecked, because a second tap on the chosen option clears
        // the answer.
        tick(screen, 1, "cc");
        assertFalse(((RadioButton) row(screen, 1).findViewById(R.id.c)).isChecked());
        tick(screen, 1, "a");
        click(row(screen, 2), R.id.ib_mark_for_review);
        // Status counts answered over total: questions 1 and 2 are answered, and question 3 is
        // only marked.
        assertEquals("2/3", text(screen, R.id.tv_status));
        assertTrue(text(screen, R.id.chronometer).matches("\\d\\d:\\d\\d:\\d\\d"));
        // Answers are saved on each change, one comma-separated slot per question, so the empty
        // third slot leaves a trailing comma; review marks hold an n or y for every question.
        assertEquals("e,a,", exam(id).getUsersAnswers());
        assertEquals("n,n,y", exam(id).getMarkedForReview());

        click(screen, R.id.tv_submit);
        View info = dialog().getWindow().getDecorView();
        assertEquals("2", text(info, R.id.tv_attempt));
        assertEquals("1", text(info, R.id.tv_not_attempt));
        assertEquals("1", text(info, R.id.tv_review));
        clickInDialog(R.id.btn_submit);
        assertEquals(id, examId(next(screen, AnswerInputActivity.class)));
        // Submitting moves the exam from started to answered and hands the same id to key entry.
        assertEquals("answered", exam(id).getStatus());
    }

    @Test
    public void backFromAnExamOffersToDeleteIt() {
        ExamActivity screen = createExam("Physics", 2, 0, ExamActivity.class);
        int id = examId(screen);
        // Back does not leave the screen; it first asks, naming the exam.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals("Physics", text(dialog().getWindow().getDecorView(), R.id.tv_exam_name));
        clickInDialog(R.id.btn_no);
        assertFalse(screen.isFinishing());
        assertEquals("Physics", exam(id).getTitle());
        screen.onBackPressed();
        clickInDialog(R.id.btn_yes);
        // Yes deletes the row, so getExam finds nothing, and it closes the screen.
        assertNull(exam(id));
        assertTrue(screen.isFinishing());

        MultiSelectExamActivity multi = createExam("Chemistry", 2, 1, MultiSelectExamActivity.class);
        multi.onBackPressed();
        assertFalse(multi.isFinishing());
        clickInDialog(R.id.btn_yes);
        assertNull(exam(examId(multi)));
        assertTrue(multi.isFinishing());
    }

    @Test
    public void multipleCorrectExamTakesSeveralOptionsPerQuestion() {
        MultiSelectExamActivity screen = createExam("Chemistry", 2, 1, MultiSelectExamActivity.class);
        int id = examId(screen);
        // c, a and b are checked, then a second tap on b unchecks it; the stored 'ac' is in letter
        // order, not tap order.
        tick(screen, 0, "cab");
        tick(screen, 0, "b");
        tick(screen, 1, "d");
        click(row(screen, 1), R.id.ib_mark_for_review);
        assertEquals("ac,d", exam(id).getUsersAnswers());
        assertEquals("n,y", exam(id).getMarkedForReview());
        assertEquals("2/2", text(screen, R.id.tv_status));

        assertEquals(id, examId(submit(screen, MultipleCorrectAnswerInputActivity.class)));
        assertEquals("answered", exam(id).getStatus());
    }

    @Test
    public void answerKeyIsRefusedUntilCompleteThenSaved() {
        ExamActivity screen = createExam("Physics", 2, 0, ExamActivity.class);
        tick(screen, 0, "a");
        AnswerInputActivity key = submit(screen, AnswerInputActivity.class);
        int id = examId(key);
        click(key, R.id.tv_submit);
        // Nothing is ticked yet, so both of the 2 questions count as left.
        assertEquals("2 answer left", ShadowToast.getTextOfLatestToast());
        tick(key, 0, "a");
        tick(key, 1, "d");
        // The two ticks must survive the rebuild, or the submit below would be refused again.
        key = restoreFromParcel(key);
        click(key, R.id.tv_submit);
        assertEquals(id, examId(next(key, ComparisonActivity.class)));
        // The key is stored in question order, and the exam moves to saved.
        assertEquals("a,d", exam(id).getCorrectAnswers());
        assertEquals("saved", exam(id).getStatus());
    }

    @Test
    public void comparisonScoresAndListsEachQuestion() {
        ExamActivity screen = createExam("Physics", 3, 0, ExamActivity.class);
        tick(screen, 0, "a");
        tick(screen, 1, "b");
        AnswerInputActivity key = submit(screen, AnswerInputActivity.class);
        tick(key, 0, "a");
        tick(key, 1, "c");
        tick(key, 2, "d");
        click(key, R.id.tv_submit);
        ComparisonActivity comparison = next(key, ComparisonActivity.class);

        int id = examId(comparison);
        // The answers a, b and a blank are set against the key a, c, d, giving 1 correct, 1 wrong
        // and 1 blank. Marks are 4 - 1 = 3; accuracy is 1 of 2 attempted = 50; percentage is 3 of
        // the 3 × 4 = 12 available = 25.
        assertResult(id, 1, 0, 1, 3, 50, 25);
        // An unattempted question shows three spaces and a 0 rather than a signed figure.
        String[] marks = {"+4.0", "-1.0", "   0"};
        for (int i = 0; i < 3; i++)
            assertEquals(marks[i], text(row(comparison, i), R.id.tv_marks));
        // Question 2's row shows the key's c beside the chosen b.
        assertEquals("c", text(row(comparison, 1), R.id.correct));
        assertEquals("b", text(row(comparison, 1), R.id.your));

        click(comparison, R.id.tv_analysis);
        assertEquals(id, examId(next(comparison, AnalysisActivity.class)));
    }

    @Test
    public void multipleCorrectComparisonGivesHalfForPartOfTheKey() {
        MultiSelectExamActivity screen = createExam("Chemistry", 3, 1, MultiSelectExamActivity.class);
        tick(screen, 0, "a");
        tick(screen, 1, "bc");
        MultipleCorrectAnswerInputActivity key = submit(screen, MultipleCorrectAnswerInputActivity.class);
        tick(key, 0, "ab");
        tick(key, 1, "bc");
        click(key, R.id.tv_submit);
        assertEquals("1 answer left", ShadowToast.getTextOfLatestToast());
        tick(key, 2, "d");
        click(key, R.id.tv_submit);
        MultiCorrectComparisonActivity comparison = next(key, MultiCorrectComparisonActivity.class);

        int id = examId(comparison);
        assertEquals("saved", exam(id).getStatus());
        // Question 1 answers a against the key ab, which is partial and earns half of 4, so +2;
        // question 2 matches bc, +4; question 3 is blank. Marks are 6 and percentage is 6/12 = 50;
        // the 75 accuracy matches 1 correct plus half for the partial, over 2 attempted.
        assertResult(id, 1, 1, 0, 6, 75, 50);
        assertEquals("+2.0", text(row(comparison, 0), R.id.tv_marks));
        assertEquals("+4.0", text(row(comparison, 1), R.id.tv_marks));

        click(comparison, R.id.tv_analysis);
        assertEquals(id, examId(next(comparison, AnalysisActivity.class)));

        // a key left part done counts its stored entries when reopened
        store("Biology", 12, ",,,,,,,,,,,a", "", "answered", "multiple", "31-12-2026 10:00:00");
        // The Biology key has 12 slots with only the last filled, so 11 are left; its time puts it
        // first in the newest-first list, and an answered multiple exam opens the multiple-correct
        // key screen.
        key = openFromList(0, MultipleCorrectAnswerInputActivity.class);
        click(key, R.id.tv_submit);
        assertEquals("11 answer left", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void analysisShowsFiguresAndLeadsOn() {
        // 3 questions, 2 correct, 0 wrong, 3725 seconds, 8 marks, 66.6667 percent and 100
        // accuracy, with the key a,b,c against the answers a, b and a blank.
        int id = (int) db().add(new Exam("Mock", "desc", 3, 4, 2, 0, 3725, 4, 1, 8, 66.6667f, 100, "a,b,c", "a,b,", "n,n,n",
                "01-01-2026 10:00:00", "saved", 0, "single", new JSONObject(), "StopWatch"));
        AnalysisActivity analysis = openFromList(0, AnalysisActivity.class);
        assertEquals("Mock", text(analysis, R.id.tv_title));
        assertEquals("3", text(analysis, R.id.tv_total_question));
        assertEquals("2", text(analysis, R.id.tv_correct));
        assertEquals("0", text(analysis, R.id.tv_wrong));
        assertEquals("1", text(analysis, R.id.tv_not_attempted));
        // Marks are shown over the float total 3 × 4 = 12.0, and not attempted is 3 - 2 - 0 = 1.
        assertEquals("8/12.0", text(analysis, R.id.tv_marks_obtained));
        assertEquals("100", text(analysis, R.id.tv_accuracy));
        // The percentage is shown to two places.
        assertEquals("66.67", text(analysis, R.id.tv_percentage));
        // 3725 seconds is 1 hour, 2 minutes and 5 seconds.
        assertEquals("01:02:05", text(analysis, R.id.tv_duration));
        assertEquals(View.GONE, analysis.findViewById(R.id.partially_correct_layout).getVisibility());

        click(analysis, R.id.btn_go_to_home);
        // btn_go_to_home starts a chooser around a plain-text report that opens with the exam name
        // and question count.
        Intent share = nextIntent(analysis).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Exam Performance Report:\nExam: Mock\nTotal Question: 3\n"));
        click(analysis, R.id.btn_generate_report);
        assertEquals(id, next(analysis, GenerateReportActivity.class).getIntent().getIntExtra("examId", 0));
        click(analysis, R.id.btn_retry);
        Intent retry = nextIntent(analysis);
        assertEquals(MainActivity.class.getName(), retry.getComponent().getClassName());
        assertEquals("Mock retry(1)", retry.getStringExtra("name"));
        click(analysis, R.id.tv_analysis);
        assertEquals(id, examId(next(analysis, ComparisonActivity.class)));

        db().add(new Exam("Multi", "desc", 3, 4, 1, 0, 60, 4, 1, 6, 50, 75, "ab,c,d", "a,c,", "n,n,n",
                "02-01-2026 10:00:00", "saved", 1, "multiple", new JSONObject(), "StopWatch"));
        // Multi is one day newer, so it is row 0, and because it is multiple it shows its 1
        // partially correct.
        analysis = openFromList(0, AnalysisActivity.class);
        assertEquals(View.VISIBLE, analysis.findViewById(R.id.partially_correct_layout).getVisibility());
        assertEquals("1", text(analysis, R.id.tv_partially_correct));
    }

    @Test
    @Config(shadows = {PrintServiceStandIn.class, PrintServiceStandIn.LoadingWebView.class})
    public void reportShowsTheAnswerSheetAndPrints() {
        // The key a,b,c is set against the answers a, c and a blank, with question 2 marked for
        // review; 65 seconds prints as 00:01:05.
        db().add(new Exam("Mock Test", "desc", 3, 4, 1, 1, 65, 4, 1, 3, 25, 50, "a,b,c", "a,c,", "n,y,n",
                "01-01-2026 10:00:00", "saved", 0, "single", new JSONObject(), "StopWatch"));
        AnalysisActivity analysis = openFromList(0, AnalysisActivity.class);
        click(analysis, R.id.btn_generate_report);
        GenerateReportActivity report = next(analysis, GenerateReportActivity.class);

        String html = shadowOf((WebView) report.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<b>MOCK TEST</b>"));
        assertTrue(html.contains("<p style='color: black;'>00:01:05</p>"));
        String bubble = "<span style='height: 19px; width: 19px; background: %s; color: white; border-radius: 9px;"
                + " padding: 0px; margin: 0px; text-align: center;'>%s</span>";
        // Question 1 was answered right, so its chosen option a is drawn as a green bubble and its
        // number stays uncolored.
        assertTrue(html.contains("<span style='width: 24px'>1. </span>" + String.format(bubble, "green", "&#9312;")));
        // Question 2 was answered wrong: its number turns red, the unpicked option a has no
        // background, the key's b is grey and the wrong pick c is red.
        assertTrue(html.contains("<span style='color: red; width: 24px'>2. </span><span style='height: 19px; width: 19px;'>&#9312;</span>"
                + String.format(bubble, "grey", "&#9313;") + String.format(bubble, "red", "&#9314;")));

        click(report, R.id.tv_analysis);
        // Printing from the report is expected to queue one job named after the title, with its
        // space turned into an underscore.
        assertEquals(List.of("Mock_Test"), PrintServiceStandIn.jobs);
    }

    @Test
    public void examListShowsNewestFirstRoutesAndDeletes() throws Exception {
        // Times are written in the stored day-first pattern relative to now, so the relative
        // labels stay the same whenever the test runs.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
        long now = System.currentTimeMillis();
        JSONObject range = new JSONObject(Map.of("START_INDEX", 1, "END_INDEX", 20));
        db().add(new Exam("Older", "d", 20, 4, 11, 0, 60, 4, 1, 44, 55, 100, "", "", "",
                format.format(new Date(now - 2 * 86_400_000L)), "saved", 0, "single", range, "StopWatch"));
        db().add(new Exam("Newer", "d", 20, 4, 0, 0, 0, 4, 1, 0, 0, 0, "", "", "",
                format.format(new Date(now - 3 * 3_600_000L)), "started", 0, "single", new JSONObject(), "StopWatch"));
        LandingPageActivity landing = launch();
        click(landing, R.id.tv_activities);
        ExamListActivity list = next(landing, ExamListActivity.class);

        assertEquals("Newer", text(row(list, 0), R.id.tv_title));
        // A row shows the question range only when its metadata holds one, followed by the
        // percentage to one decimal and a relative time.
        assertEquals("0.0% • 3 hours ago", text(row(list, 0), R.id.tv_description));
        assertEquals("1-20 • 55.0% • 2 days ago", text(row(list, 1), R.id.tv_description));
        // A started exam shows the edit icon, and a saved one shows the forward arrow.
        assertEquals(R.drawable.baseline_mode_edit_24, drawableId(row(list, 0).findViewById(R.id.ib_open)));
        assertEquals(R.drawable.baseline_arrow_forward_ios_24, drawableId(row(list, 1).findViewById(R.id.ib_open)));
        ImageView avatar = row(list, 0).findViewById(R.id.iv_avatar);
        // Polls for at most 100 × 50 ms = 5 seconds.
        for (int wait = 0; avatar.getDrawable() == null && wait < 100; wait++) {
            Thread.sleep(50); // Glide draws the avatar on its own threads
            idle();
        }
        assertTrue(avatar.getDrawable() != null);

        row(list, 1).performClick();
        assertEquals(AnalysisActivity.class.getName(), nextIntent(list).getComponent().getClassName());

        row(list, 0).performLongClick();
        assertEquals("Newer", text(dialog().getWindow().getDecorView(), R.id.tv_exam_name));
        clickInDialog(R.id.btn_yes);
        // Deleting refreshes the list in place, so Older moves up to row 0.
        assertEquals("Older", text(row(list, 0), R.id.tv_title));
        row(list, 0).performLongClick();
        clickInDialog(R.id.btn_yes);
        // With every exam gone, the list is hidden and the empty label shows.
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_no_attempts).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.recyclerview).getVisibility());

        click(list, R.id.ib_back);
        assertTrue(list.isFinishing());
    }

    @Test
    public void retryCopiesTheKeyAndGoesStraightToComparison() {
        // A saved single exam with the key a,b and the answers a,c.
        store("Mock", 2, "a,b", "a,c", "saved", "single", "01-01-2026 10:00:00");
        AnalysisActivity analysis = openFromList(0, AnalysisActivity.class);
        click(analysis, R.id.btn_retry);
        MainActivity main = next(analysis, MainActivity.class);
        assertEquals("Mock retry(1)", text(main, R.id.et_title));
        assertEquals("2", text(main, R.id.et_total_question));
        // The question count is copied and locked, so it keeps the copied key's length.
        assertFalse(main.findViewById(R.id.et_total_question).isEnabled());
        pick(main, R.id.et_timer, 0);
        click(main, R.id.btn_start);
        ExamActivity screen = next(main, ExamActivity.class);
        int id = examId(screen);
        // The new exam carries the old key from the start.
        assertEquals("a,b", exam(id).getCorrectAnswers());

        tick(screen, 0, "a");
        tick(screen, 1, "b");
        // With a key already present, submitting skips key entry and opens comparison; both
        // answers match, so correct is 2.
        submit(screen, ComparisonActivity.class);
        assertEquals("Mock retry(1)", exam(id).getTitle());
        assertEquals("saved", exam(id).getStatus());
        assertEquals(2, exam(id).getCorrect());
    }

    @Test
    public void halfDoneExamResumesWithAnswersMarksAndTime() {
        ExamActivity screen = createExam("Physics", 3, 0, ExamActivity.class);
        // 65 seconds pass on the stopwatch before the screen is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        tick(screen, 0, "c");
        click(row(screen, 1), R.id.ib_mark_for_review);
        screen.finish();

        ExamActivity resumed = openFromList(0, ExamActivity.class);
        assertTrue(((RadioButton) row(resumed, 0).findViewById(R.id.c)).isChecked());
        assertEquals(R.drawable.ic_review_marked, drawableId(row(resumed, 1).findViewById(R.id.ib_mark_for_review)));
        assertEquals(R.drawable.ic_review, drawableId(row(resumed, 0).findViewById(R.id.ib_mark_for_review)));
        assertEquals("1/3", text(resumed, R.id.tv_status));
        // The resumed stopwatch starts from the 65 seconds saved before.
        assertEquals("00:01:05", text(resumed, R.id.chronometer));
    }

    @Test
    public void examsFromAnOlderDatabaseStillOpen() {
        // A version 1 row has no question type, yet it still opens the single-answer screen, with
        // b chosen for question 1 from 'b,' and question 2 marked from 'n,y'.
        oldDatabase(1);
        ExamActivity screen = openFromList(0, ExamActivity.class);
        assertEquals("Old", exam(examId(screen)).getTitle());
        assertTrue(((RadioButton) row(screen, 0).findViewById(R.id.b)).isChecked());
        assertEquals(R.drawable.ic_review_marked, drawableId(row(screen, 1).findViewById(R.id.ib_mark_for_review)));
    }

    /**
     * Reads from Robolectric's shadow which drawable resource an ImageView shows, so the tests
     * compare icons by resource id.
     */
    private static int drawableId(View imageView) {
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }
}
