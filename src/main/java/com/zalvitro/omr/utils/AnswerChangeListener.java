package com.zalvitro.omr.utils;

// Receives answer changes and review marks for the question at the given position
public interface AnswerChangeListener {
    /**
     * Only the new answer is passed; the previous one is not.
     */
    void onAnswerChange(int position, String answer);
    void markForReview(int position);
}
