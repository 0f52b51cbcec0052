/*
 * Handles LOCAL accounts. Authentication checks the given password against the stored encoded one
 * through the PasswordEncoder. Accounting keeps one AccountingRecord per session: START saves a
 * new record with the session start, and STOP loads the record by session id and account group,
 * sets its end and duration, and saves it. Failures inside accounting are rethrown as
 * AccountingException carrying only the original message.
 */
package net.dravevan.business.aaa;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.database.repository.AccountingRepository;
import net.dravevan.schema.AccountingRecord;
import net.dravevan.schema.AuthenticationType;
import net.dravevan.schema.SystemAccount;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.transaction.annotation.Transactional;

@RequiredArgsConstructor
class LocalAAAProvider implements AAAProvider {

   private static final Logger log = LoggerFactory.getLogger(LocalAAAProvider.class);

   private final AccountingRepository accountingRepo;

   private final PasswordEncoder passwordEncoder;

   @Override
   public AuthenticationType getAuthenticationType() {
      return AuthenticationType.LOCAL;
   }

   @Override
   public boolean authentication(SystemAccount storedAccount, String password) {
      log.trace("'{}' authenticating user '{}' with {} character password.",
              LocalAAAProvider.class.getSimpleName(), storedAccount.getUsername(), password.length());

      // matches takes the raw password first and the stored encoded value second, so stored
      // passwords are never compared as plain text here.
      if (passwordEncoder.matches(password, storedAccount.getPassword())) {
         log.trace("Authentication passed '{}'.", storedAccount);
         return true;
      } else {
         log.trace("Authentication failed, passwords does not match");
         return false;
      }
   }

   @Override
   @Transactional(rollbackFor = AccountingException.class)
   public void accounting(AccountingType type, SystemAccount acc, String sessionId, AAAProvider provider,
                          long sessionDuration) throws AccountingException {
      log.trace("'{}' processing accounting for user '{}', type '{}'.",
              LocalAAAProvider.class.getSimpleName(), acc.getUsername(), type);

      // Times are whole epoch seconds; for example, a start of 1000 and a stop of 1060 give a
      // duration of 60.
      long now = System.currentTimeMillis() / 1000;

      try {
         if (type == AccountingType.START) {
            AccountingRecord ar = new AccountingRecord();
            // START needs a non-null provider, the one that authenticated. STOP receives null from
            // AAAHandlerImpl and doesn't read it.
            ar.setAuthenticatedBy(provider.getAuthenticationType());
            ar.setSessionId(sessionId);
            ar.setSessionStart(now);
            ar.setUsername(acc.getUsername());
            ar.setGroup(acc.getGroup());
            accountingRepo.save(ar);
         } else if (type == AccountingType.STOP) {
            // If no record matches, ar is null, and the resulting NullPointerException is caught
            // below and reported as AccountingException.
            AccountingRecord ar = accountingRepo.findBySessionIdAndGroup(sessionId, acc.getGroup());
            ar.setSessionEnd(now);
            ar.setSessionDuration(now - ar.getSessionStart());
            accountingRepo.save(ar);
         } else {
            throw new IllegalStateException("Unsupported accounting type");
         }
      } catch (Exception e) {
         log.warn("Failed to save accounting record. Reason = '{}'.", e.getMessage());
         throw new AccountingException(e.getMessage());
      }
   }
}
