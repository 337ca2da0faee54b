/*
 * Combines the app-version key with the night-mode bits of the current configuration, so cached
 * images differ between light and dark modes as well as between app versions.
 */
package app.signature;

import android.content.Context;
import android.content.res.Configuration;

import com.bumptech.glide.util.Util;

import com.bumptech.glide.load.Key;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public final class UiModeSignature implements Key {
    private final Key key;
    private final int uiMode;

    private UiModeSignature(int uiMode, Key wrapped) {
        this.uiMode = uiMode;
        this.key = wrapped;
    }

    public static Key create(Context context) {
        Key base = AppVersionSignatures.getSignature(context);
        // Masking keeps only the night bits, so changes to other uiMode bits produce an equal
        // signature.
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        return new UiModeSignature(uiMode, base);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        key.updateDiskCacheKey(messageDigest);
        // The base key's bytes come first, then the mode as four big-endian bytes, e.g. a masked
        // value of 32 adds 00 00 00 20.
        messageDigest.update(ByteBuffer.allocate(4).putInt(uiMode).array());
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof UiModeSignature) {
            UiModeSignature o = (UiModeSignature) other;
            return uiMode == o.uiMode && key.equals(o.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(key, uiMode);
    }
}
