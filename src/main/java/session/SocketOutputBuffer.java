/*
 * Adapts a Socket's output stream into Apache HttpCore's session output buffer, settling the
 * buffer size before init.
 */
package session;

import org.apache.http.impl.io.AbstractSessionOutputBuffer;

import org.apache.http.params.HttpParams;

import org.apache.http.util.Args;

import java.io.IOException;
import java.net.Socket;

@Deprecated
public class SocketOutputBuffer extends AbstractSessionOutputBuffer {

    public SocketOutputBuffer(
            final Socket socket,
            int buffersize,
            final HttpParams params) throws IOException {
        super();
        // A null socket fails here, before any method is called on it.
        Args.notNull(socket, "Socket");
        // Negative means the socket's send buffer size. Anything under 1024 is raised to 1024.
        if (buffersize < 0) {
            buffersize = socket.getSendBufferSize();
        }
        // For example, a requested size of 512, or a small socket send buffer, ends up as 1024.
        if (buffersize < 1024) {
            buffersize = 1024;
        }
        // The stream and the final size go to the superclass only here.
        init(socket.getOutputStream(), buffersize, params);
    }

}
