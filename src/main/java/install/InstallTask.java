/*
 * Turns one InstallRequest into a committed PackageInstaller session. commit creates a
 * full-install session, streams each APK into it under a numbered name and commits it with the
 * caller's status receiver, so the outcome arrives later and asynchronously. A ZIP source is read
 * as one archive from the request's first URI, keeping only the selected .apk entries; any other
 * source writes every URI in order through ContentSourceLoader.
 */
package install;

import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Build;

import com.android.cts.allbackup.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.source.SourceType;
import request.InstallRequest;
import resolve.ContentSourceLoader;
import util.IoUtils;

/**
 * Installs one request: writes its selected APKs into a PackageInstaller session and commits it.
 * The system reports the outcome to the status receiver given to commit.
 */
public class InstallTask {
    /**
     * The request being installed; commit reads it, and AppInstaller reads it back through
     * getRequest once the session reports a result.
     */
    private InstallRequest request;

    public InstallTask(InstallRequest request) {
        this.request = request;
    }

    public InstallRequest getRequest() {return request;}

    /**
     * Returns the committed session's id. On any failure the session is abandoned and the
     * exception thrown on.
     */
    public int commit(Context context, IntentSender statusReceiver) throws Exception {
        PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        // A session can only demand user confirmation on Android 12 and later; on older versions
        // the request's confirm flag has no effect.
        if (request.getConfirm() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_REQUIRED);
        }
        int sessionId = packageInstaller.createSession(params);
        PackageInstaller.Session session = packageInstaller.openSession(sessionId);
        try {
            // Counts the APKs written so far and also gives the next file index, so names run
            // 0.apk, 1.apk, and so on.
            int written = 0;
            if (request.getType() == SourceType.ZIP) {
                try (InputStream input = context.getContentResolver().openInputStream(request.getUris().get(0));
                     ZipInputStream zip = new ZipInputStream(input)) {
                    ZipEntry entry;
                    while ((entry = zip.getNextEntry()) != null) {
                        String name = entry.getName();
                        // Skips folders, entries whose name does not end in .apk (checked
                        // case-insensitively, so "Split.APK" counts) and entries the request did
                        // not select.
                        if (entry.isDirectory() || !name.toLowerCase(Locale.ROOT).endsWith(".apk") || !request.isSelected(name)) continue;
                        // entry.getSize() is -1 when the archive does not record the size, which
                        // write passes on as an unknown length.
                        write(session, written, entry.getSize(), zip);
                        written++;
                    }
                }
            } else {
                ContentSourceLoader loader = new ContentSourceLoader(context);
                for (Uri uri : request.getUris()) {
                    try (InputStream input = loader.openStream(uri)) {
                        write(session, written, loader.getSize(uri), input);
                    }
                    written++;
                }
            }
            // An archive holding only meta files, or one with every APK deselected, gets here with
            // nothing written; the catch below then abandons the session.
            if (written == 0) {
                throw new Exception(context.getString(R.string.installerx_dsas_meta_resolver_error_no_apks));
            }
            session.commit(statusReceiver);
            session.close();
            return sessionId;
        } catch (Exception e) {
            // Abandoning drops whatever was already written, and the same exception then reaches
            // the caller.
            session.abandon();
            throw e;
        }
    }

    /**
     * Session file names only need to be unique, so they are numbered; -1 means an unknown size.
     */
    private static void write(PackageInstaller.Session session, int index, long size, InputStream input) throws Exception {
        try (OutputStream output = session.openWrite(index + ".apk", 0, size)) {
            IoUtils.INSTANCE.copy(input, output);
            // fsync runs before the stream closes so the written bytes reach the session's
            // storage.
            session.fsync(output);
        }
    }
}
