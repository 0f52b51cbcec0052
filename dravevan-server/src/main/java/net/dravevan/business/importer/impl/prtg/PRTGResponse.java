/*
 * The top-level PRTG table reply, filled by Jackson through the no-arg constructor and setters.
 * PRTGImporter reads only devices, and a null or empty set yields no entries. PRTGDevice has no
 * equals or hashCode of its own, so the set keeps every parsed row even when two rows are
 * identical. toString prints "null" for a missing set.
 */
package net.dravevan.business.importer.impl.prtg;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.Objects;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
public class PRTGResponse {
    /**
     * The hyphenated JSON key cannot match the field name, so it is mapped explicitly.
     */
    @JsonProperty(value = "prtg-version")
    private String prtgVersion;
    @JsonProperty(value = "treesize")
    private int treeSize;
    private Set<PRTGDevice> devices;

    @Override
    public String toString() {
        return "PRTGResponse{" +
                "prtgVersion='" + prtgVersion + '\'' +
                ", treeSize=" + treeSize +
                ", devices=" + (Objects.isNull(devices) ? "null" : Arrays.toString(devices.toArray())) +
                '}';
    }

    public void setPrtgVersion(String prtgVersion) {
        this.prtgVersion = prtgVersion;
    }

    public void setTreeSize(int treeSize) {
        this.treeSize = treeSize;
    }

    public void setDevices(Set<PRTGDevice> devices) {
        this.devices = devices;
    }

    public String getPrtgVersion() {
        return prtgVersion;
    }

    public int getTreeSize() {
        return treeSize;
    }

    public Set<PRTGDevice> getDevices() {
        return devices;
    }
}
