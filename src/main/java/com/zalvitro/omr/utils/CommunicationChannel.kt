package com.zalvitro.omr.utils

import android.content.Context

class CommunicationChannel {
    companion object {
        /**
         * Opens a WhatsApp chat link; no number is given, so WhatsApp lets the user pick the chat.
         */
        fun openWhatsApp(context: Context) {
            UrlUtil.open(context, "https://wa.me/")
        }
    }
}
