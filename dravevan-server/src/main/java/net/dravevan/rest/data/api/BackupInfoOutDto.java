/*
 * Summarises one backup by its id and the span it is valid for, without the backup content. Values
 * are set through the nested builder and read through getters. validSince and validUntil are Long
 * values whose unit this code does not fix, and either one is null if the builder never sets it.
 */
package net.dravevan.rest.data.api;

public class BackupInfoOutDto {
    private Long id;
    private Long validSince;
    private Long validUntil;

    BackupInfoOutDto(Long id, Long validSince, Long validUntil) {
        this.id = id;
        this.validSince = validSince;
        this.validUntil = validUntil;
    }

    public static BackupInfoOutDtoBuilder builder() {
        return new BackupInfoOutDtoBuilder();
    }

    public Long getId() {
        return this.id;
    }

    public Long getValidSince() {
        return this.validSince;
    }

    public Long getValidUntil() {
        return this.validUntil;
    }

    /**
     * Reads through the getters rather than the fields, so it prints exactly the values a caller
     * would get back.
     */
    public String toString() {
        return "BackupInfoOutDto(id=" + this.getId() + ", validSince=" + this.getValidSince() + ", validUntil=" + this.getValidUntil() + ")";
    }

    /**
     * Each setter overwrites one field and returns this. build() passes the current values to a
     * new instance and leaves the builder as it was, so the builder can be reused or adjusted and
     * built again.
     */
    public static class BackupInfoOutDtoBuilder {
        private Long id;
        private Long validSince;
        private Long validUntil;

        BackupInfoOutDtoBuilder() {
        }

        public BackupInfoOutDtoBuilder id(Long id) {
            this.id = id;
            return this;
        }

        public BackupInfoOutDtoBuilder validSince(Long validSince) {
            this.validSince = validSince;
            return this;
        }

        public BackupInfoOutDtoBuilder validUntil(Long validUntil) {
            this.validUntil = validUntil;
            return this;
        }

        public BackupInfoOutDto build() {
            return new BackupInfoOutDto(this.id, this.validSince, this.validUntil);
        }

        public String toString() {
            return "BackupInfoOutDto.BackupInfoOutDtoBuilder(id=" + this.id + ", validSince=" + this.validSince + ", validUntil=" + this.validUntil + ")";
        }
    }
}
