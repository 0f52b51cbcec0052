/*
 * Raw output text of a device, tagged with its address, as handed to the output-logging handler.
 */
package software.pritanor.core_api.data;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@Builder
@ToString
public class DeviceOutput {

    private final String address;

    private final String output;
}
