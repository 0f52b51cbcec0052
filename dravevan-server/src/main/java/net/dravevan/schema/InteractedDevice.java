package net.dravevan.schema;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A device of an interaction output group, kept by address and description so the result
 * outlives the device.
 */
@Entity
@Table(name = "interacted_device")
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, of = {"address", "description"})
public class InteractedDevice extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "address")
    private String address;

    @Column(name = "description")
    private String description;

    @ManyToOne
    @JoinColumn(name = "interaction_output_group_id")
    private InteractionOutputGroup interactionOutputGroup;
}
