package net.dravevan.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * Bean behind the wizard's account form.
 */
@Getter
@Setter
public class SetupAccountDto {
    private String username;
    private String password;
    private String repeatPassword;
}
