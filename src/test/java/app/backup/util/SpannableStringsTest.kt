/*
 * Checks the colorText and appendString extensions: the color span covers exactly the colored
 * text, and text appended afterwards stays outside it.
 */
package app.backup.util

import com.gartetix.resetAppAfterTest
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SpannableStringsTest {

    // Robolectric makes a new MyApplication and new folders for each test
    @After
    fun resetAfterTest() = resetAppAfterTest()

    @Test
    fun colorTextCoversTheWholeTextAndAppendedTextStaysUncolored() {
        val colored = 0xFFFF0000.toInt().colorText("Backup").appendString(" done")
        val spans = colored.getSpans(0, colored.length, ForegroundColorSpan::class.java)
        assertEquals(1, spans.size)
        assertEquals(0, colored.getSpanStart(spans[0]))
        // "Backup" has 6 characters, so the single span runs from 0 to 6; with
        // SPAN_EXCLUSIVE_EXCLUSIVE, " done" appended at its end does not join it.
        assertEquals(6, colored.getSpanEnd(spans[0]))
        assertEquals(Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, colored.getSpanFlags(spans[0]))
    }
}
