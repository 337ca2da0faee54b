/*
 * Supplies the request line for Apache HttpCore's message writer. The superclass writes the
 * headers that follow, and this class adds only the head line.
 */
package session;

import org.apache.http.HttpRequest;

import org.apache.http.impl.io.AbstractMessageWriter;

import org.apache.http.io.SessionOutputBuffer;

import org.apache.http.message.LineFormatter;

import org.apache.http.params.HttpParams;

import java.io.IOException;

@Deprecated
public class HttpRequestWriter extends AbstractMessageWriter<HttpRequest> {

    /**
     * All three arguments go straight to the superclass; this class adds no state of its own.
     */
    public HttpRequestWriter(
            final SessionOutputBuffer buffer,
            final LineFormatter writer,
            final HttpParams params) {
        super(buffer, writer, params);
    }

    @Override
    protected void writeHeadLine(final HttpRequest request) throws IOException {
        // The request line, for example GET /path HTTP/1.1, is formatted into the shared lineBuf.
        // It is then written as one line to the session buffer.
        this.lineFormatter.formatRequestLine(this.lineBuf, request.getRequestLine());
        this.sessionBuffer.writeLine(this.lineBuf);
    }

}
