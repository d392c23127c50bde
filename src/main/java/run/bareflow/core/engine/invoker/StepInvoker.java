package run.bareflow.core.engine.invoker;

import java.util.Map;

import run.bareflow.core.exception.BusinessException;
import run.bareflow.core.exception.SystemException;

/**
 * Executes the implementation behind a step's service and method.
 */
public interface StepInvoker {
    /**
     * Executes a step.
     *
     * @param service the target service name
     * @param method the target method name
     * @param input the evaluated invocation input
     * @return the raw step result
     * @throws BusinessException if the step raises a business-level error
     * @throws SystemException if the step raises a system-level error
     */
    Map<String, Object> invoke(String service, String method, Map<String, Object> input)
            throws BusinessException, SystemException;
}
