// Part of the stand-in for the app's REST server (stubs/server): an enveloped API route handler.
package voucherstub;

public interface Handler {
    /** The returned object becomes "data" of {"code":200,"message":"ok","data":...}. */
    Object handle(Req req) throws Exception;
}
