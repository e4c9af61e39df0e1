/*
 * Runs a multiple-correct exam screen. It loads the exam record by id, restores the answer array
 * and review-flag array (one entry per question) from the database or from saved instance state,
 * and shows them in a list whose adapter reports changes back through AnswerChangeListener. Each
 * change is written straight to the database as comma-joined strings together with the elapsed
 * time, so an interrupted attempt can be resumed. Elapsed time comes either from a stopwatch
 * chronometer or from a countdown whose length is the exam duration minus the time already spent.
 * Submitting stamps the record and opens answer-key entry, or the scoring screen on a retry;
 * pressing back offers to delete the exam instead.
 */
package com.zalvitro.omr;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.omr.adapters.MultiCorrectFiveInputAdapter;
import com.zalvitro.omr.adapters.MultiCorrectFourInputAdapter;
import com.zalvitro.omr.db.DatabaseHelper;
import com.zalvitro.omr.models.Exam;
import com.zalvitro.omr.utils.AnswerChangeListener;
import com.zalvitro.omr.utils.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiSelectExamActivity extends AppCompatActivity implements AnswerChangeListener {

    String TAG = "MultiSelectExamActivity";
    /**
     * Bundle keys for the saved instance state; TIMER_STOPWATCH is also the timer-type value,
     * compared case-insensitively, that selects stopwatch mode.
     */
    static String EXAM_ID = "EXAM_ID";
    static String ANSWER_KEY = "ANSWER_KEY";
    static String REVIEW_KEY = "REVIEW_KEY";
    static String IS_RETRY = "IS_RETRY";
    static String TIMER_TYPE = "TIMER_TYPE";
    static String TIMER_STOPWATCH = "StopWatch";
    static String TIME_PASSED = "TIME_PASSED";
    int id;
    DatabaseHelper db;
    Exam exam;
    RecyclerView recyclerView;
    /**
     * Per question, answer holds the chosen letters or "" when unanswered, and review holds "y" or
     * "n"; both are joined with commas when stored.
     */
    String[] answer;
    String[] review;
    int totalQuestion = 0;
    /**
     * notAttempted counts the "" entries in answer; markedForReview counts the entries in review
     * that are not "n".
     */
    int notAttempted = 0;
    int markedForReview = 0;
    TextView status, timer;
    Chronometer chronometer;
    CountDownTimer countDownTimer;

    TextView submit;
    Dialog mDialog;
    SharedPreferences preferences;

    String timerType = TIMER_STOPWATCH;
    Boolean isRetry = false;
    /**
     * Seconds already spent. Restored from metadata or the bundle, it sets the stopwatch base or
     * shortens the countdown, and in countdown mode every tick keeps it current.
     */
    long timePassedInSec = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_select_exam);

        preferences = new SharedPreferences(this);
        db = new DatabaseHelper(this);

        // After a restart the arrays and elapsed time come from the bundle instead of the
        // database, but the timer type is still read from the exam record.
        if (savedInstanceState != null) {
            id = savedInstanceState.getInt(EXAM_ID, 0);
            exam = db.getExam(id);
            totalQuestion = exam.getTotalQuestion();
            notAttempted = exam.getTotalQuestion();
            markedForReview = 0;
            answer = (String[]) savedInstanceState.getCharSequenceArray(ANSWER_KEY);
            review = (String[]) savedInstanceState.getCharSequenceArray(REVIEW_KEY);
            timerType = exam.getTimerType();
            isRetry = savedInstanceState.getBoolean(IS_RETRY);
            timePassedInSec = savedInstanceState.getLong(TIME_PASSED);

            notAttempted = countOccurrences(answer, "");
            // Any flag other than "n" counts as marked.
            markedForReview = exam.getTotalQuestion() - countOccurrences(review, "n");

        } else {
            // get current exam
            Intent intent = getIntent();
            id = intent.getIntExtra("id", 0);
            isRetry = intent.getBooleanExtra("isRetry", false);

            exam = db.getExam(id);
            totalQuestion = exam.getTotalQuestion();
            notAttempted = exam.getTotalQuestion();
            timerType = exam.getTimerType();

            String usersAnswers = exam.getUsersAnswers();
            String reviews = exam.getMarkedForReview();

            // A fresh attempt starts with every answer "" and every flag "n".
            if (usersAnswers.isEmpty()) {
                answer = new String[totalQuestion];
                for (int i = 0; i < totalQuestion; i++) {
                    answer[i] = "";
                }
            } else {
                // Limit -1 keeps trailing empty fields, so unanswered questions at the end stay in
                // the array. Example: "A,," gives [A, "", ""].
                answer = usersAnswers.split(",", -1);
                try {
                    // Elapsed time is read only when answers were stored; a missing or non-integer
                    // TIME_PASSED key falls back to 0.
                    timePassedInSec = exam.getMetadata().getInt("TIME_PASSED");
                } catch (JSONException e) {
                    timePassedInSec = 0;
                }
                notAttempted = countOccurrences(answer, ""); // not attempted
            }

            if (reviews.isEmpty()) {
                review = new String[totalQuestion];
                for (int i = 0; i < totalQuestion; i++) {
                    review[i] = "n";
                }
            } else {
                review = reviews.split(",", -1);
                markedForReview = totalQuestion - countOccurrences(review, "n");
            }
        }

        initLayout();
    }

    /**
     * Counts entries equal to targetValue; null entries never match, and a null array or null
     * target gives 0.
     */
    public int countOccurrences(String[] arr, String targetValue) {

        if(arr == null || targetValue == null) return 0;

        int count = 0;

        for (String s : arr) {
            if (targetValue.equals(s)) {
                count++;
            }
        }

        return count;
    }

    private void initLayout() {

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Fewer than five options selects the four-choice rows, otherwise the five-choice rows;
        // both get this activity as listener and the shared answer and review arrays.
        if (exam.getOptions() < 5)
            recyclerView.setAdapter(new MultiCorrectFourInputAdapter(this, exam, this, true, answer, review));
        else
            recyclerView.setAdapter(new MultiCorrectFiveInputAdapter(this, exam, this, true, answer, review));

        submit = findViewById(R.id.tv_submit);
        submit.setOnClickListener(v -> openStatus());

        chronometer = findViewById(R.id.chronometer);
        // show the elapsed time as HH:mm:ss
        chronometer.setOnChronometerTickListener(chronometer -> {

            // Example: 3,725,000 ms since the base gives h 1, m 2, s 5, shown as "01:02:05";
            // getTimePassedInSec parses this same text back.
            long time = SystemClock.elapsedRealtime() - chronometer.getBase();
            int h = (int) (time / 3600000);
            int m = (int) (time - h * 3600000) / 60000;
            int s = (int) (time - h * 3600000 - m * 60000) / 1000;
            String t =
                    (h < 10 ? "0" + h : h) + ":" + (m < 10 ? "0" + m : m) + ":" + (s < 10 ? "0" + s : s);
            chronometer.setText(t);
        });

        timer = findViewById(R.id.tv_timer);

        if (timerType.equalsIgnoreCase(TIMER_STOPWATCH)) {
            timer.setVisibility(View.GONE);

            // Moving the base back by the seconds already spent makes the stopwatch continue from
            // the earlier total instead of zero.
            chronometer.setBase(SystemClock.elapsedRealtime() - (timePassedInSec * 1000));
            chronometer.start();
        } else {
            chronometer.setVisibility(View.GONE);

            // The countdown runs for the exam length in minutes minus the time already spent.
            // Example: 30 minutes with 600 s spent gives 1,200,000 ms. A countdown from an earlier
            // layout is stopped first.
            if (countDownTimer != null)
                countDownTimer.cancel();
            countDownTimer = new CountDownTimer((exam.getDuration() * 60 * 1000L) - (timePassedInSec * 1000), 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Example: 1,199,000 ms left gives h 0, m 19, s 59, shown as "00:19:59".
                    int h = (int) millisUntilFinished / (60 * 60 * 1000);
                    long t1 = millisUntilFinished - (h * 60 * 60 * 1000);
                    int m = (int) t1 / (60 * 1000);
                    long t2 = t1 - (m * 60 * 1000);
                    int s = (int) t2 / 1000;

                    String t =
                            (h < 10 ? "0" + h : h) + ":" + (m < 10 ? "0" + m : m) + ":" + (s < 10 ? "0" + s : s);
                    timer.setText(t);
                    // Elapsed seconds are the full length minus what is left; with 30 minutes and
                    // 1,199,000 ms left this gives 601.
                    timePassedInSec = (exam.getDuration() * 60 * 1000L - millisUntilFinished) / 1000;
                }

                @Override
                public void onFinish() {
                    // When time runs out the question list is hidden so no further answers can be
                    // entered; the submit control stays visible.
                    recyclerView.setVisibility(View.GONE);
                }
            }.start();
        }

        status = findViewById(R.id.tv_status);
        // Shows answered over total, e.g. 7/20 when 13 questions are unanswered.
        status.setText((totalQuestion - notAttempted) + "/" + totalQuestion);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXAM_ID, id);
        outState.putCharSequenceArray(ANSWER_KEY, answer);
        outState.putCharSequenceArray(REVIEW_KEY, review);
        outState.putBoolean(IS_RETRY, isRetry);
        outState.putString(TIMER_TYPE, timerType);
        // Elapsed time is taken fresh here so a recreated screen resumes from the current moment.
        outState.putLong(TIME_PASSED, getTimePassedInSec());
    }

    private long getTimePassedInSec() {
        if (timerType.equalsIgnoreCase(TIMER_STOPWATCH)) {
            // Stopwatch mode reads elapsed time back from the HH:mm:ss text written by the tick
            // listener, so it has one-second resolution. Example: "01:02:05" gives 3600 + 120 + 5
            // = 3725. Countdown mode returns the value kept by onTick.
            return (Integer.parseInt(chronometer.getText().toString().split(":")[0])*3600L)
                    + (Integer.parseInt(chronometer.getText().toString().split(":")[1])*60L)
                    + (Integer.parseInt(chronometer.getText().toString().split(":")[2]));
        }
        return timePassedInSec;
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Runs after onCreate when state was saved and rebuilds the state from the bundle again,
        // this time taking the timer type from it; initLayout then replaces the adapter and
        // restarts the timer.
        super.onRestoreInstanceState(savedInstanceState);

        id = savedInstanceState.getInt(EXAM_ID, 0);
        exam = db.getExam(id);
        totalQuestion = exam.getTotalQuestion();
        notAttempted = exam.getTotalQuestion();
        markedForReview = 0;
        answer = (String[]) savedInstanceState.getCharSequenceArray(ANSWER_KEY);
        review = (String[]) savedInstanceState.getCharSequenceArray(REVIEW_KEY);
        timerType = savedInstanceState.getString(TIMER_TYPE);
        isRetry = savedInstanceState.getBoolean(IS_RETRY);
        timePassedInSec = savedInstanceState.getLong(TIME_PASSED);

        notAttempted = countOccurrences(answer, "");
        markedForReview = exam.getTotalQuestion() - countOccurrences(review, "n");

        initLayout();
    }

    @Override
    public void onBackPressed() {
        // Offers to delete the in-progress exam; the screen stays until the exam is deleted.
        confirmDelete(exam);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its ticks do not keep updating the views of a destroyed screen.
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onAnswerChange(int pos, String ans) {
        // Stores the new answer in the shared array; an empty string marks the question as
        // unanswered.
        answer[pos] = ans;
        if(ans.isEmpty()) {
            notAttempted--;
        } else {
            notAttempted++;
        }

        // recount the unanswered questions
        notAttempted = 0;
        for (int i=0; i<totalQuestion; i++) {
            if(answer[i].isEmpty())
                notAttempted += 1;
        }

        status.setText((totalQuestion - notAttempted) + "/" + exam.getTotalQuestion());

        // Every change is saved at once: the comma-joined answers, plus the elapsed seconds under
        // TIME_PASSED in the exam's metadata object, which onCreate reads back when the exam is
        // reopened.
        exam.setUsersAnswers(getAnswers());
        JSONObject metadata = exam.getMetadata();
        try {
            // toIntExact throws ArithmeticException if the seconds exceed the int range; a
            // JSONException is rethrown unchecked.
            metadata.put("TIME_PASSED", Math.toIntExact(getTimePassedInSec()));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        db.updateExam(exam);
    }

    @Override
    public void markForReview(int pos) {
        // Toggles the flag and moves markedForReview by one in the same direction, so the count
        // tracks the flags that are not "n".
        if (review[pos].equals("n")) {
            review[pos] = "y";
            markedForReview += 1;
        } else {
            review[pos] = "n";
            markedForReview -= 1;
        }
        exam.setMarkedForReview(getReviews());
        // in timer mode the duration holds the exam length and must not be overwritten
        if (timerType.equalsIgnoreCase(TIMER_STOPWATCH)) {
            exam.setDuration(Math.toIntExact(getTimePassedInSec()));
        }
        db.updateExam(exam);
    }

    public String getAnswers() {
        // Joins the entries with commas starting from entry 0, so at least one entry is needed.
        // Example: [A, "", BC] gives "A,,BC", which onCreate splits back with limit -1 into the
        // same three entries.
        StringBuilder answers = new StringBuilder(answer[0]);

        for (int i = 1; i < totalQuestion; i++) {
            answers.append(",").append(answer[i]);
        }
        return answers.toString();
    }

    public String getReviews() {
        // Same joining as getAnswers for the flags, e.g. [n, y, n] gives "n,y,n".
        StringBuilder reviews = new StringBuilder(review[0]);

        for (int i = 1; i < totalQuestion; i++) {
            reviews.append(",").append(review[i]);
        }
        return reviews.toString();
    }

    public void openStatus() {
        mDialog = new Dialog(this);
        mDialog.setContentView(R.layout.dialog_exam_info);
        mDialog.setCancelable(true);
        TextView attempted = mDialog.findViewById(R.id.tv_attempt);
        TextView unattempted = mDialog.findViewById(R.id.tv_not_attempt);
        TextView marked = mDialog.findViewById(R.id.tv_review);
        Button submit = mDialog.findViewById(R.id.btn_submit);

        // Set
        attempted.setText(String.valueOf(exam.getTotalQuestion() - notAttempted));
        // The dialog shows the live counts kept by onAnswerChange and markForReview.
        unattempted.setText(String.valueOf(notAttempted));
        marked.setText(String.valueOf(markedForReview));

        // Final submit: stores answers and flags, resets partiallyCorrect, marks the exam answered
        // (saved on a retry) and stamps the time. A retry goes straight to scoring; otherwise the
        // user first enters the answer key.
        submit.setOnClickListener(v -> {
            // get current date & time
            Calendar c = Calendar.getInstance();
            // Day-month-year with 24-hour time, stored as the exam's time field.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyy HH:mm:ss");
            String formattedDate = sdf.format(c.getTime());

            // update record in datastore
            exam.setUsersAnswers(getAnswers());
            exam.setMarkedForReview(getReviews());
            // partiallyCorrect is cleared here; MultiCorrectComparisonActivity sets it again when
            // it scores.
            exam.setPartiallyCorrect(0);
            exam.setStatus(isRetry ? "saved" : "answered");
            exam.setTime(formattedDate);
            if (timerType.equalsIgnoreCase(TIMER_STOPWATCH)) {
                // Stopwatch mode stores the elapsed seconds, parsed from the HH:mm:ss text as in
                // getTimePassedInSec, as the duration; countdown mode keeps the exam length there.
                int time = Integer.parseInt(chronometer.getText().toString().split(":")[0]) * 3600 +
                        Integer.parseInt(chronometer.getText().toString().split(":")[1]) * 60 +
                        Integer.parseInt(chronometer.getText().toString().split(":")[2]);
                exam.setDuration(time);
            }
            db.updateExam(exam);

            // result
            if(isRetry) {
                // A retry skips key entry and goes straight to scoring against the stored key.
                Intent intent = new Intent(this, MultiCorrectComparisonActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
            }
            else {
                Intent intent = new Intent(this, MultipleCorrectAnswerInputActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
            }
            // The dialog is dismissed before finish so it is not left attached to the closing
            // activity's window.
            mDialog.dismiss();
            finish();
        });

        // Transparent background, centred, dimmed behind and full screen width; confirmDelete
        // repeats the same set-up.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        mDialog.getWindow().setAttributes(lp);

        mDialog.show();
    }

    public void confirmDelete (Exam exam) {
        Dialog mDialog = new Dialog(this);
        mDialog.setContentView(R.layout.dialog_delete_exam_result);
        mDialog.setCancelable(true);
        TextView examName = mDialog.findViewById(R.id.tv_exam_name);
        Button yes = mDialog.findViewById(R.id.btn_yes);
        Button no = mDialog.findViewById(R.id.btn_no);

        // Set
        examName.setText(String.valueOf(exam.getTitle()));

        no.setOnClickListener(v -> mDialog.dismiss());

        yes.setOnClickListener(v -> {
            // Yes removes the exam record, then onNavigateUp closes the screen; No or tapping
            // outside leaves the exam unchanged.
            db.deleteExam(exam.getId());
            mDialog.dismiss();
            onNavigateUp();
        });

        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        mDialog.getWindow().setAttributes(lp);

        mDialog.show();
    }

    @Override
    public boolean onNavigateUp() {
        // finish runs before the framework's up navigation, so the screen closes whatever super
        // returns.
        finish();
        return super.onNavigateUp();
    }
}
