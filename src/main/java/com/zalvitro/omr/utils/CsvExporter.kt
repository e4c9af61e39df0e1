package com.zalvitro.omr.utils

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.os.Environment
import android.widget.Toast
import com.zalvitro.omr.LandingPageActivity
import com.zalvitro.omr.db.DatabaseHelper
import java.io.File
import java.io.FileWriter
import java.io.IOException

/**
 * Writes every row of the EXAMS table to exam_data.csv and reports the outcome in a toast.
 */
class CsvExporter(private val context: Context, private val dbHelper: DatabaseHelper) {


    // Function to export the data to CSV
    fun exportToCsv() {
        val landingPageActivity = LandingPageActivity()
        // Check for permission to write to external storage
        if (!landingPageActivity.checkStoragePermission()) {
            // Returns without writing anything or showing a toast when the permission check fails.
            return
        }

        val db: SQLiteDatabase = dbHelper.readableDatabase
        val file: File

        // Modify file path based on Android version
        file = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Save to app-specific directory on Android 10 or higher
            File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "exam_data.csv")
        } else {
            // Save to public directory (Download folder) for lower versions
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "exam_data.csv")
        }

        try {
            // FileWriter truncates an existing file, so each export replaces the last one; use
            // closes the writer even if a write throws.
            FileWriter(file).use { fileWriter ->

                val cursor = db.rawQuery("SELECT * FROM EXAMS", null)
                // An empty table leaves an empty file with no header line.
                if (cursor.moveToFirst()) {
                    val columnNames = cursor.columnNames
                    fileWriter.append(columnNames.joinToString(",")).append("\n")

                    do {
                        // Null cells become empty fields. A value holding a comma, quote or line
                        // break is quoted, its quotes doubled, so answer lists such as "a,b" stay
                        // one field.
                        val row = (columnNames.indices).map { i ->
                            val value = cursor.getString(i) ?: ""
                            if (value.any { it == ',' || it == '"' || it == '\n' || it == '\r' })
                                "\"" + value.replace("\"", "\"\"") + "\"" else value
                        }
                        fileWriter.append(row.joinToString(",")).append("\n")
                    } while (cursor.moveToNext())
                }
                cursor.close()
            }

            // Reached only after the writer has closed; only IOException is caught.
            Toast.makeText(context, "CSV exported to: ${file.absolutePath}", Toast.LENGTH_LONG).show()

        } catch (e: IOException) {
            e.printStackTrace()
            Toast.makeText(context, "Error exporting CSV: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
