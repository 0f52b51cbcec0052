/*
 * Accepts a string shorter than 256 characters that is an IPv4 or IPv6 literal, a single host
 * label, or a host label followed by dotted domain text.
 */
package net.dravevan.common.ui.validator;

import com.vaadin.data.validator.AbstractValidator;

import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;

public class AddressValidator extends AbstractValidator<String> {

    /**
     * A label starts with a letter or digit and has 1 to 62 characters in all, made of letters,
     * digits and hyphens.
     */
    private static final String HOSTNAME_REGEX = "[0-9a-zA-Z][0-9a-zA-Z\\-]{0,61}";
    /**
     * The lookahead needs a letter somewhere in the domain part, so host.123 fails.
     */
    private static final String DOMAIN_REGEX = "(?=.*?[a-zA-Z].*)(?:.{1,62}?\\.?+)++";

    private static final Pattern HOSTNAME_PATTERN = Pattern.compile("^" + HOSTNAME_REGEX + "$");
    private static final Pattern FQDN_PATTERN = Pattern.compile("^" + HOSTNAME_REGEX + "\\." + DOMAIN_REGEX + "$");

    public AddressValidator(String errorMessage) {
        super(errorMessage);
    }

    @Override
    protected boolean isValidValue(String address) {
        return address.length() < 256 && (InetAddressUtils.isIPv4Address(address)
                || InetAddressUtils.isIPv6Address(address)
                || HOSTNAME_PATTERN.matcher(address).matches()
                || FQDN_PATTERN.matcher(address).matches()
        );
    }

    @Override
    public Class<String> getType() {
        return String.class;
    }

}
