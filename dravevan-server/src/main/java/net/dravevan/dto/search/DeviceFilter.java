package net.dravevan.dto.search;

import java.util.Collection;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;
import lombok.ToString;

/**
 * backup search filter parameters related to the devices being searched
 *
 */
@ToString
@Builder
@Getter
public class DeviceFilter {

    public enum Type {
        ALL,
        TAGGED
    }

    @Builder.Default
    private Type type = Type.ALL;

    /**
     * The builder offers tagName for one tag and tagNames for many; the built collection is empty,
     * not null, when none are added.
     */
    @Singular
    private Collection<String> tagNames;
}
