/*
 * Abstract base holding the address, login and request id shared by every device-info type. Each
 * value is set once in the constructor and exposed through a getter. None of them is checked for
 * null.
 */
package net.dravevan.core.util.device;

import lombok.Getter;

@Getter
abstract class DeviceInfo {

    private final String address;
    private final String username;
    private final String password;

    private final String requestId;

    protected DeviceInfo(String address, String username, String password, String requestId) {
        this.address = address;
        this.username = username;
        this.password = password;

        this.requestId = requestId;
    }
}
