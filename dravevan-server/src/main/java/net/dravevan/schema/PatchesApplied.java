/*
 * Maps a row of boolean flags tied to a group through group_id, each column recording whether one
 * particular data patch has completed; a new instance starts with every flag false.
 */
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
 * Which one-time data patches have already run for a group.
 */
@Entity
@Table(name = "patches_applied")
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, exclude = "group")
public class PatchesApplied extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    /**
     * Many-to-one, so the mapping itself does not stop several rows from pointing at the same
     * group; toString leaves this field out.
     */
    @ManyToOne
    @JoinColumn(name = "group_id")
    private Group group;

    @Column(name = "backup_duplicity_removal")
    private boolean backupDuplicityRemoval;

    @Column(name = "backup_line_endings_fix")
    private boolean backupLineEndingsFix;

    @Column(name = "trailing_whitespace_removal")
    private boolean trailingWhitespaceRemoval;
}
