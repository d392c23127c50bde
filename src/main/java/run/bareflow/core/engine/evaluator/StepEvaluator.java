package run.bareflow.core.engine.evaluator;

import java.util.Map;

import run.bareflow.core.context.ExecutionContext;

/**
 * Evaluates step input before execution and step output after execution.
 */
public interface StepEvaluator {
    /**
     * Evaluates the invocation input from the declared step inputs.
     *
     * @param inputs the declared step inputs
     * @param ctx the execution context
     * @return the evaluated invocation input
     */
    Map<String, Object> evaluateInput(Map<String, Object> inputs, ExecutionContext ctx);

    /**
     * Evaluates the mapped step output from the raw invoker result.
     *
     * @param mapDef the output mapping definition
     * @param rawValue the raw invoker result
     * @param ctx the execution context
     * @return the mapped output
     */
    Map<String, Object> evaluateOutput(Map<String, Object> mapDef, Map<String, Object> rawValue, ExecutionContext ctx);
}
