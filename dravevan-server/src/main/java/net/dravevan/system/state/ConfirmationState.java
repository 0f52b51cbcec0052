package net.dravevan.system.state;

/**
 * State that is active on top of the normal state while a confirmation is awaited from the user.
 */
public abstract class ConfirmationState extends State {

    protected ConfirmationState(StateManager manager) {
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
