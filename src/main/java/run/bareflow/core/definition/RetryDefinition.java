package run.bareflow.core.definition;

/**
 * How often a step may be attempted in all, and how long to wait before each retry.
 */
public record RetryDefinition(int maxAttempts, long delayMillis) {
}
