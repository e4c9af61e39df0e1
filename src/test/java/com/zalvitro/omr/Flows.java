package com.zalvitro.omr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.omr.db.DatabaseHelper;
import com.zalvitro.omr.models.Exam;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What a user does in the app, step by step, for the tests. */
final class Flows {
    private Flows() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static DatabaseHelper db() {
        return new DatabaseHelper(app());
    }

    static Exam exam(int id) {
        return db().getExam(id);
    }

    /** Stores an exam row as the screens leave it and returns its id. */
    static int store(String title, int questions, String key, String answers, String status, String type, String time) {
        return (int) db().add(new Exam(title, "desc", questions, 4, 0, 0, 0, 4, 1, 0, 0, 0, key, answers, "", time,
                status, 0, type, new JSONObject(), "StopWatch"));
    }

    /** Starts the manifest's launcher activity, as the start does. */
    static LandingPageActivity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return show(Robolectric.buildActivity(LandingPageActivity.class, intent).setup().get());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextIntent(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Opens the activity that `from` started last, checking that it is of the given type. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = nextIntent(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return show(Robolectric.buildActivity(type, intent).setup().get());
    }

    /**
     * Tells the views that their window is visible, as a device does and Robolectric does not; the
     * exam's stopwatch runs only in a visible window.
     */
    static <T extends Activity> T show(T activity) {
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        idle();
        return activity;
    }

    /** Builds the screen anew from its saved state sent through a parcel, as after the process was killed. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T restoreFromParcel(T activity) {
        Bundle state = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(activity, state);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(activity.getClassLoader());
        parcel.recycle();
        return show((T) Robolectric.buildActivity(activity.getClass(), activity.getIntent()).setup(restored).get());
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void clickInDialog(int id) {
        click(dialog().getWindow().getDecorView(), id);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks a picker field, then chooses the entry at the given position in the bottom dialog. */
    static void pick(Activity activity, int field, int position) {
        click(activity, field);
        ((Spinner) dialog().findViewById(R.id.filter_spinner)).setSelection(position);
        idle();
    }

    static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the option of each letter (a to e) in a question's row. */
    static void tick(Activity activity, int position, String letters) {
        int[] ids = {R.id.a, R.id.b, R.id.c, R.id.d, R.id.e};
        for (char letter : letters.toCharArray())
            click(row(activity, position), ids[letter - 'a']);
    }

    /** Fills the create form with 4 marks for correct and 1 for wrong. */
    static MainActivity fillForm(String title, String questions, int options, int timer, String duration, int questionType) {
        LandingPageActivity landing = launch();
        click(landing, R.id.btn_create_omr);
        MainActivity main = next(landing, MainActivity.class);
        type(main, R.id.et_title, title);
        type(main, R.id.et_desc, "practice");
        type(main, R.id.et_total_question, questions);
        type(main, R.id.et_correct, "4");
        type(main, R.id.et_wrong, "1");
        type(main, R.id.et_duration, duration);
        pick(main, R.id.actv_options, options);
        pick(main, R.id.et_timer, timer);
        pick(main, R.id.actv_question_type, questionType);
        return main;
    }

    /** Creates an exam from the landing page: 4 options, stopwatch; type 0 single, 1 multiple. */
    static <T extends Activity> T createExam(String title, int questions, int questionType, Class<T> screen) {
        MainActivity main = fillForm(title, String.valueOf(questions), 0, 0, "", questionType);
        click(main, R.id.btn_start);
        return next(main, screen);
    }

    /** Opens the exam list from the landing page and taps the row at the given position. */
    static <T extends Activity> T openFromList(int position, Class<T> screen) {
        LandingPageActivity landing = launch();
        click(landing, R.id.tv_activities);
        ExamListActivity list = next(landing, ExamListActivity.class);
        row(list, position).performClick();
        return next(list, screen);
    }

    /** Leaves exams.db as an older version of the app wrote it, with one started exam. */
    static void oldDatabase(int version) {
        java.io.File file = app().getDatabasePath("exams.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE EXAMS (EXAM_ID INTEGER PRIMARY KEY AUTOINCREMENT, EXAM_TITLE TEXT, DESCRIPTION TEXT,"
                + " QUESTIONS INTEGER, OPTIONS INTEGER, CORRECT INTEGER, WRONG INTEGER, DURATION INTEGER, MFC REAL,"
                + " MFW REAL, MARKS_OBTAINED REAL, PERCENTAGE REAL, ACCURACY REAL, CORRECT_ANSWERS TEXT,"
                + " USERS_ANSWERS TEXT, MARKED_FOR_REVIEW TEXT, TIME TEXT, STATUS TEXT"
                + (version == 2 ? ", PARTIALLY_CORRECT INTEGER DEFAULT 0, QUESTION_TYPE TEXT)" : ")"));
        old.execSQL("INSERT INTO EXAMS (EXAM_TITLE, DESCRIPTION, QUESTIONS, OPTIONS, CORRECT, WRONG, DURATION, MFC, MFW,"
                + " MARKS_OBTAINED, PERCENTAGE, ACCURACY, CORRECT_ANSWERS, USERS_ANSWERS, MARKED_FOR_REVIEW, TIME, STATUS"
                + (version == 2 ? ", QUESTION_TYPE" : "")
                + ") VALUES ('Old', 'd', 2, 4, 0, 0, 0, 4, 1, 0, 0, 0, '', 'b,', 'n,y', '01-01-2024 10:00:00', 'started'"
                + (version == 2 ? ", 'multiple')" : ")"));
        old.setVersion(version);
        old.close();
    }

    /** Checks the result that a comparison saved for the exam. */
    static void assertResult(int id, int correct, int partial, int wrong, float marks, float accuracy, float percentage) {
        Exam exam = exam(id);
        assertEquals(correct, exam.getCorrect());
        assertEquals(partial, exam.getPartiallyCorrect());
        assertEquals(wrong, exam.getWrong());
        assertEquals(marks, exam.getMarksObtained(), 0.001f);
        assertEquals(accuracy, exam.getAccuracy(), 0.001f);
        assertEquals(percentage, exam.getPercentage(), 0.001f);
    }

    static int examId(Activity activity) {
        return activity.getIntent().getIntExtra("id", 0);
    }

    /** Submits an exam through its status dialog and returns the screen it opens. */
    static <T extends Activity> T submit(Activity exam, Class<T> screen) {
        click(exam, R.id.tv_submit);
        clickInDialog(R.id.btn_submit);
        return next(exam, screen);
    }
}
