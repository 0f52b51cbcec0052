/*
 * Checked accounting failure carrying only a message, with no ErrorCode.
 */
package net.dravevan.business.aaa;

import net.dravevan.DravevanException;

public class AccountingException extends DravevanException {

   public AccountingException(String message) {
      super(message);
   }
}
