/*
 * Shows a circular image in an ImageView. When a path is given, it is appended to a fixed storage
 * base and loaded through Glide. With no path, a 120-pixel square bitmap of the fallback text's
 * initials is drawn on a colored background and loaded instead. Both cases go through Glide's
 * circle crop, so the square avatar comes out round.
 */
package com.zalvitro.omr.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import com.bumptech.glide.Glide
import com.zalvitro.omr.R
import java.util.Locale

class ImageUtil {

    companion object {

        const val IMAGES_BASE_URL = "https://storage.googleapis.com/"

        private fun textAvatarAsBitmap(
            text: String?,
            textSize: Float = 14F,
            color: Int = Color.parseColor("#2196F3")
        ): Bitmap {
            var initials =  ""
            val splitText = text?.trim()?.split(" ")

            // Initials: first letter of the first one or two words; left empty on failure
            try {
                // For "ada lovelace" the split gives two words, so the initials become "AL". Null
                // text makes the !! throw, and an empty word (a double space or blank text) makes
                // [0] throw; both leave the initials empty.
                initials = if (splitText!!.size == 1)
                    splitText[0][0].toString().toUpperCase(Locale.ROOT)
                else if (splitText.size > 1)
                    (splitText[0][0].toString() + splitText[1][0].toString()).toUpperCase(Locale.ROOT)
                else (text!!.trim()[0]).toString().toUpperCase(Locale.ROOT)
            }catch (e: Exception) {
            }

            // Drops anything outside A–Z and a–z, so digits, punctuation and letters of other
            // scripts vanish, which can leave a bare colored circle.
            initials = removeNonAlphabetic(initials)

            val bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)
            val typeface: Typeface = Typeface.create("Helvetica", Typeface.BOLD)
            val paint =  Paint()
            paint.textAlign = Paint.Align.CENTER
            paint.color = Color.WHITE
            paint.style = Paint.Style.FILL
            // A size of 14 becomes 56 pixels. Centered alignment puts the text's middle at x 60,
            // the bitmap's center, with its baseline at y 80.
            paint.textSize = textSize * 4
            paint.typeface = typeface
            paint.isAntiAlias = true

            val paintBackground = Paint()
            paintBackground.color = color
            paintBackground.style = Paint.Style.FILL

            val canvas = Canvas(bitmap)
            canvas.drawPaint(paintBackground)
            if(splitText?.size!! > 1)
                canvas.drawText(initials, 60F, 80F, paint)
            else canvas.drawText(initials, 60F, 80F, paint)
            return bitmap
        }

        private fun removeNonAlphabetic(input: String): String {
            return input.replace("[^A-Za-z]".toRegex(), "")
        }

        fun renderImage(mContext: Context, view: ImageView, url: String?, fallbackText: String?) {
            if(url != null) {
                Glide.with(mContext).load(IMAGES_BASE_URL + url).circleCrop().into(view)
            }else Glide.with(mContext).load(
                    textAvatarAsBitmap(
                            fallbackText,
                            color =  ResourcesCompat.getColor(mContext.resources, R.color.colorPrimary, null)
                    )
            ).circleCrop().into(view)
        }
    }
}
