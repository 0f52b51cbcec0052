/*
 * Event carrying a newly created tag; the constructor rejects a null tag with a
 * NullPointerException.
 */
package net.dravevan.unsorted.event;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

import net.dravevan.schema.Tag;

@Builder
@Getter
@ToString
public class TagCreatedEvent extends DravevanEvent {

    private Tag tag;

    TagCreatedEvent(Tag tag) {
        if (tag == null) throw new NullPointerException("tag");
        this.tag = tag;
    }
}
