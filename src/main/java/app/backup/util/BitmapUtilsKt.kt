/*
 * Encodes a bitmap as JPEG at quality 80 into an in-memory byte array; the use block closes the
 * stream afterwards.
 */
package app.backup.util

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

fun Bitmap.bitmapToJpegBytes(): ByteArray =
    ByteArrayOutputStream().use {
        this.compress(Bitmap.CompressFormat.JPEG, 80, it)
        it.toByteArray()
    }
