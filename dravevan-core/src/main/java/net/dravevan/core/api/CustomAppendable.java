/*
 * Adapts Appendable to the API's device output stream: each append call becomes one DeviceOutput
 * tagged with the device address and passed to the handler. With a null handler every append is
 * dropped and isEnabled returns false.
 */
package net.dravevan.core.api;

import java.io.IOException;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import software.pritanor.core_api.ResponseHandler;
import software.pritanor.core_api.data.DeviceOutput;

@Builder
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class CustomAppendable implements Appendable {

    /**
     * Lombok adds a null check here, so building without an address throws NullPointerException.
     */
    @NonNull
    private final String address;

    private final ResponseHandler<DeviceOutput> handler;

    @Override
    public Appendable append(CharSequence csq) throws IOException {
        if (Objects.nonNull(handler)) {
            handler.handleResponse(DeviceOutput.builder()
                    .address(address)
                    .output(csq.toString())
                    .build());
        }
        return this;
    }

    @Override
    public Appendable append(CharSequence csq, int start, int end) throws IOException {
        if (Objects.nonNull(handler)) {
            handler.handleResponse(DeviceOutput.builder()
                    .address(address)
                    .output(csq.subSequence(start, end).toString())
                    .build());
        }
        return this;
    }

    @Override
    public Appendable append(char c) throws IOException {
        if (Objects.nonNull(handler)) {
            handler.handleResponse(DeviceOutput.builder()
                    .address(address)
                    .output(new String(new char[]{c}))
                    .build());
        }
        return this;
    }

    public boolean isEnabled() {
        return Objects.nonNull(handler);
    }

}
