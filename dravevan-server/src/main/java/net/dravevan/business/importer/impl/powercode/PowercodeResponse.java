/*
 * Deserialization target for the Powercode reply, filled through its setters; PowercodeImporter
 * treats a statusCode of 0 as success, copies message into the error otherwise, and maps
 * equipment, which may be null or empty.
 */
package net.dravevan.business.importer.impl.powercode;

import java.util.Collection;

public class PowercodeResponse {
    private String message;
    private Integer statusCode;
    private Collection<Equipment> equipment;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public void setEquipment(Collection<Equipment> equipment) {
        this.equipment = equipment;
    }

    public String getMessage() {
        return message;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public Collection<Equipment> getEquipment() {
        return equipment;
    }
}
