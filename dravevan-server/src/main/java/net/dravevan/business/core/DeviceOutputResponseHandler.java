/*
 * Passes each DeviceOutput received from the core straight to DeviceOutputFile.write, logging it
 * at debug level first. No filtering or buffering happens here.
 */
package net.dravevan.business.core;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.file.DeviceOutputFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.ResponseHandler;
import software.pritanor.core_api.data.DeviceOutput;

@RequiredArgsConstructor
public class DeviceOutputResponseHandler implements ResponseHandler<DeviceOutput> {

    private final static Logger log = LoggerFactory.getLogger(DeviceOutputResponseHandler.class);

    private final DeviceOutputFile deviceOutputFile;

    @Override
    public void handleResponse(DeviceOutput deviceOutput) {
        log.debug("Writing device output - {}", deviceOutput);

        deviceOutputFile.write(deviceOutput);
    }
}
