package util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import java.io.File
import java.io.FileOutputStream

object IconExporter {
    /**
     * Draws the icon into a PNG file in the cache folder and returns it. The caller deletes the
     * file when done. A drawable without intrinsic size is drawn at 192 x 192.
     */
    fun exportIcon(context: Context, icon: Drawable): File {
        val width = if (icon.intrinsicWidth > 0) icon.intrinsicWidth else 192
        val height = if (icon.intrinsicHeight > 0) icon.intrinsicHeight else 192
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val oldBounds = icon.copyBounds()
        icon.setBounds(0, 0, width, height)
        icon.draw(canvas)
        icon.bounds = oldBounds

        val file = File.createTempFile("icon", ".png", context.cacheDir)
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        bitmap.recycle()
        return file
    }
}
