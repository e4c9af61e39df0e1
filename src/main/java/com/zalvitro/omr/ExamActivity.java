/*
 * Runs one exam attempt. It loads an exam record by id, shows one row per question through a four-
 * or five-option adapter, and times the attempt with either a counting-up chronometer or a
 * countdown. The answer and review arrays are handed to the adapter, and changes come back through
 * onAnswerChange and markForReview, which write them to the database as comma-joined strings.
 * State comes from the saved bundle after recreation, or from the stored exam on a fresh start,
 * and initLayout must run only after answer, review, timerType and timePassedInSec are set.
 * Submitting saves the final answers, status and time, then opens the next screen, while back
 * offers to delete the exam.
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

import com.zalvitro.omr.adapters.FiveInputAdapter;
import com.zalvitro.omr.adapters.FourInputAdapter;
import com.zalvitro.omr.db.DatabaseHelper;
import com.zalvitro.omr.models.Exam;
import com.zalvitro.omr.utils.AnswerChangeListener;
import com.zalvitro.omr.utils.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamActivity extends AppCompatActivity implements AnswerChangeListener {
    String TAG = "ExamActivity";
    TextView timer, status, submit;
    RecyclerView recyclerView;
    /**
     * answer holds one entry per question, with "" meaning unanswered; review holds "n" or "y" per
     * question. Both are indexed by the question index the adapter reports.
     */
    String[] answer, review;
    DatabaseHelper db;
    /**
     * notAttempted is the number of "" entries in answer, and markedForReview is the number of
     * review entries that are not "n".
     */
    int totalQuestion = 0, notAttempted = 0, id, markedForReview = 0;
    Chronometer chronometer;
    CountDownTimer countDownTimer;
    Dialog mDialog;
    Exam exam;
    /**
     * Keys for the saved-instance bundle, written in onSaveInstanceState and read back in onCreate
     * and onRestoreInstanceState.
     */
    static String ANSWER_KEY = "ANSWER_KEY";
    static String REVIEW_KEY = "REVIEW_KEY";
    static String TIMER_STOPWATCH = "StopWatch";
    static String TIMER_TYPE = "TIMER_TYPE";
    static String EXAM_ID = "EXAM_ID";
    static String IS_RETRY = "IS_RETRY";
    static String TIME_PASSED = "TIME_PASSED";
    SharedPreferences preferences;
    String timerType = TIMER_STOPWATCH;
    Boolean isRetry = false;
    /**
     * Seconds already spent on this attempt, used to move the stopwatch base back or to shorten
     * the countdown when an attempt resumes.
     */
    long timePassedInSec = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam);
        preferences = new SharedPreferences(this);
        db = new DatabaseHelper(this);


        // After recreation the exam is reloaded by its saved id, but answers, review flags and
        // elapsed time come from the bundle, so edits made before the restart carry over.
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
            // For example, answers {"A","","C"} give notAttempted 1.
            notAttempted = countOccurrences(answer, "");
            // With 3 questions and review {"n","y","n"}, one entry is not "n", so markedForReview
            // is 1.
            markedForReview = exam.getTotalQuestion() - countOccurrences(review, "n");
        } else {
            Intent intent = getIntent();
            id = intent.getIntExtra("id", 0);
            isRetry = intent.getBooleanExtra("isRetry", false);

            exam = db.getExam(id);
            totalQuestion = exam.getTotalQuestion();
            notAttempted = exam.getTotalQuestion();
            timerType = exam.getTimerType();
            String usersAnswers = exam.getUsersAnswers();
            String markedForReview = exam.getMarkedForReview();

            // An empty stored string means nothing was saved yet, so every answer starts as "" and
            // elapsed time stays 0.
            if (usersAnswers.isEmpty()) {
                answer = new String[totalQuestion];
                for (int i = 0; i < totalQuestion; i++)
                    answer[i] = "";
            } else {
                // The limit of -1 keeps trailing empty fields, so "A,,," gives four entries and
                // unanswered questions at the end are not lost.
                answer = usersAnswers.split(",", -1);
                try {
                    JSONObject metadata = exam.getMetadata();
                    // A missing or non-numeric TIME_PASSED key raises JSONException and falls back
                    // to 0 seconds.
                    this.timePassedInSec = metadata.getInt("TIME_PASSED");
                } catch (JSONException e) {
                    this.timePassedInSec = 0;
                }
                notAttempted = countOccurrences(answer, "");
            }

            if (markedForReview.isEmpty()) {
                review = new String[totalQuestion];
                for (int i = 0; i < totalQuestion; i++)
                    review[i] = "n";
            } else {
                review = markedForReview.split(",", -1);
                // The field is named through this because a local string of the same name shadows
                // it here.
                this.markedForReview = totalQuestion - countOccurrences(review, "n");
            }
        }
        initLayout();
    }

    /**
     * equals is called on target, so null entries in the list never match; a null list or target
     * gives 0.
     */
    public int countOccurrences(String[] list, String target) {
        if (list == null || target == null)
            return 0;

        int count = 0;
        for (String item : list) {
            if (target.equals(item)) {
                count++;
            }
        }
        return count;
    }

    private void initLayout() {
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // pass the five options input adapter or four options input adapter
        if (exam.getOptions() < 5)
//            setting for 4 options input
            recyclerView.setAdapter(new FourInputAdapter(this, exam, this, true, answer, review));
        else
//            setting for 5 options input
            recyclerView.setAdapter(new FiveInputAdapter(this, exam, this, true, answer, review));

        submit = findViewById(R.id.tv_submit);
        // Tapping submit only opens the summary dialog; saving and leaving happen in that dialog's
        // button.
        submit.setOnClickListener(v -> openStatus());

        chronometer = findViewById(R.id.chronometer);
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // The display is rebuilt from the base as hh:mm:ss; 3,725,000 ms gives 1 hour,
                // 125,000 ms left, then 2 minutes, 5,000 ms left, then 5 seconds, shown as
                // 01:02:05. getTimePassedInSec parses this text, so it must stay three
                // colon-separated fields.
                long elapsedMillis = SystemClock.elapsedRealtime() - chronometer.getBase();
                int hours = (int) (elapsedMillis / 3600000);
                int minutes = (int) (elapsedMillis - hours * 3600000) / 60000;
                int seconds = (int) (elapsedMillis - hours * 3600000 - minutes * 60000) / 1000;
                String t = (hours < 10 ? "0" + hours : hours)
                        + ":" + (minutes < 10 ? "0" + minutes : minutes)
                        + ":" + (seconds < 10 ? "0" + seconds : seconds);
                chronometer.setText(t);
            }
        });
        timer = findViewById(R.id.tv_timer);
        // Any timer type other than the stopwatch value, compared without case, runs the
        // countdown.
        if (timerType.equalsIgnoreCase(TIMER_STOPWATCH)) {

            timer.setVisibility(View.GONE);
            // Moving the base back by the saved seconds makes the stopwatch continue from where
            // the attempt stopped; 90 saved seconds start the display at 00:01:30.
            chronometer.setBase(SystemClock.elapsedRealtime() - (timePassedInSec * 1000));
            chronometer.start();
        } else {
            chronometer.setVisibility(View.GONE);
            // The countdown length is the time limit in minutes minus the time already used. For
            // example, 30 minutes with 600 s passed gives 1,200,000 ms. The 60000L keeps the
            // multiplication in long arithmetic. A countdown from an earlier layout is stopped
            // first.
            if (countDownTimer != null)
                countDownTimer.cancel();
            countDownTimer = new CountDownTimer((exam.getDuration() * 60000L) - (timePassedInSec * 1000), 1000) {
                public void onTick(long millisUntilFinished) {
                    // Remaining time is split into hours, minutes and seconds in the same way as
                    // the stopwatch display.
                    int hours = (int) millisUntilFinished / 3600000;
                    int minutes = (int) (millisUntilFinished - hours * 3600000) / 60000;
                    int seconds = (int) (millisUntilFinished - hours * 3600000 - minutes * 60000) / 1000;
                    String t = (hours < 10 ? "0" + hours : hours)
                            + ":" + (minutes < 10 ? "0" + minutes : minutes)
                            + ":" + (seconds < 10 ? "0" + seconds : seconds);
                    timer.setText(t);
                    // Elapsed seconds are the exam length minus the time left; 30 minutes with
                    // 1,199,000 ms left gives (1,800,000 - 1,199,000) / 1000 = 601.
                    timePassedInSec = ((exam.getDuration() * 60000L) - millisUntilFinished) / 1000;
                }

                // When time runs out the question list is hidden so no further answers can be
                // picked; the submit view is left as it is.
                public void onFinish() {
                    recyclerView.setVisibility(View.GONE);
                }
            }.start();
        }

        status = findViewById(R.id.tv_status);
        // Shows answered over total, e.g. 7/20 when 13 answers are still "".
        status.setText((totalQuestion - notAttempted) + "/" + totalQuestion);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt(EXAM_ID, id);
        savedInstanceState.putCharSequenceArray(ANSWER_KEY, answer);
        savedInstanceState.putCharSequenceArray(REVIEW_KEY, review);
        savedInstanceState.putBoolean(IS_RETRY, isRetry);
        savedInstanceState.putString(TIMER_TYPE, timerType);
        // In stopwatch mode the elapsed time is read back from the chronometer text; in countdown
        // mode it is the value last set by onTick.
        savedInstanceState.putLong(TIME_PASSED, getTimePassedInSec());
    }

    private long getTimePassedInSec() {
        // "01:02:05" parses to 1 * 3600 + 2 * 60 + 5 = 3725 seconds.
        if (timerType.equalsIgnoreCase(TIMER_STOPWATCH))
            return Integer.parseInt(chronometer.getText().toString().split(":")[0]) * 3600L + Integer.parseInt(chronometer.getText().toString().split(":")[1]) * 60L + Integer.parseInt(chronometer.getText().toString().split(":")[2]);
        else return timePassedInSec;
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Repeats the bundle branch of onCreate, but takes the timer type from the bundle, then
        // builds the layout again.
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
        // Back does not just leave: it opens the delete confirmation for this exam.
        confirmDelete(exam);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching the views of a destroyed activity.
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onAnswerChange(int index, String selectedOption) {
        // After the shared array is updated, notAttempted is recounted by scanning every answer,
        // so the count matches the array whatever the entry held before.
        answer[index] = selectedOption;
        if (selectedOption.isEmpty())
            notAttempted--;
        else notAttempted++;
        int x = 0;
        for (int i = 0; i < totalQuestion; i++)
            if (answer[i].isEmpty()) x++;
        notAttempted = x;
        status.setText((totalQuestion - notAttempted) + "/" + exam.getTotalQuestion());
        // Each change stores the joined answers and the elapsed seconds at once, so a resumed
        // attempt restores both. Math.toIntExact throws ArithmeticException if the seconds leave
        // int range, and a JSON error is rethrown unchecked.
        exam.setUsersAnswers(getAnswers());

        JSONObject metadata = exam.getMetadata();
        try {
            metadata.put("TIME_PASSED", Math.toIntExact(getTimePassedInSec()));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        exam.setMetadata(metadata);

        db.updateExam(exam);

    }

    @Override
    public void markForReview(int index) {
        // Toggles the flag; any value other than "n" becomes "n" and lowers the count.
        if (review[index].equals("n")) {
            review[index] = "y";
            markedForReview += 1;
        } else {
            review[index] = "n";
            markedForReview -= 1;
        }
        exam.setMarkedForReview(getReviews());
        // in timer mode the duration holds the exam length and must not be overwritten
        if (timerType.equalsIgnoreCase(TIMER_STOPWATCH))
            exam.setDuration(Math.toIntExact(getTimePassedInSec()));

        db.updateExam(exam);
    }

    public String getAnswers() {
        // Joins the answers with commas so that split(",", -1) in onCreate gets the same entries
        // back; {"A","","C"} becomes "A,,C".
        StringBuilder builder = new StringBuilder(answer[0]);
        for (int i = 1; i < totalQuestion; i++)
            builder.append(",").append(answer[i]);
        return builder.toString();
    }

    public String getReviews() {
        // review: "n" not for review, "y" is review
        StringBuilder builder = new StringBuilder(review[0]);
        for (int i = 1; i < totalQuestion; i++)
            builder.append(",").append(review[i]);
        return builder.toString();
    }

    public void openStatus() {
        mDialog = new Dialog(this);
        // set content of the dialog.
        mDialog.setContentView(R.layout.dialog_exam_info);
        mDialog.setCancelable(true);

        TextView attempted = mDialog.findViewById(R.id.tv_attempt);
        TextView notattempted = mDialog.findViewById(R.id.tv_not_attempt);
        TextView reviews = mDialog.findViewById(R.id.tv_review);
        Button submit = mDialog.findViewById(R.id.btn_submit);

        attempted.setText(String.valueOf(exam.getTotalQuestion() - notAttempted));
        notattempted.setText(String.valueOf(notAttempted));
        reviews.setText(String.valueOf(markedForReview));
        submit.setOnClickListener(v -> {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat mdformat = new SimpleDateFormat("dd-MM-yyy HH:mm:ss");
            String strDate = mdformat.format(calendar.getTime());

            // A fresh copy of the record is loaded, and the answers, review flags, submission time
            // and, in stopwatch mode, duration are written onto it before it is stored.
            Exam currentExam = db.getExam(id);

            currentExam.setUsersAnswers(getAnswers());
            currentExam.setMarkedForReview(getReviews());
            currentExam.setTime(strDate);
            // In stopwatch mode the final duration is the elapsed seconds from the display; a
            // countdown keeps the stored exam length.
            if (timerType.equalsIgnoreCase(TIMER_STOPWATCH))
                currentExam.setDuration(Integer.parseInt(chronometer.getText().toString().split(":")[0]) * 3600 + Integer.parseInt(chronometer.getText().toString().split(":")[1]) * 60 + Integer.parseInt(chronometer.getText().toString().split(":")[2]));

            // A retry is marked "saved" and opens the comparison screen; any other attempt is
            // marked "answered" and opens answer input. The record is updated in this same handler
            // before the activity finishes.
            if (isRetry) {
                Intent intent = new Intent(this, ComparisonActivity.class);
                intent.putExtra("id", id);
                currentExam.setStatus("saved");
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, AnswerInputActivity.class);
                intent.putExtra("id", id);
                currentExam.setStatus("answered");

                startActivity(intent);
            }
            db.updateExam(currentExam);

            mDialog.dismiss();
            finish();
        });

        // The dialog is drawn with a transparent window background, centred, dims what is behind
        // it and spans the full width.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(mDialog.getWindow().getAttributes());


        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

        mDialog.getWindow().setAttributes(layoutParams);
        mDialog.show();
    }

    /**
     * Shows the exam title with yes and no buttons; yes removes the exam record by id and then
     * leaves through onNavigateUp, while no only closes the dialog.
     */
    public void confirmDelete(Exam exam) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_delete_exam_result);
        dialog.setCancelable(true);

        TextView examName = dialog.findViewById(R.id.tv_exam_name);
        Button yes = dialog.findViewById(R.id.btn_yes);
        Button no = dialog.findViewById(R.id.btn_no);

        examName.setText(String.valueOf(exam.getTitle()));

        no.setOnClickListener(view -> dialog.dismiss());
        yes.setOnClickListener(view -> {
            // delete the current exam
            this.db.deleteExam(exam.getId());
            dialog.dismiss();

            // go back
            this.onNavigateUp();
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
    }

    @Override
    public boolean onNavigateUp() {
        // The activity is finished before the default up handling runs.
        finish();
        return super.onNavigateUp();
    }
}
