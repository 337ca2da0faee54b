package app.backup.util

import android.graphics.Color

// Perceived brightness decides between the default colour and white
fun pickReadableTextColor(colorDark: Int): Int =
    when {
        ((Color.red(colorDark) * 299 + Color.green(colorDark) * 587 + Color.blue(colorDark) * 114) / 1000 >= 149 &&
                colorDark != Color.BLACK) -> defaultColor
        else -> Color.WHITE
    }
