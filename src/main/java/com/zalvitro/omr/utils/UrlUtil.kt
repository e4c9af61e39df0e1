package com.zalvitro.omr.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

class UrlUtil {
    companion object {
        /**
         * Hands the url to whichever app views it, usually the browser or the store.
         */
        fun open(context: Context, url: String) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }
}
