package session;

import df.e_2;

public class ByteCounter implements e_2 {

    private long count = 0;

    public ByteCounter() {
        super();
    }

    /**
     * No bounds check: negative values lower the total, and long overflow wraps.
     */
    public void add(final long count) {
        this.count += count;
    }

}
