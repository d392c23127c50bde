package run.bareflow.core.trace;

import java.util.List;

/**
 * The entries of one flow run, in order.
 */
public record StepTrace(List<StepTraceEntry> entries) {
}
