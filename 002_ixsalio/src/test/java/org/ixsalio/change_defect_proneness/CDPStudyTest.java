/*
 * Runs CDPStudy over fixture repositories and compares the CSV it writes with expected rows as
 * sets, so row order is free but repeated rows would collapse into one.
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
	public void writesEachReleaseWithDefectsInTheReleaseThatIntroducedThem() throws IOException {
		File release1 = new File(folder.getRoot(), "v1.1.csv");
		File release2 = new File(folder.getRoot(), "v1.2.csv");
		
		CDPStudy cdp = new CDPStudy("../001_ixsalio/test-repos/betweenTagsWithBugs/", release1.getPath(), "v1.0", "v1.1", 1);
		cdp.execute();
		// The same instance mines the next window, v1.1 to v1.2, into a second file before
		// anything is saved.
		cdp.incrementTags("v1.1", "v1.2", release2.getPath());
		cdp.execute();
		// One saveResults after both windows is expected to fill both files. The bug in
		// testTwoAnnotations is only found after v1.1, yet its count lands in the v1.1 file.
		cdp.saveResults();
		
		// The fix after v1.1 removes a line that testTwoAnnotations got between v1.0 and v1.1.
		Assert.assertEquals(new HashSet<String>(Arrays.asList("filename,num_changes,num_bugs,num_prod_changed",
				"org.eclipse.jdt.compiler.apt.tests.ATest:test209961,2,0,0",
				"org.eclipse.jdt.compiler.apt.tests.ATest:testTwoAnnotations,2,1,0",
				"org.eclipse.jdt.compiler.apt.tests.ATest:internalTestInheritance,2,0,0")),
				new HashSet<String>(Files.readAllLines(release1.toPath())));
		Assert.assertEquals(new HashSet<String>(Arrays.asList("filename,num_changes,num_bugs,num_prod_changed",
				"org.eclipse.jdt.compiler.apt.tests.ATest:test209961,1,0,0",
				"org.eclipse.jdt.compiler.apt.tests.ATest:testTwoAnnotations,1,0,0")),
				new HashSet<String>(Files.readAllLines(release2.toPath())));
	}

	@Test
	public void keepsTheCountsOfRenamesAndCountsAFixInTheReleaseOfItsBug() throws IOException {
		File release1 = new File(folder.getRoot(), "v1.1.csv");
		
		CDPStudy cdp = new CDPStudy("../001_ixsalio/test-repos/renames/", release1.getPath(), "v1.0", "v1.1", 1);
		cdp.execute();
		cdp.saveResults();
		
		// Counts are expected under a single row per class and method name after renames, as
		// testCase's 3 changes and 1 bug show.
		Assert.assertEquals(new HashSet<String>(Arrays.asList("filename,num_changes,num_bugs,num_prod_changed",
				"org.eclipse.jdt.compiler.apt.tests.BTest:checks,2,0,0",
				"org.eclipse.jdt.compiler.apt.tests.BTest:testKeep,1,0,0",
				"org.eclipse.jdt.compiler.apt.tests.BTest:testKeepToo,1,0,0",
				"org.eclipse.jdt.compiler.apt.tests.ATestCase:testCase,3,1,0")),
				new HashSet<String>(Files.readAllLines(release1.toPath())));
	}
}
