/*
 * Wraps calls to the licensing server and keeps two pieces of state derived from their outcomes:
 * whether the server is reachable, and the license key's current state. Each POST operation sends
 * a request DTO through the HTTP adapter. On a LicensingException it updates reachability and, for
 * key-related codes, the key state, then rethrows. On a response it marks the server online and
 * maps the approval code and denial reason to a key state, throwing for the two recognised
 * denials. Either state is published as an event only when its value actually changes, and write
 * exposes both as metrics.
 */
package net.dravevan.business.licensing;

import java.time.Instant;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.business.licensing.adapter.GetMetadata;
import net.dravevan.business.licensing.adapter.LicensingHttpAdapter;
import net.dravevan.business.licensing.adapter.PostMetadata;
import net.dravevan.business.licensing.event.LicenseKeyStateChangeEvent;
import net.dravevan.business.licensing.event.LicensingReachabilityEvent;
import net.dravevan.business.metrics.MetricWriter;
import net.dravevan.business.metrics.MetricsType;
import net.dravevan.unsorted.ErrorCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;

import software.pritanor.licensing_dto.dravevan.ApprovalCode;
import software.pritanor.licensing_dto.dravevan.ApprovalDenialReason;
import software.pritanor.licensing_dto.dravevan.ProductVersionDto;
import software.pritanor.licensing_dto.dravevan.Response;
import software.pritanor.licensing_dto.dravevan.addition.AdditionRequest;
import software.pritanor.licensing_dto.dravevan.addition.AdditionResponse;
import software.pritanor.licensing_dto.dravevan.change.ChangeRequest;
import software.pritanor.licensing_dto.dravevan.change.ChangeResponse;
import software.pritanor.licensing_dto.dravevan.refresh.RefreshRequest;
import software.pritanor.licensing_dto.dravevan.refresh.RefreshResponse;
import software.pritanor.licensing_dto.dravevan.removal.RemovalRequest;
import software.pritanor.licensing_dto.dravevan.removal.RemovalResponse;
import software.pritanor.licensing_dto.dravevan.sync.SyncRequest;
import software.pritanor.licensing_dto.dravevan.sync.SyncResponse;

