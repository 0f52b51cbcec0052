/*
 * Drives login and logout across the registered authentication providers. Login looks up the
 * account, picks the provider for the account's authentication type and, on success, runs START
 * accounting on every provider. It then counts the user, pushes the count to metrics and publishes
 * a success event. Logout runs STOP accounting on every provider, then lowers the count, updates
 * metrics and publishes a logout event. Failed logins return null.
 */
package net.dravevan.business.aaa;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.aaa.event.UserLoginFailedEvent;
import net.dravevan.business.aaa.event.UserLoginSuccessfulEvent;
import net.dravevan.business.aaa.event.UserLogoutEvent;
import net.dravevan.business.database.repository.SystemAccountRepository;
import net.dravevan.business.metrics.Metrics;
import net.dravevan.business.metrics.MetricsType;
import net.dravevan.schema.AuthenticationType;
import net.dravevan.schema.Role;
import net.dravevan.schema.SystemAccount;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.transaction.annotation.Transactional;

@RequiredArgsConstructor
class AAAHandlerImpl implements AAAHandler {

   private static final Logger log = LoggerFactory.getLogger(AAAHandlerImpl.class);

   /**
    * Number of logged-in users, held in an AtomicInteger so concurrent increments and decrements
    * don't lose updates.
    */
   private AtomicInteger loggedUserCount = new AtomicInteger(0);

   private final ApplicationEventPublisher eventPublisher;

   /**
    * One provider per authentication type; a second provider of the same type replaces the first.
    */
   private final Map<AuthenticationType, AAAProvider> aaaProviders = new HashMap<>();

   private final Metrics metrics;

   private final SystemAccountRepository accountRepo;

   @Override
   public void addAAAProvider(AAAProvider provider) {
      aaaProviders.put(provider.getAuthenticationType(), provider);
   }

   @Override
   @Transactional(rollbackFor = AccountingException.class)
   public SystemAccount login(final String username, String password, final String sessionId) throws AccountingException {
      log.trace("User '{}' attempting to log in.", username);

      SystemAccount storedAccount = accountRepo.findByUsername(username);

      if (storedAccount == null) {
         return onFailedLogin(username);
      }

      // A NONE role rejects the login without publishing a failure event, unlike the other failure
      // paths.
      if (storedAccount.getRole() == Role.NONE) {
         log.info("Login for account '{}' rejected - account role is '{}'", username, Role.NONE.toString());
         return null;
      }

      AAAProvider provider = aaaProviders.get(storedAccount.getAuthType());

      // An account whose type has no registered provider, such as one served only under the
      // composite profile, fails login.
      if (provider == null) {
         return onFailedLogin(username);
      }

      boolean loggedIn = provider.authentication(storedAccount, password);

      if (loggedIn) {
         AAAProvider successfulProvider = provider;
         log.debug("AAA provider '{}' successfully authenticated '{}' with '{}' character password.",
                 provider.getClass().getSimpleName(), username, password.length());

         // Every provider records the session start, not only the one that authenticated. That
         // provider is passed along so records can name who authenticated.
         for (AAAProvider aaaProvider : aaaProviders.values()) {
            aaaProvider.accounting(AccountingType.START, storedAccount, sessionId, successfulProvider, 0);
         }

         return onSuccessfulLogin(storedAccount);
      } else {
         return onFailedLogin(username);
      }
   }

   @Override
   public void logout(SystemAccount acc, final String sessionId, final long sessionDuration) {
      log.info("User '{}' logged out.", acc.getUsername());
      // Accounting failures on logout are logged and do not stop the remaining providers, and the
      // count, metrics and event below still run.
      for (AAAProvider provider : aaaProviders.values()) {
         try {
            provider.accounting(AccountingType.STOP, acc, sessionId, null, sessionDuration);
         } catch (AccountingException e) {
            log.error("AAA provider '{}' failed to record session stop for '{}'.",
                    provider.getClass().getSimpleName(), acc.getUsername(), e);
         }
      }

      loggedUserCount.decrementAndGet();
      updateMetrics();
      eventPublisher.publishEvent(new UserLogoutEvent(acc));
   }

   private SystemAccount onFailedLogin(String username) {
      log.warn("Login attempt for user '{}' failed.", username);
      eventPublisher.publishEvent(new UserLoginFailedEvent(username));
      return null;
   }

   private SystemAccount onSuccessfulLogin(SystemAccount account) {
      loggedUserCount.incrementAndGet();
      updateMetrics();
      log.info("User '{}' successfully logged in.", account.getUsername());
      eventPublisher.publishEvent(new UserLoginSuccessfulEvent(account));
      return account;
   }

   /**
    * Sends a one-entry map with the current count; for example, two logins and one logout report
    * 1.
    */
   private void updateMetrics() {
      Map<MetricsType, Object> metrics = new HashMap<>();
      metrics.put(MetricsType.USERS_LOGGED_COUNT, loggedUserCount.get());
      this.metrics.updateMetrics(metrics);
   }

}
