// Part of the stand-in for the app's REST server (stubs/server): a non-enveloped route handler.
package voucherstub;

import com.sun.net.httpserver.HttpExchange;

public interface RawHandler {
    /** Writes status, content type and bytes itself (files, HTML pages, cash-out). */
    void handle(Req req, HttpExchange ex) throws Exception;
}
