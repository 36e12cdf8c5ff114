// Stand-in for the host platform: a business error.
package kd.bos.exception;

public class KDBizException extends KDException {
    public KDBizException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(cause, errorCode, args);
    }
}
