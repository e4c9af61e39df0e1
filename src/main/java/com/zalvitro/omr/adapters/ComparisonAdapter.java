/*
 * Fills a list with one row per question showing the correct answer, the user's answer, the marks
 * for that question and a review marker. Marks come from comparing the two answers after trimming:
 * a blank user answer scores 0, a match shows plus the exam's getMFC value, and anything else
 * shows minus its getMFW value. The three arrays share one index, and the row count comes from
 * correct, so user and review must be at least that long.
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

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.omr.R;
import com.zalvitro.omr.models.Exam;

public class ComparisonAdapter extends RecyclerView.Adapter<ComparisonAdapter.myViewHolder> {
    String[] correct, user,review;
    Context mContext;
    Exam exam;
    int nightModeFlags;
    public ComparisonAdapter(Context mContext, Exam exam,String[] correct,String[] user,String[] review) {
        this.mContext=mContext;
        this.exam=exam;
        this.user=user;
        this.correct=correct;
        this.review=review;
        // The mode is read once here, so rows keep the night-mode setting that was in effect when
        // the adapter was built.
        nightModeFlags = mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new myViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_view_comparison,parent,false));
    }

    @Override
    public void onBindViewHolder(myViewHolder holder, int position) {
        holder.sr.setText((position+1)+". ");
        // Rows alternate between two colours by position parity, with one pair for night mode and
        // one for day; an undefined mode uses the day pair.
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                if(position%2==0)
                    holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryDarkNight));
                else
                    holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryNight));
                break;

            case Configuration.UI_MODE_NIGHT_UNDEFINED:
            case Configuration.UI_MODE_NIGHT_NO:
                if(position%2==0)
                    holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                else
                    holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.light_grey));
                break;
        }
        
        //Check if correct else give negative marks
        if(user[position]==null || user[position].trim().isEmpty())
            holder.marks.setText("   0");
        else if(correct[position] != null && correct[position].trim().equals(user[position].trim())){
            holder.marks.setText("+"+ exam.getMFC());
            holder.marks.setTextColor(Color.GREEN);
        }
        else{
            holder.marks.setText("-"+exam.getMFW());
            holder.marks.setTextColor(Color.RED);
        }

        if(correct[position]!=null)
            holder.correct.setText(correct[position].trim());
        if(user[position]!=null)
            holder.users.setText(user[position].trim());
        else
            holder.users.setText("");

        // Only the value "n" shows the unmarked icon; null and any other value show the marked
        // one.
        if(review[position]!=null && review[position].equals("n")){
            holder.mark_for_review.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),R.drawable.ic_review,null));
        }
        else{
            holder.mark_for_review.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),R.drawable.ic_review_marked,null));
        }
        
    }

    @Override
    public int getItemCount() {
        return correct.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Giving every position its own view type means a holder is only reused for that same
        // position.
        return position;
    }

    public static class myViewHolder extends RecyclerView.ViewHolder{
        TextView sr,marks,correct,users;
        LinearLayout layout;
        ImageButton mark_for_review;
        public myViewHolder(View itemView) {
            super(itemView);
            sr=itemView.findViewById(R.id.tv_serial_num);
            marks=itemView.findViewById(R.id.tv_marks);
            correct=itemView.findViewById(R.id.correct);
            users=itemView.findViewById(R.id.your);
            layout=itemView.findViewById(R.id.layout);
            mark_for_review=itemView.findViewById(R.id.ib_mark_for_review);
        }
    }
}
