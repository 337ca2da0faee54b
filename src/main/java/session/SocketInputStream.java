package session;

import session.c_2;

import df.b_2;

import ff.e_2;

import if_.a_2;

import java.io.IOException;
import java.net.Socket;

@Deprecated
public class SocketInputStream extends c_2 implements b_2 {

    private final Socket socket;

    private boolean eof;

    public SocketInputStream(
            final Socket socket,
            int buffersize,
            final e_2 params) throws IOException  {
        super();
        a_2.i(socket, "Socket");
        this.socket = socket;
        this.eof    = false;
        // Negative means the socket's receive buffer size. Anything below 1024 is raised to 1024,
        // so 512 becomes 1024.
        if (buffersize < 0) {
            buffersize = socket.getReceiveBufferSize();
        }
        if (buffersize < 1024) {
            buffersize = 1024;
        }
        l(socket.getInputStream(), buffersize, params);
    }

    @Override
    public boolean d() {
        return this.eof;
    }

    /**
     * Waits at most timeout, and only when k() is false. The old socket timeout is restored even
     * if i() throws.
     */
    @Override
    public boolean f(final int timeout) throws IOException {
        boolean hasData = k();
        if (!hasData) {
            final int oldtimeout = this.socket.getSoTimeout();
            try {
                this.socket.setSoTimeout(timeout);
                i();
                hasData = k();
            } finally {
                this.socket.setSoTimeout(oldtimeout);
            }
        }
        return hasData;
    }

    /**
     * Sets eof from every call, true only on -1, and d() reports it.
     */
    @Override
    protected int i() throws IOException {
        final int i = super.i();
        this.eof = i == -1;
        return i;
    }

}
