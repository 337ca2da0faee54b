/*
 * Builds a Descriptor for an install source: the list of APK names, each selected, plus the app's
 * package, label, version text and icon. A ZIP is scanned in one pass that collects .apk entries,
 * both meta files and the first icon.png; only when neither meta file is present does a second
 * pass copy the base APK to the cache to parse it. For separate files it takes each display name
 * and parses the base file through the loader's file handle.
 */
package meta;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.android.cts.allbackup.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.contacts.LogHelper;
import app.source.SourceLoader;
import app.source.SourceType;
import model.Descriptor;
import resolve.ContentSourceLoader;
import util.IoUtils;
import utils.BuildUtils;
import utils.FileUtils;

/**
 * Reads a source's APK list and the app it installs. An APK set is described by its
 * meta.sai_v2.json (else meta.sai_v1.json) and icon.png, or by its base APK when it has no meta
 * file; plain APK files by the base one (or the first).
 */
public class ApkInfoReader {
    private final Context context;

    public ApkInfoReader(Context context) {
        this.context = context;
    }

    /**
     * Every APK starts selected. appMeta is null when no APK of the source can be parsed.
     */
    public Descriptor read(SourceType type, List<Uri> uris, SourceLoader loader) throws Exception {
        List<Descriptor.Entry> entries = new ArrayList<>();
        if (type == SourceType.ZIP) {
            // A ZIP source is a single archive, always the first URI.
            Uri uri = uris.get(0);
            File icon = null;
            String baseName = null;
            Descriptor.AppMeta metaV1 = null;
            Descriptor.AppMeta metaV2 = null;
            try (InputStream input = loader.openStream(uri); ZipInputStream zip = new ZipInputStream(input)) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    String name = entry.getName();
                    if (entry.isDirectory()) continue;
                    if (name.toLowerCase(Locale.ROOT).endsWith(".apk")) {
                        entries.add(new Descriptor.Entry(name, true));
                        // The first APK is the fallback base, and any later base.apk replaces it;
                        // for entries split_a.apk then base.apk, baseName ends as "base.apk".
                        if (baseName == null || isBase(name)) baseName = name;
                    } else if (name.equals("meta.sai_v2.json")) {
                        // Parsed straight from the archive stream at the current entry; if both
                        // meta files appear, v2 is used whichever comes first.
                        SaiV2Meta meta = SaiV2Meta.Companion.parse(FileUtils.INSTANCE.readString(zip));
                        // The icon is left null here because icon.png may come after the meta
                        // file; it is attached once the pass ends.
                        metaV2 = new Descriptor.AppMeta(meta.getPackageName(), meta.getLabel(),
                            versionText(meta.getVersionName(), meta.getVersionCode()), null);
                    } else if (name.equals("meta.sai_v1.json")) {
                        SaiV1Meta meta = SaiV1Meta.Companion.parse(FileUtils.INSTANCE.readString(zip));
                        metaV1 = new Descriptor.AppMeta(meta.getPackageName(), meta.getLabel(),
                            versionText(meta.getVersionName(), meta.getVersionCode()), null);
                    } else if (name.equals("icon.png") && icon == null) {
                        // Only the first icon.png is kept; if no cache file can be created, icon
                        // stays null and the set gets no icon from the archive.
                        icon = BuildUtils.INSTANCE.createCacheFile(context, "InstallerIcons", "png");
                        if (icon != null) {
                            try (OutputStream output = new FileOutputStream(icon)) {
                                IoUtils.INSTANCE.copy(zip, output);
                            }
                        }
                    }
                }
            }
            Descriptor.AppMeta meta = metaV2 != null ? metaV2 : metaV1;
            Descriptor.AppMeta appMeta;
            if (meta != null) {
                // Rebuilds the chosen meta with the icon found during the pass; the label and
                // version text come from the meta file.
                appMeta = new Descriptor.AppMeta(meta.getPackageName(), meta.getAppName(), meta.getSubtitle(), icon);
            } else {
                // Without a meta file the base APK is parsed, and a found icon.png replaces its
                // own icon; an archive with no APK gives null.
                appMeta = baseName == null ? null : readZipEntry(uri, baseName, loader, icon);
            }
            return new Descriptor(entries, appMeta);
        }

        Uri base = null;
        for (Uri uri : uris) {
            // Plain files are named by their display name, so isBase decides the base file by that
            // name.
            String name = ContentSourceLoader.displayName(context, uri);
            entries.add(new Descriptor.Entry(name, true));
            if (base == null || isBase(name)) base = uri;
        }
        Descriptor.AppMeta appMeta = null;
        if (base != null) {
            // The handle is closed once readApk returns, after it has loaded the label and icon.
            try (SourceLoader.FileHandle handle = loader.openFile(base)) {
                appMeta = readApk(handle.getFile(), null);
            }
        }
        return new Descriptor(entries, appMeta);
    }

    /**
     * Null when the version name is unknown.
     */
    private String versionText(String versionName, long versionCode) {
        // A name of "2.1" with code 21 fills the installer_version string with both; an unknown
        // name gives null even when the code is known.
        return versionName == null ? null : context.getString(R.string.installer_version, versionName, versionCode);
    }

    private static boolean isBase(String name) {
        // Matches base.apk at the root or inside any folder, but not a name such as mybase.apk.
        return name.equals("base.apk") || name.endsWith("/base.apk");
    }

    /**
     * Copies one APK out of the set to the cache, reads it and deletes the copy.
     */
    private Descriptor.AppMeta readZipEntry(Uri uri, String entryName, SourceLoader loader, File icon) throws Exception {
        File apk = BuildUtils.INSTANCE.createCacheFile(context, "InstallerApks", "apk");
        // When no cache file can be created, the set simply has no app info.
        if (apk == null) return null;
        try {
            try (InputStream input = loader.openStream(uri); ZipInputStream zip = new ZipInputStream(input)) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    // Copies only the first entry with that name; if none matches, nothing is
                    // copied and parsing the file yields no app info.
                    if (entry.getName().equals(entryName)) {
                        try (OutputStream output = new FileOutputStream(apk)) {
                            IoUtils.INSTANCE.copy(zip, output);
                        }
                        break;
                    }
                }
            }
            return readApk(apk, icon);
        } finally {
            // Deleted only after readApk has loaded the label and icon from the copy.
            apk.delete();
        }
    }

    /**
     * The icon is loaded here, while the file still exists; a given icon file takes its place.
     */
    private Descriptor.AppMeta readApk(File apk, File icon) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(apk.getAbsolutePath(), 0);
            if (info == null) return null;
            ApplicationInfo appInfo = info.applicationInfo;
            // The package name serves as the label when the archive gives no application info.
            String label = info.packageName;
            Object appIcon = icon;
            if (appInfo != null) {
                // Both paths are pointed at the archive so that loadLabel and loadIcon read the
                // resources from the file itself.
                appInfo.sourceDir = apk.getAbsolutePath();
                appInfo.publicSourceDir = apk.getAbsolutePath();
                label = appInfo.loadLabel(pm).toString();
                if (appIcon == null) appIcon = appInfo.loadIcon(pm);
            }
            // The long version code is read on Android 9 and later; older versions use the int
            // field.
            long versionCode = BuildUtils.INSTANCE.isSdkAtLeast(Build.VERSION_CODES.P) ? info.getLongVersionCode() : info.versionCode;
            return new Descriptor.AppMeta(info.packageName, label, versionText(info.versionName, versionCode), appIcon);
        } catch (Exception e) {
            LogHelper.INSTANCE.logException("ApkInfoReader", e);
            return null;
        }
    }
}
