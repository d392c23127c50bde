/*
 * Checked step error the engine retries under the step's retryPolicy.
 */
package run.bareflow.core.exception;

/**
 * A system-level error raised by a step's implementation.
 */
public class SystemException extends Exception {
    public SystemException(String message) {
        super(message);
    }
}
