/*
 * Abstracts reading content by URI: size, MIME type, a stream, or a closable handle exposing a
 * File.
 */
package app.source;

import android.net.Uri;

import java.io.File;
import java.io.InputStream;

public interface SourceLoader {
    interface FileHandle extends AutoCloseable {
        File getFile();
    }

    long getSize(Uri uri);
    String getMimeType(Uri uri);
    InputStream openStream(Uri uri) throws Exception;
    FileHandle openFile(Uri uri) throws Exception;
}
