package parser

import android.content.Context
import apkset.ApkEntry
import apkset.ParserContext
import com.android.cts.allbackup.R
import resolver.FileResolver

/**
 * Reads an APK set: the resolver finds its files, then the steps run in the order they were added
 * and sort them into groups. The parsed set holds the entries of every group.
 */
class ApkSetParser(private val context: Context, private val resolver: FileResolver) {
    private val steps = ArrayList<(ParserContext) -> Unit>()

    fun addStep(step: (ParserContext) -> Unit) {
        steps.add(step)
    }

    fun parse(source: ApkSource): Result {
        return try {
            val files = resolver.resolve(source)
            if (files.isEmpty()) {
                return Result(null, Exception(context.getString(R.string.installerx_dsas_meta_resolver_error_no_apks)))
            }
            val parserContext = ParserContext(source, files)
            steps.forEach { it(parserContext) }
            Result(ApkSet(parserContext.groups.flatMap { it.entries }), null)
        } catch (e: Exception) {
            Result(null, e)
        }
    }

    class ApkSet(val apks: List<ApkEntry>)

    /**
     * Either the parsed set (value) or why it could not be parsed (error).
     */
    class Result(private val set: ApkSet?, private val failure: Exception?) {
        val isSuccess: Boolean
            get() = failure == null

        val value: ApkSet
            get() = set!!

        val error: Exception
            get() = failure!!
    }
}
