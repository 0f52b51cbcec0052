/*
 * Read-only holder pairing an address and a description with a flag telling whether an enable
 * password is bound. Fields are set once through the builder and have no setters.
 */
package net.dravevan.dto;

import lombok.Builder;

public class EnablePasswordInfo {
    private String address;
    private String description;
    private boolean boundEnablePassword;

    /**
     * The constructor is package-private, so code outside net.dravevan.dto creates instances through
     * the Lombok builder.
     */
    @Builder
    EnablePasswordInfo(String address, String description, boolean boundEnablePassword) {
        this.address = address;
        this.description = description;
        this.boundEnablePassword = boundEnablePassword;
    }

    public String getAddress() {
        return this.address;
    }

    public String getDescription() {
        return this.description;
    }

    public boolean isBoundEnablePassword() {
        return this.boundEnablePassword;
    }
}
