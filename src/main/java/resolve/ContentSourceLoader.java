package resolve;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.source.SourceLoader;
import util.IoUtils;

/**
 * Reads file:// and content:// uris through the ContentResolver.
 */
public class ContentSourceLoader implements SourceLoader {
    private final Context context;

    public ContentSourceLoader(Context context) {
        // Keeping the application context means a short-lived Context passed in is not retained by
        // the loader.
        this.context = context.getApplicationContext();
    }

    /**
     * The file name for a file:// uri, the provider's display name for a content:// uri, else the
     * last path segment.
     */
    public static String displayName(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // A failing query, such as a provider rejecting the projection, is swallowed and falls
            // through to the last path segment.
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                // A null cursor, an empty result or a null column also fall through to the last
                // path segment.
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0);
                }
            } catch (Exception ignored) {
            }
        }
        return uri.getLastPathSegment();
    }

    /**
     * -1 when the size is unknown.
     */
    @Override
    public long getSize(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // File.length() gives 0, not -1, for a file that does not exist.
            return new File(uri.getPath()).length();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } catch (Exception ignored) {
        }
        return -1;
    }

    @Override
    public String getMimeType(Uri uri) {
        String type = context.getContentResolver().getType(uri);
        if (type != null) return type;
        // With no type from the provider, the type is guessed from the extension after the last
        // dot, lower-cased. For example, Base.APK is looked up as apk.
        String name = displayName(context, uri);
        if (name == null || name.lastIndexOf('.') < 0) return null;
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
    }

    @Override
    public InputStream openStream(Uri uri) throws Exception {
        InputStream input = context.getContentResolver().openInputStream(uri);
        // openInputStream can return null. This is turned into an exception so callers get either
        // a stream or an error.
        if (input == null) throw new java.io.FileNotFoundException(uri.toString());
        return input;
    }

    /**
     * A file:// uri gives its own file. Any other uri is copied to a temporary file in the cache,
     * which closing the handle deletes.
     */
    @Override
    public FileHandle openFile(Uri uri) throws Exception {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            final File file = new File(uri.getPath());
            return new FileHandle() {
                @Override
                public File getFile() {return file;}

                // Closing does nothing here, because the file belongs to the caller and must not
                // be deleted.
                @Override
                public void close() {}
            };
        }
        // Each call creates a new, uniquely named file in the cache directory, so concurrent
        // copies do not collide.
        final File temp = File.createTempFile("source", ".apk", context.getCacheDir());
        try (InputStream input = openStream(uri); OutputStream output = new FileOutputStream(temp)) {
            IoUtils.INSTANCE.copy(input, output);
        } catch (Exception e) {
            // A partly written copy is removed before the error is rethrown, so a failed open
            // leaves no temporary file.
            temp.delete();
            throw e;
        }
        return new FileHandle() {
            @Override
            public File getFile() {return temp;}

            @Override
            public void close() {temp.delete();}
        };
    }
}
