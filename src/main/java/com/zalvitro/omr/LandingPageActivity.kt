/*
 * Shows a dashboard built from every stored exam. onCreate loads the exam list once from
 * DatabaseHelper and passes that same list to the pie chart, the three summary averages and the
 * line trend chart. Later, the spinner redraws only the trend chart from that list. Dark mode is
 * read once into isDarkMode and legendTextColor before any chart is set up, and the chart methods
 * read both. A menu dialog leads to the exam list, CSV export, sharing and store pages, and the
 * storage-permission callback starts the CSV export when access is granted.
 */
package com.zalvitro.omr

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.zalvitro.omr.db.DatabaseHelper
import com.zalvitro.omr.models.Exam
import com.zalvitro.omr.utils.CommunicationChannel
import com.zalvitro.omr.utils.CsvExporter
import com.zalvitro.omr.utils.HtmlUtil
import com.zalvitro.omr.utils.UrlUtil
import android.content.Intent
import java.util.Locale

class LandingPageActivity : AppCompatActivity() {
    /**
     * Created in onCreate and handed to every CsvExporter built here; because it is lateinit, any
     * access before onCreate assigns it throws.
     */
    lateinit var db: DatabaseHelper
    private lateinit var pieChart: PieChart
    private lateinit var lineChart: LineChart
    private lateinit var spinnerTrendSelector: Spinner
    private var isDarkMode = false
    /**
     * Holds a color resource id, not a color value; it is resolved with getColor each time the pie
     * legend or the line value text is styled.
     */
    private var legendTextColor = R.color.black
    private lateinit var tvAvgPercentage: TextView
    private lateinit var tvAvgAccuracy: TextView
    private lateinit var tvAvgTimePerQuestion: TextView

    companion object {
        /**
         * Sent with the permission request and compared in onRequestPermissionsResult, so only the
         * answer to this request can start an export.
         */
        private const val REQUEST_STORAGE_PERMISSION = 1001
    }

