/*
 * Builds a read-only results list for multi-correct questions, showing the key, the user's answer,
 * a marks label and a review icon on each row. onBindViewHolder grades each row with checkResult
 * and turns the verdict into marks from exam.getMFC() and exam.getMFW(). The night-mode flag read
 * in the constructor picks the alternating row colours. The four arrays are indexed by position
 * and the row count comes from correct, so user and review must be at least that long.
 */
package com.zalvitro.omr.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.omr.R;
import com.zalvitro.omr.models.Exam;
import com.zalvitro.omr.utils.ArrayUtils;

/**
 * Adapter listing correct and user answers of multi-correct questions
 * side by side, with the marks for each question.
 */
public class MultiCorrectComparisonAdapter extends RecyclerView.Adapter<MultiCorrectComparisonAdapter.myViewHolder> {
    Exam exam;
    String[] correct;
    String[] user;
    String[] review;
    Context mContext;
    int nightModeFlags;

    public MultiCorrectComparisonAdapter(Context mContext, Exam exam, String[] correct, String[] user, String[] review) {
        this.mContext = mContext;
        this.exam = exam;
        this.user = user;
        this.correct = correct;
        this.review = review;
        nightModeFlags =
                mContext.getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;

    }

    @NonNull
    @Override
    public myViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(mContext);
        return new myViewHolder(li.inflate(R.layout.list_view_comparison_ms, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull myViewHolder holder, final int position) {

        holder.sr.setText((position + 1) + ". ");

        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
            case Configuration.UI_MODE_NIGHT_NO:
                if (position % 2 == 0) {
                    holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                } else {
                    holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.light_grey));

                }
                break;

            case Configuration.UI_MODE_NIGHT_YES:
                if (position % 2 == 0) {
                    holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryDarkNight));
                } else {
                    holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryNight));

                }
                break;
        }
        // A null or blank answer is never graded: it shows a zero label and checkResult is not
        // called, so the not_attempted result cannot arise from here.
        if(user[position]==null || user[position].trim().equals("")){
            holder.marks.setText("      0");
        }else {
            // Each verdict maps to a label, and checkResult is run again for each branch tested:
            // correct shows "+" and MFC, partially correct shows half of MFC as a float (MFC 4
            // gives "+2.0"), and wrong shows "-" and MFW.
            if (checkResult(correct, user, position).equalsIgnoreCase("correct")) {
                holder.marks.setText("+" + exam.getMFC());
                holder.marks.setTextColor(Color.GREEN);
            } else if (checkResult(correct, user, position).equalsIgnoreCase("partially_correct")) {
                holder.marks.setText("+" + exam.getMFC() / 2.0F);
                holder.marks.setTextColor(Color.GREEN);
            } else if (checkResult(correct, user, position).equalsIgnoreCase("wrong")) {
                holder.marks.setText("-" + exam.getMFW());
                holder.marks.setTextColor(Color.RED);
            }
        }

        // The user's answer is shown trimmed, or empty when null; the key must be non-null because
        // it is trimmed unconditionally.
        if(user[position]!=null)
            holder.users.setText(user[position].trim());
        else
            holder.users.setText("");
        holder.correct.setText(correct[position].trim());

        // Only the exact string "n" shows the unmarked icon; any other value shows it marked.
        if (review[position].equals("n")) {
            holder.mark_for_review.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),
                    R.drawable.ic_review, null));
        } else {
            holder.mark_for_review.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),
                    R.drawable.ic_review_marked, null));
        }

    }

    @Override
    public int getItemCount() {
        // The key array, not the exam's question count, sets the number of rows.
        return correct.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused for the same question
        // position.
        return position;
    }

    public class myViewHolder extends RecyclerView.ViewHolder {
        TextView sr;
        TextView correct;
        TextView users;
        TextView marks;
        LinearLayout layout;
        ImageButton mark_for_review;

        public myViewHolder(View itemView) {
            super(itemView);

            sr = itemView.findViewById(R.id.tv_serial_num);
            marks = itemView.findViewById(R.id.tv_marks);
            correct = itemView.findViewById(R.id.correct);
            users = itemView.findViewById(R.id.your);
            layout = itemView.findViewById(R.id.layout);
            mark_for_review = itemView.findViewById(R.id.ib_mark_for_review);

        }
    }

    /**
     * Grades one position by the shape of the strings, checked in this order: empty user answer,
     * exact match ignoring case, user longer than the key, then a letter-by-letter comparison.
     * Only the second step ignores case; the later comparisons are case-sensitive. Both entries at
     * position must be non-null.
     */
    public String checkResult(String[] correctAnswers, String[] userAnswers, int position){

        if(userAnswers[position].length() == 0){
            return "not_attempted";

        }

        if(correctAnswers[position].equalsIgnoreCase(userAnswers[position])){
            return "correct";

        }

        // Choosing more letters than the key holds is wrong outright: key "ab" with user "abc"
        // gives wrong.
        if(correctAnswers[position].toCharArray().length < userAnswers[position].toCharArray().length){
            return "wrong";

        }

        boolean mismatchFound = false;

        char[] sortedCorrect =  ArrayUtils.sortedString(correctAnswers[position]).toCharArray();
        char[] sortedUser =  ArrayUtils.sortedString(userAnswers[position]).toCharArray();

        // A shorter answer is partially correct only if each of its letters appears somewhere in
        // the key, each repeated letter being checked on its own: key "acd" with user "ca" gives
        // partially_correct, and with user "be" gives wrong.
        if (sortedCorrect.length != sortedUser.length) {
            for (int i = 0; i < sortedUser.length; i++) {
                boolean notPresent = true;
                for (int j = 0; j < sortedCorrect.length; j++) {
                    if (sortedCorrect[j] == sortedUser[i]) {
                        notPresent = false;
                        break;
                    }
                }
                if (notPresent){
                    mismatchFound = true;
                    break;
                }
            }
        }else{
            // With the same length but no exact match, any character that differs at the same
            // index after ArrayUtils.sortedString makes the answer wrong; none differing means
            // the key's letters in another order, which is correct.
            for(int i = 0; i < sortedUser.length; i++){
                if(sortedCorrect[i]!= sortedUser[i]){
                    mismatchFound = true;
                    break;
                }
            }
            if (!mismatchFound)
                return "correct";
        }

        // Reached from the shorter-answer branch or from a same-length mismatch.
        return mismatchFound? "wrong": "partially_correct";
    }


}
