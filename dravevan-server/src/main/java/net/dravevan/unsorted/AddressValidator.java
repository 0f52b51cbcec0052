package net.dravevan.unsorted;

/**
 * Checks that an address is an IPv4 or IPv6 address, a host name or an FQDN, by the same rules
 * as the UI's address validator.
 */
public class AddressValidator extends net.dravevan.common.ui.validator.AddressValidator {

    public AddressValidator() {
        super("Invalid address");
    }

    public boolean validate(String address) {
        return isValidValue(address);
    }
}
