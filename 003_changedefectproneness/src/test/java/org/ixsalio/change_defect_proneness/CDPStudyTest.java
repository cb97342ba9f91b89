/*
 * Mines each tag window with a fresh four-argument CDPStudy through the mine helper and compares
 * each CSV with expected rows as sets.
 */
package org.ixsalio.change_defect_proneness;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CDPStudyTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesEachPairWithADefectPerFixingCommit() throws IOException {
		// v1.0 is on the repository's first commit, whose parent does not resolve.
		File first = mine("betweenTagsWithBugs", "v1.0", "v1.1");
		// A separate instance mines this window, and the fix after v1.1 is counted here, in
		// testTwoAnnotations' second row, not in the first file.
		File second = mine("betweenTagsWithBugs", "v1.1", "v1.2");
		
		Assert.assertEquals(new HashSet<String>(Arrays.asList("filename,num_changes,num_bugs,num_prod_changed",
				"org.eclipse.jdt.compiler.apt.tests.ATest:test209961,2,0,0",
				"org.eclipse.jdt.compiler.apt.tests.ATest:testTwoAnnotations,2,0,0",
				"org.eclipse.jdt.compiler.apt.tests.ATest:internalTestInheritance,2,0,0")),
				new HashSet<String>(Files.readAllLines(first.toPath())));
		Assert.assertEquals(new HashSet<String>(Arrays.asList("filename,num_changes,num_bugs,num_prod_changed",
				"org.eclipse.jdt.compiler.apt.tests.ATest:test209961,1,0,0",
				"org.eclipse.jdt.compiler.apt.tests.ATest:testTwoAnnotations,1,1,0")),
				new HashSet<String>(Files.readAllLines(second.toPath())));
	}

	@Test
	public void keepsTheCountsOfRenamedClassesAndMethods() throws IOException {
		Assert.assertEquals(new HashSet<String>(Arrays.asList("filename,num_changes,num_bugs,num_prod_changed",
				"org.eclipse.jdt.compiler.apt.tests.BTest:checks,2,0,0",
				"org.eclipse.jdt.compiler.apt.tests.BTest:testKeep,1,0,0",
				"org.eclipse.jdt.compiler.apt.tests.BTest:testKeepToo,1,0,0",
				"org.eclipse.jdt.compiler.apt.tests.ATestCase:testCase,3,1,0")),
				new HashSet<String>(Files.readAllLines(mine("renames", "v1.0", "v1.1").toPath())));
	}

	/**
	 * Runs one full execute and saveResults cycle and returns the CSV, named after toTag in the
	 * temporary folder, so two calls with the same toTag would write the same file.
	 */
	private File mine(String repository, String fromTag, String toTag) {
		File outputFile = new File(folder.getRoot(), toTag + ".csv");
		// The fixture repositories live under 001_ixsalio, reached relative to the working
		// directory.
		CDPStudy cdp = new CDPStudy("../001_ixsalio/test-repos/" + repository + "/", outputFile.getPath(), fromTag, toTag);
		cdp.execute();
		cdp.saveResults();
		return outputFile;
	}
}
