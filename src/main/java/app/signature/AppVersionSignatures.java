/*
 * Builds one Glide key per package name from the installed version code and keeps it for the life
 * of the process in a concurrent map. getSignature reads the map and, on a miss, builds a key
 * through createSignature.
 */
package app.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bumptech.glide.load.Key;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class AppVersionSignatures {
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException exception) {
            Log.e("AppVersionSignature", "Cannot resolve info for" + context.getPackageName(), exception);
            return null;
        }
    }

    private static Key createSignature(Context context) {
        PackageInfo info = getPackageInfo(context);
        String version = getVersionString(info);

        return new ObjectKey(version);
    }

    private static String getVersionString(PackageInfo info) {
        // When the package lookup failed, a random UUID stands in, so that run's key matches no
        // key from another run; once cached it is reused until the process ends.
        return info != null ? String.valueOf(info.versionCode) : UUID.randomUUID().toString();
    }

    private static final ConcurrentMap<String, Key> cache = new ConcurrentHashMap<>();

    public static Key getSignature(Context context) {
        String name = context.getPackageName();
        Key key = cache.get(name);
        if(key == null) {
            key = createSignature(context);
            // putIfAbsent settles a race: if another thread stored first, its key is returned and
            // the one just built is discarded.
            Key existing = cache.putIfAbsent(name, key);
            if(existing != null) key = existing;
        }
        return key;
    }

}
