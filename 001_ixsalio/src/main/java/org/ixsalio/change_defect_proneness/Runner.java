/*
 * Reads lines of the form path,tag1,tag2,...,tagN from projects.txt. For each project it mines
 * tag1 to tag2 as release 1 and each later adjacent pair as the next release on one CDPStudy. It
 * then saves one CSV per release under dataset-cdp/.
 */
package org.ixsalio.change_defect_proneness;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Scanner;

public class Runner {

	public static void main(String[] args) {
		
		// input files
		String projects = "projects.txt";
		ArrayList<String> read = readFromFile(projects);
		
		// output directory
		String outputPath = "dataset-cdp/";
		String outputFile;
				
		for (String  line: read) {
			String[] split = line.split(",");
			
			String projectPath = split[0];
			String fromTag = null;
			String toTag = null;
			
			System.out.println(projectPath);
			
			System.out.println("Analysing from release " + split[1] + " to " + split[2]);
			
			fromTag = split[1];
			toTag = split[2];
			
			// For path "repos/foo/" and tag "rel/2.0" this gives "dataset-cdp/foo-rel-2.0.csv".
			outputFile = outputPath + getProjectName(projectPath) + "-" + toTag.replace("/", "-") + ".csv";	
			
			CDPStudy cdp = new CDPStudy(projectPath, outputFile, fromTag, toTag, 1);
			
			cdp.execute();
			
			// Stops at length-1 so split[i+1] exists; with three fields the loop does not run.
			for (int i = 2; i < split.length -1 ; i++) {
				
				System.out.println("Analysing from release " + split[i] + " to " + split[i+1]);
				
				fromTag = split[i];
				toTag = split[i+1];
				
				outputFile = outputPath + getProjectName(projectPath) + "-" + toTag.replace("/", "-") + ".csv";
				
				cdp.incrementTags(fromTag, toTag, outputFile);
				
				cdp.execute();
				
			}

			cdp.saveResults();
			
		}


	}

	/**
	 * A missing file only prints the trace, leaving an empty list and so no projects.
	 */
	public static ArrayList<String> readFromFile(String filepath){
		
		ArrayList<String> lines = new ArrayList<>();
		
		try {
			Scanner s = new Scanner(new File(filepath));
			while(s.hasNext()){
				lines.add(s.nextLine());
			}
			s.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		return lines;
	}

	/**
	 * split drops trailing empty strings, so a trailing slash still yields the last directory, as
	 * "repos/foo/" gives "foo".
	 */
	public static String getProjectName(String projectPath){
		String[] split = projectPath.split("/");
		return split[split.length-1];
	}

}
