package net.dravevan.system.state;

/**
 * State of which exactly one is active at a time (boot, wizard, ok).
 */
public abstract class NormalState extends State {

    protected NormalState(StateManager manager) {
        super(manager);
    }

    @Override
    protected boolean activate() {
        return manager.activateState(this);
    }

    /**
     * The active normal state is only ever replaced by activating another one, so this merely
     * reports whether this state was the active one.
     */
    @Override
    protected boolean deactivate() {
        return isActive();
    }
}
