package run.bareflow.core.engine.event;

/**
 * Listener for engine lifecycle events.
 */
public interface FlowEngineEventListener {

    /**
     * Receives a single engine lifecycle event.
     *
     * @param event the emitted engine event
     */
    void onEvent(FlowEngineEvent event);
}
