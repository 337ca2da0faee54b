package session;

import df.f_2;

import java.io.IOException;
import java.io.InputStream;

public class SessionInputStream extends InputStream {

    private final f_2 buffer;
    private boolean closed;

    public SessionInputStream(final f_2 buffer) {
        super();
        this.closed = false;
        this.buffer = if_.a_2.i(buffer, "Session input buffer");
    }

    /**
     * Only df.a_2 buffers report a length; others give 0, which InputStream permits when the count
     * is unknown.
     */
    @Override
    public int available() throws IOException {
        if (this.buffer instanceof df.a_2) {
            return ((df.a_2) this.buffer).length();
        } else {
            return 0;
        }
    }

    /**
     * Only sets the flag. Later reads return -1, as at end of stream, instead of throwing.
     */
    @Override
    public void close() throws IOException {
        this.closed = true;
    }

    @Override
    public int read() throws IOException {
        if (this.closed) {
            return -1;
        }
        return this.buffer.c();
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        if (this.closed) {
            return -1;
        }
        return this.buffer.a(b, off, len);
    }

}
