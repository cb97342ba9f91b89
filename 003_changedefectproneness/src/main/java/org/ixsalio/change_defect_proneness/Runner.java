/*
 * Reads a list file whose lines hold a project path followed by comma-separated release tags. For
 * each consecutive pair of tags it runs a CDPStudy and saves a CSV under new-dataset-results/; for
 * example, tags a,b,c give the studies a→b and b→c.
 */
package org.ixsalio.change_defect_proneness;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Scanner;

public class Runner {

	public static void main(String[] args) {

		if(args.length!=1) {
			System.out.println("usage java -jar <tool-name> <runner.txt>");
			System.exit(0);
		}
		
		ArrayList<String> read = readFromFile(args[0]);
		
		String outputPath = "new-dataset-results/";
						
		for(String line : read) {
			String[] split = line.split(",");
			String projectPath = split[0];
			System.out.println(projectPath);
			
			// Stopping at length-2 keeps split[i+1] in range, so a line with fewer than two tags
			// runs no study.
			for(int i=1; i<split.length-1; i++) {
				
				System.out.println("Analysing from release " + split[i] + " to " + split[i+1]);
				
				// Slashes in the later tag become dashes; for example, project path /x/foo with
				// tag rel/1.0 gives new-dataset-results/foo-rel-1.0.csv.
				String outputFile = outputPath + getProjectName(projectPath) + "-" + split[i+1].replace("/", "-") + ".csv";
				CDPStudy cdp = new CDPStudy(projectPath,outputFile,split[i],split[i+1]);
				cdp.execute();
				cdp.saveResults();
			}

		}

	}

	public static ArrayList<String> readFromFile(String filepath){
		ArrayList<String> lines = new ArrayList<>();
		Scanner s;
		try {
			s=new Scanner(new File(filepath));

			while(s.hasNext())
				lines.add(s.nextLine());
			s.close();

		} catch (FileNotFoundException e) {
			// A missing list file is only reported, and the empty list returned makes main do
			// nothing.
			e.printStackTrace();
		}		
		return lines;
	}

	public static String getProjectName(String projectPath) {
		String[] split = projectPath.split("/");
		// String.split drops trailing empty pieces, so both /x/foo and /x/foo/ yield foo.
		return split[split.length-1];		
	}
}
