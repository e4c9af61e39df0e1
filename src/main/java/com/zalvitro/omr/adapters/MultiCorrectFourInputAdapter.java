/*
 * Backs a RecyclerView list with one row per exam question, where each row has four checkboxes a
 * to d and a mark-for-review button. The caller's answers array is edited in place as boxes are
 * ticked or cleared, and every change is reported to the AnswerChangeListener with the sorted
 * letters. Review flags are copied into a private boolean array at construction, and after that
 * only the button's own clicks change them. Each bind attaches the listeners first and then
 * restores the checkbox and icon state from the shared arrays.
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

public class MultiCorrectFourInputAdapter extends RecyclerView.Adapter<MultiCorrectFourInputAdapter.fourOptionViewHolder> {

    String TAG = "MultiCorrectFourInputAdapter";

    /**
     * Read once from the configuration in the constructor, so a row's colour scheme follows the
     * mode in force when the adapter was built.
     */
    int nightModeFlags;
    Context mContext;
    AnswerChangeListener listener;
    Exam exam;
    /**
     * The same array the caller passed in: edits here are visible to the caller and survive the
     * rows being rebound.
     */
    String[] answers;
    /**
     * Private copy sized to the question count, so the caller's review array is never written by
     * this adapter.
     */
    boolean[] reviews;
    boolean isMarkForReviewActive;

    /**
     * answers must have a non-null entry for every question, because letters are appended to it
     * with +=. reviews must have at least exam.getTotalQuestion() entries; any beyond are ignored.
     */
    public MultiCorrectFourInputAdapter(Context context, Exam exam, AnswerChangeListener listener, boolean isMarkForReviewActive, String[] answers, String[] reviews) {
        this.mContext = context;
        this.exam = exam;
        this.listener = listener;
        this.isMarkForReviewActive = isMarkForReviewActive;
        nightModeFlags =
                context.getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
        this.answers = answers;
        this.reviews = new boolean[ exam.getTotalQuestion() ];
        for (int i = 0; i < this.reviews.length; i++) {
            // Only the exact string "n" means not marked; any other value, null included, starts
            // the question as marked.
            this.reviews[i] = !Objects.equals(reviews[i], "n");
        }
    }

    @NonNull
    @Override
    public fourOptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new fourOptionViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_view_option_4_ms, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull fourOptionViewHolder holder, int position) {
        holder.setFourOptionView(position);
    }

    @Override
    public int getItemCount() {
        return exam.getTotalQuestion();
    }

    public long getItemId(int position) {
        // Using the position as the stable id ties each id to its question index.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder built for one question is only ever
        // rebound to that same question and never carries another question's ticks or listeners.
        return position;
    }

    public class fourOptionViewHolder extends RecyclerView.ViewHolder {
        TextView serial_num;
        LinearLayout layout;
        CheckBox a, b, c, d;
        ImageButton mark_for_review;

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
            // Positions start at zero, so position 0 is shown as "1. ".
            serial_num.setText(position + 1 + ". ");

            // Alternates row colours by parity: in light or undefined mode even rows are white and
            // odd rows light grey, and in night mode they use the two night colours. Any other
            // flag value leaves the background as inflated.
            switch (nightModeFlags) {
                case Configuration.UI_MODE_NIGHT_UNDEFINED:case Configuration.UI_MODE_NIGHT_NO:
                    if (position % 2 == 0) layout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    else layout.setBackgroundColor(mContext.getResources().getColor(R.color.light_grey));
                    break;
                case Configuration.UI_MODE_NIGHT_YES:
                    if (position % 2 == 0) layout.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryDarkNight));
                    else layout.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryNight));
                    break;
            }

            // Each box listener reads and writes answers[position] directly; a, b, c and d differ
            // only in their letter.
            a.setOnCheckedChangeListener(((buttonView, isChecked) -> {
                if (isChecked) {
                    // Letters are kept in click order. Ticking c and then a stores "ca". A letter
                    // already stored is not added again.
                    if (!answers[position].contains("a"))
                        answers[position] += "a";
                } else {
                    // Clearing removes every copy of the letter, so "cad" becomes "cd" when a is
                    // unticked.
                    answers[position] = answers[position].replace("a", "");
                }
                // The listener gets the sorted form of the letters, while answers keeps them in
                // click order.
                listener.onAnswerChange(position, ArrayUtils.sortedString(answers[position]));
            }));

            b.setOnCheckedChangeListener(((buttonView, isChecked) -> {
                if (isChecked) {
                    if (!answers[position].contains("b"))
                        answers[position] += "b";
                } else {
                    answers[position] = answers[position].replace("b", "");
                }
                listener.onAnswerChange(position, ArrayUtils.sortedString(answers[position]));
            }));

            c.setOnCheckedChangeListener(((buttonView, isChecked) -> {
                if (isChecked) {
                    if (!answers[position].contains("c"))
                        answers[position] += "c";
                } else {
                    answers[position] = answers[position].replace("c", "");
                }
                listener.onAnswerChange(position, ArrayUtils.sortedString(answers[position]));
            }));

            d.setOnCheckedChangeListener(((buttonView, isChecked) -> {
                if (isChecked) {
                    if (!answers[position].contains("d"))
                        answers[position] += "d";
                } else {
                    answers[position] = answers[position].replace("d", "");
                }
                listener.onAnswerChange(position, ArrayUtils.sortedString(answers[position]));
            }));

            // Hiding only changes visibility: the click handler below is still attached.
            if (!isMarkForReviewActive) {
                mark_for_review.setVisibility(View.GONE);
            }

            mark_for_review.setOnClickListener(view -> {
                // The listener is told first, and the local flag and icon flip afterwards; a true
                // flag becomes false with the plain icon, and a false flag becomes true with the
                // marked icon.
                listener.markForReview(position);
                if (reviews[position]) {
                    reviews[position] = false;
                    mark_for_review.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_review, null));
                } else {
                    reviews[position] = true;
                    mark_for_review.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_review_marked, null));
                }
            });

            // Runs after the listeners are attached, so each setChecked(true) here fires its box
            // listener. The contains check keeps the letter from being added twice, but
            // onAnswerChange is still called once for each restored letter.
            renderQuestionView(position);
        }

        void renderQuestionView(int position) {
            // Boxes are only ever set to checked here, never cleared; a letter missing from the
            // answer leaves its box as it was.
            if (answers[position].contains("a")) {
                a.setChecked(true);
                a.setSelected(true);
            }
            if (answers[position].contains("b")) {
                b.setChecked(true);
                b.setSelected(true);
            }
            if (answers[position].contains("c")) {
                c.setChecked(true);
                c.setSelected(true);
            }
            if (answers[position].contains("d")) {
                d.setChecked(true);
                d.setSelected(true);
            }

            // The icon is always set from the flag on every bind, so it matches reviews[position]
            // even after the button was toggled earlier.
            if (reviews[position]) {
                mark_for_review.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_review_marked, null));
            } else {
                mark_for_review.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_review, null));
            }
        }
    }
}
