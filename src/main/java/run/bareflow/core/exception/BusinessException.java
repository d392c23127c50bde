/*
 * Checked step error that the engine retries under the step's onError.
 */
package run.bareflow.core.exception;

/**
 * A business-level error raised by a step's implementation.
 */
public class BusinessException extends Exception {
    public BusinessException(String message) {
        super(message);
    }
}
