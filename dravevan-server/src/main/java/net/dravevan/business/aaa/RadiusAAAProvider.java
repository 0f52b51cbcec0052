/*
 * Checks user passwords against a RADIUS server and sends accounting start and stop records to it,
 * using the single RADIUS configuration tied to the only group in the system. Both public entry
 * points first load that configuration through getConfig and vet it with checkConfig, then build a
 * fresh RadiusClient per request with getRadiusClient and close it in a finally block. A failed
 * authentication exchange publishes a RadiusUnreachableEvent and yields false. A failed accounting
 * exchange is only logged.
 */
package net.dravevan.business.aaa;

import java.io.IOException;
import java.net.SocketException;

import net.dravevan.business.aaa.event.RadiusUnreachableEvent;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.database.repository.RadiusConfigRepository;
import net.dravevan.schema.AuthenticationType;
import net.dravevan.schema.Group;
import net.dravevan.schema.RadiusConfig;
import net.dravevan.schema.SystemAccount;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.transaction.annotation.Transactional;
import org.tinyradius.packet.AccessRequest;
import org.tinyradius.packet.AccountingRequest;
import org.tinyradius.packet.RadiusPacket;
import org.tinyradius.util.RadiusClient;
import org.tinyradius.util.RadiusException;

/**
 * Radius based AAA provider
 */
public class RadiusAAAProvider implements AAAProvider {
    /**
     * Logger used for trace output of each request and warnings on lookup or communication
     * failures.
     */
    private static final Logger log = LoggerFactory.getLogger(RadiusAAAProvider.class);
    /**
     * Supplies the NAS identifier, socket timeout and retry count, which are shared by every
     * configuration.
     */
    private final AAAProperties properties;
    /**
     * Used only to publish RadiusUnreachableEvent when an authentication exchange fails.
     */
    private final ApplicationEventPublisher eventPublisher;
    private final GroupRepository groupRepo;
    private final RadiusConfigRepository radiusConfigRepo;

    @Override
    public AuthenticationType getAuthenticationType() {
        return AuthenticationType.RADIUS;
    }

    /**
     * A missing, disabled or incomplete configuration short-circuits to false before any network
     * traffic.
     */
    @Override
    @Transactional
    public boolean authentication(SystemAccount storedAccount, String password) {
        RadiusConfig config = getConfig();

        return checkConfig(config)  // configuration defined

                &&          // AND

                authentication(storedAccount.getUsername(), password, config);  // authentication succeeded
    }

    /**
     * Unlike the overload above, this one does no configuration check, so callers passing their
     * own config must ensure it is usable. An auth protocol other than CHAP or PAP throws
     * IllegalArgumentException after the client is already created.
     */
    public boolean authentication(String username, String password, RadiusConfig config) {
        log.trace("'{}' authenticating user '{}' with {} character password.",
                RadiusAAAProvider.class.getSimpleName(), username, password.length());

        final RadiusClient radClient = getRadiusClient(config);

        // get auth protocol
        String authProtocol;
        switch (config.getAuthProtocol()) {
            case CHAP:
                authProtocol = AccessRequest.AUTH_CHAP;
                break;

            case PAP:
                authProtocol = AccessRequest.AUTH_PAP;
                break;

            default:
                throw new IllegalArgumentException("Unknown radius auth protocol!");
        }
        log.trace("Radius using '{}' auth protocol", authProtocol);

        // prepare request
        final AccessRequest request = new AccessRequest(username, password);
        // The packet type and the two attributes below are set on every request regardless of the
        // chosen protocol.
        request.setPacketType(RadiusPacket.ACCESS_REQUEST);
        request.setAuthProtocol(authProtocol);
        // add default mandatory attributes
        request.addAttribute("Service-Type", "Login-User");
        request.addAttribute("NAS-Identifier", this.properties.getRadiusNasId());


        // send it
        final RadiusPacket response;
        try {
            // The finally block closes the client on success and on failure, including when the
            // catch returns false.
            response = radClient.authenticate(request);
        } catch (IOException | RadiusException e) {
            log.warn("Radius timeout or communication problem to '{}' - error '{}'", config.getServerAddress(), e.getMessage());
            this.eventPublisher.publishEvent(new RadiusUnreachableEvent(e.getMessage()));
            return false;
        } finally {
            radClient.close();
        }
        log.trace("Radius response = '{}'", response);

        // check response
        return response.getPacketType() == RadiusPacket.ACCESS_ACCEPT;
    }

