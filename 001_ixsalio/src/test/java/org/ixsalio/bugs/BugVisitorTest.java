/*
 * Mines every commit of a fixture Git repository with BugVisitor into a temporary CSV file. It
 * then checks the file's line against commit ids resolved from the repository's tags.
 */
package org.ixsalio.bugs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Repository;
import org.ixsalio.change_defect_proneness.GitUtilities;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.repodriller.RepositoryMining;
import org.repodriller.filter.range.Commits;
import org.repodriller.persistence.csv.CSVFile;
import org.repodriller.scm.GitRepository;

public class BugVisitorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesTheFixFileAndBugInducingCommitOfEachFix() throws IOException {
		// The path is relative to the working directory, so the test runs from 001_ixsalio. The
		// trailing slash lets ".git" be appended below.
		String projectPath = "test-repos/betweenTagsWithBugs/";
		File output = folder.newFile("bugs.csv");
		
		new RepositoryMining()
			.in(GitRepository.singleProject(projectPath))
			.through(Commits.all())
			.process(new BugVisitor(new GitUtilities(projectPath)), new CSVFile(output.getPath()))
			.mine();
		
		// Only the commit tagged v1.2 is a fix; it removes a line of the commit before v1.1.
		try (Git git = Git.open(new File(projectPath + ".git"))) {
			Repository repository = git.getRepository();
			// readAllLines must equal a one-element list, so any header row or second fix fails
			// the test. "v1.1~1" is the first parent of the v1.1 commit.
			Assert.assertEquals(Collections.singletonList(repository.resolve("v1.2").getName()
					+ ",src/org/eclipse/jdt/compiler/apt/tests/ATest.java," + repository.resolve("v1.1~1").getName()),
					Files.readAllLines(output.toPath()));
		}
	}
}
