/*
 * Holds one exam's settings, answer strings and results as plain fields, read and written through
 * getters and setters. Nothing here computes scores, so correct, wrong, marksObtained, percentage
 * and accuracy keep whatever values the caller supplies. Two constructors differ only in whether
 * id is passed in. Every field except timerType can be changed after construction, while timerType
 * is fixed once the object exists.
 */
package com.zalvitro.omr.models;

import org.json.JSONObject;

public class Exam {
    /**
     * Starts at 0 when the constructor without an id is used, and stays 0 until setId is called.
     */
    private int id;
    private String title;
    private String desc;
    private int totalQuestion;
    private int options;
    private int correct;
    private int wrong;
    private int duration;
    /**
     * MFC and MFW hold whatever floats are given and are used in no calculation within this class.
     */
    private float MFC;
    private float MFW;
    private float marksObtained;
    private float percentage;
    private float accuracy;
    /**
     * These three answer strings are stored as given; no format is checked or parsed here.
     */
    private String correctAnswers;
    private String usersAnswers;
    private String markedForReview;
    private String time;
    private String status;
    private int partiallyCorrect;
    private String questionType;
    /**
     * Kept as the very JSONObject passed in, with no copy, so the caller and this Exam share one
     * object.
     */
    private JSONObject metadata;
    /**
     * Final, so it is assigned only in the two constructors and has no setter; a different value
     * needs a new Exam.
     */
    private final String timerType;

    /**
     * Assigns every field except id, which keeps Java's default of 0, so the object has no usable
     * id until setId runs.
     */
    public Exam(String title, String desc, int totalQuestion, int options, int correct, int wrong, int duration, float MFC, float MFW, float marksObtained, float percentage, float accuracy, String correctAnswers, String usersAnswers, String markedForReview, String time, String status, int partiallyCorrect, String questionType, JSONObject metadata, String timerType) {
        this.title = title;
        this.desc = desc;
        this.totalQuestion = totalQuestion;
        this.options = options;
        this.correct = correct;
        this.wrong = wrong;
        this.duration = duration;
        this.MFC = MFC;
        this.MFW = MFW;
        this.marksObtained = marksObtained;
        this.percentage = percentage;
        this.accuracy = accuracy;
        this.correctAnswers = correctAnswers;
        this.usersAnswers = usersAnswers;
        this.markedForReview = markedForReview;
        this.time = time;
        this.status = status;
        this.partiallyCorrect = partiallyCorrect;
        this.questionType = questionType;
        this.metadata = metadata;
        this.timerType = timerType;
    }

    /**
     * Makes the same assignments as the other constructor plus id, so a new field must be added to
     * both constructors to stay consistent.
     */
    public Exam(int id, String title, String desc, int totalQuestion, int options, int correct, int wrong, int duration, float MFC, float MFW, float marksObtained, float percentage, float accuracy, String correctAnswers, String usersAnswers, String markedForReview, String time, String status, int partiallyCorrect, String questionType, JSONObject metadata, String timerType) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.totalQuestion = totalQuestion;
        this.options = options;
        this.correct = correct;
        this.wrong = wrong;
        this.duration = duration;
        this.MFC = MFC;
        this.MFW = MFW;
        this.marksObtained = marksObtained;
        this.percentage = percentage;
        this.accuracy = accuracy;
        this.correctAnswers = correctAnswers;
        this.usersAnswers = usersAnswers;
        this.markedForReview = markedForReview;
        this.time = time;
        this.status = status;
        this.partiallyCorrect = partiallyCorrect;
        this.questionType = questionType;
        this.metadata = metadata;
        this.timerType = timerType;
    }

    /**
     * Builds a debug string listing all fields, with string fields and metadata wrapped in single
     * quotes. Null fields print as null, and metadata prints through JSONObject's own toString.
     */
    @Override
    public String toString() {
        return "Exam{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", totalQuestion=" + totalQuestion +
                ", options=" + options +
                ", correct=" + correct +
                ", wrong=" + wrong +
                ", duration=" + duration +
                ", MFC=" + MFC +
                ", MFW=" + MFW +
                ", marksObtained=" + marksObtained +
                ", percentage=" + percentage +
                ", accuracy=" + accuracy +
                ", correctAnswers='" + correctAnswers + '\'' +
                ", usersAnswers='" + usersAnswers + '\'' +
                ", markedForReview='" + markedForReview + '\'' +
                ", time='" + time + '\'' +
                ", status='" + status + '\'' +
                ", partiallyCorrect=" + partiallyCorrect +
                ", questionType='" + questionType + '\'' +
                ", metadata='" + metadata + '\'' +
                ", timerType='" + timerType + '\'' +
                '}';
    }

    public int getId() {
        return id;
    }

    /**
     * The only way to give an id to an Exam built by the constructor without an id.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getTotalQuestion() {
        return totalQuestion;
    }

    public void setTotalQuestion(int totalQuestion) {
        this.totalQuestion = totalQuestion;
    }

    public int getOptions() {
        return options;
    }

    public void setOptions(int options) {
        this.options = options;
    }

    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public int getWrong() {
        return wrong;
    }

    public void setWrong(int wrong) {
        this.wrong = wrong;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public float getMFC() {
        return MFC;
    }

    /**
     * The argument is named marksforCorrect and is stored unchanged in MFC.
     */
    public void setMFC(float marksforCorrect) {
        this.MFC = marksforCorrect;
    }

    public float getMFW() {
        return MFW;
    }

    /**
     * The argument is named marksforWrong and is stored unchanged in MFW.
     */
    public void setMFW(float marksforWrong) {
        this.MFW = marksforWrong;
    }

    public float getMarksObtained() {
        return marksObtained;
    }

    public void setMarksObtained(float marksObtained) {
        this.marksObtained = marksObtained;
    }

    public float getPercentage() {
        return percentage;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCorrectAnswers() {
        return correctAnswers;
    }

    public void setCorrectAnswers(String correctAnswers) {
        this.correctAnswers = correctAnswers;
    }

    public String getUsersAnswers() {
        return usersAnswers;
    }

    public void setUsersAnswers(String usersAnswers) {
        this.usersAnswers = usersAnswers;
    }

    public String getMarkedForReview() {
        return markedForReview;
    }

    public void setMarkedForReview(String markedForReview) {
        this.markedForReview = markedForReview;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getPartiallyCorrect() {
        return this.partiallyCorrect;
    }

    public void setPartiallyCorrect(int partiallyCorrect) {
        this.partiallyCorrect = partiallyCorrect;
    }

    public String getQuestionType() {
        return this.questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    /**
     * Returns the stored object itself, so edits made through this reference change this Exam's
     * metadata too.
     */
    public JSONObject getMetadata() {
        return metadata;
    }

    /**
     * Replaces the reference without copying, so later changes to the passed object show up here.
     */
    public void setMetadata(JSONObject metadata) {
        this.metadata = metadata;
    }

    /**
     * Read-only accessor; the value was fixed at construction.
     */
    public String getTimerType() {
        return timerType;
    }
}
