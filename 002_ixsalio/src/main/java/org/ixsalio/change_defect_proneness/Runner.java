/*
 * Reads lines that each name a project and its release tags, and runs the change and defect
 * analysis over each consecutive pair of tags, writing one CSV per release under
 * new-dataset-results/.
 */
package org.ixsalio.change_defect_proneness;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Scanner;

public class Runner {
	
	public static void main(String[] args) {
		if(args.length != 1) {
			System.out.println("usage java -jar <tool-name> <runner.txt>");
			System.exit(0);
		}
		ArrayList<String> read = readFromFile(args[0]);
		String outputFile;
		String projectPath;
		String outputPath = "new-dataset-results/";
		String[] split;
		// For example, repos/foo,v1,v2,v3 gives release 1 (v1 to v2) in foo-v2.csv and release 2
		// (v2 to v3) in foo-v3.csv.
		for(String line : read) {
			split = line.split(",");
			projectPath = split[0];
			System.out.println(projectPath);
			System.out.println("Analysing from release " + split[1] + " to " + split[2]);
			// Slashes in a tag become dashes so the tag can be part of a file name.
			outputFile = outputPath + getProjectName(projectPath) + "-" + split[2].replace("/", "-") + ".csv";
			CDPStudy cdp = new CDPStudy(projectPath, outputFile, split[1], split[2], 1);
			cdp.execute();
			for(int i=2; i<split.length-1;i++) {
				System.out.println("Analysing from release " + split[i] + " to " + split[i+1]);
				outputFile = outputPath + getProjectName(projectPath) + "-" + split[i+1].replace("/", "-") + ".csv";
				cdp.incrementTags(split[i], split[i+1], outputFile);
				cdp.execute();
			}
			cdp.saveResults();
		}
	}
	
	/**
	 * A missing file prints its stack trace and yields an empty list, so main then processes
	 * nothing.
	 */
	public static ArrayList<String> readFromFile(String filepath) {
		ArrayList<String> lines = new ArrayList<String>();
		 Scanner s;
		try {
			s = new Scanner(new File(filepath));
			while(s.hasNext()) {				
				lines.add(s.nextLine());
			}
			s.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}	
		return lines;
	}
	
	public static String getProjectName(String projectPath) {
		String[] split = projectPath.split("/");
		return split[split.length-1];
	}
}
