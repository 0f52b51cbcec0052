/*
 * Persists one output bucket of a push preset's run: a name, the raw output bytes or an
 * InteractionError name, the preset it belongs to, and a device count that the database computes
 * from the interacted_device rows pointing at it.
 */
package net.dravevan.schema;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Formula;

import software.pritanor.core_api.data.api.InteractionError;

/**
 * Devices of a config push run that answered with the same output (UTF-8 bytes) or the same
 * error. devicesCount counts its interacted devices.
 */
@Entity
@Table(name = "interaction_output_group")
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, of = {"name", "error"})
public class InteractionOutputGroup extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "name")
    private String name;

    // Holds up to 16777215 bytes, the size the column is declared for.
    @Column(name = "output", length = 16777215)
    private byte[] output;

    @Enumerated(EnumType.STRING)
    @Column(name = "error")
    private InteractionError error;

    @ManyToOne
    @JoinColumn(name = "interaction_config_id")
    private InteractionConfig interactionConfig;

    // A read-only formula evaluated when the entity is loaded, so it does not follow in-memory
    // changes until the row is read again.
    @Formula("(select count(*) from interacted_device d where d.interaction_output_group_id = id)")
    private int devicesCount;
}
