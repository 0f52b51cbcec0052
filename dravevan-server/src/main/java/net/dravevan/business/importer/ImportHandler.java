/*
 * Contract for importing an importer's devices into a group for an owner, and for reporting
 * metrics as a MetricWriter.
 */
package net.dravevan.business.importer;

import lombok.NonNull;

import net.dravevan.business.metrics.MetricWriter;
import net.dravevan.schema.Group;
import net.dravevan.schema.SystemAccount;

public interface ImportHandler extends MetricWriter {
	ImportResult importDevices(@NonNull Importer importer, @NonNull Group group, SystemAccount owner);
}
