// Part of the stand-in for the app's REST server (stubs/server): an error answered in the envelope.
package voucherstub;

public class ApiError extends RuntimeException {
    public final int httpStatus;
    public final int code;

    public ApiError(int code, String message) {
        this(200, code, message);
    }

    public ApiError(int httpStatus, int code, String message) {
        super(message);
        this.httpStatus = httpStatus;
        this.code = code;
    }
}
