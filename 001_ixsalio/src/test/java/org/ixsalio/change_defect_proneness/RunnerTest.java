/*
 * Runs CDPStudy end to end over fixture repositories and checks the per-release counts of chosen
 * entries, whose keys take the form fully qualified class, colon, method name. Each test calls
 * execute once per tag range, with incrementTags between them. No test calls saveResults, so the
 * temp-directory path given as output is not written.
 */
package org.ixsalio.change_defect_proneness;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Assert;
import org.junit.Test;

public class RunnerTest {

	@Test
	public void simpleBetweenTags(){
		
		String[] releases = {"v1.0", "v1.1", "v1.2"};
		
		System.out.println("Analysing from release " + releases[0] + " to " + releases[1]);
		
		// The last argument numbers this first range as release 1, matching key 1 in
		// getModifications.
		CDPStudy cdp = new CDPStudy("test-repos/simpleBetweenTags/", System.getProperty("java.io.tmpdir")+"/tmp.csv", releases[0], releases[1], 1);
		
		cdp.execute();
		
		System.out.println("Analysing from release " + releases[1] + " to " + releases[2]);
		
		// Turns v1.1 to v1.2 into release 2, read back below under key 2.
		cdp.incrementTags("v1.1", "v1.2", System.getProperty("java.io.tmpdir")+"/tmp.csv");
		
		cdp.execute();
		
		HashMap<Integer, HashMap<String, CDP>> modifications = cdp.getModifications();
		
		HashMap<String, CDP> releaseChanges = modifications.get(1);
		
		// get returns null for a key the release did not record, so a missing key fails with
		// NullPointerException rather than an assertion.
		CDP first = releaseChanges.get("org.eclipse.jdt.compiler.apt.tests.ATest:test209961");
		CDP second = releaseChanges.get("org.eclipse.jdt.compiler.apt.tests.ATest:testTwoAnnotations");
		
		Assert.assertTrue(first.getChanges() == 2);
		Assert.assertTrue(first.getDefects() == 0);
		Assert.assertTrue(second.getChanges() == 2);
		Assert.assertTrue(second.getDefects() == 0);
		
		releaseChanges = modifications.get(2);

		first = releaseChanges.get("org.eclipse.jdt.compiler.apt.tests.ATest:test209961");
		second = releaseChanges.get("org.eclipse.jdt.compiler.apt.tests.ATest:testTwoAnnotations");
		
		// testTwoAnnotations has 2 changes under release 1 but 1 here, so counts are kept per
		// release rather than summed.
		Assert.assertTrue(first.getChanges() == 2);
		Assert.assertTrue(first.getDefects() == 0);
		Assert.assertTrue(second.getChanges() == 1);
		Assert.assertTrue(second.getDefects() == 0);
		
	}
	
	@Test
	public void betweenTagsWithBugs(){
		
		String[] releases = {"v1.0", "v1.1", "v1.2"};
		
		System.out.println("Analysing from release " + releases[0] + " to " + releases[1]);
		
		CDPStudy cdp = new CDPStudy("test-repos/betweenTagsWithBugs/", System.getProperty("java.io.tmpdir")+"/tmp.csv", releases[0], releases[1], 1);
		
		cdp.execute();
		
		System.out.println("Analysing from release " + releases[1] + " to " + releases[2]);
		
		cdp.incrementTags("v1.1", "v1.2", System.getProperty("java.io.tmpdir")+"/tmp.csv");
		
		cdp.execute();
		
		HashMap<Integer, HashMap<String, CDP>> modifications = cdp.getModifications();
		
		HashMap<String, CDP> releaseChanges = modifications.get(1);
		
		CDP first = releaseChanges.get("org.eclipse.jdt.compiler.apt.tests.ATest:internalTestInheritance");
		CDP second = releaseChanges.get("org.eclipse.jdt.compiler.apt.tests.ATest:testTwoAnnotations");

		System.out.println(releaseChanges);
		
		// Only testTwoAnnotations carries a defect in release 1; in release 2 it is back at zero,
		// so defects are counted per release too.
		Assert.assertTrue(first.getChanges() == 2);
		Assert.assertTrue(first.getDefects() == 0);
		Assert.assertTrue(second.getChanges() == 2);
		Assert.assertTrue(second.getDefects() == 1);
		
		releaseChanges = modifications.get(2);

		first = releaseChanges.get("org.eclipse.jdt.compiler.apt.tests.ATest:test209961");
		second = releaseChanges.get("org.eclipse.jdt.compiler.apt.tests.ATest:testTwoAnnotations");
		
		Assert.assertTrue(first.getChanges() == 1);
		Assert.assertTrue(first.getDefects() == 0);
		Assert.assertTrue(second.getChanges() == 1);
		Assert.assertTrue(second.getDefects() == 0);
		
	}

	@Test
	public void renamesAndAFixInOneRelease(){
		
		CDPStudy cdp = new CDPStudy("test-repos/renames/", System.getProperty("java.io.tmpdir")+"/tmp.csv", "v1.0", "v1.1", 1);
		
		cdp.execute();
		
		// The key set below has no entry under the old names, so each renamed class or method
		// appears only under its new key, and the copy testKeepToo gets a key of its own.
		HashMap<String, CDP> releaseChanges = cdp.getModifications().get(1);
		
		// The method "tests" became checks, testKeep got a copy beside it and ATest became BTest,
		// while ATestCase kept its name.
		Assert.assertEquals(new HashSet<String>(Arrays.asList("org.eclipse.jdt.compiler.apt.tests.BTest:checks",
				"org.eclipse.jdt.compiler.apt.tests.BTest:testKeep", "org.eclipse.jdt.compiler.apt.tests.BTest:testKeepToo",
				"org.eclipse.jdt.compiler.apt.tests.ATestCase:testCase")), releaseChanges.keySet());
		Assert.assertTrue(releaseChanges.get("org.eclipse.jdt.compiler.apt.tests.BTest:checks").getChanges() == 2);
		Assert.assertTrue(releaseChanges.get("org.eclipse.jdt.compiler.apt.tests.BTest:testKeep").getChanges() == 1);
		// testCase gets a line in this release that is fixed in this release too.
		Assert.assertTrue(releaseChanges.get("org.eclipse.jdt.compiler.apt.tests.ATestCase:testCase").getDefects() == 1);
		
	}

}
