/*
 * Collects settings for a new exam run, or a retry of a stored exam, validates them, saves an Exam
 * row with status started and opens the single or multiple choice exam screen with the new id. The
 * options, question type and timer fields are filled from a bottom dialog holding a spinner.
 * openFilterLayout records in activeType which field is being edited, getStringArrayAdapter picks
 * the labels, and onItemSelected writes the value at the chosen index back. On retry, the stored
 * exam fills and locks the fields and its answer key is copied into the new row.
 */
package com.zalvitro.omr;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvitro.omr.db.DatabaseHelper;
import com.zalvitro.omr.models.Exam;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    ImageButton menu;
    Button start;
    TextView insight;
    EditText title, desc, question, correct, wrong, duration, options, startIndexEt, endIndexEt, timer, questionType;
    DatabaseHelper db;
    Exam exam;
    /**
     * Shared by openFilterLayout, getStringArrayAdapter and onItemSelected; any value other than
     * option or question_type is treated as the timer.
     */
    String activeType = "option"; //timer, option, question_type

    /**
     * Label and value arrays are parallel by index: picking 5 Options at index 1 writes 5 into the
     * field.
     */
    String[] optionsArray = {"4 Options", "5 Options"};
    String[] valuesArray = {"4", "5"};

    String[] questionTypeArray = {"Single Correct", "Multiple Correct"};
    /**
     * The start button matches Multiple ignoring case; any other question type text, including
     * empty, starts a single-choice exam.
     */
    String[] questionTypeValueArray = {"Single", "Multiple"};

    String[] optionsArrayTimer = {"Stop Watch", "Count Down"};
    String[] valuesArrayTimer = {"StopWatch", "CountDown"};

    static String STATUS_STARTED = "started";
    static String QUESTION_TYPE_SINGLE = "single";
    static String QUESTION_TYPE_MULTIPLE = "multiple";
    Boolean isRetry = false;
    String retryName = "";

    Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        db = new DatabaseHelper(this);

        Intent intent = getIntent();
        isRetry = intent.getBooleanExtra("isRetry", false);
        if(isRetry){
            retryName = intent.getStringExtra("name");
            int id = intent.getIntExtra("id", 0);
            exam = db.getExam(id);
        }

        // init reads isRetry and exam, so it must run after both are set above.
        init();
    }

    private void init() {

        insight = findViewById(R.id.tv_activities);
        insight.setOnClickListener(view -> {
            startActivity(new Intent(this, ExamListActivity.class));
        });

        menu = findViewById(R.id.ib_menu);
        menu.setOnClickListener(v -> {
            finish();
        });

        title = findViewById(R.id.et_title);
        desc = findViewById(R.id.et_desc);
        question = findViewById(R.id.et_total_question);
        options = findViewById(R.id.actv_options);
        correct = findViewById(R.id.et_correct);
        wrong = findViewById(R.id.et_wrong);
        duration = findViewById(R.id.et_duration);
        timer = findViewById(R.id.et_timer);
        questionType = findViewById(R.id.actv_question_type);
        startIndexEt = findViewById(R.id.et_start_index);
        endIndexEt = findViewById(R.id.et_end_index);

        // The copied fields are disabled so a retry keeps its question count, options, marks and
        // type. Title, description, duration and timer stay editable.
        if (isRetry) {
            title.setText(retryName);
            desc.setText(exam.getDesc());
            question.setText(String.valueOf(exam.getTotalQuestion()));
            options.setText(String.valueOf(exam.getOptions()));
            correct.setText(String.valueOf(exam.getMFC()));
            wrong.setText(String.valueOf(exam.getMFW()));
            questionType.setText(exam.getQuestionType());

            question.setEnabled(false);
            options.setEnabled(false);
            correct.setEnabled(false);
            wrong.setEnabled(false);
            questionType.setEnabled(false);
        }

        timer.setOnClickListener(view -> {
            openFilterLayout("timer");
        });

        options.setOnClickListener(view -> {
            openFilterLayout("option");
        });

        questionType.setOnClickListener(view -> {
            openFilterLayout("question_type");
        });

        start = findViewById(R.id.btn_start);
        start.setOnClickListener(view -> {

            String t = title.getText().toString();
            String d = desc.getText().toString();
            String si = startIndexEt.getText().toString();
            String ei = endIndexEt.getText().toString();
            String dur = duration.getText().toString();
            String tr = timer.getText().toString();

            // Marks may be decimals, including negatives, and surrounding spaces are trimmed. An
            // empty or non-numeric field stops the click here, before the emptiness check below.
            float c, w;
            try{
                c = Float.parseFloat(correct.getText().toString().trim());
                w = Float.parseFloat(wrong.getText().toString().trim());
            }catch (NumberFormatException nfe){
                Toast.makeText(this, "Enter valid decimal value for marks for correct and wrong answer fields!", Toast.LENGTH_SHORT).show();
                return;
            }

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyy HH:mm:ss");
            String dd = simpleDateFormat.format(calendar.getTime());

            JSONObject json = new JSONObject();

            // du stays 0 when the text does not parse. With the StopWatch timer an empty duration
            // is expected, so no message is shown.
            int du = 0;

            try{
                du = Integer.parseInt(dur);
            }catch (NumberFormatException nfe){
                if(!tr.equalsIgnoreCase("StopWatch")) {
                    Toast.makeText(this, "Enter valid number for duration in minute!", Toast.LENGTH_SHORT).show();
                }
            }

            // The index range is optional. If either field is empty, parsing fails and json gets
            // no range. The click stops only when both fields hold text and either one fails to
            // parse.
            try {
                int start = Integer.parseInt(si);
                int end = Integer.parseInt(ei);
                json.put("START_INDEX", start);
                json.put("END_INDEX", end);
            }catch(RuntimeException | JSONException ex){
                if(!si.isEmpty() && !ei.isEmpty()){
                    Toast.makeText(this, "Start and End Index is missing", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Every field must be non-empty except duration, which may be empty when the timer is
            // StopWatch.
            if(!t.equalsIgnoreCase("") && !d.equalsIgnoreCase("") && !correct.getText().toString().equalsIgnoreCase("") && !wrong.getText().toString().equalsIgnoreCase("") && !question.getText().toString().equalsIgnoreCase("") && (!dur.equalsIgnoreCase("") || tr.equalsIgnoreCase("StopWatch")) && !options.getText().toString().equalsIgnoreCase("")){

                int q, o;

                try{
                    // These must be whole numbers; e.g. 4.0 fails to parse and stops the click.
                    q = Integer.parseInt(question.getText().toString());
                    o = Integer.parseInt(options.getText().toString());
                }catch (NumberFormatException nfe){
                    Toast.makeText(this, "Enter valid number value for total questions and options fields!", Toast.LENGTH_SHORT).show();
                    return;
                }

                long runId = 0;
                Intent intent;

                String correctAnswers = "";

                // A retry reuses the stored answer key; a new exam starts with an empty key.
                if(isRetry){
                    correctAnswers = exam.getCorrectAnswers();
                }

                if(questionType.getText().toString().equalsIgnoreCase("Multiple")) {
                    runId = db.add(new Exam(t, d, q, o, 0, 0, du, c, w, 0, 0, 0, correctAnswers, "", "", dd, STATUS_STARTED, 0, QUESTION_TYPE_MULTIPLE, json, tr));
                    intent = new Intent(this, MultiSelectExamActivity.class);
                }else {
                    runId = db.add(new Exam(t, d, q, o, 0, 0, du, c, w, 0, 0, 0, correctAnswers, "", "", dd, STATUS_STARTED, 0, QUESTION_TYPE_SINGLE, json, tr));
                    intent = new Intent(this, ExamActivity.class);
                }

                // The row id returned by add is narrowed to int for the extra.
                intent.putExtra("id", (int) runId);
                intent.putExtra("isRetry", isRetry);
                startActivity(intent);
                Toast.makeText(this, "Exam Created Successfully!", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(this, "Fill all section!", Toast.LENGTH_SHORT).show();
            }


        });

    }

    public void openFilterLayout(String type) {
        // Set first because getStringArrayAdapter tests it for the question_type case and
        // onItemSelected reads it later.
        activeType = type;
        mDialog = new Dialog(this);
        mDialog.setContentView(R.layout.dialog_filter);
        mDialog.setCancelable(true);

        Spinner mSpinner = mDialog.findViewById(R.id.filter_spinner);
        mSpinner.setOnItemSelectedListener(this);
        ArrayAdapter<String> arrayAdapter = getStringArrayAdapter(type);
        mSpinner.setAdapter(arrayAdapter);

        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(mDialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        mDialog.getWindow().setAttributes(params);
        mDialog.show();
    }

    private ArrayAdapter<String> getStringArrayAdapter(String type) {
        ArrayAdapter<String> arrayAdapter;
        // Timer is matched on the argument and question_type on activeType; openFilterLayout sets
        // both to the same value, so the two tests agree.
        if (type.equalsIgnoreCase("timer")) {
            arrayAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, optionsArrayTimer);
        } else if (activeType.equalsIgnoreCase("question_type")) {
            arrayAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, questionTypeArray);
        }else {
            arrayAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, optionsArray);
        }
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return arrayAdapter;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes the value array parallel to the labels shown, e.g. i of 1 in the
        // timer dialog writes CountDown.
        if(activeType.equalsIgnoreCase("option")) {
            options.setText(valuesArray[i]);
        }else if (activeType.equalsIgnoreCase("question_type")){
            questionType.setText(questionTypeValueArray[i]);
        }else{
            timer.setText(valuesArrayTimer[i]);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

}
