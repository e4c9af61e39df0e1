/*
 * Lets the user enter the answer key for a multiple-correct exam, one entry per question, and
 * stores it on the exam record. The exam id comes from the "id" extra or, after recreation, from
 * the saved bundle; the answers come from the exam's comma-joined correctAnswers or from that
 * bundle. initLayout counts the empty entries into notAttempted and builds the list adapter, and
 * onAnswerChange writes each edit into the array, recounts and saves at once. Submit works only
 * when no entry is empty; it then marks the exam "saved" and opens the comparison screen.
 */
package com.zalvitro.omr;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.omr.adapters.MultiCorrectFiveInputAdapter;
import com.zalvitro.omr.adapters.MultiCorrectFourInputAdapter;
import com.zalvitro.omr.db.DatabaseHelper;
import com.zalvitro.omr.models.Exam;
import com.zalvitro.omr.utils.AnswerChangeListener;

import java.util.Objects;

public class MultipleCorrectAnswerInputActivity extends AppCompatActivity implements AnswerChangeListener {
    String TAG = "MultipleCorrectAnswerInputActivity";
    RecyclerView recyclerView;
    TextView submit;
    /**
     * notAttempted holds the number of empty entries in answer, and submit is refused while it is
     * above zero.
     */
    int notAttempted,id, totalQuestion = 0;
    /**
     * answer has one entry per question, with "" meaning not yet answered; review is only stored,
     * restored and handed to the adapter here.
     */
    String[] answer, review;
    Boolean isMultiSelect=true;
    Exam exam;
    DatabaseHelper db;

    /**
     * These are the bundle keys written by onSaveInstanceState and read back in onCreate and
     * onRestoreInstanceState.
     */
    static String EXAM_ID = "EXAM_ID";
    static String ANSWER_KEY = "ANSWER_KEY";
    static String REVIEW_KEY = "REVIEW_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_correct_answer_input);
        db=new DatabaseHelper(this);

        if (savedInstanceState != null) {
            id = savedInstanceState.getInt(EXAM_ID, 0);
            exam = db.getExam(id);
            totalQuestion = exam.getTotalQuestion();
            // The counter starts at the full question count. initLayout then counts the empty
            // answers, and onAnswerChange recounts them.
            notAttempted = exam.getTotalQuestion();
            isMultiSelect=Objects.equals(exam.getQuestionType(), "multiple");
            answer = (String[]) savedInstanceState.getCharSequenceArray(ANSWER_KEY);
            review = (String[]) savedInstanceState.getCharSequenceArray(REVIEW_KEY);
        } else {
            Intent intent = getIntent();
            id = intent.getIntExtra("id", 0);
            exam = db.getExam(id);
            totalQuestion = exam.getTotalQuestion();
            notAttempted = exam.getTotalQuestion();
            isMultiSelect=Objects.equals(exam.getQuestionType(), "multiple");
            review = new String[totalQuestion];
            String correctAnswers=exam.getCorrectAnswers();
            // A blank key becomes totalQuestion empty strings, so later isEmpty checks and
            // getAnswers never meet null. Otherwise the split limit of -1 keeps trailing empty
            // fields, so "a,,c," gives four entries ("a", "", "c", ""), matching what getAnswers
            // writes.
            if(correctAnswers.isEmpty()){
                answer = new String[totalQuestion];
                for (int i=0;i<totalQuestion;i++)
                    answer[i]="";
            }
            else
                answer = correctAnswers.split(",", -1);
        }
        
        initLayout();
    }

    private void initLayout(){
        // Keys already stored or restored count at once, not only after the next change.
        notAttempted = 0;
        for (int i = 0; i < totalQuestion; i++)
            if (answer[i].isEmpty())
                notAttempted++;
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Exams with fewer than five options use the four-option adapter, and all others use the
        // five-option one.
        if (db.getExam(id).getOptions() < 5)
            recyclerView.setAdapter(new MultiCorrectFourInputAdapter(this, db.getExam(id), this, false, answer, review));
        else
            recyclerView.setAdapter(new MultiCorrectFiveInputAdapter(this, db.getExam(id), this, false, answer, review));

        submit = findViewById(R.id.tv_submit);

        submit.setOnClickListener(view -> {
            // For example, with three empty entries this shows "3 answer left" and nothing is
            // saved.
            if (notAttempted > 0)
                Toast.makeText(this, notAttempted + " answer left", Toast.LENGTH_SHORT).show();
            else {
                exam.setCorrectAnswers(getAnswers());
                exam.setStatus("saved");
                db.updateExam(exam);

                Intent intent = new Intent(this, MultiCorrectComparisonActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
                // finish removes this screen, so Back from the comparison screen does not return
                // to the input.
                finish();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXAM_ID,id);
        outState.putCharSequenceArray(ANSWER_KEY,answer);
        outState.putCharSequenceArray(REVIEW_KEY,review);

    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate when state is restored. It reloads the exam, takes the saved
        // arrays and calls initLayout again, which recounts and builds a new adapter.
        id = savedInstanceState.getInt(EXAM_ID, 0);
        exam = db.getExam(id);
        totalQuestion = exam.getTotalQuestion();
        notAttempted = exam.getTotalQuestion();
        answer = (String[]) savedInstanceState.getCharSequenceArray(ANSWER_KEY);
        review = (String[]) savedInstanceState.getCharSequenceArray(REVIEW_KEY);

        initLayout();
    }

    @Override
    public void markForReview(int pos) {
        //not applicable to this activity
    }

    @Override
    public void onAnswerChange(int pos, String ans) {
        answer[pos]=ans;
        if(ans.isEmpty())
            notAttempted--;
        else
            notAttempted++;
        // A full recount over every entry sets notAttempted, so the result depends only on the
        // array after this edit.
        int unanswered=0;
        for(int i=0;i<totalQuestion;i++)
            if(answer[i].isEmpty())
                unanswered++;
        notAttempted=unanswered;
        // Each change is saved to the database at once, so a partly entered key survives leaving
        // the screen without submitting.
        exam.setCorrectAnswers(getAnswers());
        db.updateExam(exam);
    }

    public String getAnswers() {
        // Joins the entries with commas, so {"ab", "", "c"} gives "ab,,c". Empty entries keep
        // their place, so the split in onCreate restores the same positions. It starts from
        // answer[0], so answer needs at least one entry.
        StringBuilder stringBuilder = new StringBuilder(answer[0]);
        for (int i=1; i<totalQuestion;i++) {
            stringBuilder.append(",");
            stringBuilder.append(answer[i]);
        }
        return stringBuilder.toString();
    }

}
