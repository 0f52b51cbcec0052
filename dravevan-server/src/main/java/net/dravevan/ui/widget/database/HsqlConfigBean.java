/*
 * Bean for the HSQL form. fromEntity and toEntity carry only the path and encryption key, so the
 * user and password from the base bean are left unset.
 */
package net.dravevan.ui.widget.database;

import lombok.Getter;
import lombok.Setter;

import net.dravevan.database.HsqlConfig;

public class HsqlConfigBean extends DatabaseConfigBean {

    static HsqlConfigBean fromEntity(HsqlConfig config) {
        HsqlConfigBean dto = new HsqlConfigBean();
        dto.setPath(config.getPath());
        dto.setEncryptionKey(config.getEncryptionKey());
        return dto;
    }

    HsqlConfig toEntity() {
        return new HsqlConfig(this.path, this.getEncryptionKey());
    }

    @Getter
    @Setter
    private String path;
}
