/*
 * Connection settings for the mail server; protocol defaults to smtp and extra JavaMail properties
 * start empty.
 */
package net.dravevan.common.service.mail;

import java.util.Properties;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MailServerProperties {
    private String host;
    private Integer port;
    private String username;
    private String password;
    private String protocol = "smtp";
    private Properties javaMailProperties = new Properties();
}
