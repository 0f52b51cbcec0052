/*
 * Holds two flags, fqdnInNotificationTitle and fqdnInNotificationText, that callers read through
 * getters. Instances come from the nested builder, where any flag not set stays false. The class
 * has no setters, so a built instance keeps its values.
 */
package net.dravevan.business.notifications;

import lombok.ToString;

public class NotificationFormatOptions {

    private boolean fqdnInNotificationTitle;

    private boolean fqdnInNotificationText;

    @Override
    public String toString() {
        return "NotificationFormatOptions{fqdnInNotificationTitle=" + fqdnInNotificationTitle
                + ", fqdnInNotificationText=" + fqdnInNotificationText + '}';
    }

    /**
     * Package-private, so code outside this package must go through builder().
     */
    NotificationFormatOptions(boolean fqdnInNotificationTitle, boolean fqdnInNotificationText) {
        this.fqdnInNotificationTitle = fqdnInNotificationTitle;
        this.fqdnInNotificationText = fqdnInNotificationText;
    }

    public static NotificationFormatOptionsBuilder builder() {
        return new NotificationFormatOptionsBuilder();
    }

    public boolean isFqdnInNotificationTitle() {
        return fqdnInNotificationTitle;
    }

    public boolean isFqdnInNotificationText() {
        return fqdnInNotificationText;
    }

    @ToString
    public static class NotificationFormatOptionsBuilder {
        private boolean fqdnInNotificationTitle;
        private boolean fqdnInNotificationText;

        /**
         * Also package-private, which leaves builder() as the public way to get one.
         */
        NotificationFormatOptionsBuilder() {
        }

        public NotificationFormatOptionsBuilder fqdnInNotificationTitle(boolean fqdnInNotificationTitle) {
            this.fqdnInNotificationTitle = fqdnInNotificationTitle;
            return this;
        }

        public NotificationFormatOptionsBuilder fqdnInNotificationText(boolean fqdnInNotificationText) {
            this.fqdnInNotificationText = fqdnInNotificationText;
            return this;
        }

        /**
         * Each call returns a new instance, so one builder can produce several option objects, and
         * later setter calls don't change ones already built.
         */
        public NotificationFormatOptions build() {
            return new NotificationFormatOptions(this.fqdnInNotificationTitle, this.fqdnInNotificationText);
        }
    }
}
