/*
 * Shows the saved exams as a list, where each row has a title, a generated avatar, a progress
 * description and an icon chosen by status. A tap on the row or its button sends the exam id to
 * the screen that matches the exam's status and question type. A long press opens a dialog that
 * deletes the exam from the database and then asks the listener to reload. The adapter never edits
 * the list it was given, so it is the reload that drops a deleted row.
 */
package com.zalvitro.omr.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.omr.AnalysisActivity;
import com.zalvitro.omr.AnswerInputActivity;
import com.zalvitro.omr.ExamActivity;
import com.zalvitro.omr.MultiSelectExamActivity;
import com.zalvitro.omr.MultipleCorrectAnswerInputActivity;
import com.zalvitro.omr.R;
import com.zalvitro.omr.db.DatabaseHelper;
import com.zalvitro.omr.models.Exam;
import com.zalvitro.omr.utils.ImageUtil;
import com.zalvitro.omr.utils.ReloadRecyclerViewListener;
import com.zalvitro.omr.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamAdapter extends RecyclerView.Adapter<ExamAdapter.myViewHolder> {
    private final String TAG = "ExamAdapter";
    Context mContext;
    ArrayList<Exam> list;
    DatabaseHelper db;
    /**
     * This is set once in the constructor, so rows keep the night-mode setting that was in effect
     * at creation.
     */
    int nightModeFlags = 0;
    ReloadRecyclerViewListener listener;

    public ExamAdapter(Context mContext, ArrayList<Exam> list, ReloadRecyclerViewListener listener) {
        this.mContext = mContext;
        this.list = list;
        this.listener = listener;
        db = new DatabaseHelper(mContext);
        nightModeFlags = mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    /**
     * Builds the row description from the metadata range, the percentage and the time passed, so
     * START_INDEX 1, END_INDEX 50 and 72 percent give "1-50 • 72%". If the metadata lacks a key or
     * reading it throws, only the percentage is kept. A non-empty time then adds " • " and the
     * text from TimeUtil.getTimePassed.
     */
    static private String getDescription(Exam exam) {
        String timeStamp;
        try {
            JSONObject metaData = exam.getMetadata();
            timeStamp = metaData.getInt("START_INDEX") + "-" + metaData.getInt("END_INDEX") + " • " + exam.getPercentage() + "%";
        } catch (RuntimeException | JSONException e) {
            timeStamp = exam.getPercentage() + "%";
        }
        if (!exam.getTime().isEmpty())
            timeStamp+=" • "+ TimeUtil.Companion.getTimePassed(exam.getTime());
        return timeStamp;
    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new myViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_view_exam, parent, false));
    }

    @Override
    public void onBindViewHolder(myViewHolder holder, int position) {
        setupLayout(holder, position);
    }

    private void setupLayout(myViewHolder holder, int position) {
        Exam exam = list.get(position);
        holder.title.setText(exam.getTitle());
        ImageUtil.Companion.renderImage(mContext, holder.avatar, null, exam.getTitle());
        String timeStamp = getDescription(exam);
        holder.description.setText(timeStamp);

        // Only the exact status "saved" shows the forward arrow; every other status shows the edit
        // icon.
        if (Objects.equals(exam.getStatus(), "saved"))
            holder.btn.setImageResource(R.drawable.baseline_arrow_forward_ios_24);
        else
            holder.btn.setImageResource(R.drawable.baseline_mode_edit_24);

        // Rows alternate between two colours by position parity, one pair per mode, and an
        // undefined mode uses the day pair.
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                if (position % 2 == 0)
                    holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryDarkNight));
                else
                    holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryNight));
                break;

            case Configuration.UI_MODE_NIGHT_UNDEFINED:
            case Configuration.UI_MODE_NIGHT_NO:
                if (position % 2 == 0)
                    holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                else
                    holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.light_grey));
                break;
        }

        // The row and its button share one handler, so both lead to the same screen.
        holder.layout.setOnClickListener(view -> openDetails(exam));

        holder.btn.setOnClickListener(view -> openDetails(exam));

        // Returning true consumes the long press, so the row's click handler does not also fire.
        holder.layout.setOnLongClickListener(view -> {
            openStatus(list.get(position));
            return true;
        });
    }

    /**
     * Routes by status, compared without case. "answered" opens MultipleCorrectAnswerInputActivity
     * for question type "multiple" and AnswerInputActivity otherwise. "started" opens
     * MultiSelectExamActivity or ExamActivity on the same test. Any other status, such as "saved",
     * opens AnalysisActivity. Every route passes the exam id as the "id" extra.
     */
    private void openDetails(Exam exam) {
        Intent intent;
        if (exam.getStatus().equalsIgnoreCase("answered")) {
            if (exam.getQuestionType().equalsIgnoreCase("multiple"))
                intent = new Intent(mContext, MultipleCorrectAnswerInputActivity.class);
            else
                intent = new Intent(mContext, AnswerInputActivity.class);
        } else if (exam.getStatus().equalsIgnoreCase("started")) {
            if (exam.getQuestionType().equalsIgnoreCase("multiple"))
                intent = new Intent(mContext, MultiSelectExamActivity.class);
            else
                intent = new Intent(mContext, ExamActivity.class);
        } else {
            intent = new Intent(mContext, AnalysisActivity.class);
        }
        intent.putExtra("id", exam.getId());
        mContext.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Asks for confirmation before deleting. No, or cancelling, just closes the dialog, while Yes
     * deletes by id, closes it and calls listener.onReload.
     */
    public void openStatus(Exam exam) {
        Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_delete_exam_result);
        dialog.setCancelable(true);

        TextView examName = dialog.findViewById(R.id.tv_exam_name);
        Button yesButton = dialog.findViewById(R.id.btn_yes);
        Button noButton = dialog.findViewById(R.id.btn_no);

        examName.setText(String.valueOf(exam.getTitle()));

        noButton.setOnClickListener(view -> dialog.dismiss());

        yesButton.setOnClickListener(view -> {
            db.deleteExam(exam.getId());
            dialog.dismiss();
            listener.onReload();
        });

        // The transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Copying the current attributes first means only the width changes, to fill the screen
        // width, while the gravity and dim flag set above are kept.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);

        dialog.show();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused for that same position.
        return position;
    }

    public static class myViewHolder extends RecyclerView.ViewHolder {
        TextView title, description;
        ImageButton btn;
        LinearLayout layout;
        ImageView avatar;

        public myViewHolder(View itemView) {
            super(itemView);
            description = itemView.findViewById(R.id.tv_description);
            title = itemView.findViewById(R.id.tv_title);
            layout = itemView.findViewById(R.id.layout);
            avatar = itemView.findViewById(R.id.iv_avatar);
            btn = itemView.findViewById(R.id.ib_open);
        }
    }
}
