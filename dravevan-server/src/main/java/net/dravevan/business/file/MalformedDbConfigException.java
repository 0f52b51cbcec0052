/*
 * Properties exception for database configuration, created with a message and optionally an error
 * code passed to the parent.
 */
package net.dravevan.business.file;

import net.dravevan.unsorted.ErrorCode;

public class MalformedDbConfigException extends PropertiesException {

    public MalformedDbConfigException(String message) {

        super(message);
    }

    public MalformedDbConfigException(String message, ErrorCode errorCode) {

        super(message, errorCode);
    }

}