    /**
     * A missing or unusable configuration makes this a silent no-op. Communication failures are
     * logged but neither rethrown nor turned into an event.
     */
    @Override
    @Transactional
    public void accounting(AccountingType type, SystemAccount acc, String sessionId, AAAProvider provider, long sessionDuration) throws AccountingException {
        RadiusConfig config = getConfig();

        if (!checkConfig(config)) {
            return;
        }

        log.trace("'{}' processing accounting for user '{}', type '{}'.",
                RadiusAAAProvider.class.getSimpleName(), acc.getUsername(), type);

        final RadiusClient radClient = getRadiusClient(config);

        // prepare request
        final AccountingRequest request = new AccountingRequest();
        request.setPacketType(RadiusPacket.ACCOUNTING_REQUEST);
        // common attributes
        request.setUserName(acc.getUsername());
        // The same session id must be sent for START and STOP so the server can pair the two
        // records.
        request.addAttribute("Acct-Session-Id", sessionId);

        // differences
        if (type == AccountingType.START) {
            // START
            String authProviderTypeSting;
            // Acct-Authentic reports which provider authenticated the session, so a local login
            // gets "Local" and a RADIUS login gets "RADIUS". Any other provider type throws before
            // anything is sent.
            if (provider.getAuthenticationType() == AuthenticationType.LOCAL) {
                authProviderTypeSting = "Local";
            } else if (provider.getAuthenticationType() == AuthenticationType.RADIUS) {
                authProviderTypeSting = "RADIUS";
            } else {
                throw new IllegalArgumentException("Used AAAProvider not supported by Radius accounting");
            }

            request.setAcctStatusType(AccountingRequest.ACCT_STATUS_TYPE_START);
            request.addAttribute("Service-Type", "Administrative-User");
            request.addAttribute("NAS-Port-Type", "Virtual");
            request.addAttribute("Acct-Authentic", authProviderTypeSting);
        } else if (type == AccountingType.STOP) {
            // STOP

            request.setAcctStatusType(AccountingRequest.ACCT_STATUS_TYPE_STOP);
            // The duration goes out as a decimal string, for example 125 becomes "125".
            request.addAttribute("Acct-Session-Time", Long.toString(sessionDuration));

        } else {
            // Thrown before the send, so the client created above is not closed on this path.
            throw new IllegalStateException("Unsupported accounting type");
        }

        // send it
        try {
            radClient.account(request);
        } catch (IOException | RadiusException e) {
            log.warn("Radius timeout or communication problem to '{}' - error '{}'", config.getServerAddress(), e.getMessage());
        } finally {
            radClient.close();
        }
    }

    /**
     * Get radius config. Only one group and radius config is allowed;
     * returns null if the number of groups is not 1 or the lookup fails.
     *
     * @return radius config
     */
    private RadiusConfig getConfig() {
        // The IllegalStateException below is caught by this same block, so a group count other
        // than exactly one, zero included, ends in a logged warning and a null return rather than
        // an exception.
        try {


            if (groupRepo.count() != 1) {
                throw new IllegalStateException("RadiusAAAProvider can not be used with more than 1 group present in system");
            }

            Group group = groupRepo.findFirstByOrderByCreateTimeAsc();
            RadiusConfig radiusConfig = radiusConfigRepo.findByGroup(group);

            return radiusConfig;

        } catch (Exception e) {
            log.warn("Failed to get radius configuration. Reason = '{}'.", e.getMessage());
        }

        return null;
    }

    /**
     * Check if radius config is enabled and has server address and shared secret set.
     */
    private boolean checkConfig(RadiusConfig config) {
        if (config == null || !config.getEnabled()) {
            return false;
        }

        // A blank or whitespace-only address or secret makes the configuration unusable.
        return !config.getServerAddress().trim().isEmpty()
                && !config.getSharedSecret().trim().isEmpty();
    }

    /**
     * Combines per-group server settings with global timeout and retry values. Setter failures are
     * rethrown as IllegalArgumentException, which, unlike send errors, escapes to the caller.
     */
    private RadiusClient getRadiusClient(RadiusConfig config) {
        final RadiusClient rc = new RadiusClient(config.getServerAddress(), config.getSharedSecret());
        try {
            rc.setSocketTimeout(this.properties.getRadiusTimeout());
            rc.setRetryCount(this.properties.getRadiusRetryCount());
            rc.setAuthPort(config.getAuthPort());
            rc.setAcctPort(config.getAcctPort());
        } catch (SocketException e) {
            throw new IllegalArgumentException("Radius port, timeout or retry value invalid");
        }

        return rc;
    }

    public RadiusAAAProvider(
            AAAProperties properties,
            ApplicationEventPublisher eventPublisher,
            GroupRepository groupRepo, RadiusConfigRepository radiusConfigRepo)
    {
        this.properties = properties;
        this.eventPublisher = eventPublisher;
        this.groupRepo = groupRepo;
        this.radiusConfigRepo = radiusConfigRepo;
    }
}
