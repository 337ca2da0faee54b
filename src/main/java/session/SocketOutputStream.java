package session;

import session.d_2;

import ff.e_2;

import if_.a_2;

import java.io.IOException;
import java.net.Socket;

@Deprecated
public class SocketOutputStream extends d_2 {

    public SocketOutputStream(
            final Socket socket,
            int buffersize,
            final e_2 params) throws IOException {
        super();
        a_2.i(socket, "Socket");
        // Negative means the socket's send buffer size. Anything under 1024 is raised to 1024.
        if (buffersize < 0) {
            buffersize = socket.getSendBufferSize();
        }
        if (buffersize < 1024) {
            buffersize = 1024;
        }
        i(socket.getOutputStream(), buffersize, params);
    }

}
