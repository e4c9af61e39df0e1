/*
 * Shows one row per exam question with four single-choice radio buttons and an optional
 * mark-for-review button. Each pick is written straight into the shared answers array and reported
 * through AnswerChangeListener. The constructor turns the caller's review strings into booleans
 * and reads the night-mode flag once. onBindViewHolder hands each row to the holder's
 * setFourOptionView, which paints the row, restores the stored answer and review icon, and wires
 * the click handlers. handleRadioButtonClick is the only code that writes answers, and the review
 * click handler is the only code that flips review flags.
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

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.omr.R;
import com.zalvitro.omr.models.Exam;
import com.zalvitro.omr.utils.AnswerChangeListener;

import java.util.Objects;

public class FourInputAdapter extends RecyclerView.Adapter<FourInputAdapter.fourOptionViewHolder> {

    Context mContext;
    Exam exam;
    AnswerChangeListener listener;
    boolean isMarkForReviewActive;
    /**
     * Held by reference, not copied, so answers changed here are visible to whoever passed the
     * array in; an entry matching none of "a" to "d", such as the "" written on deselect, shows no
     * option checked.
     */
    String[] answers;
    boolean[] reviews;
    String TAG = "FourInputAdapter";
    /**
     * Read once in the constructor; every row's background colour is chosen from this saved value.
     */
    int nightModeFlags;

    public FourInputAdapter(Context context, Exam exam, AnswerChangeListener listener,
                            boolean isMarkForReviewActive, String[] ans, String[] reviews) {
        this.mContext = context;
        this.exam = exam;
        this.listener = listener;
        this.isMarkForReviewActive = isMarkForReviewActive;

        nightModeFlags =
                mContext.getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
        this.answers = ans;
        // Sized to the question count; the loop below walks the caller's array (the parameter
        // shadows the field), and each entry other than "n", null included, becomes true.
        this.reviews = new boolean[exam.getTotalQuestion()];

        for (int i = 0; i < reviews.length; i++) {
            this.reviews[i] = !Objects.equals(reviews[i], "n");
        }
    }

    @NonNull
    @Override
    public FourInputAdapter.fourOptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater li = LayoutInflater.from(mContext);
        return new fourOptionViewHolder(li.inflate(R.layout.list_view_option_4, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FourInputAdapter.fourOptionViewHolder holder, final int position) {
        holder.setFourOptionView(position);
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

    public class fourOptionViewHolder extends RecyclerView.ViewHolder {
        TextView serial_num;
        LinearLayout layout;
        ImageButton mark_for_review;

        RadioButton a;
        RadioButton b;
        RadioButton c;
        RadioButton d;

        public fourOptionViewHolder(View itemView) {
            super(itemView);

            serial_num = itemView.findViewById(R.id.tv_serial_num);
            layout = itemView.findViewById(R.id.layout);
            a = itemView.findViewById(R.id.a);
            b = itemView.findViewById(R.id.b);
            c = itemView.findViewById(R.id.c);
            d = itemView.findViewById(R.id.d);
            mark_for_review = itemView.findViewById(R.id.ib_mark_for_review);

        }

        void setFourOptionView(final int position) {

            // Rows are numbered from 1 and shaded by parity: in day or undefined mode position 0
            // is white and position 1 light grey, and night mode alternates the two night colours;
            // any other flag value leaves the inflated background.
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
             * Listeners for radio buttons
             * */
            a.setOnClickListener(null);
            b.setOnClickListener(null);
            c.setOnClickListener(null);
            d.setOnClickListener(null);

            // All four are unchecked first, then at most one is checked from answers[position], so
            // the row never shows a choice left from an earlier binding.
            a.setChecked(false);
            b.setChecked(false);
            c.setChecked(false);
            d.setChecked(false);


            if (Objects.equals(answers[position], "a")) {
                a.setChecked(true);
            } else if (Objects.equals(answers[position], "b")) {
                b.setChecked(true);
            } else if (Objects.equals(answers[position], "c")) {
                c.setChecked(true);
            } else if (Objects.equals(answers[position], "d")) {
                d.setChecked(true);
            }

            // The listeners capture this bind's position and are attached only after the checked
            // state above is restored.
            a.setOnClickListener(view -> handleRadioButtonClick(a, "a", position));
            b.setOnClickListener(view -> handleRadioButtonClick(b, "b", position));
            c.setOnClickListener(view -> handleRadioButtonClick(c, "c", position));
            d.setOnClickListener(view -> handleRadioButtonClick(d, "d", position));

            // The flag is fixed for the adapter's life, so hiding is one-way; the click handler
            // below is still attached.
            if (!isMarkForReviewActive) {
                mark_for_review.setVisibility(View.GONE);
            }

            mark_for_review.setOnClickListener(view -> {

                // The listener is notified before the local flag flips, and the icon then follows
                // the new flag value.
                listener.markForReview(position);

                reviews[position] = !reviews[position];

                mark_for_review.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),
                        (reviews[position])
                                ? R.drawable.ic_review_marked
                                : R.drawable.ic_review, null));

            });

            // Sets the icon from the stored flag on every bind, apart from any click.
            mark_for_review.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),
                    (reviews[position])
                            ? R.drawable.ic_review_marked
                            : R.drawable.ic_review, null));
        }

        private void handleRadioButtonClick(RadioButton selectedButton, String optionValue, int position) {
            a.setChecked(false);
            b.setChecked(false);
            c.setChecked(false);
            d.setChecked(false);

            // Clicking the already chosen option clears it: with answers[position] "b", a click on
            // b stores "" and leaves all unchecked, while a click on c stores "c".
            // answers[position] must be non-null because equals is called on it.
            if (answers[position].equals(optionValue)) {
                selectedButton.setChecked(false);
                answers[position] = "";
            } else {
                selectedButton.setChecked(true);
                answers[position] = optionValue;
            }
            // The listener always gets the new value, "" for a cleared answer.
            listener.onAnswerChange(position, answers[position]);
        }

    }
}
