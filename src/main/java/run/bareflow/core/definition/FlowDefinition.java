package run.bareflow.core.definition;

import java.util.List;

/**
 * A flow: its id and its steps, in order.
 */
public record FlowDefinition(String id, List<StepDefinition> steps) {
}
