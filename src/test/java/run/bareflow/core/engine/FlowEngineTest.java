/*
 * Exercises FlowEngine with stub parts: the resolver wraps the given steps, the evaluator passes
 * the flow input or another step's output through unchanged, and the invoker adds one to n or
 * throws the named failure. Tests compare trace entries and recorded event names.
 */
package run.bareflow.core.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import run.bareflow.core.context.ExecutionContext;
import run.bareflow.core.definition.*;
import run.bareflow.core.engine.evaluator.StepEvaluator;
import run.bareflow.core.exception.*;
import run.bareflow.core.trace.StepTrace;

class FlowEngineTest {
    // b's input is a's output, else a StepExecutionException; a may try twice by retry policy, thrice by onError.
    private static final StepDefinition A = new StepDefinition("a", "a", "add", Map.of(), null,
            new RetryDefinition(2, 1), new RetryDefinition(3, 1));
    private static final StepDefinition B = new StepDefinition("b", "b", "add", Map.of("from", "a"), null, null, null);
    /**
     * Simple class names of the events from the latest run; run clears it, so outcome sees one run
     * only.
     */
    private final List<String> events = new ArrayList<>();

    private final StepEvaluator evaluator = new StepEvaluator() {
        public Map<String, Object> evaluateInput(Map<String, Object> inputs, ExecutionContext ctx) {
            // Empty inputs mean the flow input; otherwise the step named by from is looked up, and
            // its output is null until that step has succeeded.
            Map<String, Object> input = inputs.isEmpty() ? ctx.input() : ctx.stepOutputs().get(inputs.get("from"));
            if (input == null) {
                throw new StepExecutionException("no output");
            }
            return input;
        }

        public Map<String, Object> evaluateOutput(Map<String, Object> mapDef, Map<String, Object> rawValue,
                ExecutionContext ctx) {
            return rawValue;
        }
    };

    private StepTrace run(String fail, StepDefinition... steps) throws InterruptedException {
        events.clear();
        return new FlowEngine(id -> new FlowDefinition(id, List.of(steps)), evaluator,
                (service, method, input) -> switch (fail) {
                    case "system" -> throw new SystemException("down");
                    case "business" -> throw new BusinessException("refused");
                    case "bug" -> throw new IllegalStateException("bug");
                    // With no failure, a gets n=1 and returns 2, and b receives a's output and
                    // returns 3.
                    default -> Map.of("n", (int) input.get("n") + 1);
                }, event -> events.add(event.getClass().getSimpleName())).run("flow", Map.of("n", 1));
    }

    // Each trace entry's step and attempt, then each error and retry event.
    private List<String> outcome(StepTrace trace) {
        // Entries come first, then error and retry events in firing order; success-path events are
        // filtered out.
        return Stream.concat(trace.entries().stream().map(entry -> entry.stepId() + entry.attempt()),
                events.stream().filter(event -> event.matches(".*(Error|Retry)Event"))).toList();
    }

    @Test
    void runsStepsInOrderThroughContextAndEmitsEachStage() throws InterruptedException {
        StepTrace trace = run("", A, B);
        assertEquals(Map.of("n", 3), trace.entries().get(1).output());
        assertEquals(List.of("FlowStartEvent", "StepStartEvent", "InputEvaluationStartEvent",
                "InputEvaluationEndEvent", "InvokeStartEvent", "InvokeEndEvent", "OutputEvaluationStartEvent",
                "OutputEvaluationEndEvent", "StepEndEvent"), events.subList(0, 9));
        // FlowStart is index 0 and each successful step adds 8 events, so a fills 1–8, b fills
        // 9–16, and FlowEnd lands at 17.
        assertEquals("FlowEndEvent", events.get(17));
    }

    @Test
    void retriesSystemErrorByRetryPolicyAndBusinessErrorByOnErrorThenStops() throws InterruptedException {
        // retryPolicy allows 2 attempts, so one retry sits between two errors and b never runs.
        assertEquals(List.of("a1", "a2", "SystemErrorEvent", "RetryPolicyRetryEvent", "SystemErrorEvent"),
                outcome(run("system", A, B)));
        assertEquals(List.of("a1", "a2", "a3", "BusinessErrorEvent", "OnErrorRetryEvent", "BusinessErrorEvent",
                "OnErrorRetryEvent", "BusinessErrorEvent"), outcome(run("business", A, B)));
    }

    @Test
    void neverRetriesEvaluationOrUnhandledErrors() throws InterruptedException {
        // b runs first with no output from a to read, so evaluation fails once and a never runs.
        assertEquals(List.of("b1", "StepExecutionErrorEvent"), outcome(run("", B, A)));
        // IllegalStateException is neither kind of step error, so a's policies are ignored.
        assertEquals(List.of("a1", "UnhandledErrorEvent"), outcome(run("bug", A, B)));
    }
}
