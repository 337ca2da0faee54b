package utils

import util.IoUtils
import java.io.InputStream
import java.io.OutputStream

object FileUtils {
    /**
     * Copies input to its end into output, then closes output. input stays open, so a zip stream
     * can go on to its next entry.
     */
    fun copy(input: InputStream, output: OutputStream) {
        output.use { IoUtils.copy(input, it) }
    }

    /**
     * Reads input to its end (for a zip stream, the current entry) as UTF-8 text, leaving it open.
     */
    fun readString(input: InputStream): String = String(input.readBytes(), Charsets.UTF_8)
}
