package app.signature;

import android.content.Context;
import android.content.res.Configuration;

import f5.k_2;

import i4.f_2;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public final class UiModeSignature implements f_2 {
    private final f_2 key;
    private final int uiMode;

    private UiModeSignature(int uiMode, f_2 wrapped) {
        this.uiMode = uiMode;
        this.key = wrapped;
    }

    public static f_2 create(Context context) {
        f_2 base = AppVersionSignatures.getSignature(context);
        // Keeps only the night-mode bits, so a day/night switch changes the key but other uiMode
        // changes do not.
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        return new UiModeSignature(uiMode, base);
    }

    @Override
    public void b(MessageDigest messageDigest) {
        key.b(messageDigest);
        // Appends uiMode as four big-endian bytes after the wrapped key's bytes. equals and
        // hashCode use the same two fields, so they stay consistent with the digest.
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
        return k_2.n(key, uiMode);
    }
}
