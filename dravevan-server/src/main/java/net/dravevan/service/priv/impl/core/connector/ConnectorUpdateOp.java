/*
 * Declares an empty class that has no fields and no methods.
 */
package net.dravevan.service.priv.impl.core.connector;

public class ConnectorUpdateOp {
}
