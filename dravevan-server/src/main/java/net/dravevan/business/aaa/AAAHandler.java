package net.dravevan.business.aaa;

import net.dravevan.schema.SystemAccount;

/**
 * Callers must treat a null from login as a rejection. logout expects the account and sessionId
 * from a successful login, because accounting stop looks the session up by that id.
 */
public interface AAAHandler {

   /**
    * Adds authentication provider of given type
    * Overwrites existing one if of same type
    *
    * @param provider provider to add
    */
   void addAAAProvider(AAAProvider provider);

   /**
    * This will try to login user with given password
    *
    * @param username login username
    * @param password login password
    * @param sessionId unique session id
    * @return SystemAccount if succeeded, null if login failed
    */
   SystemAccount login(String username, String password, String sessionId) throws AccountingException;


   /**
    * Logs the user out and performs accounting stop
    *
    * @param acc logged in account
    * @param sessionId unique session id
    * @param sessionDuration overall session duration
    */
   void logout(SystemAccount acc, String sessionId, long sessionDuration);

}
