/*
 * Turns scan targets into a validated, ordered set of IPv4 addresses. A target is a single
 * address, a CIDR subnet or a "first-last" range, and a leading "-" turns it into an exclusion.
 * validateScanTargets checks each target after stripping that prefix; getScanTargets expands
 * included and excluded targets separately and subtracts the excluded ones. Ranges are expanded by
 * converting dotted addresses to 32-bit ints, counting up and converting back.
 */
package net.dravevan.business.core;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.net.util.SubnetUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extracts all addresses from subnets and ranges. Excludes excluded addresses. Validates all target addresses.
 */
public class ScanTargetsCalculator {

    private static final Logger log = LoggerFactory.getLogger(ScanTargetsCalculator.class);

    public boolean validateScanTargets(final Set<String> scanTargets) {
        if (scanTargets == null || scanTargets.size() == 0) {
            log.warn("List of subnets to scan is empty");
            return false;
        }

        for (String addressString : scanTargets) {
            String target = isExclusion(addressString) ?
                    addressString.substring(1) :
                    addressString;
            if (!this.validateOneTarget(target)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Extract all addresses from subnets and ranges. Exclude excluded addresses.
     */
    public Set<String> getScanTargets(final Set<String> scanTargets) {
        // LinkedHashSet keeps first-seen order and drops addresses repeated across targets.
        Set<String> allAddresses = new LinkedHashSet<>();
        Set<String> allExcludedAddresses = new HashSet<>();

        for (String addressString : scanTargets) {
            if (this.isExclusion(addressString)) {
                allExcludedAddresses.addAll(this.extractAddresses(addressString.substring(1)));
                continue;
            }
            allAddresses.addAll(this.extractAddresses(addressString));
        }

        allAddresses.removeAll(allExcludedAddresses);
        return allAddresses;
    }

    private boolean validateOneTarget(final String scanTarget) {
        // The subnet test comes first, so any target with "/" is checked as CIDR before the "-"
        // range test.
        if (this.isSubnet(scanTarget)) {
            return this.validateSubnet(scanTarget);
        } else if (this.isRange(scanTarget)) {
            String[] addresses = this.getFirstAndLastAddress(scanTarget);
            try {
                if (this.addressToInt(addresses[0]) >= this.addressToInt(addresses[1])) {
                    log.warn("First address is higher than last address");
                    return false;
                }
                if (this.validateSingleAddress(addresses[0]) && this.validateSingleAddress(addresses[1])) {
                    return true;
                }
                log.warn("Range '{}' is not valid", scanTarget);
                return false;
            } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException e) {
                log.warn("Range '{}' is not valid", scanTarget);
                return false;
            }
        } else {
            return this.validateSingleAddress(scanTarget);
        }
    }

    /**
     * Extracts all addresses from subnets and ranges
     */
    private Collection<String> extractAddresses(final String scanTarget) {
        Set<String> addresses = new LinkedHashSet<>();

        if (this.isSubnet(scanTarget)) {
            SubnetUtils subnet = new SubnetUtils(scanTarget);
            subnet.setInclusiveHostCount(true);

            addresses.addAll(Arrays.asList(subnet.getInfo().getAllAddresses()));
        } else if (this.isRange(scanTarget)) {
            String[] addressesRange = this.getFirstAndLastAddress(scanTarget);
            addresses.addAll(this.getAddressesFromRange(addressesRange[0], addressesRange[1]));
        } else {
            // A plain address is added as given, without validation.
            addresses.add(scanTarget);
        }

        return addresses;
    }

    private boolean isExclusion(final String target) {
        return target.startsWith("-");
    }

    private boolean isSubnet(final String target) {
        // check if target is subnet
        return target.contains("/");
    }

    private boolean isRange(final String target) {
        // check if target is range
        return target.contains("-");
    }

    private String[] getFirstAndLastAddress(final String target) {
        // "a-b" gives [a, b]; any further parts are ignored by the callers, which read only the
        // first two.
        return target.split("-");
    }

    Set<String> getAddressesFromRange(final String firstIp, final String lastIp) {
        int ip1 = this.addressToInt(firstIp);
        int ip2 = this.addressToInt(lastIp);

        Set<String> ipSet = new LinkedHashSet<>();

        while (ip1 != ip2) {
            ipSet.add(this.addressToString(ip1));
            ip1++;
        }
        ipSet.add(this.addressToString(ip2));

        return ipSet;
    }

    private int addressToInt(final String ipAddress) {
        // The -1 limit keeps trailing empty parts, so "1.2.3." has four parts and then fails in
        // parseInt instead of passing the count check.
        String[] parts = ipAddress.split("\\.", -1);

        if (parts.length != 4) {
            throw new IllegalArgumentException(String.format("Incorrect octets count - %s!", parts.length));
        }

        return ((Integer.parseInt(parts[0], 10) << 24) & 0xFF000000) |
                ((Integer.parseInt(parts[1], 10) << 16) & 0xFF0000) |
                ((Integer.parseInt(parts[2], 10) << 8) & 0xFF00) |
                ((Integer.parseInt(parts[3], 10) << 0) & 0xFF);
    }

    private String addressToString(final int value) {
        StringBuilder sb = new StringBuilder();

        for (int i = 3; i >= 0; i--) {
            sb.append(value >> (i * 8) & 0xFF);

            if (i != 0) {
                sb.append(".");
            }
        }

        return sb.toString();
    }

    private boolean validateSingleAddress(final String address) {
        // Same split as addressToInt, so both methods agree on the octet count.
        String[] parts = address.split("\\.", -1);

        if (parts.length != 4) {
            log.warn("Address '{}' is not valid", address);
            return false;
        }

        for (String s : parts) {
            int i;
            try {
                i = Integer.parseInt(s);
            } catch (NumberFormatException e) {
                log.warn("Address '{}' is not valid", address);
                return false;
            }
            // Each octet must parse to 0 through 255; "256" or a negative value rejects the
            // address.
            if ((i < 0) || (i > 255)) {
                log.warn("Address '{}' is not valid", address);
                return false;
            }
        }
        return true;
    }

    private boolean validateSubnet(final String subnet) {
        try {
            // The constructor throws IllegalArgumentException for text that is not valid CIDR
            // notation, which is all this check relies on.
            new SubnetUtils(subnet); //validate subnet to scan
            return true;
        } catch (IllegalArgumentException ignored) {
            log.warn("Scan target '{}' is not a subnet", subnet);
            return false;
        }
    }

}
