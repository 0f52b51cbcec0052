package net.dravevan.business.notifications;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class NotificationProperties {

    //notification e-mail properties
    private int mailSchedulerPoolSize;
    private int mailConnectionTimeout;

    //outgoing email queue properties
    private int mailSendPeriodicity;
    private boolean mailQueueExpire;
    private long mailQueueExpireTime;

    //Slack Web API base address and Pushover messages address
    private String slackApiUrl;
    private String pushoverMessagesUrl;

}
