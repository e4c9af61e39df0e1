/*
 * Shows one row per question with five single-choice options, a to e, and a mark-for-review
 * button. Each row is drawn from the answers array and the reviews flags. Tapping an option
 * updates answers in place and reports the new value through onAnswerChange, and tapping review
 * flips the flag and calls markForReview. The adapter keeps the answers array it was given, so the
 * caller that passed it sees every change in that same array.
 */
package com.zalvitro.omr.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.omr.R;
import com.zalvitro.omr.models.Exam;
import com.zalvitro.omr.utils.AnswerChangeListener;

import java.util.Objects;

public class FiveInputAdapter extends RecyclerView.Adapter<FiveInputAdapter.fiveOptionViewHolder> {
    Context mContext;
    Exam exam;
    AnswerChangeListener listener;
    boolean isMarkForReviewActive;
    String[] answers;
    /**
     * A true flag means the question is marked. Any review string other than "n", null included,
     * starts as marked. The loop runs over review, so review must not have more entries than the
     * exam has questions.
     */
    boolean[] reviews;
    int nightModeFlags;

    public FiveInputAdapter(Context mContext, Exam exam, AnswerChangeListener listener, boolean isMarkForReviewActive, String[] answers, String[] review) {
        this.mContext = mContext;
        this.exam = exam;
        this.listener = listener;
        this.isMarkForReviewActive = isMarkForReviewActive;
        nightModeFlags = mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        this.answers = answers;
        reviews = new boolean[exam.getTotalQuestion()];
        for (int i = 0; i < review.length; i++)
            reviews[i] = !Objects.equals(review[i], "n");
    }

    @Override
    public fiveOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new fiveOptionViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_view_option_5, parent, false));
    }

    @Override
    public void onBindViewHolder(fiveOptionViewHolder holder, int position) {
        holder.setFiveOptionView(position);
    }

    @Override
    public int getItemCount() {
        // The row count comes from the exam, so answers must have at least that many entries.
        return exam.getTotalQuestion();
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

    public class fiveOptionViewHolder extends RecyclerView.ViewHolder {
        TextView serial_num;
        RadioButton a, b, c, d, e;
        LinearLayout layout;
        ImageButton mark_for_review;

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

        void setFiveOptionView(int pos) {
            serial_num.setText((pos + 1) + ". ");
            switch (nightModeFlags) {
                case Configuration.UI_MODE_NIGHT_YES:
                    layout.setBackgroundColor(mContext.getResources().getColor(pos % 2 == 0 ? R.color.colorPrimaryDarkNight : R.color.colorPrimaryNight));
                    break;

                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                case Configuration.UI_MODE_NIGHT_NO:
                    layout.setBackgroundColor(mContext.getResources().getColor(pos % 2 == 0 ? R.color.white : R.color.light_grey));
                    break;
            }

            //Reset OnClickListener while changing the radio buttons
            a.setOnClickListener(null);
            b.setOnClickListener(null);
            c.setOnClickListener(null);
            d.setOnClickListener(null);

            // Clearing all five first means only the stored option ends up checked; "" or any
            // value outside a to e leaves the row with none checked.
            a.setChecked(false);
            b.setChecked(false);
            c.setChecked(false);
            d.setChecked(false);
            e.setChecked(false);

            // Show the stored answer
            if (Objects.equals(answers[pos], "a"))
                a.setChecked(true);
            else if (Objects.equals(answers[pos], "b"))
                b.setChecked(true);
            else if (Objects.equals(answers[pos], "c"))
                c.setChecked(true);
            else if (Objects.equals(answers[pos], "d"))
                d.setChecked(true);
            else if (Objects.equals(answers[pos], "e"))
                e.setChecked(true);

            a.setOnClickListener(view -> handleRadioButtonClick(a, "a", pos));
            b.setOnClickListener(view -> handleRadioButtonClick(b, "b", pos));
            c.setOnClickListener(view -> handleRadioButtonClick(c, "c", pos));
            d.setOnClickListener(view -> handleRadioButtonClick(d, "d", pos));
            e.setOnClickListener(view -> handleRadioButtonClick(e, "e", pos));

            if (!isMarkForReviewActive)
                mark_for_review.setVisibility(View.GONE);

            // The handler notifies the listener, flips the local flag and then redraws the icon,
            // while the line after it draws the icon for the flag at bind time.
            mark_for_review.setOnClickListener(view -> {
                listener.markForReview(pos);
                reviews[pos] = !reviews[pos];
                mark_for_review.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), reviews[pos] ? R.drawable.ic_review_marked : R.drawable.ic_review, null));
            });
            mark_for_review.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), reviews[pos] ? R.drawable.ic_review_marked : R.drawable.ic_review, null));
        }

        // Helper method to handle radio button clicks and answer change
        private void handleRadioButtonClick(RadioButton clickedButton, String option, int position) {
            // Uncheck all radio buttons
            a.setChecked(false);
            // All five are unchecked because the click has already checked the tapped button, and
            // the code then sets the final state itself. answers[position] must not be null, since
            // equals is called on it.
            b.setChecked(false);
            c.setChecked(false);
            d.setChecked(false);
            e.setChecked(false);

            // Toggle the checked state for the clicked button
            if (answers[position].equals(option)) {
                // Tapping the stored option clears it. With answers[3] = "b", tapping b stores ""
                // and leaves all five unchecked, while tapping c stores "c".
                clickedButton.setChecked(false);
                answers[position] = "";
            } else {
                clickedButton.setChecked(true);
                answers[position] = option;
            }
            // The listener receives the value after the toggle, which is "" when the answer was
            // cleared.
            listener.onAnswerChange(position, answers[position]);
        }

    }
}
