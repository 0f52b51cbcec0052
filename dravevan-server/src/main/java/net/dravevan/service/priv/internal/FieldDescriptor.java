/*
 * Empty top-level class, separate from EntityGraphDescriptor's nested class of the same name.
 */
package net.dravevan.service.priv.internal;

public class FieldDescriptor {
}
