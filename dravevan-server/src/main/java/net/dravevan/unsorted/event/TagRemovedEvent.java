/*
 * Builder-made event recording the accounts and the devices affected by a tag removal.
 */
package net.dravevan.unsorted.event;

import java.util.Collection;

import lombok.Builder;

import net.dravevan.schema.Device;
import net.dravevan.schema.SystemAccount;

@Builder
public class TagRemovedEvent extends DravevanEvent {

    private Collection<SystemAccount> affectedAccounts;
    private Collection<Device> affectedDevices;
}
