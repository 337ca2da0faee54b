package steps

import apkset.ApkEntry
import apkset.ParserContext
import apkset.SplitType

/**
 * Sorts the resolved files into groups: base.apk (or the source file itself) is the base APK,
 * every other file a split APK.
 */
class DefaultParserStep : (ParserContext) -> Unit {
    override fun invoke(context: ParserContext) {
        for (file in context.files) {
            val type = if (file.name == BASE_APK_NAME || file.path == context.source.path) {
                SplitType.BASE_APK
            } else {
                SplitType.SPLIT_APK
            }
            context.groupOf(type).entries.add(ApkEntry(file.name, file.path))
        }
    }

    companion object {
        private const val BASE_APK_NAME = "base.apk"
    }
}
