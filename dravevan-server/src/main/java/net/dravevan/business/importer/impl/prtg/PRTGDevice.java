/*
 * One row of the PRTG device table as read by PRTGImporter, which uses host as the map key, device
 * as its alias, and tags, split on single spaces, for tag filtering.
 */
package net.dravevan.business.importer.impl.prtg;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class PRTGDevice {
    private String device;
    private String host;
    private String tags;

    /**
     * Jackson builds rows through this constructor; host is marked required, so an entry without a
     * host key fails the whole response parse, while a missing device or tags becomes null.
     */
    @JsonCreator
    public PRTGDevice(@JsonProperty(value = "device") String device,
                      @JsonProperty(value = "host", required = true) String host,
                      @JsonProperty(value = "tags") String tags) {
        this.device = device;
        this.host = host;
        this.tags = tags;
    }

    @Override
    public String toString() {
        return "PRTGDevice{" +
                "device='" + device + '\'' +
                ", host='" + host + '\'' +
                ", tags='" + tags + '\'' +
                '}';
    }

    public String getDevice() {
        return device;
    }

    public String getHost() {
        return host;
    }

    public String getTags() {
        return tags;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

}
