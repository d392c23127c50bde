package run.bareflow.core.engine.event;

import java.time.Instant;
import java.util.Map;

import run.bareflow.core.definition.FlowDefinition;
import run.bareflow.core.definition.StepDefinition;
import run.bareflow.core.exception.BusinessException;
import run.bareflow.core.exception.StepExecutionException;
import run.bareflow.core.exception.SystemException;
import run.bareflow.core.trace.StepTrace;
import run.bareflow.core.trace.StepTraceEntry;

/**
 * Engine lifecycle event emitted while a flow is executing.
 * <p>
 * Events describe intermediate engine stages such as input evaluation, invoker execution, output
 * mapping, retries, and error handling.
 * </p>
 */
public sealed interface FlowEngineEvent permits
        FlowEngineEvent.FlowStartEvent,
        FlowEngineEvent.FlowEndEvent,
        FlowEngineEvent.StepStartEvent,
        FlowEngineEvent.InputEvaluationStartEvent,
        FlowEngineEvent.InputEvaluationEndEvent,
        FlowEngineEvent.InvokeStartEvent,
        FlowEngineEvent.InvokeEndEvent,
        FlowEngineEvent.OutputEvaluationStartEvent,
        FlowEngineEvent.OutputEvaluationEndEvent,
        FlowEngineEvent.StepEndEvent,
        FlowEngineEvent.RetryPolicyRetryEvent,
        FlowEngineEvent.OnErrorRetryEvent,
        FlowEngineEvent.BusinessErrorEvent,
        FlowEngineEvent.SystemErrorEvent,
        FlowEngineEvent.StepExecutionErrorEvent,
        FlowEngineEvent.UnhandledErrorEvent {

    /**
     * Emitted when flow execution starts.
     */
    record FlowStartEvent(
            FlowDefinition flow,
            Instant startTime
    ) implements FlowEngineEvent {
    }

    /**
     * Emitted when flow execution ends.
     */
    record FlowEndEvent(FlowDefinition flow, StepTrace trace, Instant startTime, Instant endTime) implements FlowEngineEvent {
    }

    /**
     * Emitted when a step execution attempt starts.
     */
    record StepStartEvent(
            StepDefinition step,
            int attempt,
            Instant startTime
    ) implements FlowEngineEvent {
    }

    /**
     * Emitted when step input evaluation starts.
     */
    record InputEvaluationStartEvent(
            StepDefinition step,
            int attempt,
            Instant startTime
    ) implements FlowEngineEvent {
    }

    /**
     * Emitted when step input evaluation finishes.
     */
    record InputEvaluationEndEvent(
            StepDefinition step,
            int attempt,
            Map<String, Object> evaluatedInput,
            Instant startTime,
            Instant endTime
    ) implements FlowEngineEvent {
    }

    /**
     * Emitted immediately before invoking a step implementation.
     */
    record InvokeStartEvent(
            StepDefinition step,
            int attempt,
            Map<String, Object> evaluatedInput,
            Instant startTime
    ) implements FlowEngineEvent {
    }

    /**
     * Emitted immediately after invoking a step implementation.
     */
    record InvokeEndEvent(
            StepDefinition step,
            int attempt,
            Map<String, Object> rawOutput,
            Instant startTime,
            Instant endTime
    ) implements FlowEngineEvent {
    }

    /**
     * Emitted when output mapping starts.
     */
    record OutputEvaluationStartEvent(
            StepDefinition step,
            int attempt,
            Map<String, Object> rawOutput,
            Instant startTime
    ) implements FlowEngineEvent {
    }

    /**
     * Emitted when output mapping finishes.
     */
    record OutputEvaluationEndEvent(
            StepDefinition step,
            int attempt,
            Map<String, Object> mappedOutput,
            Instant startTime,
            Instant endTime
    ) implements FlowEngineEvent {
    }

    /**
     * Emitted when a step execution finishes and yields a trace entry.
     */
    record StepEndEvent(
            StepDefinition step,
            int attempt,
            Instant startTime,
            Instant endTime,
            StepTraceEntry entry
    ) implements FlowEngineEvent {
    }

    /**
     * Emitted when a retry-policy based retry is scheduled.
     */
    record RetryPolicyRetryEvent(StepDefinition step, int attempt, long delayMillis) implements FlowEngineEvent {
    }

    /**
     * Emitted when an onError-based retry is scheduled.
     */
    record OnErrorRetryEvent(StepDefinition step, int attempt, long delayMillis) implements FlowEngineEvent {
    }

    /**
     * Emitted when a business error is captured.
     */
    record BusinessErrorEvent(StepDefinition step, int attempt, BusinessException error) implements FlowEngineEvent {
    }

    /**
     * Emitted when a system error is captured.
     */
    record SystemErrorEvent(StepDefinition step, int attempt, SystemException error) implements FlowEngineEvent {
    }

    /**
     * Emitted when a step execution error is captured.
     */
    record StepExecutionErrorEvent(StepDefinition step, int attempt, StepExecutionException error) implements FlowEngineEvent {
    }

    /**
     * Emitted when an unhandled error is captured during step execution.
     */
    record UnhandledErrorEvent(StepDefinition step, int attempt, Throwable error) implements FlowEngineEvent {
    }
}
