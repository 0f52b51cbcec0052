package net.dravevan.common.service.mail;

/**
 * Bound from net.dravevan.mail-sender. sendPeriodicity is in milliseconds, but queueExpireTime is
 * read as seconds, so 3600 means one hour.
 */
public class MailSenderProperties {

    /**
     * Time in millis (ms)
     */
    private int sendPeriodicity;

    /**
     * Should the emails expire in the queue ?
     */
    private boolean queueExpire;

    /**
     * How long can emails be queued, after this fails limit,
     * sending emails is abandoned
     */
    private long queueExpireTime;

    public int getSendPeriodicity() {
        return sendPeriodicity;
    }

    public boolean isQueueExpire() {
        return queueExpire;
    }

    public long getQueueExpireTime() {
        return queueExpireTime;
    }

    public void setSendPeriodicity(int sendPeriodicity) {
        this.sendPeriodicity = sendPeriodicity;
    }

    public void setQueueExpire(boolean queueExpire) {
        this.queueExpire = queueExpire;
    }

    public void setQueueExpireTime(long queueExpireTime) {
        this.queueExpireTime = queueExpireTime;
    }

}
