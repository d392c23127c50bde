package run.bareflow.core.resolver;

import run.bareflow.core.definition.FlowDefinition;

/**
 * Resolves a flow DSL identifier into a concrete {@link FlowDefinition}.
 */
public interface FlowDefinitionResolver {
    /**
     * Resolves a flow definition by DSL id.
     *
     * @param dslId the flow DSL identifier
     * @return the resolved flow definition
     */
    FlowDefinition resolve(String dslId);
}
