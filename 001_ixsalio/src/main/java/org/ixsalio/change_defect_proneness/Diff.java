/*
 * Walks a unified diff line by line with a running line number for the old and the new file, and
 * each hunk header resets both numbers.
 */
package org.ixsalio.change_defect_proneness;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the unified diff of one file, as RepoDriller's Modification.getDiff() gives it.
 */
public class Diff {

	// "@@ -a,b +c,d @@", or "@@ -a +c @@" for a one-line hunk
	private static final Pattern HUNK_HEADER = Pattern.compile("^@@ -(\\d+)(?:,\\d+)? \\+(\\d+)(?:,\\d+)? @@");

	/**
	 * Entry 0 holds the added lines, keyed by their 1-based line number in the new file; entry 1
	 * the removed lines, keyed by their line number in the old file. Lines before the first hunk
	 * (the file header) are skipped.
	 */
	public List<Map<Integer, String>> diff(String diffText) {
		Map<Integer, String> addedLines = new HashMap<Integer, String>();
		Map<Integer, String> removedLines = new HashMap<Integer, String>();
		int oldLine = 0;
		int newLine = 0;
		boolean inHunk = false;
		
		for (String line : diffText.split("\n")) {
			Matcher hunk = HUNK_HEADER.matcher(line);
			if (hunk.find()) {
				oldLine = Integer.parseInt(hunk.group(1));
				newLine = Integer.parseInt(hunk.group(2));
				inHunk = true;
			} else if (!inHunk) {
				// Skips header lines such as "--- a/A.java", which would otherwise be read as
				// removals.
				continue;
			} else if (line.startsWith("-")) {
				removedLines.put(oldLine++, line.substring(1));
			} else if (line.startsWith("+")) {
				addedLines.put(newLine++, line.substring(1));
			} else if (line.startsWith(" ")) {
				oldLine++;
				newLine++;
			}
		}
		
		return Arrays.asList(addedLines, removedLines);
	}
}
