package run.bareflow.core.context;

import java.util.Map;

/**
 * What one flow run shares: its input and each finished step's mapped output by step id.
 */
public record ExecutionContext(Map<String, Object> input, Map<String, Map<String, Object>> stepOutputs) {
}
