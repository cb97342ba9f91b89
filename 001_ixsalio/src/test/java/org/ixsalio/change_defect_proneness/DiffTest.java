/*
 * Feeds a two-hunk diff to Diff and compares the toString output of both maps.
 */
package org.ixsalio.change_defect_proneness;

import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

public class DiffTest {

	@Test
	public void linesAreNumberedInTheirOwnFileAcrossHunks() {
		String diff = "diff --git a/A.java b/A.java\n"
				+ "--- a/A.java\n"
				+ "+++ b/A.java\n"
				+ "@@ -2,3 +2,2 @@ class A {\n"
				+ " 	int a;\n"
				+ "-	int b;\n"
				+ "-	int c;\n"
				+ "+	int bc;\n"
				+ "@@ -9 +8 @@\n"
				+ "-	int i;\n"
				+ "+	int h;\n"
				+ "\\ No newline at end of file\n";

		List<Map<Integer, String>> lines = new Diff().diff(diff);

		// These strings rely on the HashMap iterating the small keys in ascending order. The
		// trailing "\ No newline" line adds nothing.
		Assert.assertEquals("{3=	int bc;, 8=	int h;}", lines.get(0).toString());
		Assert.assertEquals("{3=	int b;, 4=	int c;, 9=	int i;}", lines.get(1).toString());
	}
}
