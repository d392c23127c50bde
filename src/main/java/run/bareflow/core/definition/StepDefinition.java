package run.bareflow.core.definition;

import java.util.Map;

/**
 * A step: what it invokes, its declared inputs, its output mapping, and its retries (null for none).
 */
public record StepDefinition(String id, String service, String method, Map<String, Object> input,
        Map<String, Object> output, RetryDefinition retryPolicy, RetryDefinition onError) {
}
