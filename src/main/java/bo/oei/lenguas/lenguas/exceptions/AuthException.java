/*
 * Checked exception carrying only a message and its underlying cause.
 */
package bo.oei.lenguas.lenguas.exceptions;

public class AuthException extends Exception{
    public AuthException(String message, Throwable cause) {
        super(message, cause);
    }
}
