package com.zalvitro.omr;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.omr.adapters.MultiCorrectComparisonAdapter;
import com.zalvitro.omr.db.DatabaseHelper;
import com.zalvitro.omr.models.Exam;
import com.zalvitro.omr.utils.ArrayUtils;

/**
 * Scores a finished multiple-correct exam, saves the result to the exam record, and lists each
 * question's key against the user's answer.
 */
public class MultiCorrectComparisonActivity extends AppCompatActivity{

    int id;
    DatabaseHelper db;
    Exam exam;
    RecyclerView recyclerView;
    TextView analysis;
    float percentage=0;
    float accuracy = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_multi_correct_comparison);

        db = new DatabaseHelper(this);

        // get current exam
        Intent intent = getIntent();
        id = intent.getIntExtra("id", 0);
        exam = db.getExam(id);
        // Scoring runs on every creation and writes the totals back with db.updateExam before the
        // list is built.
        calculateFinalResult(getArrayFromString(exam.getCorrectAnswers()), getArrayFromString(exam.getUsersAnswers()));

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new MultiCorrectComparisonAdapter(this, exam, getArrayFromString(exam.getCorrectAnswers()),
                getArrayFromString(exam.getUsersAnswers()), getArrayFromString(exam.getMarkedForReview())));

        analysis = findViewById(R.id.tv_analysis);
        analysis.setOnClickListener(v -> {
            Intent intent1 = new Intent(this, AnalysisActivity.class);
            intent1.putExtra("id", id);
            startActivity(intent1);
            finish();
        });
    }

    /**
     * Per question: a case-insensitive exact match, or the key's letters in another order, adds
     * MFC. An answer longer than the key subtracts MFW. Otherwise, if every chosen letter occurs in
     * the key, half of MFC is added. Any other answer subtracts MFW. Example: key "ABC" with
     * answer "AB" adds MFC/2.
     */
    public void calculateFinalResult(String[] correctAnswers, String[] usersAnswers) {
        float totalMark = 0;
        float mfc = exam.getMFC();
        float mfw = exam.getMFW();
        int correct = 0;
        int partiallyCorrect = 0;
        int wrong = 0;

        // Calculating result using correct, wrong & notAttempted.
        for (int i = 0; i < exam.getTotalQuestion(); i++) {
            // Unanswered questions (empty, or missing after trailing commas) are skipped
            if (usersAnswers[i] == null || usersAnswers[i].length() == 0) {
                continue;
            }
            if(correctAnswers[i].equalsIgnoreCase(usersAnswers[i])) {
                totalMark = totalMark + mfc;
                correct++;
            } else {
                // Fully Not Correct
                if (usersAnswers[i] != null && correctAnswers[i].length() < usersAnswers[i].length()) {
                    totalMark = totalMark - mfw;
                } else {
                    char[] correctAns = {};
                    char[] usersAns = {};

                    if (usersAnswers[i] != null && correctAnswers[i] != null) {
                        // Sorting both strings lets the equal-length check compare them position
                        // by position regardless of order.
                        correctAns = ArrayUtils.sortedString(correctAnswers[i]).toCharArray();
                        usersAns = ArrayUtils.sortedString(usersAnswers[i]).toCharArray();
                    }

                    boolean notMatchingChar = false;

                    // Check for permutation
                    if (correctAns.length == usersAns.length) {
                        for (int j = 0; j < usersAns.length; j++) {
                            if (correctAns[j] != usersAns[j]) {
                                notMatchingChar = true;
                                break;
                            }
                        }
                        if (!notMatchingChar) {
                            // The key's letters in another order: fully correct
                            totalMark = totalMark + mfc;
                            correct++;
                            continue;
                        }
                    } else {
                        // Subset test: each user letter is searched for in the key, and the first
                        // letter not found ends the scan with notMatchingChar set.
                        for (int j = 0; j < usersAns.length; j++) {
                            for (int k = 0; k < correctAns.length; k++) {
                                notMatchingChar = true;
                                if (correctAns[k] == usersAns[j]) {
                                    notMatchingChar = false;
                                    break;
                                }
                            }

                            if (notMatchingChar) {
                                break;
                            }
                        }

                    }
                    if (notMatchingChar) {
                        totalMark = totalMark - mfw;
                    } else {
                        // Partially Correct
                        totalMark = totalMark + (mfc / 2);
                        partiallyCorrect++;
                        // Skips wrong++ so a partial answer is not also counted as wrong.
                        continue;
                    }
                }
                wrong++;
            }
        }
        // A partial answer counts half. Example: 3 correct, 1 partial and 1 wrong give (300 + 50)
        // / 5 = 70. With nothing attempted it stays 0.
        accuracy = (correct+wrong+partiallyCorrect) == 0 ? 0 : ((correct * 100f) + (partiallyCorrect * 50f))/(correct+wrong+partiallyCorrect);

        float total = (exam.getTotalQuestion())*(exam.getMFC());
        // Avoids dividing by zero when there are no questions or MFC is 0. Example: 10 questions
        // at 4 marks with 22 obtained gives 55.
        if(total==0) total = 1;
        percentage = (totalMark*100f)/total;

        exam.setCorrect(correct);
        exam.setWrong(wrong);
        exam.setMarksObtained(totalMark);
        exam.setAccuracy(accuracy);
        exam.setPercentage(percentage);
        exam.setPartiallyCorrect(partiallyCorrect);
        db.updateExam(exam);
    }

    /**
     * split with limit 0 drops trailing empty fields, so the result can be shorter than the
     * question count. The gap is padded with "", which is skipped as unanswered when scoring and
     * is wrong as a key. Example: "A,,B,," with 5 questions becomes [A, "", B, "", ""]. Entries
     * beyond the question count are dropped.
     */
    public String[] getArrayFromString(String array) {
        String[] split = array.split(",", 0);
        if (split.length == exam.getTotalQuestion())
            return split;

        String[] answer = new String[exam.getTotalQuestion()];
        int i;
        for (i = 0; i < split.length && i < answer.length; i++) {
            answer[i] = split[i];
        }
        for (; i < answer.length; i++)
            answer[i] = "";

        return answer;
    }
}
