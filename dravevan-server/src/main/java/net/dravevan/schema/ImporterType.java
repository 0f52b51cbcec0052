package net.dravevan.schema;

/**
 * Source of an import. toString gives the name shown in notifications and history job info.
 */
public enum ImporterType {
    ADDRESS_LIST("Address list"),
    CSV_FILE("CSV file"),
    NETWORK_SCAN("Network scan"),
    NETXMS("NetXMS"),
    POWERCODE("Powercode"),
    PRTG("PRTG"),
    ZABBIX("Zabbix");

    private final String name;

    ImporterType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
