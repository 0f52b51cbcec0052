package net.dravevan.system.bootstrap.boot.patch;

import net.dravevan.system.bootstrap.StepException;
import net.dravevan.unsorted.ErrorCode;

public class PatchingException extends StepException {

    public PatchingException(String message, Throwable cause, ErrorCode errorCode) {
        super(message, cause, errorCode);
    }
}
