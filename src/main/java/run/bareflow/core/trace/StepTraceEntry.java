package run.bareflow.core.trace;

import java.time.Instant;
import java.util.Map;

/**
 * What one attempt of one step yielded: output when it succeeded, error when it failed.
 */
public record StepTraceEntry(String stepId, int attempt, Map<String, Object> input, Map<String, Object> output,
        Throwable error, Instant startTime, Instant endTime) {
}
