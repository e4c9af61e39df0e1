/*
 * Shows one row per question with five checkboxes for multi-correct answers and an optional review
 * toggle. Each answer is kept in the shared answers array as a string of chosen letters in the
 * order they were checked. The listener is always handed ArrayUtils.sortedString of that string.
 * setFiveOptionView colours the row and attaches the checkbox and review listeners, then calls
 * renderQuestionView, which checks boxes for stored letters and sets the review icon. Review flags
 * are read from the caller's strings once in the constructor and are later flipped only by the
 * review button.
 */
package com.zalvitro.omr.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.omr.R;
import com.zalvitro.omr.models.Exam;
import com.zalvitro.omr.utils.AnswerChangeListener;
import com.zalvitro.omr.utils.ArrayUtils;

import java.util.Objects;

public class MultiCorrectFiveInputAdapter extends RecyclerView.Adapter<MultiCorrectFiveInputAdapter.fiveOptionViewHolder> {

    Context mContext;
    Exam exam;
    AnswerChangeListener listener;
    boolean isMarkForReviewActive;
    /**
     * Read once at construction; it chooses between the day and night row colours on every bind.
     */
    int nightModeFlags;
    /**
     * Held by reference and changed in place by the checkbox listeners; every entry must be
     * non-null, since contains and replace are called on it.
     */
    String[] answers;
    boolean[] reviews;

    public MultiCorrectFiveInputAdapter(Context mContext, Exam exam, AnswerChangeListener listener,
                                        boolean isMarkForReviewActive, String[] ans, String[] reviews) {
        this.mContext = mContext;
        this.exam = exam;
        this.listener = listener;
        this.isMarkForReviewActive = isMarkForReviewActive;

        nightModeFlags =
                mContext.getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
        this.answers = ans;
        this.reviews = new boolean[exam.getTotalQuestion()];

        // Any review entry other than "n", null included, counts as marked. Entries beyond the
        // question count are ignored.
        for(int i=0;i<Math.min(reviews.length, this.reviews.length);i++){
            this.reviews[i]=!Objects.equals(reviews[i], "n");

        }
    }