    @SuppressLint("DefaultLocale")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_landing_page)
        db = DatabaseHelper(this)
        // Masking uiMode with UI_MODE_NIGHT_MASK isolates the night bits; only an explicit
        // UI_MODE_NIGHT_YES counts as dark, so an undefined night mode keeps the light colors.
        isDarkMode =
            (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        if (isDarkMode) {
            legendTextColor = R.color.white
        }
        pieChart = findViewById(R.id.pieChart)
        lineChart = findViewById(R.id.lineChart)
        spinnerTrendSelector = findViewById(R.id.spinnerTrendSelector)
        tvAvgPercentage = findViewById(R.id.tvAvgPercentage)
        tvAvgAccuracy = findViewById(R.id.tvAvgAccuracy)
        tvAvgTimePerQuestion = findViewById(R.id.tvAvgTimePerQuestion)
        // Loaded once; the spinner listener captures this list, so choosing another trend redraws
        // from it without querying the database again.
        val exams = getExams()

        // These calls must follow the findViewById lookups and the dark-mode check above, because
        // they write to those views and read legendTextColor and isDarkMode.
        setupPieChart(exams)
        setupSummaryCards(exams)
        setupTrendChart(exams, "percentage")
        findViewById<Button>(R.id.btn_create_omr).setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
        }

        // Define options for the spinner (including percentage)
        val options = listOf("Percentage", "Accuracy", "Time Taken Per Question")
        val adapter = ArrayAdapter(this, R.layout.spinner_item, options)
        spinnerTrendSelector.adapter = adapter
        spinnerTrendSelector.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Positions follow the order of options above, and the keys must match the strings
                // setupTrendChart checks; any other position falls back to percentage.
                val selectedParameter = when (position) {
                    0 -> "percentage"
                    1 -> "accuracy"
                    2 -> "time_per_question"
                    else -> "percentage"
                }
                setupTrendChart(exams, selectedParameter)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        val tvActivities: TextView = findViewById(R.id.tv_activities)
        tvActivities.setOnClickListener {
            val i = Intent(this, ExamListActivity::class.java)
            startActivity(i)
        }
        findViewById<ImageButton>(R.id.ib_menu).setOnClickListener {
            openMenuDialog()
        }
        // Find the view in your layout
        val tvWhatsappNow: TextView = findViewById(R.id.tv_whatsapp_now)
        // Use the utility function to parse the HTML string
        val htmlText = "Need help? <b>Whatsapp Now</b>"
        tvWhatsappNow.text = HtmlUtil.renderHtml(htmlText)
        tvWhatsappNow.setOnClickListener {
            CommunicationChannel.openWhatsApp(this)
        }
    }

    private fun openMenuDialog() {
        // A new dialog with fresh listeners is built on every menu tap; setCancelable(true) lets
        // the back key dismiss it.
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_menu)
        dialog.setCancelable(true)
        val tvRecent: TextView = dialog.findViewById(R.id.tv_recent)
        val tvOtherApps: TextView = dialog.findViewById(R.id.tv_other_apps)
        val tvExportCsv: TextView = dialog.findViewById(R.id.tv_export_csv)
        val tvShareApp: TextView = dialog.findViewById(R.id.tv_share_app)
        val tvUpdateApp: TextView = dialog.findViewById(R.id.tv_update_app)
        val tvRateApp: TextView = dialog.findViewById(R.id.tv_rate_app)

        tvOtherApps.setOnClickListener {
            val url: String = "https://play.google.com/store/apps/developer?id=Sample+Studio"
            UrlUtil.open(this, url)
        }

        tvExportCsv.setOnClickListener {
            CsvExporter(this, db).exportToCsv()
        }

        tvRecent.setOnClickListener {
            startActivity(Intent(this, ExamListActivity::class.java))
        }
        tvShareApp.setOnClickListener {
            shareAppLink()
        }
        tvUpdateApp.setOnClickListener {
            rateMe()
        }
        tvRateApp.setOnClickListener {
            rateMe()
        }
        // The transparent window background lets the dialog layout's own background show. The
        // copied attributes keep the window's existing settings while only the width is widened to
        // the full screen width.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val params = WindowManager.LayoutParams()
        params.copyFrom(dialog.window?.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window?.attributes = params
        dialog.show()

    }

    private fun rateMe() {
        // The market scheme opens an installed store app; when no app handles it, startActivity
        // throws ActivityNotFoundException and the catch opens the same package page as a web link
        // instead.
        try {
            val i = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=${packageName}")
            )
            startActivity(i)
        } catch (anfe: ActivityNotFoundException) {
            val i = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(
                    "https://play.google.com/store/apps/details?id=${packageName}"
                )
            )
            startActivity(i)
        }
    }

    private fun shareAppLink() {
        val shareIntent = Intent(Intent.ACTION_SEND)
        val id: String = packageName
        var link: String? = ""
        try {
            link = "https://play.google.com/store/apps/details?id=$id"
        } catch (anfe: ActivityNotFoundException) {
            link = "https://play.google.com/store/apps/details?id=$id"
        }
        // With the plain-text type, the chooser offers apps that accept text, and the body ends
        // with a store link built from packageName.
        shareIntent.type = "text/plain"

        val shareBody = ("Dynamic OMR App for practicing objective " +
                "examinations, daily practice problems and exercises. " +
                "Download now. $link")
        shareIntent.putExtra(Intent.EXTRA_TITLE, "Syllabus Tracker")
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        startActivity(Intent.createChooser(shareIntent, "Share using"))
    }

    /**
     * Totals are summed across every exam, so the chart shows overall answer counts rather than
     * per-exam values.
     */
    private fun setupPieChart(exams: List<Exam>) {

        // Dynamically calculate the sum for correct, wrong, and partially correct answers
        val totalCorrect = exams.sumOf { it.correct }
        val totalWrong = exams.sumOf { it.wrong }
        val totalPartiallyCorrect = exams.sumOf { it.partiallyCorrect }

        // Calculate total number of questions from the exam data dynamically
        val totalQuestions = exams.sumOf { it.totalQuestion }

        // Not attempted is the total number of questions that were not marked as
        // correct, wrong, or partially correct by the user/student.
        val totalNotAttempted =
            totalQuestions - (totalCorrect + totalWrong + totalPartiallyCorrect)

        // Not attempted is whatever remains of the question total after the three marked counts,
        // e.g. 50 questions with 30 correct, 10 wrong and 5 partial leave 5. Entry order must
        // match the colors list below.
        val entries = listOf(
            PieEntry(totalCorrect.toFloat(), "Correct"),               // Green
            PieEntry(totalWrong.toFloat(), "Wrong"),                   // Red
            PieEntry(totalPartiallyCorrect.toFloat(), "Partially Correct"), // Yellow
            PieEntry(totalNotAttempted.toFloat(), "Not Attempted")            // Grey
        )
        // The data set label is left empty because the legend lists each entry's own label.
        val dataSet = PieDataSet(entries, "")
        dataSet.colors = listOf(Color.GREEN, Color.RED, Color.YELLOW, Color.GRAY)
        dataSet.valueTextSize = 10.0f  // Text size of the values on the pie chart
        pieChart.data = PieData(dataSet)
        pieChart.description.isEnabled = false
        pieChart.animateY(1000)
        // The library reads both radii as percentages of the chart radius, so the translucent ring
        // spans 45 to 50 percent around the hole.
        pieChart.holeRadius = 45f  // Adjust this to change the size of the center hole
        pieChart.transparentCircleRadius = 50f
        pieChart.invalidate()
        pieChart.setDrawEntryLabels(false)
        pieChart.legend.isEnabled = true
        pieChart.legend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
        pieChart.legend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        // Context.getColor(int) exists only from API 23, so older versions resolve the same
        // resource through ResourcesCompat with no theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pieChart.legend.setTextColor(getColor(legendTextColor))
        } else {
            pieChart.legend.setTextColor(ResourcesCompat.getColor(resources,legendTextColor,null))
        }
        pieChart.legend.textSize = 10.0f
        pieChart.legend.formSize = 10.0f
        pieChart.legend.form = Legend.LegendForm.CIRCLE
        // The hole takes the night background color or white so the center matches the current
        // theme.
        if (isDarkMode)
            pieChart.setHoleColor(ResourcesCompat.
                getColor(resources, R.color.colorPrimaryDarkNight,null))
        else
            pieChart.setHoleColor(ResourcesCompat.
                getColor(resources, R.color.white,null))
    }

    /**
     * average() of an empty list is NaN, so with no exams each value falls back to 0.0. Time per
     * question is each exam's duration divided by its question count, then averaged over exams,
     * e.g. 120 over 40 and 90 over 15 give 3.0 and 6.0, averaging 4.5. Exams with zero questions
     * are left out rather than counted as zero.
     */
    @SuppressLint("DefaultLocale")
    private fun setupSummaryCards(exams: List<Exam>) {
        // Calculate average percentage
        val avgPercentage = exams.map { it.percentage }.average().takeIf { !it.isNaN() } ?: 0.0
        // Calculate average accuracy
        val avgAccuracy = exams.map { it.accuracy }.average().takeIf { !it.isNaN() } ?: 0.0
        // Calculate average time per question (in seconds)
        val avgTimePerQuestion = exams.mapNotNull {
            if (it.totalQuestion > 0) it.duration.toFloat() / it.totalQuestion else null
        }.average().takeIf { !it.isNaN() } ?: 0.0

        // %.1f rounds to one decimal and %% prints a literal percent sign, e.g. 72.46 becomes
        // 72.5%; the default locale is used, so the decimal separator can be a comma.
        tvAvgPercentage.text = String.format("%.1f%%", avgPercentage)
        tvAvgAccuracy.text = String.format("%.1f%%", avgAccuracy)
        tvAvgTimePerQuestion.text = String.format("%.1f sec", avgTimePerQuestion)
    }

    /**
     * Each x value is the exam's position in the list from getAllExams, so points are spaced
     * evenly in that order. Unlike the summary card, an exam with zero questions plots 0 for time
     * per question instead of being skipped.
     */
    private fun setupTrendChart(exams: List<Exam>, parameter: String) {
        // Map exam data to LineChart entries based on the selected parameter
        val entries = exams.mapIndexed { index, exam ->
            Entry(index.toFloat(), when (parameter) {
                "accuracy" -> exam.accuracy
                "time_per_question" -> if (exam.totalQuestion > 0) exam.duration.toFloat()/exam.totalQuestion else 0f
                "percentage" -> exam.percentage
                else -> exam.percentage // Default case
            })
        }

        // Only the first letter is capitalized, e.g. time_per_question becomes Time_per_question;
        // the legend is disabled below, so this label is not drawn.
        val label = parameter.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
        val dataSet = LineDataSet(entries, label)
        dataSet.color = ContextCompat.getColor(this, R.color.colorPrimary)
        dataSet.valueTextSize = 12f
        dataSet.setCircleColor(Color.RED)
        dataSet.lineWidth = 2f
        dataSet.setDrawFilled(false)
        dataSet.fillColor = Color.BLUE
        dataSet.mode = LineDataSet.Mode.CUBIC_BEZIER // Smooth curve line

        // Value labels use the same theme-dependent color as the pie legend so they stay readable
        // in dark mode.
        dataSet.setValueTextColor(ContextCompat.getColor(this, legendTextColor))
        // Apply the data set to the chart
        lineChart.data = LineData(dataSet)
        lineChart.description.isEnabled = false
        lineChart.animateX(200)
        lineChart.invalidate()

        // With labels, grid lines and axis lines all hidden, only the curve and its value labels
        // remain visible.
        lineChart.axisLeft.setDrawLabels(false)      // Disable Y-axis values
        lineChart.axisRight.setDrawLabels(false)      // Disable right Y-axis values
        lineChart.xAxis.setDrawLabels(false)          // Disable X-axis values
        // Remove grid lines for clean view
        lineChart.xAxis.setDrawGridLines(false)
        lineChart.axisLeft.setDrawGridLines(false)
        lineChart.axisRight.setDrawGridLines(false)

        // Remove axis lines
        lineChart.xAxis.setDrawAxisLine(false)
        lineChart.axisLeft.setDrawAxisLine(false)
        lineChart.axisRight.setDrawAxisLine(false)

        lineChart.legend.isEnabled = false
        lineChart.invalidate()

    }

    // Loads all exams from the database
    private fun getExams(): List<Exam>{
        return db.getAllExams()
    }



    // Function to check storage permission

    fun checkStoragePermission(): Boolean {
        // Returns true only when export may go ahead now. A false result means a request dialog is
        // showing, and its outcome arrives in onRequestPermissionsResult, which starts the export
        // itself.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                true  // Permission is granted
            } else {
                requestStoragePermission()
                false  // Permission is requested, so return false
            }
        } else {
            true  // No permission needed for Android 10+
        }
    }

    // Function to request storage permission
    private fun requestStoragePermission() {
        // Only one permission is asked for, which is why the callback checks just the first grant
        // result.
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            REQUEST_STORAGE_PERMISSION
        )
    }

    // Handle the result of the permission request
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Calling super first keeps the base class's own handling of permission results intact.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // An empty grantResults array means the request was interrupted and is treated as a
            // denial, which shows the toast instead of exporting.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, now export CSV
                CsvExporter(this, db).exportToCsv()
            } else {
                // Permission denied
                Toast.makeText(
                    this,
                    "Storage permission denied!",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
