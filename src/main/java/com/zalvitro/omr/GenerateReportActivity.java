/*
 * Renders a finished exam as an HTML report and either shows it in the on-screen WebView or sends
 * it to the Android print service. onCreate loads the Exam by the id in the intent and calls
 * doWebViewPrint without printing, and the analysis view calls it again with printing on.
 * doWebViewPrint builds the summary tables and a three-column answer grid. It gets each column's
 * rows from getHtmlArray, which splits the stored answer lists through getArrayFromString and
 * renders each question with omrIndividualItem. When printing, a fresh WebView loads the page and
 * its onPageFinished hands it to createWebPrintJob.
 */
package com.zalvitro.omr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvitro.omr.db.DatabaseHelper;
import com.zalvitro.omr.models.Exam;

import java.text.DecimalFormat;

public class GenerateReportActivity extends AppCompatActivity {

    /**
     * Loaded once in onCreate and read by the report and print steps. getArrayFromString sizes its
     * arrays from this field rather than from a parameter, so it must be set before any report is
     * built.
     */
    private Exam exam;

    /**
     * Starts as the layout's WebView that shows the report. After the first non-printing call to
     * doWebViewPrint it is reassigned to that call's offscreen WebView.
     */
    private WebView mWebView;
    TextView analysis;
    ImageButton back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_report);
        mWebView = findViewById(R.id.webView);
        Intent i = getIntent();
        DatabaseHelper db = new DatabaseHelper(this);
        // A missing extra falls back to id 0, which is passed to the database lookup as is.
        int examId = i.getIntExtra("examId", 0);
        exam = db.getExam(examId);
        // With false the report only loads into the on-screen view, so no print job starts when
        // the screen opens.
        doWebViewPrint(exam.getTitle(), exam.getTotalQuestion(), exam.getCorrect(), exam.getPartiallyCorrect(), exam.getWrong(), exam.getMarksObtained(), exam.getAccuracy(), exam.getPercentage(), exam.getDuration(), false);

        back = findViewById(R.id.ib_menu);
        back.setOnClickListener(v -> {
            finish();
        });

        analysis = findViewById(R.id.tv_analysis);
        analysis.setOnClickListener(v -> {
            // Tapping this view prints: saveReport rebuilds the page with print set to true, and
            // the print dialog opens once the offscreen load finishes.
            saveReport();
        });

    }

    /**
     * Re-renders from the stored exam instead of reusing the on-screen page, because only a
     * WebView created inside doWebViewPrint carries the client that starts the print job.
     */
    private void saveReport() {
        doWebViewPrint(exam.getTitle(), exam.getTotalQuestion(), exam.getCorrect(), exam.getPartiallyCorrect(), exam.getWrong(), exam.getMarksObtained(), exam.getAccuracy(), exam.getPercentage(), exam.getDuration(), true);
    }

    /**
     * Title and the counts come in as arguments, while the description, the marks per correct and
     * wrong answer, and the answer lists are read from the exam field directly. The print flag
     * picks which WebView receives the HTML.
     */
    private void doWebViewPrint(String title, int totalQuestion, int correct, int partiallyCorrect, int wrong, float marksObtained, float accuracy, float percentage, int duration, boolean print) {

        // Shows marks, accuracy and percentage with at most two decimals, e.g. 12.3456 becomes
        // 12.35, and whole values print with no fraction.
        DecimalFormat decim = new DecimalFormat();
        decim.setMaximumFractionDigits(2);

        // A new WebView per call, but content is loaded into it only when print is true, so its
        // client matters only then.
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("XYZ"," page loading finished " + url);
                createWebPrintJob(webView);
            }

            // Returning false lets this WebView load followed links itself instead of passing them
            // to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        // Questions with none of the three outcomes count as not attempted, e.g. 20 total, 12
        // correct, 2 partial and 3 wrong gives 3.
        int notAttempted = totalQuestion - correct - partiallyCorrect - wrong;

        // The value is split as seconds, e.g. 3725 gives 1 hour, 2 minutes and 5 seconds, shown
        // below as 01:02:05. Hours are not capped at 24.
        int secs = duration % 60;
        int mins = (duration / 60) % 60;
        int hours   = duration / (60*60);

        // Each part is padded to two digits; hours of 100 or more print with three or more digits.
        String h = hours < 10 ? "0"+hours : ""+hours;
        String m = mins < 10 ? "0"+mins : ""+mins;
        String s = secs < 10 ? "0"+secs : ""+secs;

        String durationFormat = h+":"+m+":"+s;

        // Questions are split over three columns, the first columns taking the remainder
        int[] optionPerColumn = new int[3];

        // E.g. 10 questions give 4, 3, 3 and 11 give 4, 4, 3. With 0 questions every column is 0.
        // A negative count matches none of the branches, so all columns stay 0.
        if(totalQuestion % 3 == 2){
            int op = totalQuestion / 3;
            optionPerColumn[0] = op + 1;
            optionPerColumn[1] = op + 1;
            optionPerColumn[2] = op;
        }else if(totalQuestion % 3 == 1){
            int op = totalQuestion / 3;
            optionPerColumn[0] = op + 1;
            optionPerColumn[1] = op;
            optionPerColumn[2] = op;
        }else if(totalQuestion % 3 == 0){
            int op = totalQuestion / 3;
            optionPerColumn[0] = op;
            optionPerColumn[1] = op;
            optionPerColumn[2] = op;
        }

        // Store link built from this app's package name, used in the footer.
        String appLink = " href='https://play.google.com/store/apps/details?id="+getPackageName()+"'";

        String developerLink = " href='https://play.google.com/store/apps/developer?id=Example+Labs'";

        // Title and description are HTML-escaped before insertion, and the description goes
        // through String.valueOf, so a null description prints as the text null. Total marks is
        // totalQuestion times the mark for a correct answer, and both mark values print
        // unformatted. The grid columns cover indexes 0 to c0-1, c0 to c0+c1-1, and c0+c1 to
        // total-1. For 10 questions that is 0-3, 4-6 and 7-9.
        String content = "<html>" +
                "<body style='padding: 6px; box-sizing: border-box;'>" +
                "<div style='height: 8px;'></div>" +
                "<p style='color: black; margin-top: 4px; font-size: 16px; text-align: center;'><b>"+TextUtils.htmlEncode(title.toUpperCase())+"</b></p>" +
                "<p style='color: black; margin-top: 4px; text-align: center;'>"+TextUtils.htmlEncode(String.valueOf(exam.getDesc()))+"</p>" +
                "<hr>" +
                "<div style='display: flex; justify-content: space-around'>" +
                "<div style=''>" +
                    "<p style='color: black;'>Questions: </p>" +
                    "<p style='color: black;'>Correct: </p>" +
                    "<p style='color: black;'>Partially Correct: </p>" +
                    "<p style='color: black;'>Wrong: </p>" +
                    "<p style='color: black;'>Not Attempted: </p>" +
                    "<p style='color: black;'>Mark for Correct: </p>" +
                "</div>" +
                "<div style=''>" +
                "<p style='color: black;'>"+totalQuestion+"</p>" +
                "<p style='color: black;'>"+correct+"</p>" +
                "<p style='color: black;'>"+partiallyCorrect+"</p>" +
                "<p style='color: black;'>"+wrong+"</p>" +
                "<p style='color: black;'>"+notAttempted+"</p>" +
                "<p style='color: black;'>"+exam.getMFC()+"</p>" +
                "</div>" +
                "<div style=''>" +
                "<p style='color: black;'>Marks: </p>" +
                "<p style='color: black;'>Total Marks: </p>" +
                "<p style='color: black;'>Accuracy: </p>" +
                "<p style='color: black;'>Percentage: </p>" +
                "<p style='color: black;'>Duration: </p>" +
                "<p style='color: black;'>Mark for Wrong: </p>" +
                "</div>" +
                "<div style=''>" +
                "<p style='color: black;'>"+decim.format(marksObtained)+"</p>" +
                "<p style='color: black;'>"+(totalQuestion * exam.getMFC())+"</p>" +
                "<p style='color: black;'>"+decim.format(accuracy)+"</p>" +
                "<p style='color: black;'>"+decim.format(percentage)+"</p>" +
                "<p style='color: black;'>"+durationFormat+"</p>" +
                "<p style='color: black;'>"+exam.getMFW()+"</p>" +
                "</div>" +
                "</div>" +
                "<div style='position: relative'>" +
                    "<p style='position: absolute; top: -14px; width: 100%; color: grey; text-align: center; font-size: 10px;'><span style=' background: white; padding: 8px;'>OMR - Dynamic OMR Sheet</span></p><hr>" +
                    "<div style='display: flex'>" +
                        "<div style='padding: 5px; width: 100%; display: flex; flex-direction: column;'>" +
                           getHtmlArray(exam, 0, optionPerColumn[0] - 1) +
                        "</div>" +
                        "<div style='padding: 5px; width: 100%; display: flex; flex-direction: column;'>" +
                            getHtmlArray(exam, optionPerColumn[0], optionPerColumn[0] + optionPerColumn[1] - 1) +
                        "</div>" +
                        "<div style='padding: 5px; width: 100%; display: flex; flex-direction: column;'>" +
                            getHtmlArray(exam, optionPerColumn[0] + optionPerColumn[1], optionPerColumn[0] + optionPerColumn[1] + optionPerColumn[2] - 1) +
                        "</div>" +
                    "</div>" +
                    "<p style='position: absolute; bottom: -14px; width: 100%; color: grey; text-align: center; font-size: 10px;'><span style=' background: white; padding: 8px;'>Example Labs</span></p><hr>" +
                "</div>" +
                "<p>How to cross check answers?</p>" +
                "<ul>" +
                "<li>Serial Number with <span style='color: red'>red</span> color is marked for review</li>" +
                "<li>Options with <span style='color: green'>green</span> color is correct chosen option</li>" +
                "<li>Options with <span style='color: red'>red</span> color is incorrect chosen option</li>" +
                "<li>Options with <span style='color: grey'>grey</span> color is correct option but not chosen</li>" +
                "</ul>" +
                "<br>" +
                "<p style='text-align: center;'> &#169; Copyright 2022 <a style='text-decoration: none;'" + appLink + ">OMR - Dynamic OMR Sheet</a> | All rights reserved | <a style='text-decoration: none;'" + developerLink + ">Example Labs</a></p>" +
                "</body>" +
                "</html>";

        // Printing loads into the offscreen view so that its onPageFinished starts the print job.
        // Otherwise the page goes to the on-screen view, which has no such client and so never
        // prints.
        if(print) {
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }else {
            mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
            mWebView = webView;
        }
    }

    /**
     * Renders questions questionNumber through end inclusive, both 0-based, and numbers each row
     * from 1. It re-splits all three answer lists on every call. getArrayFromString sizes those
     * arrays to the exam's question count, so end must stay below that count.
     */
    public String getHtmlArray(Exam exam, int questionNumber, int end){

        String[] userAnswers = getArrayFromString(exam.getUsersAnswers());
        String[] correctAnswers = getArrayFromString(exam.getCorrectAnswers());
        int optionNumber = exam.getOptions();
        StringBuilder htmlArray = new StringBuilder();
        String[] markedForReview = getArrayFromString(exam.getMarkedForReview());

	for(int i = questionNumber; i <= end; i++){

            // ua is null for slots after the first missing entry in the stored list, and
            // omrIndividualItem checks for that null.
            String ua = userAnswers[i];
            // A key slot past the stored entries is null and has no letters to show.
            String ca = correctAnswers[i] == null ? "" : correctAnswers[i];
            String marked = markedForReview[i];
            // A question counts as marked when its entry exists and contains no n. So the "" given
            // to the first padded slot counts as marked, while the null slots after it do not.
            boolean markedReview = marked != null && !marked.contains("n");

            htmlArray.append(omrIndividualItem(i + 1, optionNumber, ua, ca, markedReview));

        }

        return htmlArray.toString();
    }

    /**
     * Builds one grid row: the serial number, in red when mfr is set, then one bubble per option,
     * a to d, plus e only when options is exactly 5. Letters are tested with contains, so a
     * multi-letter answer such as ac colors several bubbles. Test order decides the color: green
     * when chosen and in the key, red when chosen but not in the key, grey when only in the key,
     * plain otherwise. E.g. ua b and ca c give a plain, b red, c grey, d plain.
     */
    private String omrIndividualItem(int index, int options, String ua, String ca, boolean mfr){
        StringBuilder helper = new StringBuilder();
        if(!mfr) {
            helper.append("<div style='width: 100%; display: flex; justify-content: space-evenly; margin-top: 4px;'><span style='width: 24px'>" + (index) + ". </span>");
        }else{
            helper.append("<div style='width: 100%; display: flex; justify-content: space-evenly; margin-top: 4px;'><span style='color: red; width: 24px'>" + (index) + ". </span>");
        }
        if (ua != null && ua.contains("a") && ca.contains("a")) {
            helper.append("<span style='height: 19px; width: 19px; background: green; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>&#9312;</span>");
        } else if (ua != null && ua.contains("a")) {
            helper.append("<span style='height: 19px; width: 19px; background: red; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>&#9312;</span>");
        } else if (ca.contains("a")) {
            helper.append("<span style='height: 19px; width: 19px; background: grey; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>&#9312;</span>");
        } else {
            helper.append("<span style='height: 19px; width: 19px;'>&#9312;</span>");
        }

        if (ua != null && ua.contains("b") && ca.contains("b")) {
            helper.append("<span style='height: 19px; width: 19px; background: green; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>&#9313;</span>");
        } else if (ua != null && ua.contains("b")) {
            helper.append("<span style='height: 19px; width: 19px; background: red; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>&#9313;</span>");
        } else if (ca.contains("b")) {
            helper.append("<span style='height: 19px; width: 19px; background: grey; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>&#9313;</span>");
        } else {
            helper.append("<span style='height: 19px; width: 19px;'>&#9313;</span>");
        }

        if (ua != null && ua.contains("c") && ca.contains("c")) {
            helper.append("<span style='height: 19px; width: 19px; background: green; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>&#9314;</span>");
        } else if (ua != null && ua.contains("c")) {
            helper.append("<span style='height: 19px; width: 19px; background: red; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>&#9314;</span>");
        } else if (ca.contains("c")) {
            helper.append("<span style='height: 19px; width: 19px; background: grey; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>&#9314;</span>");
        } else {
            helper.append("<span style='height: 19px; width: 19px;'>&#9314;</span>");
        }

        if (ua != null && ua.contains("d") && ca.contains("d")) {
            helper.append("<span style='height: 19px; width: 19px; background: green; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>&#9315;</span>");
        } else if (ua != null && ua.contains("d")) {
            helper.append("<span style='height: 19px; width: 19px; background: red; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>&#9315;</span>");
        } else if (ca.contains("d")) {
            helper.append("<span style='height: 19px; width: 19px; background: grey; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>&#9315;</span>");
        } else {
            helper.append("<span style='height: 19px; width: 19px;'>&#9315;</span>");
        }

        // Any options value other than 5, including 3 or 6, draws exactly the four bubbles above.
        if (options == 5) {
            if (ua != null && ua.contains("e") && ca.contains("e")) {
                helper.append("<span style='height: 19px; width: 19px; background: green; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>&#9316;</span>");
            } else if (ua != null && ua.contains("e")) {
                helper.append("<span style='height: 19px; width: 19px; background: red; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>&#9316;</span>");
            } else if (ca.contains("e")) {
                helper.append("<span style='height: 19px; width: 19px; background: grey; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>&#9316;</span>");
            } else {
                helper.append("<span style='height: 19px; width: 19px;'>&#9316;</span>");
            }
        }


        helper.append("</div>");

        return helper.toString();
    }

    /**
     * Splits a comma list and pads it to the exam's question count. split with limit 0 drops
     * trailing empty strings, so "a,b,," gives two entries. When the list is short, the first
     * missing slot gets "" and the rest stay null: "a,b" for 5 questions gives a, b, "", null,
     * null. Entries beyond the question count are dropped.
     */
    public String[] getArrayFromString(String string){

        String[] split = string.split(",", 0);

        if(split.length != exam.getTotalQuestion()){

            String[] newArray = new String[exam.getTotalQuestion()];
            int count = 0;
            for(count = 0; count < split.length && count < newArray.length; count++){
                newArray[count] = split[count];
            }
            if(count < newArray.length)
                newArray[count] = "";
            return newArray;

        }

        return split;
    }

    /**
     * The parameter shadows the field and is the WebView that just finished loading. The job name
     * is the title with spaces turned into underscores, e.g. Mock Test 1 becomes Mock_Test_1, and
     * default print attributes are used.
     */
    private void createWebPrintJob(WebView mWebView) {
        PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
        String jobName = exam.getTitle().replace(" ", "_");
        printManager.print(jobName, mWebView.createPrintDocumentAdapter(jobName), new PrintAttributes.Builder().build());
    }
}
