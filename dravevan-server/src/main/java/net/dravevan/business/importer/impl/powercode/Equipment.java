package net.dravevan.business.importer.impl.powercode;

/**
 * One equipment entry of the Powercode reply: the device address and its description.
 */
public class Equipment {
    private String address;
    private String description;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }
}