    @NonNull
    @Override
    public fiveOptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater li = LayoutInflater.from(mContext);
        return new fiveOptionViewHolder(li.inflate(R.layout.list_view_option_5_ms, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull fiveOptionViewHolder holder, final int position) {
        holder.setFiveOptionView(position);
    }

    @Override
    public int getItemCount() {
        return exam.getTotalQuestion();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView only reuses a holder for the same
        // question position.
        return position;
    }


    public class fiveOptionViewHolder extends RecyclerView.ViewHolder {
        TextView serial_num;
        LinearLayout layout;
        ImageButton mark_for_review;
        CheckBox a;
        CheckBox b;
        CheckBox c;
        CheckBox d;
        CheckBox e;

        public fiveOptionViewHolder(View itemView) {
            super(itemView);

            serial_num = itemView.findViewById(R.id.tv_serial_num);
            layout = itemView.findViewById(R.id.layout);
            a = itemView.findViewById(R.id.a);
            b = itemView.findViewById(R.id.b);
            c = itemView.findViewById(R.id.c);
            d = itemView.findViewById(R.id.d);
            e = itemView.findViewById(R.id.e);
            mark_for_review = itemView.findViewById(R.id.ib_mark_for_review);


        }

        void setFiveOptionView(final int position) {

            // Rows are numbered from 1 and shaded by parity, for example position 2 white and
            // position 3 light grey in day or undefined mode; any other night flag leaves the
            // inflated background.
            serial_num.setText((position + 1) + ". ");

            switch (nightModeFlags){
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                case Configuration.UI_MODE_NIGHT_NO:
                    if (position % 2 == 0) {
                        layout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    } else {
                        layout.setBackgroundColor(mContext.getResources().getColor(R.color.light_grey));

                    }
                    break;

                case Configuration.UI_MODE_NIGHT_YES:
                    if (position % 2 == 0) {
                        layout.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryDarkNight));
                    } else {
                        layout.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryNight));

                    }
                    break;
            }

            /*
             * Listeners for check boxes
             * */

            a.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Checking adds the letter only if it is absent, so repeats never double it, and
                // unchecking removes every occurrence. Checking c then a stores "ca", while the
                // listener receives ArrayUtils.sortedString("ca").
                if(isChecked){
                    if(!answers[position].contains("a"))
                        answers[position] = answers[position] + "a";
                }else{
                    answers[position] = answers[position].replace("a","");
                }
                listener.onAnswerChange(position, ArrayUtils.sortedString(answers[position]));
            });

            b.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if(isChecked){
                    if(!answers[position].contains("b"))
                        answers[position] = answers[position] + "b";
                }else{
                    answers[position] = answers[position].replace("b","");
                }
                listener.onAnswerChange(position, ArrayUtils.sortedString(answers[position]));
            });

            c.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if(isChecked){
                    if(!answers[position].contains("c"))
                        answers[position] = answers[position] + "c";
                }else{
                    answers[position] = answers[position].replace("c","");
                }
                listener.onAnswerChange(position, ArrayUtils.sortedString(answers[position]));
            });

            d.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if(isChecked){
                    if(!answers[position].contains("d"))
                        answers[position] = answers[position] + "d";
                }else{
                    answers[position] = answers[position].replace("d","");
                }
                listener.onAnswerChange(position, ArrayUtils.sortedString(answers[position]));
            });

            // The same rule holds for every letter; each listener edits only its own letter, so
            // the others keep their stored order.
            e.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if(isChecked){
                    if(!answers[position].contains("e"))
                        answers[position] = answers[position] + "e";
                }else{
                    answers[position] = answers[position].replace("e","");
                }
                listener.onAnswerChange(position, ArrayUtils.sortedString(answers[position]));
            });

            // Hidden for the adapter's life when review marking is off; the click handler below is
            // still attached.
            if(!isMarkForReviewActive){
                mark_for_review.setVisibility(View.GONE);
            }

            mark_for_review.setOnClickListener(view -> {

                // The listener is told first; the local flag and the icon then flip together.
                listener.markForReview(position);

                if(reviews[position]){
                    reviews[position]=false;
                    mark_for_review.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),
                            R.drawable.ic_review,null));
                }else {
                    reviews[position]=true;
                    mark_for_review.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),
                            R.drawable.ic_review_marked,null));
                }
            });

            // Runs after the listeners are attached, so each setChecked(true) in
            // renderQuestionView that changes a box's state fires that box's listener: the
            // contains guard keeps the letter from doubling, and onAnswerChange is called again
            // with the unchanged sorted answer.
            renderQuestionView(position);

        }

        /**
         * Only turns boxes on, one for each of the letters a to e found in the stored string by
         * contains; a letter missing from the string leaves its box as it is, and letters outside
         * a to e check nothing.
         */
        void renderQuestionView(int position){

            /*
             * Preselecting options according to given answers
             * */
                if(answers[position].contains("a")){
                    a.setChecked(true);
                    a.setSelected(true);
                }

                if(answers[position].contains("b")){
                    b.setChecked(true);
                    b.setSelected(true);
                }

                if(answers[position].contains("c")){
                    c.setChecked(true);
                    c.setSelected(true);
                }

                if(answers[position].contains("d")){
                    d.setChecked(true);
                    d.setSelected(true);
                }

                if(answers[position].contains("e")){
                    e.setChecked(true);
                    e.setSelected(true);
                }


            // Sets the icon from the stored flag on every bind, apart from any click.
            if(reviews[position]){
                mark_for_review.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),
                        R.drawable.ic_review_marked,null));
            }else{
                mark_for_review.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),
                        R.drawable.ic_review,null));
            }

        }

    }
}
