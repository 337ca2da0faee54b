/*
 * Kinds of source a LoadRequest can name, with UNKNOWN as the fallback.
 */
package app.source;

public enum SourceType {
    UNKNOWN,
    ZIP,
    APK_FILES
}
