/*
 * Persists the PRTG importer settings on the scheduled importer base: a server URL, whether
 * certificate checks are skipped, and a container set kept in its own table and fetched with the
 * config. copy fills the inherited part through copyBase and sets these fields itself.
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
 * PRTG importer: the server and the container ids or tags whose devices are imported.
 */
@Entity
@Table(name = "prtg_config")
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, of = {"serverUrl", "skipCertificateCheck", "containers"})
public class PRTGConfig extends AbstractScheduledNmsImporterConfig {

    private static final long serialVersionUID = 1L;

    @Column(name = "server_url")
    private String serverUrl;

    @Column(name = "skip_certificate_check")
    private boolean skipCertificateCheck;

    // Eager, so the set is loaded with the config; as a set, a repeated id or tag is kept only
    // once.
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "prtg_config_container", joinColumns = @JoinColumn(name = "prtg_config_id"))
    @Column(name = "container")
    private Set<String> containers = new LinkedHashSet<>();

    @Override
    public PRTGConfig copy() {
        PRTGConfig copy = copyBase(new PRTGConfig());
        copy.setServerUrl(serverUrl);
        copy.setSkipCertificateCheck(skipCertificateCheck);
        // Copied into a new set, so the copy's containers can change without touching the
        // original; null stays null.
        copy.setContainers(containers == null ? null : new LinkedHashSet<>(containers));
        return copy;
    }
}
