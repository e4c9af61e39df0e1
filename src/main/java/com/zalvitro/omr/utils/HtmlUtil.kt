/*
 * Turns HTML text into a styled Spanned, passing the legacy mode flag on API 24 and up and using
 * the flagless call before that.
 */
package com.zalvitro.omr.utils

import android.os.Build
import android.text.Html
import android.text.Spanned

class HtmlUtil {
    companion object {
        fun renderHtml(text: String?): Spanned {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(text)
            }
        }
    }
}
