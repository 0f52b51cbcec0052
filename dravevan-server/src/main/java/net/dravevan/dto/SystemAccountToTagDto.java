/*
 * Pairs an account name with a tag name and optionally carries a SystemAccountToTag object
 * alongside, created through the Lombok builder.
 */
package net.dravevan.dto;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import net.dravevan.schema.SystemAccountToTag;

@EqualsAndHashCode
public class SystemAccountToTagDto {
    private String accountName;
    private String tagName;
    /**
     * Excluded so that equals and hashCode compare only the two names; two DTOs with the same
     * account and tag match even when only one holds this object, so hash sets treat them as one.
     */
    @EqualsAndHashCode.Exclude
    private SystemAccountToTag systemAccountToTag;

    @Builder
    SystemAccountToTagDto(String accountName, String tagName, SystemAccountToTag systemAccountToTag) {
        this.accountName = accountName;
        this.tagName = tagName;
        this.systemAccountToTag = systemAccountToTag;
    }

    public String getAccountName() {
        return this.accountName;
    }

    public String getTagName() {
        return this.tagName;
    }

    public SystemAccountToTag getSystemAccountToTag() {
        return this.systemAccountToTag;
    }

    public String toString() {
        return "SystemAccountToTagDto(accountName=" + this.getAccountName() + ", tagName=" + this.getTagName() + ", systemAccountToTag=" + this.getSystemAccountToTag() + ")";
    }
}
