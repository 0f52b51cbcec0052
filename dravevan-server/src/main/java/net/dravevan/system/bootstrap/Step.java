/*
 * Base class for one unit of boot work that records its own outcome: whether it finished, whether
 * it failed, and the error code and exception of a failure. Subclasses do their work in run() and
 * record the result through setStepSucceed or setStepFailed. The boot chain skips any step whose
 * finished flag is already set. Because of that, resolve() lets a caller mark a step done so it is
 * not rerun, and reset() makes it run again. All steps of a chain receive one shared context map
 * through setContext before they run.
 */
package net.dravevan.system.bootstrap;

import java.util.Map;

import net.dravevan.DravevanException;
import net.dravevan.unsorted.ErrorCode;

public abstract class Step {

    private boolean finished;
    protected boolean failed;
    protected ErrorCode errorCode;
    protected DravevanException exception;
    /**
     * Set by the boot chain's init(); stays null for a step added to the chain after init() ran.
     */
    private Map<Object, Object> context;

    public void setContext(Map<Object, Object> context) {
        this.context = context;
    }

    public abstract String getStepNameI18Key();

    public abstract void run() throws StepException;

    /**
     * Unlike setStepSucceed, this also clears the error code and exception, so a step that failed
     * reports no leftover failure once resolved.
     */
    public void resolve() {
        this.finished = true;
        this.failed = false;
        this.errorCode = null;
        this.exception = null;
    }

    public void reset() {
        this.finished = false;
        this.failed = false;
        this.errorCode = null;
        this.exception = null;
    }

    protected void setStepSucceed() {
        this.finished = true;
        this.failed = false;
    }

    /**
     * Sets only the error code; an exception stored by an earlier failure stays in place.
     */
    protected void setStepFailed(ErrorCode errorCode) {
        this.finished = true;
        this.failed = true;
        this.errorCode = errorCode;
    }

    /**
     * The error code is read from the exception, so ex must not be null.
     */
    protected void setStepFailed(DravevanException ex) {
        this.finished = true;
        this.failed = true;
        this.errorCode = ex.getErrorCode();
        this.exception = ex;
    }

    @Override
    public String toString() {
        return "Step{" +
                "name=" + this.getStepNameI18Key() +
                '}';
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isFailed() {
        return failed;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public DravevanException getException() {
        return exception;
    }

    protected Map<Object, Object> getContext() {
        return context;
    }
}
