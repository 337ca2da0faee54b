/*
 * Maps a uri to ZIP or UNKNOWN from its display name alone, without opening the content.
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
 * Recognises an APK set (.apks, .xapk, .apkm or .zip) by its file name.
 */
public class ZipSourceResolver implements SourceResolver {
    private final Context context;

    public ZipSourceResolver(Context context) {
        this.context = context;
    }

    @Override
    public SourceType resolve(Uri uri, SourceLoader loader) {
        String name = ContentSourceLoader.displayName(context, uri);
        // A null name cannot be judged, so it gives UNKNOWN rather than reaching the lower-casing
        // below.
        if (name == null) return SourceType.UNKNOWN;
        // Locale.ROOT makes a name such as App.XAPK match whatever the device language is.
        name = name.toLowerCase(Locale.ROOT);
        if (name.endsWith(".apks") || name.endsWith(".xapk") || name.endsWith(".apkm") || name.endsWith(".zip")) {
            return SourceType.ZIP;
        }
        return SourceType.UNKNOWN;
    }
}
