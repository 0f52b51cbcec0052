package net.dravevan.system.state;

/**
 * State that is active on top of the normal state while an error lasts.
 */
public abstract class ErrorState extends State {

    protected ErrorState(StateManager manager) {
        super(manager);
    }

    @Override
    protected boolean activate() {
        return manager.activateState(this);
    }

    @Override
    protected boolean deactivate() {
        return manager.deactivateState(this);
    }
}
