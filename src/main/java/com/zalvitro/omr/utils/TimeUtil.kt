/*
 * Turns a "dd-MM-yyyy HH:mm:ss" timestamp, read in the default time zone, into a rough "N units
 * ago" phrase measured against the current clock.
 */
package com.zalvitro.omr.utils

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

class TimeUtil {
    companion object {
        fun getTimePassed(dateTimeString: String): String {
            val dateFormat = SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault())
            // Text that doesn't match the pattern makes SimpleDateFormat.parse throw
            // ParseException, which reaches the caller.
            val pastTime = dateFormat.parse(dateTimeString) ?: return ""
            val pastDate = pastTime.time
            val currentDate = System.currentTimeMillis()

            // A future timestamp gives a negative value, which falls into the first branch as
            // negative seconds.
            val elapsedTime = currentDate - pastDate

            return when {
                elapsedTime < TimeUnit.MINUTES.toMillis(1) -> { // less than 1 minute
                    "${TimeUnit.MILLISECONDS.toSeconds(elapsedTime)} seconds ago"
                }
                elapsedTime < TimeUnit.HOURS.toMillis(1) -> { // less than 1 hour
                    "${TimeUnit.MILLISECONDS.toMinutes(elapsedTime)} minutes ago"
                }
                elapsedTime < TimeUnit.DAYS.toMillis(1) -> { // less than 1 day
                    "${TimeUnit.MILLISECONDS.toHours(elapsedTime)} hours ago"
                }
                elapsedTime < TimeUnit.DAYS.toMillis(30) -> { // less than 1 month
                    "${TimeUnit.MILLISECONDS.toDays(elapsedTime)} days ago"
                }
                // Months are 30-day blocks and years are 365-day blocks, with truncating division:
                // 45 days gives "1 months ago" and 400 days gives "1 years ago".
                elapsedTime < TimeUnit.DAYS.toMillis(365) -> { // less than 1 year
                    "${elapsedTime / TimeUnit.DAYS.toMillis(30)} months ago"
                }
                else -> { // more than 1 year
                    "${elapsedTime / TimeUnit.DAYS.toMillis(365)} years ago"
                }
            }
        }
    }
}
