package app.backup.util

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.koin.core.context.stopKoin

@RunWith(RobolectricTestRunner::class)
class SpannableStringsTest {

    // Robolectric makes a new MyApplication for each test, which starts Koin again
    @After
    fun stopKoinAfterTest() = stopKoin()

    @Test
    fun colorTextCoversTheWholeTextAndAppendedTextStaysUncolored() {
        val colored = 0xFFFF0000.toInt().colorText("Backup").appendString(" done")
        val spans = colored.getSpans(0, colored.length, ForegroundColorSpan::class.java)
        assertEquals(1, spans.size)
        assertEquals(0, colored.getSpanStart(spans[0]))
        assertEquals(6, colored.getSpanEnd(spans[0]))
        assertEquals(Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, colored.getSpanFlags(spans[0]))
    }
}
