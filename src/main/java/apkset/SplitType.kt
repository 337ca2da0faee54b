package apkset

/**
 * The part an APK plays in its set: the base APK, or a split APK (a feature or a configuration
 * such as an ABI, a density or a language).
 */
enum class SplitType {
    BASE_APK,
    SPLIT_APK
}
