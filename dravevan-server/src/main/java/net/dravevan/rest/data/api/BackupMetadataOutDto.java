/*
 * Pairs a device's id and address with one BackupOutDto, so a backup travels with the device it
 * belongs to. It is assembled through BackupMetadataOutDtoBuilder, read through getters and holds
 * no logic of its own.
 */
package net.dravevan.rest.data.api;

public class BackupMetadataOutDto {
    private Long deviceId;
    private String address;
    private BackupOutDto backup;

    /**
     * Keeps the BackupOutDto reference as given, so the nested backup, including its byte array,
     * is shared with whoever built it.
     */
    BackupMetadataOutDto(Long deviceId, String address, BackupOutDto backup) {
        this.deviceId = deviceId;
        this.address = address;
        this.backup = backup;
    }

    public static BackupMetadataOutDtoBuilder builder() {
        return new BackupMetadataOutDtoBuilder();
    }

    public Long getDeviceId() {
        return this.deviceId;
    }

    public String getAddress() {
        return this.address;
    }

    public BackupOutDto getBackup() {
        return this.backup;
    }

    public static class BackupMetadataOutDtoBuilder {
        private Long deviceId;
        private String address;
        private BackupOutDto backup;

        BackupMetadataOutDtoBuilder() {
        }

        public BackupMetadataOutDtoBuilder deviceId(Long deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public BackupMetadataOutDtoBuilder address(String address) {
            this.address = address;
            return this;
        }

        public BackupMetadataOutDtoBuilder backup(BackupOutDto backup) {
            this.backup = backup;
            return this;
        }

        public BackupMetadataOutDto build() {
            return new BackupMetadataOutDto(this.deviceId, this.address, this.backup);
        }

        /**
         * Prints the nested backup through BackupOutDto's own toString. BackupOutDto defines none,
         * so this is Object's default of class name and hash.
         */
        public String toString() {
            return "BackupMetadataOutDto.BackupMetadataOutDtoBuilder(deviceId=" + this.deviceId + ", address=" + this.address + ", backup=" + this.backup + ")";
        }
    }
}
