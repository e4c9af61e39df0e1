/*
 * Grades one exam by comparing its stored correct answers with the user's answers question by
 * question. It writes the counts, marks, accuracy and percentage back to the exam in the database,
 * then lists every question through ComparisonAdapter. Grading runs in onCreate before anything is
 * shown, so AnalysisActivity, opened from the analysis button with the same id, reads the updated
 * figures.
 */
package com.zalvitro.omr;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.omr.adapters.ComparisonAdapter;
import com.zalvitro.omr.db.DatabaseHelper;
import com.zalvitro.omr.models.Exam;

public class ComparisonActivity extends AppCompatActivity {

    DatabaseHelper db;
    RecyclerView recyclerView;
    int id;

    Exam exam;
    TextView analysis;

    /**
     * These counters only ever increase and start at zero, so calculateResult must run once per
     * instance; a second call would add to the earlier totals.
     */
    int correctAnswer = 0, notAttempted = 0, wrongAnswer = 0;
    float percentage = 0, accuracy = 0, marksObtained = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comparison);

        db = new DatabaseHelper(this);

        id = getIntent().getIntExtra("id", 0);
        exam = db.getExam(id);

        // Both answer strings are normalised to exactly one entry per question before grading, so
        // every index up to the question count exists.
        calculateResult(getArrayFromString(exam.getCorrectAnswers()), getArrayFromString(exam.getUsersAnswers()));

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ComparisonAdapter(this,exam, getArrayFromString(exam.getCorrectAnswers()),getArrayFromString(exam.getUsersAnswers()), getArrayFromString(exam.getMarkedForReview())));

        analysis = findViewById(R.id.tv_analysis);
        analysis.setOnClickListener(view -> {
            Intent intent = new Intent(this, AnalysisActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
            this.finish();
        });

    }

    /**
     * Answers are compared after trimming. A blank or null user answer counts as not attempted; a
     * null correct entry makes any attempted answer wrong. No partial credit is given here.
     */
    public void calculateResult(String[] correct, String[] user) {
        for (int i = 0; i < exam.getTotalQuestion(); i++) {
            if (user[i] == null || user[i].trim().isEmpty()) {
                notAttempted++;
            }
            else if(correct[i] == null || !correct[i].trim().equals(user[i].trim())) {
                wrongAnswer++;
            }else {
                correctAnswer++;
            }
        }
        // For example, 30 correct and 12 wrong with 4 marks per correct and 1 per wrong gives 120
        // − 12 = 108. Accuracy is 30/42 × 100 ≈ 71.43, and percentage is 108 × 100 / 200 = 54. A
        // zero full-marks total divides by 1 instead.
        marksObtained = correctAnswer * exam.getMFC() - wrongAnswer * exam.getMFW();
        accuracy = (correctAnswer + wrongAnswer) == 0 ? 0 : 100*correctAnswer / (float)(correctAnswer+wrongAnswer);
        percentage = marksObtained * 100 / (exam.getTotalQuestion()*exam.getMFC() == 0 ? 1: exam.getTotalQuestion()*exam.getMFC() );
        exam.setCorrect(correctAnswer);
        exam.setWrong(wrongAnswer);
        exam.setMarksObtained(marksObtained);
        exam.setAccuracy(accuracy);
        exam.setPercentage(percentage);
        db.updateExam(exam);
    }

    public String[] getArrayFromString(String answer) {
        // A limit of 0 drops trailing empty fields, so the array can be short. Only the first
        // missing slot gets ""; later slots stay null, which calculateResult counts as not
        // attempted. Entries beyond the question count are dropped.
        String[] split = answer.split(",", 0);
        if(split.length == exam.getTotalQuestion()) {
            return split;
        }
        String[] padded = new String[exam.getTotalQuestion()];
        int i = 0;
        for (; i < split.length && i < padded.length; i++) {
            padded[i] = split[i];
        }
        if (i < padded.length)
            padded[i] = "";

        return padded;
    }
}
