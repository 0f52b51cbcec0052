/*
 * Serves one device type and passes each backup through unchanged.
 */
package net.dravevan.business.backup.filters.vendors.paloalto;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class PaloaltoFirewallBackupFilter implements TextBackupFilter {

	@Override
	public Set<DeviceType> getApplicableDeviceTypes() {
		return Collections.singleton(DeviceType.PALOALTO_FIREWALL);
	}

	@Override
	public String filterDynamicContent(String original) {
		return original;
	}

}
