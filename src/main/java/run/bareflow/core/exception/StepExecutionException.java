/*
 * Unchecked evaluation error; the engine records it but never retries it.
 */
package run.bareflow.core.exception;

/**
 * Raised when a step's input or output can't be evaluated.
 */
public class StepExecutionException extends RuntimeException {
    public StepExecutionException(String message) {
        super(message);
    }
}
