package net.dravevan.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * Bean behind the login form; "email" holds the user name.
 */
@Getter
@Setter
public class LoginDto {
    private String email;
    private String password;
}
