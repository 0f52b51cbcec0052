/*
 * Receives Spring application events of type BaseEvent, queues those flagged for the UI, and
 * drains the queue onto the Vaadin event bus every 100 ms. Events flagged for transaction sync
 * wait until an active transaction commits; all others are queued at once. An event queued on a
 * thread with an open Vaadin session gets the result of this broker's userInfo.copy().
 */
package net.dravevan.common.ui.event;

import com.vaadin.server.VaadinSession;

import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.dravevan.common.ui.UserInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.transaction.NoTransactionException;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.vaadin.spring.events.EventBus;

public class EventsBroker<T extends UserInfo<T>> {

    private static final Logger log = LoggerFactory.getLogger(EventsBroker.class);

    private final EventBus eventBus;
    private final T userInfo;
    /**
     * A concurrent queue is used because handleEvent, after-commit callbacks and the scheduled
     * publish can run on different threads.
     */
    private final Queue<BaseEvent<T>> eventsQueue = new ConcurrentLinkedQueue<>();

    @org.springframework.context.event.EventListener
    public void handleEvent(BaseEvent<T> event) {
        log.trace("Handling event. '{}'", event);

        try {
            if (event.isPushToUi()) {
                boolean isTxSynced = false;

                if (event.isTxSyncBeforePush()) {
                    try {
                        // currentTransactionStatus throws NoTransactionException when no
                        // transaction is active, which leads to immediate queuing; an already
                        // completed transaction also queues the event at once.
                        if (!TransactionAspectSupport.currentTransactionStatus().isCompleted()) {
                            TransactionSynchronizationManager.registerSynchronization(
                                    new TransactionSynchronizationAdapter() {
                                        @Override
                                        public void afterCommit() {
                                            // This runs only on commit, so events from a
                                            // rolled-back transaction are never queued.
                                            addToQueue(event);
                                        }
                                    }
                            );
                            isTxSynced = true;
                        }
                    } catch (NoTransactionException e) {
                        // no active transaction, the event is queued right away
                    }
                }

                if (!isTxSynced) {
                    addToQueue(event);
                }
            }
        } catch (Exception ex) {
            // Any other exception, including one from registering the synchronization, leaves the
            // event unqueued and is logged only at trace level.
            log.trace("Failed to handle event. Reason = '{}'", ex.getMessage() == null ? ex.getClass().getName() : ex.getMessage());
        }
    }

    private void addToQueue(BaseEvent<T> event) {
        // Without a current open session, the event keeps the user info it already had, which may
        // be null.
        if (Objects.nonNull(VaadinSession.getCurrent())
                && Objects.equals(VaadinSession.getCurrent().getState(), VaadinSession.State.OPEN)) {
            event.setUserInfo(userInfo.copy());
        }

        log.trace("Adding event to the queue. '{}'", event);
        this.eventsQueue.add(event);
    }

    @Scheduled(fixedRate = 100)
    private void publish() {
        // Drains everything queued so far, publishing each event with this broker as the sender.
        while (eventsQueue.peek() != null) {
            BaseEvent event = eventsQueue.poll();
            log.trace("Publishing event. '{}'", event);
            eventBus.publish(this, event);
        }
    }

    public EventsBroker(EventBus eventBus, T userInfo) {
        this.eventBus = eventBus;
        this.userInfo = userInfo;
    }

}
