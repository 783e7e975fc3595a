package unnamed;

/** The older screens' test of a request's result: anything outside 2xx is an error. */
public class ResponseCodes {

    public static boolean isError(int code) {
        return code < 200 || code >= 300;
    }

    /** A failed request: an error code, as {@link #isError} has it. */
    public static boolean isFailure(int code) {
        return isError(code);
    }
}
