package meta

import java.io.File

/**
 * One APK of a parsed set: its name in the set and its file.
 */
data class ParsedApp(val name: String, val file: File)
