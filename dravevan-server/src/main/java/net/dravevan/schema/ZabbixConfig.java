/*
 * Zabbix importer settings: the server URL, certificate-check switch and host group names, added
 * to the shared scheduled importer fields and all duplicated in copy.
 */
package net.dravevan.schema;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Zabbix importer: the server and the host groups whose hosts are imported.
 */
@Entity
@Table(name = "zabbix_config")
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, of = {"serverUrl", "skipCertificateCheck", "groups"})
public class ZabbixConfig extends AbstractScheduledNmsImporterConfig {

    private static final long serialVersionUID = 1L;

    @Column(name = "server_url")
    private String serverUrl;

    @Column(name = "skip_certificate_check")
    private boolean skipCertificateCheck;

    // Names live in zabbix_config_host_group and load together with the config; the LinkedHashSet
    // keeps insertion order in memory and drops duplicate names.
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "zabbix_config_host_group", joinColumns = @JoinColumn(name = "zabbix_config_id"))
    @Column(name = "host_group")
    private Set<String> groups = new LinkedHashSet<>();

    @Override
    public ZabbixConfig copy() {
        ZabbixConfig copy = copyBase(new ZabbixConfig());
        copy.setServerUrl(serverUrl);
        copy.setSkipCertificateCheck(skipCertificateCheck);
        // Copies into a new set so editing the copy's groups leaves this config's set untouched; a
        // null set stays null.
        copy.setGroups(groups == null ? null : new LinkedHashSet<>(groups));
        return copy;
    }
}
