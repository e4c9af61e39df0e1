/*
 * Collects the answer key for one exam, with one slot per question. The slots start from the
 * exam's stored comma-separated correct answers, and a four- or five-option list adapter reports
 * each choice back through onAnswerChange. Every change joins the slots and writes them to the
 * database at once. Submit is refused while any slot is empty; otherwise it marks the exam "saved"
 * and opens ComparisonActivity. The answer and review arrays are kept across configuration changes
 * through the instance-state bundle.
 */
package com.zalvitro.omr;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.omr.adapters.FiveInputAdapter;
import com.zalvitro.omr.adapters.FourInputAdapter;
import com.zalvitro.omr.db.DatabaseHelper;
import com.zalvitro.omr.models.Exam;
import com.zalvitro.omr.utils.AnswerChangeListener;

public class AnswerInputActivity extends AppCompatActivity implements AnswerChangeListener {

    String TAG = "AnswerInputActivity";
    DatabaseHelper db;
    /**
     * Bundle keys shared by onSaveInstanceState, onCreate and onRestoreInstanceState.
     */
    static String EXAM_ID = "EXAM_ID",ANSWER_KEY = "ANSWER_KEY",REVIEW_KEY = "REVIEW_KEY";

    int notAttempted, id, totalQuestion = 0;
    Exam exam;
    RecyclerView recyclerView;
    TextView submit;
    String[] answer, review;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_input);

        db = new DatabaseHelper(this);


        if(savedInstanceState != null) {
            // Restore the inputs after a configuration change
            id = savedInstanceState.getInt(EXAM_ID, 0);
            exam = db.getExam(id);
            totalQuestion = exam.getTotalQuestion();
            // Starts at the total. initLayout then counts the empty answers.
            notAttempted = exam.getTotalQuestion();
            answer = (String[]) savedInstanceState.getCharSequenceArray(ANSWER_KEY);
            review = (String[]) savedInstanceState.getCharSequenceArray(REVIEW_KEY);
        }else{
            // No saved state, so initializing from db
            id = getIntent().getIntExtra("id", 0);
            exam = db.getExam(id);
            totalQuestion = exam.getTotalQuestion();
            notAttempted = exam.getTotalQuestion();
            // Review flags start as all-null entries and are only carried through the bundle on
            // this screen.
            review = new String[totalQuestion];
            String correctAnswers = exam.getCorrectAnswers();
            // An empty stored key yields one "" per question. Otherwise split with limit -1 keeps
            // trailing empty fields, so "A,,C," gives four slots, one per comma-separated field.
            if(correctAnswers.isEmpty()){
                answer = new String[totalQuestion];
                for(int i = 0; i < totalQuestion ; i++)
                    answer[i] = "";
            }else {
                answer = correctAnswers.split(",", -1);
            }
        }

        initLayout();

    }

    private void initLayout() {
        // Keys already stored or restored count at once, not only after the next change.
        notAttempted = 0;
        for (int i = 0; i < totalQuestion; i++)
            if (answer[i].isEmpty())
                notAttempted++;
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Fewer than five options selects the four-option adapter, and anything else the
        // five-option one. Both share the same answer and review arrays, so edits land in these
        // fields.
        if (exam.getOptions() < 5) {
            recyclerView.setAdapter(new FourInputAdapter(this, exam, this,false, answer, review));
        } else {
            recyclerView.setAdapter(new FiveInputAdapter(this, exam, this,false, answer, review));
        }
        submit = findViewById(R.id.tv_submit);
        // set on submit
        submit.setOnClickListener(v->{
            // For example, three empty slots show "3 answer left" and nothing is saved.
            if (notAttempted > 0) {
                Toast.makeText(this, notAttempted + " answer left", Toast.LENGTH_SHORT).show();
            }else{
                // The key is joined again and stored before the status changes, so the comparison
                // screen reads the final answers.
                exam.setCorrectAnswers(getAnswers());
                exam.setStatus("saved");
                db.updateExam(exam);
                Intent intent = new Intent(this, ComparisonActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXAM_ID, id);
        outState.putCharSequenceArray(ANSWER_KEY, answer);
        outState.putCharSequenceArray(REVIEW_KEY, review);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        id = savedInstanceState.getInt(EXAM_ID, 0);
        exam = db.getExam(id);
        totalQuestion = exam.getTotalQuestion();
        notAttempted = exam.getTotalQuestion();

        answer = (String[]) savedInstanceState.getCharSequenceArray(ANSWER_KEY);
        review = (String[]) savedInstanceState.getCharSequenceArray(REVIEW_KEY);
        initLayout();
    }

    @Override
    public void onAnswerChange(int qNumber, String selectedOption) {
        // The slot is updated first. The counter is then rebuilt by a full scan of empty slots, so
        // the value left after the increment or decrement is replaced by that count.
        answer[qNumber] = selectedOption;
        if(selectedOption.isEmpty())
            notAttempted--;
        else
            notAttempted++;
        int count = 0;
        for (int i = 0; i < totalQuestion ; i++) {
            if(answer[i].isEmpty())
                count++;
        }
        notAttempted = count;
        // Persisting on every change means a key entered partway is kept even if submit is never
        // pressed.
        exam.setCorrectAnswers(getAnswers());
        db.updateExam(exam);
    }

    /**
     * Review marks are not recorded when keys are entered; this callback leaves all state
     * unchanged.
     */
    @Override
    public void markForReview(int qNumber) {

    }

    public String getAnswers() {
        // Joins the slots with commas, e.g. "A", "", "C" gives "A,,C". It expects at least one
        // slot, since it starts from answer[0].
        StringBuilder sb = new StringBuilder(answer[0]);
        for (int i = 1; i < exam.getTotalQuestion(); i++) {
            sb.append(",").append(answer[i]);
        }
        return sb.toString();
    }
}
