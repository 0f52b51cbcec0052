/*
 * Empty class whose Lombok-generated builder can only produce field-less instances.
 */
package net.dravevan.service.priv.internal;

import lombok.Builder;

@Builder
public class ObjectDescriptor {
}
