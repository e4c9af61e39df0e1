/*
 * Shows every stored exam from the database in a list, or a no-attempts message when there are
 * none. The list is rebuilt from a fresh query with a new adapter on create, on each resume, and
 * whenever onReload is called through ReloadRecyclerViewListener.
 */
package com.zalvitro.omr;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.omr.adapters.ExamAdapter;
import com.zalvitro.omr.db.DatabaseHelper;
import com.zalvitro.omr.models.Exam;
import com.zalvitro.omr.utils.ReloadRecyclerViewListener;

import java.util.ArrayList;

public class ExamListActivity extends AppCompatActivity implements ReloadRecyclerViewListener {
    ArrayList<Exam> list;
    DatabaseHelper db;
    RecyclerView recyclerView;
    TextView noAttemptMessage;
    ImageButton back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_list);
        db = new DatabaseHelper(this);
        // This stored result is not used for display; renderExamList runs its own query.
        list = db.selectAll();
        recyclerView = findViewById(R.id.recyclerview);
        noAttemptMessage = findViewById(R.id.tv_no_attempts);

        renderExamList();

        back = findViewById(R.id.ib_back);
        // The back button leaves through onNavigateUp and then finishes the activity.
        back.setOnClickListener(v -> {
            this.onNavigateUp();
            finish();
        });
    }

    @Override
    public boolean onNavigateUp() {
        return super.onNavigateUp();
    }

    @Override
    public void onReload() {

        // Rebuilds the list from a new query, so the rows match the database after the caller's
        // change.
        renderExamList();
    }

    @Override
    protected void onResume() {
        // Rebuilding on resume picks up exams added, changed or deleted while another screen was
        // in front.
        renderExamList();
        super.onResume();
    }

    private void renderExamList() {
        // The local list shadows the field, and each call sets a new layout manager and adapter on
        // the view.
        ArrayList<Exam> list = db.selectAll();
        // An empty result shows the no-attempts message and hides the list; exams bring the list
        // back.
        if (list.isEmpty()) {
            noAttemptMessage.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noAttemptMessage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(new ExamAdapter(this, list, this));
        }
    }
}
