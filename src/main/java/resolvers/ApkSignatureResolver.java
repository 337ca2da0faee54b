package resolvers;

import android.net.Uri;

import java.io.InputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.source.SourceLoader;
import app.source.SourceType;
import chain.SourceResolver;

/**
 * Looks inside a source whose name tells nothing: a zip holding AndroidManifest.xml is an APK, a
 * zip holding .apk entries is an APK set. Anything else is UNKNOWN.
 */
public class ApkSignatureResolver implements SourceResolver {

    @Override
    public SourceType resolve(Uri uri, SourceLoader loader) throws Exception {
        try (InputStream input = loader.openStream(uri); ZipInputStream zip = new ZipInputStream(input)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                String name = entry.getName();
                if (name.equals("AndroidManifest.xml")) return SourceType.APK_FILES;
                if (!entry.isDirectory() && name.toLowerCase(Locale.ROOT).endsWith(".apk")) return SourceType.ZIP;
            }
        }
        return SourceType.UNKNOWN;
    }
}
