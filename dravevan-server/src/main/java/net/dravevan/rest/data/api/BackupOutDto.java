/*
 * Carries a full backup: its id, validity span, a type string and the raw content as a byte array.
 * It holds the same id and span fields as BackupInfoOutDto plus type and bytes. Instances are
 * built through BackupOutDtoBuilder, and BackupMetadataOutDto nests one to tie it to a device.
 */
package net.dravevan.rest.data.api;

import java.util.Arrays;

public class BackupOutDto {
    private Long id;
    private Long validSince;
    private Long validUntil;
    private String type;
    private byte[] bytes;

    BackupOutDto(Long id, Long validSince, Long validUntil, String type, byte[] bytes) {
        this.id = id;
        this.validSince = validSince;
        this.validUntil = validUntil;
        this.type = type;
        // Stores the array reference itself, with no copy, so later writes through the caller's
        // array show up here.
        this.bytes = bytes;
    }

    public static BackupOutDtoBuilder builder() {
        return new BackupOutDtoBuilder();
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

    public String getType() {
        return this.type;
    }

    /**
     * Returns the stored array, not a copy; writing into it changes this object's content.
     */
    public byte[] getBytes() {
        return this.bytes;
    }

    public static class BackupOutDtoBuilder {
        private Long id;
        private Long validSince;
        private Long validUntil;
        private String type;
        private byte[] bytes;

        BackupOutDtoBuilder() {
        }

        public BackupOutDtoBuilder id(Long id) {
            this.id = id;
            return this;
        }

        public BackupOutDtoBuilder validSince(Long validSince) {
            this.validSince = validSince;
            return this;
        }

        public BackupOutDtoBuilder validUntil(Long validUntil) {
            this.validUntil = validUntil;
            return this;
        }

        public BackupOutDtoBuilder type(String type) {
            this.type = type;
            return this;
        }

        /**
         * Keeps the caller's array, and build() hands that same reference to the new BackupOutDto.
         */
        public BackupOutDtoBuilder bytes(byte[] bytes) {
            this.bytes = bytes;
            return this;
        }

        public BackupOutDto build() {
            return new BackupOutDto(this.id, this.validSince, this.validUntil, this.type, this.bytes);
        }

        public String toString() {
            // Arrays.toString prints every byte as a signed decimal, for example [1, -2, 3], so
            // the output grows with the backup size. A null array prints as null.
            return "BackupOutDto.BackupOutDtoBuilder(id=" + this.id + ", validSince=" + this.validSince + ", validUntil=" + this.validUntil + ", type=" + this.type + ", bytes=" + Arrays.toString(this.bytes) + ")";
        }
    }
}
