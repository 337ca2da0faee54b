/*
 * Answers APK_FILES when the uri's display name ends in .apk, ignoring case, or when the loader
 * reports the package-archive mime type. Every other uri is UNKNOWN.
 */
package resolvers;

import android.content.Context;
import android.net.Uri;

import java.util.Locale;

import app.source.SourceLoader;
import app.source.SourceType;
import chain.SourceResolver;
import resolve.ContentSourceLoader;

/**
 * Recognises a single APK by its .apk name or the package-archive mime type.
 */
public class ApkFileResolver implements SourceResolver {
    private static final String APK_MIME = "application/vnd.android.package-archive";
    private final Context context;

    public ApkFileResolver(Context context) {
        this.context = context;
    }

    @Override
    public SourceType resolve(Uri uri, SourceLoader loader) {
        // The cheap name check runs first. A null name goes straight to the mime lookup.
        String name = ContentSourceLoader.displayName(context, uri);
        if (name != null && name.toLowerCase(Locale.ROOT).endsWith(".apk")) {
            return SourceType.APK_FILES;
        }
        return APK_MIME.equals(loader.getMimeType(uri)) ? SourceType.APK_FILES : SourceType.UNKNOWN;
    }
}
