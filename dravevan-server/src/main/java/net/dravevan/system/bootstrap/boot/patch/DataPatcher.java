/*
 * Applies every DataPatch in the order of the collection to the group created first. The first
 * patch that throws stops the run, and its exception is wrapped in a PatchingException with
 * INTERNAL_INITIALIZATION. Each patch shown here checks its own flag in the group's PatchesApplied
 * record, so running again skips a patch already applied.
 */
package net.dravevan.system.bootstrap.boot.patch;

import java.util.Collection;

import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.schema.Group;
import net.dravevan.unsorted.ErrorCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataPatcher {
    
    private static final Logger log = LoggerFactory.getLogger(DataPatcher.class);

    private final GroupRepository groupRepo;
    private final Collection<DataPatch> dataPatches;
    
    public DataPatcher(GroupRepository groupRepo, Collection<DataPatch> dataPatches) {
        this.groupRepo = groupRepo;
        this.dataPatches = dataPatches;
    }

    public void patch() throws PatchingException {
        // Only the earliest-created group is patched; any other groups are left unchanged.
        Group group = groupRepo.findFirstByOrderByCreateTimeAsc();
        
        for (DataPatch patch : dataPatches) {
            try {
                patch.patch(group);
            } catch (Exception ex) {
                log.error("Failed to apply one-time patch '{}'", patch.getClass().getSimpleName());
                // Patches after the failed one do not run, while changes saved by earlier patches
                // remain.
                throw new PatchingException("Failed to apply one-time patch", ex, ErrorCode.INTERNAL_INITIALIZATION);
            }
        }
    }
}
