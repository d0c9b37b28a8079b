/*
 * Unchecked exception, with or without a message, used for warning responses.
 */
package ir.pelnolia.rokh2;

public class ResponseIsWarningException extends RuntimeException {
    public ResponseIsWarningException() {
    }
    public ResponseIsWarningException(String message) {
        super(message);
    }
}
