/*
 * Presents a SessionInputBuffer as an InputStream, passing each read straight to the buffer.
 */
package session;

import org.apache.http.io.BufferInfo;
import org.apache.http.io.SessionInputBuffer;
import org.apache.http.util.Args;

import java.io.IOException;
import java.io.InputStream;

public class SessionInputStream extends InputStream {

    private final SessionInputBuffer buffer;
    /**
     * Set only by close(). Once true, both read methods return -1, the end-of-stream value,
     * without touching the buffer.
     */
    private boolean closed;

    public SessionInputStream(final SessionInputBuffer buffer) {
        super();
        this.closed = false;
        // Args.notNull rejects a null buffer here, so the delegating methods never see null.
        this.buffer = Args.notNull(buffer, "Session input buffer");
    }

    /**
     * Only BufferInfo buffers report a length; others give 0, which InputStream permits when the count
     * is unknown.
     */
    @Override
    public int available() throws IOException {
        if (this.buffer instanceof BufferInfo) {
            return ((BufferInfo) this.buffer).length();
        } else {
            return 0;
        }
    }

    @Override
    public void close() throws IOException {
        // Closing marks only this stream and does not close the wrapped buffer.
        this.closed = true;
    }

    @Override
    public int read() throws IOException {
        if (this.closed) {
            return -1;
        }
        return this.buffer.read();
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        if (this.closed) {
            return -1;
        }
        return this.buffer.read(b, off, len);
    }

}