/**
 * <h1>Licensing server REST API Client</h1>
 *
 */
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class LicensingClient implements MetricWriter {

	private static final Logger log = LoggerFactory.getLogger(LicensingClient.class);
	@NonNull
	private final ApplicationEventPublisher eventPublisher;
	@NonNull
	private final LicensingHttpAdapter licensingHttpAdapter;
	/**
	 * Starts as OK, also when built through the builder, and changes only through the
	 * updateKeyState methods.
	 */
	@Builder.Default
	private LicenseKeyState licenseKeyState = LicenseKeyState.OK;
	/**
	 * Starts true, so the first unreachable error is the one that flips it and publishes an event.
	 */
	private final AtomicBoolean serverOnline = new AtomicBoolean(true);
	/**
	 * Holds the epoch seconds at which the server went offline. It is 0 before the server has ever
	 * been unreachable and -1 after it comes back.
	 */
	@Getter
	private volatile long unreachableSince;

	public LicenseKeyState getLicenseKeyState() {
		LicenseKeyState licenseKeyState;
		// Reads under the same monitor that the update methods take.
		synchronized (this.licenseKeyState) {
			licenseKeyState = this.licenseKeyState;
		}
		return licenseKeyState;
	}

	private void setLicenseKeyState(LicenseKeyState licenseKeyState) {
		this.licenseKeyState = licenseKeyState;
	}

	private void updateKeyState(String licenseKey, LicensingException ex) {
		synchronized (licenseKeyState) {
			LicenseKeyState stateCandidate = null;
			// Only the two key-related codes pick a state; any other code leaves the key state as
			// it is, so an unreachable server does not mark the key DENIED.
			switch (ex.getErrorCode()) {
				case LICENSE_USAGE_EXCEEDED:
					stateCandidate = LicenseKeyState.USAGE_EXCEEDED;
					break;
				case INVALID_LICENSE_KEY:
					stateCandidate = LicenseKeyState.DENIED;
					break;
			}

			// Publishes nothing when the candidate equals the current state, so repeated
			// usage-exceeded errors produce a single event. After setLicenseKeyState the field
			// already holds the candidate, so the event carries the new state.
			if (stateCandidate != null && licenseKeyState != stateCandidate) {
				setLicenseKeyState(stateCandidate);
				log.info("License key '{}' state = '{}'", licenseKey, stateCandidate);
				eventPublisher.publishEvent(new LicenseKeyStateChangeEvent(licenseKey, licenseKeyState));
			}
		}
	}

	private void updateKeyState(String licenseKey, LicenseKeyState state) {
		synchronized (licenseKeyState) {
			// Follows the same no-change rule: a response that confirms the state already held
			// publishes no event.
			if (licenseKeyState != state) {
				setLicenseKeyState(state);
				eventPublisher.publishEvent(new LicenseKeyStateChangeEvent(licenseKey, state));
				log.info("License key '{}' state = '{}'", licenseKey, state);
			}
		}
	}

	private void updateReachabilityStateToOnline() {
		// The compare-and-set means only the offline-to-online transition logs, resets
		// unreachableSince and publishes an event, however many successful calls follow.
		if (serverOnline.compareAndSet(false, true)) {
			log.info("Licensing server is online");
			unreachableSince = -1;
			eventPublisher.publishEvent(new LicensingReachabilityEvent(true));
		}
	}

	private void updateReachabilityState(LicensingException ex) {
		// An unreachable code flips online to offline once and records when it happened. An SSL
		// failure publishes a reachability event built with no argument on every occurrence and
		// leaves serverOnline unchanged. Other codes change nothing here.
		if (ex.getErrorCode() == ErrorCode.LICENSING_UNREACHABLE) {
			if (serverOnline.compareAndSet(true, false)) {
				log.info("Licensing server is unreachable");
				unreachableSince = Instant.now().getEpochSecond();
				eventPublisher.publishEvent(new LicensingReachabilityEvent(false));
			}
		} else if (ex.getErrorCode() == ErrorCode.LICENSING_SSL_FAILURE) {
			log.debug(ex.getMessage());
			eventPublisher.publishEvent(new LicensingReachabilityEvent());
		}
	}

	public boolean healthCheck() {
		log.debug("Checking licensing server reachability");
		boolean result = false;
		try {
			// An adapter result of false changes no state; only a true result or a thrown
			// LicensingException updates reachability.
			result = licensingHttpAdapter.healthCheck();
			if (result) {
				updateReachabilityStateToOnline();
			}
		} catch (LicensingException ex) {
			updateReachabilityState(ex);
		}

		log.debug("Health check result = '{}'", result ? "online" : "offline");

		return result;
	}

	public RefreshResponse refresh(String licenseKey) throws LicensingException {
		RefreshResponse response;

		try {
			response = licensingHttpAdapter.sendPost(
					PostMetadata.<RefreshResponse>builder()
							.body(new RefreshRequest(licenseKey))
							.endpoint("refresh")
							.returnType(RefreshResponse.class)
							.build());
		} catch (LicensingException ex) {
			// Updates reachability and key state before rethrowing the exception unchanged to the
			// caller.
			handleLicensingException(licenseKey, ex);
			throw ex;
		}

		// Reached only when a response arrived, which also counts as proof the server is online.
		// validateResponse may still throw for a denial.
		validateResponse(response);

		return response;
	}

	public AdditionResponse deviceAddition(String licenseKey, Set<String> addressesToAdd) throws LicensingException {
		// Rejected before any request is sent, so this failure leaves reachability and key state
		// untouched.
		if (Objects.isNull(addressesToAdd) || addressesToAdd.isEmpty()) {
			throw new LicensingException("Addresses to add cannot be empty", ErrorCode.LICENSING_EMPTY_ADDRESSES);
		}

		AdditionResponse response;

		try {
			response = licensingHttpAdapter.sendPost(
					PostMetadata.<AdditionResponse>builder()
							.body(new AdditionRequest(licenseKey, addressesToAdd))
							.endpoint("addition")
							.returnType(AdditionResponse.class)
							.build());
		} catch (LicensingException ex) {
			handleLicensingException(licenseKey, ex);
			throw ex;
		}

		validateResponse(response);

		return response;
	}

	public RemovalResponse deviceRemoval(String licenseKey, Set<String> addressesToRemove) throws LicensingException {
		RemovalResponse response;

		try {
			response = licensingHttpAdapter.sendPost(
					PostMetadata.<RemovalResponse>builder()
							.body(new RemovalRequest(licenseKey, addressesToRemove))
							.endpoint("removal")
							.returnType(RemovalResponse.class)
							.build());
		} catch (LicensingException ex) {
			handleLicensingException(licenseKey, ex);
			throw ex;
		}

		validateResponse(response);

		return response;
	}

	public SyncResponse sync(String licenseKey) throws LicensingException {
		SyncResponse response;

		try {
			response = licensingHttpAdapter.sendPost(PostMetadata.<SyncResponse>builder()
					.body(new SyncRequest(licenseKey))
					.endpoint("sync")
					.returnType(SyncResponse.class)
					.build());
		} catch (LicensingException ex) {
			handleLicensingException(licenseKey, ex);
			throw ex;
		}

		validateResponse(response);

		return response;
	}

	public ChangeResponse deviceChange(String licenseKey, String oldAddress, String newAddress) throws LicensingException {
		ChangeResponse response;

		try {
			response = licensingHttpAdapter.sendPost(PostMetadata.<ChangeResponse>builder()
					.body(new ChangeRequest(licenseKey, oldAddress, newAddress))
					.endpoint("change")
					.returnType(ChangeResponse.class)
					.build());
		} catch (LicensingException e) {
			handleLicensingException(licenseKey, e);
			throw e;
		}

		validateResponse(response);

		return response;
	}

	public Optional<ProductVersionDto> getLatestVersion() {
		ProductVersionDto version = null;

		try {
			// A failure is logged and yields an empty Optional. Unlike the POST operations, this
			// path updates neither reachability nor key state.
			version = licensingHttpAdapter.sendGet(GetMetadata.<ProductVersionDto>builder().endpoint("version/latest").returnType(ProductVersionDto.class).build());
		} catch (LicensingException e) {
			log.warn("Failed to get latest version '{}'", e.getMessage());
		}

		return Optional.ofNullable(version);
	}

	private void validateResponse(Response response) throws LicensingException {
		validateResponse(response, true);
	}

	private void validateResponse(Response response, boolean updateKeyState) throws LicensingException {
		// Any response, approved or not, first marks the server reachable.
		updateReachabilityStateToOnline();
		// Example: DENIED with LICENSE_AMOUNT_EXCEEDED sets USAGE_EXCEEDED and throws
		// LICENSE_USAGE_EXCEEDED. DENIED with LICENSE_NOT_FOUND sets DENIED and throws
		// INVALID_LICENSE_KEY. DENIED with any other reason, or any other approval code, falls
		// through and sets OK.
		if (ApprovalCode.DENIED.equals(response.getApprovalCode())) {
			// distinguish different errors
			if (ApprovalDenialReason.LICENSE_AMOUNT_EXCEEDED.equals(response.getDenialReason())) {
				// The key in the published event comes from the response, not from the key the
				// caller sent.
				if(updateKeyState)
					updateKeyState(response.getLicenseKey(), LicenseKeyState.USAGE_EXCEEDED);
				throw new LicensingException("Licences usage exceeds max allowed amount for license key", ErrorCode.LICENSE_USAGE_EXCEEDED);
			} else if (ApprovalDenialReason.LICENSE_NOT_FOUND.equals(response.getDenialReason())) {
				if(updateKeyState)
					updateKeyState(response.getLicenseKey(), LicenseKeyState.DENIED);
				throw new LicensingException("Invalid license key", ErrorCode.INVALID_LICENSE_KEY);
			}
		}
		if(updateKeyState)
			updateKeyState(response.getLicenseKey(), LicenseKeyState.OK);
	}

	/**
	 * Sends the same refresh request as refresh, but the caller chooses whether a successful or
	 * denied response changes the stored key state. On an exception the key state is never
	 * changed, only reachability.
	 */
	public void validateLicenseKey(String licenseKey, boolean updateState) throws LicensingException {
		log.debug("Sending refresh request");
		// Removes surrounding whitespace before sending, so " KEY " and "KEY" are checked as the
		// same key.
		licenseKey = licenseKey.trim();

		RefreshResponse response;

		try {
			response = licensingHttpAdapter.sendPost(
						PostMetadata.<RefreshResponse>builder()
								.body(new RefreshRequest(licenseKey))
								.endpoint("refresh")
								.returnType(RefreshResponse.class)
								.build());
		} catch (LicensingException ex) {
			log.debug("License server unreachable");
			// Passes false so that a failed check leaves the stored key state as it is.
			handleLicensingException(licenseKey, ex, false);
			throw ex;
		}

		validateResponse(response, updateState);
	}

	private void handleLicensingException(String licenseKey, LicensingException ex, boolean updateKeyState) {
		updateReachabilityState(ex);
		if(updateKeyState)
			updateKeyState(licenseKey, ex);
	}

	private void handleLicensingException(String licenseKey, LicensingException ex) {
		// The default for the operation methods, which updates both reachability and key state.
		handleLicensingException(licenseKey, ex, true);
	}


	@Override
	public void write(Map<MetricsType, Object> metrics) {
		// Reports reachability as a Boolean and the key state as its enum name.
		metrics.put(MetricsType.LICENSING_REACHABILITY, serverOnline.get());
		metrics.put(MetricsType.LICENSE_KEY_STATE, licenseKeyState.toString());
	}
}
