package net.dravevan.service.cfg;

import java.util.Collection;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.service.PrivateService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Builder
class PrivateServiceProvider {
    private static final Logger log = LoggerFactory.getLogger(PrivateServiceProvider.class);

    @NonNull
    private Collection<PrivateService> privateServices;

    /**
     * Look-up for a {@link PrivateService} by the requested {@link Class} of the service implementation.
     *
     * @param serviceClass {@link Class} of the private service implementation
     * @param <T>          type of the private service implementation
     * @return service implementation with the provided {@link Class}
     * @throws IllegalArgumentException when the implementation of the requested
     *                                  {@link Class} cannot be found.
     */
    @SuppressWarnings("unchecked")
    <T extends PrivateService> T lookup(@NonNull Class<T> serviceClass) throws IllegalArgumentException {
        // Logs every lookup at trace level.
        log.trace("Looking-up for service {}", serviceClass.getSimpleName());
        // isInstance also matches subclasses and implementors. When several services match, the
        // first in the collection's iteration order wins. An empty collection always ends in
        // IllegalArgumentException.
        return serviceClass.cast(privateServices.stream()
                .filter(serviceClass::isInstance).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Service " + serviceClass.getSimpleName() + " not found!")));
    }
}
