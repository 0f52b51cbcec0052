/*
 * Maps one row of accounting_record, recording a user session through Lombok-generated accessors
 * and the no-argument constructor that JPA needs. Group is excluded from toString, so printing a
 * record never pulls in the group's own fields.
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

/**
 * A user session: who logged in, through which provider, and when it started and ended (epoch
 * seconds; the duration in seconds).
 */
@Entity
@Table(name = "accounting_record")
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, exclude = "group")
public class AccountingRecord extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "session_id")
    private String sessionId;

    /**
     * Many records share one group through the group_id column.
     */
    @ManyToOne
    @JoinColumn(name = "group_id")
    private Group group;

    @Column(name = "username")
    private String username;

    /**
     * Stored as the constant's name rather than its position, so reordering AuthenticationType
     * leaves existing rows readable, but renaming a constant does not.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "authenticated_by")
    private AuthenticationType authenticatedBy;

    /**
     * Start, end and duration are independent columns; nothing in this class derives one from the
     * others.
     */
    @Column(name = "session_start")
    private Long sessionStart;

    @Column(name = "session_end")
    private Long sessionEnd;

    @Column(name = "session_duration")
    private Long sessionDuration;
}
