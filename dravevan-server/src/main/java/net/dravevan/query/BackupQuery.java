package net.dravevan.query;

import com.github.rutledgepaulv.qbuilders.builders.QBuilder;

/**
 * q-builders query over backup fields, used by SearchEngine.getBackup.
 */
public class BackupQuery extends QBuilder<BackupQuery> {
}
