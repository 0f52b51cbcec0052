/*
 * Collects SenderResult entries, each naming a sender type and holding an optional error message
 * and an optional success message. The outer builder gathers the entries, and the list is returned
 * exactly as it was stored.
 */
package net.dravevan.dto;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;
import net.dravevan.business.notifications.senders.SenderType;

public class NotificationSendResult {

    private List<SenderResult> senderResults;

    @Override
    public String toString() {
        // Prints 'null' in quotes when no list is set, rather than calling toArray on null.
        return "NotificationSendResult{" + "senderResults=" + (Objects.nonNull(this.senderResults) ? Arrays.toString(this.senderResults.toArray()) : "'null'") + '}';
    }

    @Builder
    NotificationSendResult(@Singular List<SenderResult> senderResults) {
        this.senderResults = senderResults;
    }

    public List<SenderResult> getSenderResults() {
        return this.senderResults;
    }

    @Getter
    public static class SenderResult {
        private SenderType senderType;
        private String errorMessage;
        private String successMessage;

        /**
         * Success depends only on a non-null success message; isOk and isError are checked
         * independently, so both or neither can be true.
         */
        public boolean isOk() {
            return Objects.nonNull(this.successMessage);
        }

        public boolean isError() {
            return Objects.nonNull(this.errorMessage);
        }

        @Override
        public String toString() {
            return "SenderResult{" +
                    "senderType=" + this.senderType +
                    ", errorMessage='" + this.errorMessage + '\'' +
                    ", successMessage='" + this.successMessage + '\'' +
                    '}';
        }

        @Builder
        SenderResult(SenderType senderType, String errorMessage, String successMessage) {
            this.senderType = senderType;
            this.errorMessage = errorMessage;
            this.successMessage = successMessage;
        }
    }
}
