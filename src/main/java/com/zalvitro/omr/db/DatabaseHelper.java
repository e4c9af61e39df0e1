/*
 * Stores exams in a single SQLite table through SQLiteOpenHelper, turning each row to and from an
 * Exam object. Reads go by fixed column index from 0 to 21, so they depend on the column order set
 * in onCreate and kept by the upgrade path, which appends the newer columns in that same order.
 * The metadata JSON is written as text and parsed back on every read, and a parse failure is
 * rethrown unchecked. Updates and deletes are run through rawQuery, so their statements take
 * effect only when the returned cursor is stepped.
 */
package com.zalvitro.omr.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import com.zalvitro.omr.models.Exam;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * version 2 -> added [PARTIALLY_CORRECT, QUESTION_TYPE]
     * version 3 -> added [METADATA, TIMER_TYPE]
     */

    private static final int DB_VERSION = 3;
    /**
     * Column names are public so other code can refer to them; the four columns added by later
     * schema versions stay private.
     */
    public static final String EXAM_TABLE = "EXAMS";
    public static final String EXAM_ID = "EXAM_ID",
            EXAM_TITLE = "EXAM_TITLE",
            DESCRIPTION = "DESCRIPTION",
            QUESTIONS = "QUESTIONS",
            OPTIONS = "OPTIONS",
            CORRECT = "CORRECT",
            WRONG = "WRONG",
            DURATION = "DURATION",
            MFC = "MFC",
            MFW = "MFW",
            MARKS_OBTAINED = "MARKS_OBTAINED",
            PERCENTAGE = "PERCENTAGE",
            ACCURACY = "ACCURACY",
            CORRECT_ANSWERS = "CORRECT_ANSWERS",
            USERS_ANSWERS = "USERS_ANSWERS",
            MARKED_FOR_REVIEW = "MARKED_FOR_REVIEW",
            TIME = "TIME",
            STATUS = "STATUS";

    private static final String PARTIALLY_CORRECT = "PARTIALLY_CORRECT";
    private static final String QUESTION_TYPE = "QUESTION_TYPE";

    private static final String METADATA = "METADATA";
    private static final String TIMER_TYPE = "TIMER_TYPE";

    public DatabaseHelper(@Nullable Context context) {
        super(context, "exams.db", null, DB_VERSION);
    }

    /**
     * Used only for a fresh install and builds the full version 3 layout at once. The declared
     * order is the index order the read methods rely on: EXAM_ID is 0, EXAM_TITLE is 1, and so on
     * up to TIMER_TYPE at 21.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE "
                + EXAM_TABLE
                + " ("
                + EXAM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + EXAM_TITLE + " TEXT, "
                + DESCRIPTION + " TEXT, "
                + QUESTIONS + " INTEGER, "
                + OPTIONS + " INTEGER, "
                + CORRECT + " INTEGER, "
                + WRONG + " INTEGER, "
                + DURATION + " INTEGER, "
                + MFC + " REAL, "
                + MFW + " REAL, "
                + MARKS_OBTAINED + " REAL, "
                + PERCENTAGE + " REAL, "
                + ACCURACY + " REAL, "
                + CORRECT_ANSWERS + " TEXT, "
                + USERS_ANSWERS + " TEXT, "
                + MARKED_FOR_REVIEW + " TEXT, "
                + TIME + " TEXT, "
                + STATUS + " TEXT, "
                + PARTIALLY_CORRECT + " INTEGER DEFAULT 0, "
                + QUESTION_TYPE + " TEXT, "
                + METADATA + " TEXT, "
                + TIMER_TYPE + " TEXT"
                + ")"
        );
    }

    /**
     * Handles only the three jumps 1 to 2, 2 to 3 and 1 to 3; any other old and new version pair
     * runs no statements. ALTER TABLE ADD COLUMN appends at the end, so an upgraded table keeps
     * the same index order as a freshly created one. The defaults give existing rows 0 partial
     * answers, the 'single' question type, '{}' metadata and the 'StopWatch' timer type.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion == 1 && newVersion == 2) {
            db.execSQL("ALTER TABLE " + EXAM_TABLE + " ADD COLUMN " + PARTIALLY_CORRECT + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + EXAM_TABLE + " ADD COLUMN " + QUESTION_TYPE + " TEXT DEFAULT 'single'");
        }
        else if(oldVersion == 2 && newVersion == 3) {
            db.execSQL("ALTER TABLE " + EXAM_TABLE + " ADD COLUMN " + METADATA + " TEXT DEFAULT '{}'");
            db.execSQL("ALTER TABLE " + EXAM_TABLE + " ADD COLUMN " + TIMER_TYPE + " TEXT DEFAULT 'StopWatch'");
        }
        else if(oldVersion == 1 && newVersion == 3) {
            db.execSQL("ALTER TABLE " + EXAM_TABLE + " ADD COLUMN " + PARTIALLY_CORRECT + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + EXAM_TABLE + " ADD COLUMN " + QUESTION_TYPE + " TEXT DEFAULT 'single'");
            db.execSQL("ALTER TABLE " + EXAM_TABLE + " ADD COLUMN " + METADATA + " TEXT DEFAULT '{}'");
            db.execSQL("ALTER TABLE " + EXAM_TABLE + " ADD COLUMN " + TIMER_TYPE + " TEXT DEFAULT 'StopWatch'");
        }
    }

    /**
     * Inserts every column except EXAM_ID, which AUTOINCREMENT assigns. Returns the new row id, or
     * -1 if SQLiteDatabase.insert fails.
     */
    public long add(Exam exam) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(EXAM_TITLE, exam.getTitle());
        values.put(DESCRIPTION, exam.getDesc());
        values.put(QUESTIONS, exam.getTotalQuestion());
        values.put(OPTIONS, exam.getOptions());
        values.put(CORRECT, exam.getCorrect());
        values.put(WRONG, exam.getWrong());
        values.put(DURATION, exam.getDuration());
        values.put(MFC, exam.getMFC());
        values.put(MFW, exam.getMFW());
        values.put(MARKS_OBTAINED, exam.getMarksObtained());
        values.put(PERCENTAGE, exam.getPercentage());
        values.put(ACCURACY, exam.getAccuracy());
        values.put(CORRECT_ANSWERS, exam.getCorrectAnswers());
        values.put(USERS_ANSWERS, exam.getUsersAnswers());
        values.put(MARKED_FOR_REVIEW, exam.getMarkedForReview());
        values.put(TIME, exam.getTime());
        values.put(STATUS, exam.getStatus());
        values.put(PARTIALLY_CORRECT, exam.getPartiallyCorrect());
        values.put(QUESTION_TYPE, exam.getQuestionType());
        // Stored as JSON text so that the read methods can rebuild it with new JSONObject(...).
        values.put(METADATA, exam.getMetadata().toString());
        values.put(TIMER_TYPE, exam.getTimerType());

        return db.insert(DatabaseHelper.EXAM_TABLE, null, values);
    }

    /**
     * Loads every row with no ORDER BY, so SQLite chooses the order; use selectAll for newest
     * first.
     */
    public ArrayList<Exam> getAllExams() {
        ArrayList<Exam> exams = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + EXAM_TABLE, null);
        // moveToFirst is false on an empty table, so the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(0);
                String title = cursor.getString(1);
                String desc = cursor.getString(2);
                int questions = cursor.getInt(3);
                int options = cursor.getInt(4);
                int correct = cursor.getInt(5);
                int wrong = cursor.getInt(6);
                int duration = cursor.getInt(7);
                float mfc = cursor.getFloat(8);
                float mfw = cursor.getFloat(9);
                float marks = cursor.getFloat(10);
                float percent = cursor.getFloat(11);
                float accuracy = cursor.getFloat(12);
                String correct_answers = cursor.getString(13);
                String users_answers = cursor.getString(14);
                String marked = cursor.getString(15);
                String time = cursor.getString(16);
                String status = cursor.getString(17);
                int partiallyCorrect = cursor.getInt(18);
                String question_type = cursor.getString(19);
                String metadata = cursor.getString(20);
                String timer_type = cursor.getString(21);

                JSONObject meta_data;
                // If any row holds text that is not valid JSON, the whole load fails with a
                // RuntimeException rather than skipping that row.
                try {
                    meta_data = new JSONObject(metadata);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

                exams.add(new Exam(
                        id, title, desc,
                        questions, options,
                        correct, wrong,
                        duration, mfc, mfw,
                        marks, percent,
                        accuracy,correct_answers,
                        users_answers, marked,
                        time, status,
                        partiallyCorrect, question_type,
                        meta_data, timer_type
                        )
                );
            }while (cursor.moveToNext());
        }
        cursor.close();
        // Closes the database after each read; later calls reopen it through getReadableDatabase.
        db.close();
        return exams;
    }

    /**
     * Same row mapping as getAllExams, but ordered newest first. The ORDER BY takes
     * substr(TIME,7,4) as the year, substr(TIME,4,2) as the month, substr(TIME,1,2) as the day and
     * substr(TIME,12,8) as the time, giving yyyy-MM-dd HH:mm:ss text that sorts in time order.
     * Rows whose TIME does not follow that layout get a NULL key from strftime.
     */
    public ArrayList<Exam> selectAll() {
        ArrayList<Exam> exams = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // TIME is stored as dd-MM-yyyy HH:mm:ss; rearrange it so newest exams come first
        Cursor cursor = db.rawQuery("SELECT * FROM " + EXAM_TABLE + " ORDER BY strftime('%Y-%m-%d %H:%M:%S', substr(" + TIME + ", 7, 4) || '-' || substr(" + TIME + ", 4, 2) || '-' || substr(" + TIME + ", 1, 2) || ' ' || substr(" + TIME + ", 12, 8)) DESC", null);
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(0);
                String title = cursor.getString(1);
                String desc = cursor.getString(2);
                int questions = cursor.getInt(3);
                int options = cursor.getInt(4);
                int correct = cursor.getInt(5);
                int wrong = cursor.getInt(6);
                int duration = cursor.getInt(7);
                float mfc = cursor.getFloat(8);
                float mfw = cursor.getFloat(9);
                float marks = cursor.getFloat(10);
                float percent = cursor.getFloat(11);
                float accuracy = cursor.getFloat(12);
                String correct_answers = cursor.getString(13);
                String users_answers = cursor.getString(14);
                String marked = cursor.getString(15);
                String time = cursor.getString(16);
                String status = cursor.getString(17);
                int partial = cursor.getInt(18);
                String q_type = cursor.getString(19);
                String metadata = cursor.getString(20);
                String timer_type = cursor.getString(21);

                JSONObject meta_data;
                try {
                    meta_data = new JSONObject(metadata);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

                exams.add(new Exam(
                        id, title, desc,
                        questions, options,
                        correct, wrong,
                        duration, mfc, mfw,
                        marks, percent,
                        accuracy,correct_answers,
                        users_answers, marked,
                        time, status, partial,
                        q_type, meta_data, timer_type)
                );
            }while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return exams;
    }

    /**
     * Returns null when no row has this id; otherwise it maps the first matching row the same way
     * as the list loaders.
     */
    public Exam getExam(int qid) {
        Exam exam = null;
        String query = "SELECT * FROM " + EXAM_TABLE + " WHERE " + EXAM_ID + " = " + qid;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            // The id is taken from the argument rather than from column 0; the WHERE clause makes
            // the two the same.
            int id = qid;
            String title = cursor.getString(1);
            String desc = cursor.getString(2);
            int questions = cursor.getInt(3);
            int options = cursor.getInt(4);
            int correct = cursor.getInt(5);
            int wrong = cursor.getInt(6);
            int duration = cursor.getInt(7);
            float mfc = cursor.getFloat(8);
            float mfw = cursor.getFloat(9);
            float marks = cursor.getFloat(10);
            float percent = cursor.getFloat(11);
            float accuracy = cursor.getFloat(12);
            String correct_answers = cursor.getString(13);
            String users_answers = cursor.getString(14);
            String marked = cursor.getString(15);
            String time = cursor.getString(16);
            String status = cursor.getString(17);
            int partiallyCorrectAnswerCount = cursor.getInt(18);
            String q_type = cursor.getString(19);
            String metadata = cursor.getString(20);
            String timer_type = cursor.getString(21);

            JSONObject meta_data;
            try {
                meta_data = new JSONObject(metadata);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

            exam = new Exam(
                    id, title, desc,
                    questions, options,
                    correct, wrong,
                    duration, mfc, mfw,
                    marks, percent,
                    accuracy,correct_answers,
                    users_answers, marked,
                    time, status, partiallyCorrectAnswerCount,
                    q_type, meta_data, timer_type);
        }
        cursor.close();
        db.close();
        return exam;
    }

    /**
     * Rewrites only the result and progress columns for the row matching exam.getId(). Title,
     * description, question and option counts, MFC, MFW, question type and timer type keep their
     * stored values. Every value is bound as a string through String.valueOf, so a null getter
     * result is written as the text "null".
     */
    public void updateExam(Exam exam) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("UPDATE " + EXAM_TABLE + " SET " +
                DatabaseHelper.CORRECT + " = ?" +
                ", " + DatabaseHelper.WRONG + " = ?" +
                ", " + DatabaseHelper.DURATION + " = ?" +
                ", " + DatabaseHelper.MARKS_OBTAINED + " = ?" +
                ", " + DatabaseHelper.PERCENTAGE + " = ?" +
                ", " + DatabaseHelper.ACCURACY + " = ?" +
                ", " + DatabaseHelper.CORRECT_ANSWERS + " = ?" +
                ", " + DatabaseHelper.USERS_ANSWERS + " = ?" +
                ", " + DatabaseHelper.MARKED_FOR_REVIEW + " = ?" +
                ", " + DatabaseHelper.TIME + " = ?" +
                ", " + DatabaseHelper.STATUS + " = ?" +
                ", " + DatabaseHelper.PARTIALLY_CORRECT + " = ?" +
                ", " + DatabaseHelper.METADATA + " = ?" +
                " WHERE " + DatabaseHelper.EXAM_ID + " = ?", new String[]{
                        String.valueOf(exam.getCorrect()),
                        String.valueOf(exam.getWrong()),
                        String.valueOf(exam.getDuration()),
                        String.valueOf(exam.getMarksObtained()),
                        String.valueOf(exam.getPercentage()),
                        String.valueOf(exam.getAccuracy()),
                        String.valueOf(exam.getCorrectAnswers()),
                        String.valueOf(exam.getUsersAnswers()),
                        String.valueOf(exam.getMarkedForReview()),
                        String.valueOf(exam.getTime()),
                        String.valueOf(exam.getStatus()),
                        String.valueOf(exam.getPartiallyCorrect()),
                        String.valueOf(exam.getMetadata()),
                        String.valueOf(exam.getId())
                }
        );
        // rawQuery only prepares the UPDATE; stepping the cursor is what executes it. Without this
        // call the row would not change.
        cursor.moveToNext();
        cursor.close();
    }

    /**
     * As with updateExam, the DELETE runs when moveToFirst steps the cursor, and the value
     * returned is the result of that moveToFirst call.
     */
    public boolean deleteAll() {
        SQLiteDatabase db = getWritableDatabase();
        String query = "DELETE FROM " + DatabaseHelper.EXAM_TABLE;
        Cursor cursor = db.rawQuery(query, null);
        boolean deleted = cursor.moveToFirst();
        cursor.close();
        return deleted;
    }

    public boolean deleteExam(int id) {
        SQLiteDatabase db = getWritableDatabase();
        // Removes at most one row, because EXAM_ID is the primary key; an id with no row deletes
        // nothing.
        String query = "DELETE FROM " + DatabaseHelper.EXAM_TABLE + " WHERE " + DatabaseHelper.EXAM_ID + " = " + id;
        Cursor cursor = db.rawQuery(query, null);
        boolean deleted = cursor.moveToFirst();
        cursor.close();
        return deleted;
    }

    /**
     * The pattern is %name% with LIKE, so a title matches when it contains name anywhere, not only
     * at the start. For example, "ma" matches both "Maths" and "Grammar", and SQLite's LIKE
     * ignores case for ASCII letters. An empty name gives "%%", which matches every title that is
     * not null.
     */
    public ArrayList<String> getAllNameStartingWith(String name) {
        ArrayList<String> list = new ArrayList<>();
        String query = "SELECT " + DatabaseHelper.EXAM_TITLE + " FROM " + DatabaseHelper.EXAM_TABLE + " WHERE " + DatabaseHelper.EXAM_TITLE + " LIKE ?";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{"%" + name + "%"});

        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Looks the column up by name, which here is index 0 because EXAM_TITLE is the
                // only column selected.
                String examName = cursor.getString(cursor.getColumnIndex(DatabaseHelper.EXAM_TITLE));
                list.add(examName);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        // The database is left open here, unlike in the other read methods.
        return list;
    }
}
