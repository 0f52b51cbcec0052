package net.dravevan.schema;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A finished scan or config push run: the preset's name and description and the run's result
 * text.
 */
@MappedSuperclass
@Getter
@Setter
@ToString(callSuper = true, of = {"name", "description"})
public abstract class HistoryJob extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "name")
    private String name;

    @Column(name = "description")
    private String description;

    @Column(name = "result", length = 1048576)
    private String result;
}
