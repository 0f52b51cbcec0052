/*
 * Passes while the provider's count lies within min and max, both inclusive; the provider must be
 * set before eval, which AbstractGridWidget does on registration.
 */
package net.dravevan.common.ui.widget.grid;

public class EntityCountCondition implements ComponentCondition {
    private EntityCountProvider provider;
    private final int min;
    private final int max;

    public EntityCountCondition(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public boolean eval() {
        final int entitiesCount = provider.count();

        return min <= entitiesCount && entitiesCount <= max;
    }

    void setProvider(EntityCountProvider provider) {
        this.provider = provider;
    }
}
