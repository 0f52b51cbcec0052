package net.dravevan.business.core.event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.core.CoreProperties;
import net.dravevan.common.ui.event.BaseEvent;
import net.dravevan.schema.JobType;
import net.dravevan.unsorted.event.DeviceChangeEvent;
import net.dravevan.unsorted.event.MassEvent;
import net.dravevan.unsorted.event.DravevanEvent;

import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

/**
 * This component collects events from {@link EventProducer}s  and publishes them
 * using the ApplicationContext. The collection and publishing of events is handled
 * asynchronously by a task scheduled on the scheduler.
 *
 */
@Slf4j
@RequiredArgsConstructor
public class AsyncEventPublisher {

    private final CoreProperties properties;
    private final ApplicationContext appContext;
    private final ThreadPoolTaskScheduler scheduler;

    private final Collection<EventProducer> eventProducers;
    /**
     * Delayed events cache is used to store events which were deferred to the next
     * publishing loop.
     */
    private final Collection<DravevanEvent> delayedEvents = new ArrayList<>();

    @PostConstruct
    public void init() {
        // First run is five seconds after init. Later runs start one publish period after the
        // previous run ends, so runs never overlap and delayedEvents is only touched by one run at
        // a time.
        this.scheduler.scheduleWithFixedDelay(this::doPublish, new Date(System.currentTimeMillis() + 5000), this.properties.getPublishEventPeriod());
    }

    // This runs on a thread borrowed from the scheduler's thread pool
    private void doPublish() {
        log.trace("Collecting events to publish");

        final List<DravevanEvent> eventsToPublish = new ArrayList<>();

        // Delayed events go in first, so an equal event produced in this run can find them and
        // replace them.
        if (this.delayedEvents.size() > 0) {
            // if any events were delayed, add them to this batch before regular events
            log.debug("Copying {} delayed events", this.delayedEvents.size());
            eventsToPublish.addAll(this.delayedEvents);
            this.delayedEvents.clear();
        }

        // collect new events to be published

        for (EventProducer eventProducer : this.eventProducers) {
            // getEvents drains the producer, so each event is seen by only one run.
            final Collection<DravevanEvent> producedEvents = eventProducer.getEvents();
            log.trace("Preparing to publish {} events produced by {} ", producedEvents.size(), eventProducer.getClass().getSimpleName());

            for (DravevanEvent producedEvent : producedEvents) {
                // contains uses equals, so only a DeviceChangeEvent equal to one already in this
                // batch is treated specially. Other duplicates are simply added.
                if (eventsToPublish.contains(producedEvent) && producedEvent instanceof DeviceChangeEvent) {
                    // we're probably reacting to a DeviceChangeEvent
                    final var dce = (DeviceChangeEvent) producedEvent;
                    // Job type NONE: the queued event stays and the new one waits for the next
                    // run.
                    if (JobType.NONE.equals(dce.getDevice().getJobType())) {
                        // the device has its job type set to none,
                        // delay the event for next publish to see if anything else is generated
                        log.debug("Delaying addition of produced event {}", producedEvent);
                        this.delayedEvents.add(producedEvent);
                    } else {
                        // the already queued event is replaced by the produced one and delayed to the next publish
                        log.debug("Reordering event");
                        // Otherwise the queued event moves to the next run and the new one is
                        // published now. An event can be pushed back again on each later run that
                        // produces an equal one.
                        final int index = eventsToPublish.indexOf(producedEvent);
                        DravevanEvent toDelayEvent = eventsToPublish.remove(index);
                        this.delayedEvents.add(toDelayEvent);
                        log.debug("Removed and delayed event {}", toDelayEvent);

                        log.debug("Adding replaced event {}", producedEvent);
                        eventsToPublish.add(producedEvent);
                    }
                } else {
                    log.debug("Adding event to publish {}", producedEvent);
                    eventsToPublish.add(producedEvent);
                }
            }
        }

        // Nothing is published when every event of this run was delayed.
        if (eventsToPublish.isEmpty()) {
            log.trace("No events to publish");
        } else {
            // sort events based on creation time - they are published in this order!
            log.debug("Publishing {} events", eventsToPublish.size());
            // List.sort is stable, so events with the same create time keep their collection
            // order.
            eventsToPublish.sort(Comparator.comparingLong(BaseEvent::getCreateTime));
            // The whole batch is published as one MassEvent.
            this.appContext.publishEvent(new MassEvent(eventsToPublish));
        }
    }
}
