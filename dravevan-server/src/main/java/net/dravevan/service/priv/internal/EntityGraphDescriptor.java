/*
 * Declares an outer class with three empty inner classes that hold no state or behavior.
 */
package net.dravevan.service.priv.internal;

public class EntityGraphDescriptor {

	class Entity {
	}

	class FieldDescriptor {
	}

	class CollectionFieldDescriptor {
	}
}
