package net.dravevan.business.aaa;

import net.dravevan.schema.AuthenticationType;
import net.dravevan.schema.SystemAccount;

/**
 * Authenticates accounts of one {@link AuthenticationType} and keeps accounting records of their
 * sessions.
 */
public interface AAAProvider {

   AuthenticationType getAuthenticationType();

   /**
    * @return true if the password is valid for the stored account
    */
   boolean authentication(SystemAccount storedAccount, String password);

   /**
    * Records a session start or stop.
    *
    * @param provider the provider that authenticated the session (START only; null on STOP)
    */
   void accounting(AccountingType type, SystemAccount acc, String sessionId, AAAProvider provider,
                   long sessionDuration) throws AccountingException;
}
