package session;

import ce.q_2;

import session.b_2;

import df.g_2;

import ef.s_2;

import ff.e_2;

import java.io.IOException;

@Deprecated
public class RequestResponseHandler extends b_2<q_2> {

    /**
     * All three arguments go straight to the superclass; this class adds no state of its own.
     */
    public RequestResponseHandler(
            final g_2 buffer,
            final s_2 writer,
            final e_2 params) {
        super(buffer, writer, params);
    }

    @Override
    protected void b(final q_2 request) throws IOException {
        this.c.b(this.b, request.p());
        this.a.d(this.b);
    }

}
