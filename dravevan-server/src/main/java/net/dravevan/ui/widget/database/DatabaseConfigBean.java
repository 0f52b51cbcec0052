/*
 * Common bean properties, with Lombok accessors, that the form widgets bind by name.
 */
package net.dravevan.ui.widget.database;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public abstract class DatabaseConfigBean {
    private String encryptionKey;
    private String user;
    private String password;
}
