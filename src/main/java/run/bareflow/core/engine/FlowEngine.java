/*
 * Drives one flow run: the resolver supplies the definition, then each step is attempted in order.
 * For each attempt, the evaluator shapes the step's input from a shared context, the invoker calls
 * the service, and the evaluator maps the raw result back into that context for later steps. Every
 * attempt, failed or not, appends a trace entry, and the listener hears start and end events for
 * the flow, each attempt and each stage. A system error is retried under the step's retryPolicy, a
 * business error under onError, and any other failure ends the run at once.
 */
package run.bareflow.core.engine;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import run.bareflow.core.context.ExecutionContext;
import run.bareflow.core.definition.*;
import run.bareflow.core.engine.evaluator.StepEvaluator;
import run.bareflow.core.engine.event.FlowEngineEvent.*;
import run.bareflow.core.engine.event.FlowEngineEventListener;
import run.bareflow.core.engine.invoker.StepInvoker;
import run.bareflow.core.exception.*;
import run.bareflow.core.resolver.FlowDefinitionResolver;
import run.bareflow.core.trace.*;

/**
 * Runs a flow's steps in order through the caller's parts, emitting an event at each stage.
 */
public class FlowEngine {
    private final FlowDefinitionResolver resolver;
    private final StepEvaluator evaluator;
    private final StepInvoker invoker;
    private final FlowEngineEventListener listener;

    /**
     * Creates an engine from the caller's parts.
     *
     * @param resolver resolves a flow by DSL id
     * @param evaluator evaluates each step's input and output
     * @param invoker invokes each step
     * @param listener receives each event
     */
    public FlowEngine(FlowDefinitionResolver resolver, StepEvaluator evaluator, StepInvoker invoker,
            FlowEngineEventListener listener) {
        this.resolver = resolver;
        this.evaluator = evaluator;
        this.invoker = invoker;
        this.listener = listener;
    }

    /**
     * Runs a flow until its last step succeeds or a step fails with no retry left.
     *
     * @param dslId the flow DSL identifier
     * @param input the flow input
     * @return the trace of every step attempt
     * @throws InterruptedException if interrupted while waiting to retry
     */
    public StepTrace run(String dslId, Map<String, Object> input) throws InterruptedException {
        // Taken before resolving, so the flow's reported span includes resolution time.
        Instant flowStart = Instant.now();
        FlowDefinition flow = resolver.resolve(dslId);
        listener.onEvent(new FlowStartEvent(flow, flowStart));
        // The step outputs map starts empty and grows only as steps succeed; later steps' input
        // evaluation reads from it.
        ExecutionContext context = new ExecutionContext(input, new HashMap<>());
        List<StepTraceEntry> entries = new ArrayList<>();
        for (StepDefinition step : flow.steps()) {
            // The first step that runs out of retries ends the loop; later steps get no entries,
            // yet the end event still fires and the partial trace is returned instead of an
            // exception.
            if (!runStep(step, context, entries)) {
                break;
            }
        }
        StepTrace trace = new StepTrace(entries);
        listener.onEvent(new FlowEndEvent(flow, trace, flowStart, Instant.now()));
        return trace;
    }

    // Attempts a step until it succeeds (true) or fails with no retry left (false).
    private boolean runStep(StepDefinition step, ExecutionContext context, List<StepTraceEntry> entries)
            throws InterruptedException {
        // Attempts count from 1; the loop leaves only by returning or by an interruption during
        // the retry wait.
        for (int attempt = 1; ; attempt++) {
            Instant stepStart = Instant.now();
            listener.onEvent(new StepStartEvent(step, attempt, stepStart));
            // Reset per attempt, so an entry holds only its own attempt's data; the input stays
            // recorded when the invoke or output mapping fails.
            Map<String, Object> evaluatedInput = null;
            Map<String, Object> mappedOutput = null;
            Exception error = null;
            try {
                Instant start = Instant.now();
                listener.onEvent(new InputEvaluationStartEvent(step, attempt, start));
                evaluatedInput = evaluator.evaluateInput(step.input(), context);
                listener.onEvent(new InputEvaluationEndEvent(step, attempt, evaluatedInput, start, Instant.now()));
                start = Instant.now();
                listener.onEvent(new InvokeStartEvent(step, attempt, evaluatedInput, start));
                Map<String, Object> rawOutput = invoker.invoke(step.service(), step.method(), evaluatedInput);
                listener.onEvent(new InvokeEndEvent(step, attempt, rawOutput, start, Instant.now()));
                start = Instant.now();
                listener.onEvent(new OutputEvaluationStartEvent(step, attempt, rawOutput, start));
                mappedOutput = evaluator.evaluateOutput(step.output(), rawOutput, context);
                listener.onEvent(new OutputEvaluationEndEvent(step, attempt, mappedOutput, start, Instant.now()));
                // Stored only after mapping succeeds, so a failed attempt leaves nothing for later
                // steps to read.
                context.stepOutputs().put(step.id(), mappedOutput);
            } catch (Exception e) {
                error = e;
                listener.onEvent(e instanceof BusinessException business
                        ? new BusinessErrorEvent(step, attempt, business)
                        : e instanceof SystemException system
                        ? new SystemErrorEvent(step, attempt, system)
                        : e instanceof StepExecutionException execution
                        ? new StepExecutionErrorEvent(step, attempt, execution)
                        : new UnhandledErrorEvent(step, attempt, e));
            }
            // The entry is appended for every attempt before any retry decision, which is why a
            // step retried twice shows three entries.
            Instant stepEnd = Instant.now();
            StepTraceEntry entry = new StepTraceEntry(step.id(), attempt, evaluatedInput, mappedOutput, error,
                    stepStart, stepEnd);
            entries.add(entry);
            listener.onEvent(new StepEndEvent(step, attempt, stepStart, stepEnd, entry));
            if (error == null) {
                return true;
            }
            boolean systemError = error instanceof SystemException;
            // Evaluation errors and any other exception get no policy here, so they are never
            // retried.
            RetryDefinition retry = systemError ? step.retryPolicy()
                    : error instanceof BusinessException ? step.onError() : null;
            // maxAttempts counts the first try: with 2, attempt 1 fails and retries, and attempt 2
            // fails and stops; a value of 1 or less never retries.
            if (retry == null || attempt >= retry.maxAttempts()) {
                return false;
            }
            listener.onEvent(systemError ? new RetryPolicyRetryEvent(step, attempt, retry.delayMillis())
                    : new OnErrorRetryEvent(step, attempt, retry.delayMillis()));
            // The delay must be zero or more, since Thread.sleep rejects negative values; the wait
            // blocks the calling thread.
            Thread.sleep(retry.delayMillis());
        }
    }
}
