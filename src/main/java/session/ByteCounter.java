/*
 * Keeps a running byte total for HttpTransportMetrics: add() accumulates, getBytesTransferred()
 * reads and reset() zeroes it.
 */
package session;

import org.apache.http.io.HttpTransportMetrics;

public class ByteCounter implements HttpTransportMetrics {

    private long count = 0;

    public ByteCounter() {
        super();
    }

    /**
     * No bounds check is made, so a negative count lowers the total.
     */
    public void add(final long count) {
        this.count += count;
    }

    @Override
    public long getBytesTransferred() {
        return this.count;
    }

    @Override
    public void reset() {
        this.count = 0;
    }

}
