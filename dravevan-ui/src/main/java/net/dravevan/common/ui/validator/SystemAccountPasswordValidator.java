package net.dravevan.common.ui.validator;

/**
 * System account passwords follow the general password rule of {@link PasswordValidator}.
 */
public class SystemAccountPasswordValidator extends PasswordValidator {
}
