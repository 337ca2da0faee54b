package util

import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.zip.CRC32

object IoUtils {
    /**
     * CRC-32 of the bytes, as a STORED zip entry needs it.
     */
    fun computeCrc(bytes: ByteArray): Long {
        val crc = CRC32()
        crc.update(bytes)
        return crc.value
    }

    /**
     * CRC-32 of the whole file, read in chunks.
     */
    fun computeFileCrc(file: File): Long {
        val crc = CRC32()
        FileInputStream(file).use { input ->
            val buffer = ByteArray(64 * 1024)
            var len: Int
            while (input.read(buffer).also { len = it } > 0) {
                crc.update(buffer, 0, len)
            }
        }
        return crc.value
    }

    /**
     * Copies until the end of input. Neither stream is closed.
     */
    fun copy(input: InputStream, output: OutputStream) {
        input.copyTo(output)
    }
}
