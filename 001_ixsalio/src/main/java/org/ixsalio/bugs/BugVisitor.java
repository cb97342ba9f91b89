package org.ixsalio.bugs;

import java.util.HashMap;

import org.ixsalio.change_defect_proneness.GitUtilities;
import org.repodriller.domain.Commit;
import org.repodriller.domain.Modification;
import org.repodriller.domain.ModificationType;
import org.repodriller.persistence.PersistenceMechanism;
import org.repodriller.scm.CommitVisitor;
import org.repodriller.scm.SCMRepository;

/**
 * This class analyse the history of a project to identify bugs.
 *
 */
public class BugVisitor implements CommitVisitor {
	
	GitUtilities gu;
	HashMap<String, Integer> buggyMethods = new HashMap<String, Integer>();
	
	public BugVisitor(GitUtilities gu) {
		this.gu = gu;
	}

	@Override
	public void process(SCMRepository repo, Commit commit, PersistenceMechanism writer) {
		// Only commits whose message contains one of the bug-related words from GitUtilities are
		// looked at. Every other commit returns before its modifications are read.
		if (!gu.isBugFixingCommit(commit)) {
			return;
		}
		
		for (Modification modification: commit.getModifications()) {
			// A deleted file has no new path to blame.
			if (modification.getType() == ModificationType.DELETE) {
				continue;
			}
			// One row for each commit that introduced lines this fix removes from the file.
			for (String bugInducingCommit : gu.getCommits(commit.getHash(), modification).keySet()) {
				writer.write(commit.getHash(), modification.getNewPath(), bugInducingCommit);
			}
		}
				
	}

}
