package net.dravevan.common.ui.widget.grid;

import java.util.function.Consumer;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Keeps, per target (a component or a field group), conditions tied to the setters they drive,
 * e.g. {@code button::setEnabled}. Nothing changes until {@link #apply()} is called.
 */
public class ComponentStateProcessor {

    private final MultiValueMap<Object, ConditionExecutor> executors = new LinkedMultiValueMap<>();

    /**
     * Further executors for the same target are added to its earlier ones.
     */
    public void add(Object target, ConditionExecutor... conditionExecutors) {
        for (ConditionExecutor conditionExecutor : conditionExecutors) {
            this.executors.add(target, conditionExecutor);
        }
    }

    /**
     * Evaluates every condition and passes the result to its setter, targets in the order they
     * were first added.
     */
    public void apply() {
        this.executors.values().forEach(list -> list.forEach(ConditionExecutor::execute));
    }

    public static class ConditionExecutor {

        private final ComponentCondition condition;
        private final Consumer<Boolean> executor;

        public ConditionExecutor(ComponentCondition condition, Consumer<Boolean> executor) {
            this.condition = condition;
            this.executor = executor;
        }

        void execute() {
            this.executor.accept(this.condition.eval());
        }
    }
}
