/*
 * Buffers HTTP session input read from a socket and records whether the last fill reached end of
 * stream. The constructor picks the buffer size and hands the socket's input stream to the
 * parent's init. After that, isDataAvailable can poll the socket with a temporary read timeout.
 */
package session;

import org.apache.http.impl.io.AbstractSessionInputBuffer;

import org.apache.http.io.EofSensor;

import org.apache.http.params.HttpParams;

import org.apache.http.util.Args;

import java.io.IOException;
import java.net.Socket;

@Deprecated
public class SocketInputBuffer extends AbstractSessionInputBuffer implements EofSensor {

    private final Socket socket;

    private boolean eof;

    public SocketInputBuffer(
            final Socket socket,
            int buffersize,
            final HttpParams params) throws IOException  {
        super();
        Args.notNull(socket, "Socket");
        this.socket = socket;
        this.eof    = false;
        // Example: a buffersize of -1 with a receive buffer of 512 becomes 512 here and then 1024
        // below, while 4096 passes both checks unchanged.
        if (buffersize < 0) {
            buffersize = socket.getReceiveBufferSize();
        }
        if (buffersize < 1024) {
            buffersize = 1024;
        }
        init(socket.getInputStream(), buffersize, params);
    }

    @Override
    public boolean isEof() {
        return this.eof;
    }

    /**
     * Waits at most timeout, and only when hasBufferedData() is false. The old socket timeout is restored even
     * if fillBuffer() throws.
     */
    @Override
    public boolean isDataAvailable(final int timeout) throws IOException {
        boolean hasData = hasBufferedData();
        if (!hasData) {
            // If the timed read expires, the socket's SocketTimeoutException propagates to the
            // caller after finally has put the original timeout back.
            final int oldtimeout = this.socket.getSoTimeout();
            try {
                this.socket.setSoTimeout(timeout);
                fillBuffer();
                hasData = hasBufferedData();
            } finally {
                this.socket.setSoTimeout(oldtimeout);
            }
        }
        return hasData;
    }

    /**
     * Sets eof from every call, true only on -1, and isEof() reports it.
     */
    @Override
    protected int fillBuffer() throws IOException {
        final int i = super.fillBuffer();
        this.eof = i == -1;
        return i;
    }

}
