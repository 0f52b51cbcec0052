/*
 * Decides whether two stored backups are equal by dispatching on their shared type to a binary or
 * text comparator. Inputs are collected through a builder, where the dynamic-content flag defaults
 * to true unless set explicitly.
 */
package net.dravevan.business.backup.comparator;

import net.dravevan.schema.Backup;

import software.pritanor.core_api.shared.BackupType;
import software.pritanor.core_api.shared.DeviceType;

public final class BackupComparator {

    private Backup backup1;
    private Backup backup2;
    private DeviceType deviceType;
    private boolean ignoreDynamicContent;

    /**
     * Two null backups, one null backup, or backups of different types are all unequal. Both
     * comparators receive the raw bytes of each backup, even for TEXT.
     */
    public boolean equalBackups() {
        if (this.backup1 == null || this.backup2 == null) return false;
        if (this.backup1.getType() != this.backup2.getType()) return false;

        BackupType backupType = this.backup1.getType();
        if (backupType == BackupType.BINARY) {
            return new BinaryBackupComparator(this.deviceType, this.ignoreDynamicContent).compare(this.backup1.getBytesBackup(), this.backup2.getBytesBackup());
        } else if (backupType == BackupType.TEXT) {
            return new TextBackupComparator(this.deviceType, this.ignoreDynamicContent).compare(this.backup1.getBytesBackup(), this.backup2.getBytesBackup());
        } else {
            // Reached for any backup type other than BINARY or TEXT, and only after both backups
            // are known to share that type.
            throw new IllegalArgumentException("Comparison for backup type " + backupType + " not implemented");
        }

    }

    /**
     * Used by build only when the builder never received an explicit value.
     */
    private static boolean defaultIgnoreDynamicContent() {
        return true;
    }

    public static BackupComparatorBuilder builder() {
        return new BackupComparatorBuilder();
    }

    private BackupComparator(
            final Backup backup1,
            final Backup backup2,
            DeviceType deviceType,
            boolean ignoreDynamicContent)
    {
        this.backup1 = backup1;
        this.backup2 = backup2;
        this.deviceType = deviceType;
        this.ignoreDynamicContent = ignoreDynamicContent;
    }

    /**
     * Fields stay null until their setters are called, and build passes them on unchecked.
     */
    public static class BackupComparatorBuilder {
        private Backup backup1;
        private Backup backup2;
        private DeviceType deviceType;
        /**
         * Distinguishes an explicit false from "never set", so an explicit false is kept while an
         * omitted call becomes true.
         */
        private boolean ignoreDynamicContentSet;
        private boolean ignoreDynamicContent;

        BackupComparatorBuilder() {
        }

        public BackupComparatorBuilder backup1(Backup backup1) {
            this.backup1 = backup1;
            return this;
        }

        public BackupComparatorBuilder backup2(Backup backup2) {
            this.backup2 = backup2;
            return this;
        }

        public BackupComparatorBuilder deviceType(DeviceType deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public BackupComparatorBuilder ignoreDynamicContent(boolean ignoreDynamicContent) {
            this.ignoreDynamicContent = ignoreDynamicContent;
            this.ignoreDynamicContentSet = true;
            return this;
        }

        public BackupComparator build() {
            boolean ignoreDynamicContent = this.ignoreDynamicContent;
            if (!this.ignoreDynamicContentSet) {
                ignoreDynamicContent = BackupComparator.defaultIgnoreDynamicContent();
            }

            return new BackupComparator(backup1, backup2, deviceType, ignoreDynamicContent);
        }

        @Override
        public String toString() {
            // Shows the raw field, so an unset flag prints as false even though build would use
            // true.
            return "BackupComparator.BackupComparatorBuilder(" +
                    "backup1=" + this.backup1 +
                    ", backup2=" + this.backup2 +
                    ", deviceType=" + this.deviceType +
                    ", ignoreDynamicContent=" + this.ignoreDynamicContent + ")";
        }

    }
}
