/*
 * A singleton Glide key that writes nothing into the disk cache digest, so it contributes no bytes
 * to a cache key; callers get it through getInstance.
 */
package app.signature;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public final class EmptySignature implements Key {
    private static final EmptySignature INSTANCE = new EmptySignature();

    private EmptySignature() {}

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Intentionally empty
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }

    public static EmptySignature getInstance() {
        return INSTANCE;
    }
}
