package net.dravevan.business.version;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

import net.dravevan.unsorted.event.DravevanEvent;

import software.pritanor.licensing_dto.dravevan.ProductVersionDto;

/**
 * Published when the licensing server reports a version newer than the running one.
 */
@Builder
@Getter
@ToString
public class NewerDravevanVersionEvent extends DravevanEvent {

    private final ProductVersionDto version;
}
