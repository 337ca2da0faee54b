/*
 * Presents a SessionOutputBuffer as an OutputStream. Writes go to the buffer until close(), which
 * flushes it once, and any write after that throws IOException.
 */
package session;

import org.apache.http.io.SessionOutputBuffer;

import org.apache.http.util.Args;

import java.io.IOException;
import java.io.OutputStream;

public class SessionOutputStream extends OutputStream {

    private final SessionOutputBuffer buffer;
    private boolean closed;

    public SessionOutputStream(final SessionOutputBuffer buffer) {
        super();
        this.closed = false;
        this.buffer = Args.notNull(buffer, "Session output buffer");
    }

    @Override
    public void close() throws IOException {
        // The guard makes repeated close calls no-ops, so the buffer is flushed only on the first
        // call.
        if (!this.closed) {
            this.closed = true;
            this.buffer.flush();
        }
    }

    @Override
    public void flush() throws IOException {
        // There is no closed check here, so flush still reaches the buffer after close.
        this.buffer.flush();
    }

    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException {
        if (this.closed) {
            throw new IOException("Attempted write to closed stream.");
        }
        this.buffer.write(b, off, len);
    }

    @Override
    public void write(final byte[] b) throws IOException {
        // Routing through the three-argument write applies its closed check. A null array fails at
        // b.length with NullPointerException.
        write(b, 0, b.length);
    }

    @Override
    public void write(final int b) throws IOException {
        if (this.closed) {
            throw new IOException("Attempted write to closed stream.");
        }
        this.buffer.write(b);
    }

}
