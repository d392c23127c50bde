/*
 * Runs a two-step order flow through an in-memory resolver, a map-based evaluator and a lambda
 * invoker, printing every engine event and then each trace entry. Catalog returns count times 250,
 * which is mapped to total. The tax step adds that total to the flow input, and billing returns a
 * tenth of it, which is mapped to tax. With count 4, total is 1000 and tax is 100.
 */
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import run.bareflow.core.context.ExecutionContext;
import run.bareflow.core.definition.FlowDefinition;
import run.bareflow.core.definition.StepDefinition;
import run.bareflow.core.engine.FlowEngine;
import run.bareflow.core.engine.evaluator.StepEvaluator;

/**
 * Runs a two-step flow through the caller's own resolver, evaluator, invoker and listener.
 */
public class FlowExample {
    public static void main(String[] args) throws InterruptedException {
        // Input: the flow input, plus each name from the named step's output. Output: each name from a raw field.
        FlowDefinition flow = new FlowDefinition("order", List.of(
                new StepDefinition("price", "catalog", "price", Map.of(), Map.of("total", "sum"), null, null),
                new StepDefinition("tax", "billing", "tax", Map.of("total", "price"), Map.of("tax", "sum"), null,
                        null)));
        StepEvaluator evaluator = new StepEvaluator() {
            public Map<String, Object> evaluateInput(Map<String, Object> inputs, ExecutionContext ctx) {
                Map<String, Object> input = new HashMap<>(ctx.input());
                // Each declared name is read from the named step's stored output, so that step
                // must already have succeeded; for tax this fetches price's total, 1000.
                inputs.forEach((name, step) -> input.put(name, ctx.stepOutputs().get(step).get(name)));
                return input;
            }

            public Map<String, Object> evaluateOutput(Map<String, Object> mapDef, Map<String, Object> rawValue,
                    ExecutionContext ctx) {
                Map<String, Object> output = new HashMap<>();
                // Picks each mapped name from the raw result; a field the invoker didn't return
                // maps to null.
                mapDef.forEach((name, field) -> output.put(name, rawValue.get(field)));
                return output;
            }
        };
        // The invoker stands in for the caller's catalog and billing services.
        new FlowEngine(Map.of("order", flow)::get, evaluator, (service, method, input) -> Map.of("sum",
                service.equals("catalog") ? (int) input.get("count") * 250 : (int) input.get("total") / 10),
                System.out::println).run("order", Map.of("count", 4)).entries().forEach(System.out::println);
    }
}
