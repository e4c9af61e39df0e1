/*
 * Shows the stored result of one exam, looked up through the "id" intent extra, and fills the
 * statistics views from it. onCreate loads the exam, then setStats writes the figures and wires
 * the share, report and retry buttons. Sharing sends a plain-text summary through a chooser;
 * report opens GenerateReportActivity; retry opens MainActivity with a new title that no stored
 * exam uses yet. Tapping the analysis view opens the per-question comparison screen and closes
 * this one.
 */
package com.zalvitro.omr;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvitro.omr.db.DatabaseHelper;
import com.zalvitro.omr.models.Exam;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AnalysisActivity extends AppCompatActivity {

    private static final String TAG = "AnalysisActivity";
    DatabaseHelper db;

    Exam exam;
    int id;

    ImageButton back;
    TextView analysis;
    /**
     * Exact, case-sensitive match found by a linear scan; retryNaming uses it to test each
     * candidate title against every stored name.
     */
    private static boolean containsName(final ArrayList<String> list, final String name) {
        for (String item : list) {
            if (item.equals(name)) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis);

        db = new DatabaseHelper(this);

        // The same id is passed on to whichever comparison screen or MainActivity is opened later,
        // so it must stay the id the exam was loaded with.
        id = getIntent().getIntExtra("id", 0);
        exam = db.getExam(id);

        setStats(exam);

        back = findViewById(R.id.ib_menu);
        back.setOnClickListener(view -> finish());
        analysis = findViewById(R.id.tv_analysis);
        analysis.setOnClickListener(view -> {
            Intent intent;
            // Question type is compared ignoring case: "multiple" opens the multi-correct
            // comparison and any other value opens the single-answer one. finish() removes this
            // screen, so going back skips it.
            if(exam.getQuestionType().equalsIgnoreCase("multiple")) {
                intent = new Intent(this, MultiCorrectComparisonActivity.class);
            }else {
                intent = new Intent(this, ComparisonActivity.class);
            }

            intent.putExtra("id", id);
            startActivity(intent);
            this.finish();
        });
    }

    private void setStats(Exam exam){
        LinearLayout partiallyCorrectLayout = findViewById(R.id.partially_correct_layout);
        TextView title, correct, wrong, pCorrect, totalQuestion, duration, accuracy, percentage, marksObtained, not_attempted;
        title = findViewById(R.id.tv_title);
        correct = findViewById(R.id.tv_correct);
        wrong = findViewById(R.id.tv_wrong);
        pCorrect = findViewById(R.id.tv_partially_correct);
        not_attempted = findViewById(R.id.tv_not_attempted);

        totalQuestion = findViewById(R.id.tv_total_question);
        duration = findViewById(R.id.tv_duration);
        accuracy= findViewById(R.id.tv_accuracy);
        percentage= findViewById(R.id.tv_percentage);
        marksObtained = findViewById(R.id.tv_marks_obtained);

        // The not-attempted count is derived here, not stored: 50 questions with 30 correct, 12
        // wrong and 3 partially correct gives 5.
        int notAttempted = exam.getTotalQuestion() - exam.getCorrect() - exam.getWrong() - exam.getPartiallyCorrect();

        // At most two fraction digits are kept: 71.4285 shows as "71.43" and 80.0 as "80".
        DecimalFormat dc = new DecimalFormat();
        dc.setMaximumFractionDigits(2);

        // setting all text to view

        title.setText(String.valueOf(exam.getTitle()));
        correct.setText(String.valueOf(exam.getCorrect()));
        wrong.setText(String.valueOf(exam.getWrong()));
        // Only multi-correct exams have a partially correct figure; for other types its whole row
        // is hidden.
        if(exam.getQuestionType().equalsIgnoreCase("multiple")){
            pCorrect.setText(String.valueOf(exam.getPartiallyCorrect()));
        }else{
            partiallyCorrectLayout.setVisibility(View.GONE);
        }
        not_attempted.setText(String.valueOf(notAttempted));
        accuracy.setText(dc.format(exam.getAccuracy()));
        percentage.setText(dc.format(exam.getPercentage()));

        // Splits a duration in seconds into hours, minutes and seconds, each padded to two digits:
        // 3725 gives hr 1, then 125 left, min 2, then 5 left, so "01:02:05". Hours above 99 print
        // in full.
        long seconds = exam.getDuration();
        int hr = (int) (seconds/3600);
        seconds -= hr*3600;
        int min = (int) seconds/60;
        seconds -= min*60;
        String d = (hr < 10 ? "0"+hr : hr)
                +":"+(min < 10 ? "0"+min : min)
                +":"+(seconds < 10 ? "0"+seconds : seconds);
        duration.setText(d);

        totalQuestion.setText(String.valueOf(exam.getTotalQuestion()));
        // Full marks are total questions times marks for a correct answer, e.g. 50 × 4 shows as
        // "108/200".
        marksObtained.setText(dc.format(exam.getMarksObtained()) + "/" + exam.getTotalQuestion() * exam.getMFC());
        Button share, report, again;
        // The view with the home id is the one wired to sharing here.
        share = findViewById(R.id.btn_go_to_home);
        report = findViewById(R.id.btn_generate_report);
        again = findViewById(R.id.btn_retry);
        share.setOnClickListener(v -> shareReport(exam));
        report.setOnClickListener(v -> generateReport(exam));
        again.setOnClickListener(v -> retry());
    }

    private void shareReport(Exam exam){

        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        Intent intent = new Intent(Intent.ACTION_SEND);
        String packageName = this.getPackageName();
        String link;
        try {
            // The store link is built from the installed package name, so it follows the
            // application id.
            link = "https://play.google.com/store/apps/details?id=" + packageName;
        }catch (ActivityNotFoundException ex) {
            link = "https://play.google.com/store/apps/details?id="+packageName;
        }

        intent.setType("text/plain");
        // The summary repeats the figures shown on screen, using the same two-digit formatting.
        String message = "Exam Performance Report:\n"
                + "Exam: " + exam.getTitle() + "\n"
                + "Total Question: " + exam.getTotalQuestion() + "\n"
                + "Correct: " + exam.getCorrect() + "\n"
                + "Wrong: " + exam.getWrong() + "\n"
                + "Marks Obtained: " + df.format(exam.getMarksObtained()) + "\n"
                + "Full Marks: " + exam.getTotalQuestion() * exam.getMFC() + "\n"
                + "Percentage:  " + df.format(exam.getPercentage()) + "\n"
                + "Accuracy: " + df.format(exam.getAccuracy()) + "\n\n\n"
                + " Dynamic OMR App for practicing objective examinations, daily practice problems and exercises. Download now \n" + link;

        intent.putExtra(Intent.EXTRA_TITLE, "Syllabus Tracker");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(intent, "Share using"));
    }

    public void generateReport(Exam exam) {
        Intent intent = new Intent(this, GenerateReportActivity.class);
        // This screen passes the exam under the key "examId", not "id" as the other screens do.
        intent.putExtra("examId", exam.getId());
        startActivity(intent);
    }

    /**
     * Keeps the original exam id and sends the new title with the retry flag; this screen stays
     * open beneath MainActivity.
     */
    private void retry() {
        String name = retryNaming(exam.getTitle());
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("isRetry", true);
        intent.putExtra("name", name);
        startActivity(intent);
    }

    /**
     * Strips an earlier " retry(n)" suffix, then counts n upward from 1 until "base retry(n)" is
     * not among the names from the database. Example: "Physics retry(2)" splits into two tokens,
     * keeps "Physics ", and if retry(1) and retry(2) exist it returns "Physics retry(3)".
     */
    private String retryNaming(String name) {
        StringBuilder newName = new StringBuilder();
        ArrayList<String> exams = db.getAllNameStartingWith("");
        boolean namePresent = true;
        int i = 1;
        // Starts empty but is always replaced when the loop ends, because the list of names is
        // finite.
        String output = newName.toString();
        if (name.contains("retry(")){
            String[] split = name.split(" ");
            // Drops only the last space-separated token. A one-word title that contains "retry("
            // keeps that word whole, so the new suffix is added after it.
            int count = split.length > 1 ? split.length - 1 : split.length;
            for (int j = 0; j < count; j++) {
                newName.append(split[j]).append(" ");
            }
        }else {
            newName.append(name).append(" ");
        }

        while (namePresent){
            if (containsName(exams, newName + "retry(" + i + ")")) {
                i = i + 1;
            }else {
                namePresent = false;
                output = newName + "retry(" + i + ")";
            }
            Log.d(TAG, "retryNaming: " + newName + "retry(" + i + ") -- " + name);
        }
        return output;
    }
}
