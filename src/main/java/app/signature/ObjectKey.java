package app.signature;

import f5.j_2;

import i4.f_2;

import java.security.MessageDigest;

public final class ObjectKey implements f_2 {
    private final Object object;

    public ObjectKey(Object object) {
        // The wrapped object is stored once and never reassigned.
        this.object = j_2.d(object);
    }

    @Override
    public void b(MessageDigest messageDigest) {
        // The digest uses the object's string form. Two objects whose toString() matches give
        // equal digests even when equals() says they differ.
        messageDigest.update(object.toString().getBytes(f_2.a));
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) o;
            // equals and hashCode delegate to the wrapped object, so it must implement both
            // consistently.
            return object.equals(other.object);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return object.hashCode();
    }

    @Override
    public String toString() {
        return "ObjectKey{object=" + object + "}";
    }
}
