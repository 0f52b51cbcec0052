package net.dravevan.business.core.cache;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

import lombok.Getter;
import lombok.Setter;

import net.dravevan.schema.InteractionOutputGroup;

import software.pritanor.core_api.data.api.InteractionError;

/**
 * Container of all needed information to handle syncing
 * of simple actions
 *
 */
public class SimpleBatchExecutionState {

    @Getter
    @Setter
    private ReentrantLock lock = new ReentrantLock();

    @Getter
    @Setter
    private String correlationId;

    @Getter
    @Setter
    private int batchSize;

    @Getter
    @Setter
    private int handled;

    /**
     * Last assigned output group number
     */
    @Setter
    private int nextOutputGroupNumber;

    /**
     * Last assigned output group number for each interaction error
     */
    @Getter
    @Setter
    private Map<InteractionError, Integer> nextErrorOutputGroupNumberMapping = new HashMap<>();

    /**
     * Output groups collected for this batch.
     */
    @Getter
    @Setter
    private Collection<InteractionOutputGroup> outputGroups = new HashSet<>();

    /**
     * Numbers are counted separately for each error and start at 1, e.g. 1, 2, 3 on repeated calls
     * for the same error. The HashMap is not synchronized.
     */
    public int getNextErrorOutputGroupNumber(InteractionError error) {
        return nextErrorOutputGroupNumberMapping.compute(error, (k, v) -> {
            return Objects.isNull(v) ? Integer.valueOf(1) : ++v;
        });
    }

    /**
     * Pre-increments, so starting from 0 the first number returned is 1.
     */
    public int getNextOutputGroupNumber() {
        return ++nextOutputGroupNumber;
    }

    public void incrementHandled() {
        handled++;
    }

    /**
     * True only when handled equals batchSize exactly; a count past batchSize never counts as
     * complete.
     */
    public boolean isComplete() {
        return batchSize == handled;
    }
}
