/*
 * Stores backup retention settings in their own table. copy fills a fresh BackupsRetention through
 * Retention's copyBase, so the duplicate keeps this subtype.
 */
package net.dravevan.schema;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.NoArgsConstructor;

@Entity
@Table(name = "backups_retention")
@NoArgsConstructor
public class BackupsRetention extends Retention {

    private static final long serialVersionUID = 1L;

    @Override
    public BackupsRetention copy() {
        return copyBase(new BackupsRetention());
    }
}
