/*
 * Mines one Git repository over consecutive tag ranges and collects, per release, a CDP record per
 * key through the changeProneness visitor. Callers construct it with the first range and call
 * execute. For each further range they call incrementTags followed by execute. Finally they call
 * saveResults, which writes one semicolon-separated file per release.
 */
package org.ixsalio.change_defect_proneness;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.repodriller.RepositoryMining;
import org.repodriller.Study;
import org.repodriller.filter.range.Commits;
import org.repodriller.persistence.csv.CSVFile;
import org.repodriller.scm.GitRepository;
import org.repodriller.scm.SCMRepository;

public class CDPStudy implements Study {

	String projectPath;
	ArrayList<String> outputFile = new ArrayList<>();
	changeProneness cp;
	String fromTag;
	String toTag;
	int index_release;
	ArrayList<String> tags = new ArrayList<>();
	
	/**
	 * tags starts as [fromTag, toTag], so the end tag of release i is tags.get(i) and its file is
	 * outputFile.get(i-1); a failing repository open becomes an UncheckedIOException.
	 */
	public CDPStudy(String projectPath, String outputFile, String fromTag, String toTag, int index_release) {
		this.projectPath = projectPath;
		this.outputFile.add(outputFile);
		this.fromTag = fromTag;
		this.toTag = toTag;
		this.index_release = index_release;
		tags.add(fromTag);
		tags.add(toTag);
		
		GitUtilities gu = null;
		try {
			gu = new GitUtilities(projectPath);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		
		cp = new changeProneness(gu, index_release, tags);
	}
	
	/**
	 * Appends the new end tag and file and bumps the release number before handing both to the
	 * visitor, so the visitor has the new release number before the next execute.
	 */
	public void incrementTags(String fromTag, String toTag, String outputFile){
		this.fromTag = fromTag;
		this.toTag = toTag;
		tags.add(toTag);
		index_release ++;
		this.outputFile.add(outputFile);
		cp.newTags(index_release, tags);
	}

	public void execute() {

		// The CSV in the temp directory is only the writer handed to the visitor; the per-release
		// files come from saveResults.
		new RepositoryMining()
			.in(new SCMRepository[]{GitRepository.singleProject(projectPath)})
			.through(Commits.betweenTags(fromTag, toTag))
		    .process(cp, new CSVFile(System.getProperty("java.io.tmpdir")+"/tmp.csv"))
		    .mine();

	}
	
	public HashMap<Integer, HashMap<String, CDP>> getModifications(){
		return cp.getModifications();
	}
	
	public void saveResults(){

		try {
			
			HashMap<Integer, HashMap<String, CDP>> m = cp.getModifications();

			System.out.println(m.keySet());
			System.out.println(tags);
			System.out.println(outputFile);
			
			// Release 1 goes to outputFile.get(0); one file that cannot be opened ends the whole
			// loop, so later releases stay unwritten.
			for (Integer release : m.keySet()) {
				
				System.out.println(release);
				System.out.println(tags.get(release));
				System.out.println(outputFile.get(release-1));
				
				PrintWriter ps = new PrintWriter(outputFile.get(release-1));
				ps.println("filename;num_changes;num_bugs;num_prod_changed");
				
				HashMap<String, CDP> modifications = m.get(release);
				
				for (String filename : modifications.keySet()) {
					CDP cdp = modifications.get(filename);
					ps.println(filename + ";" + cdp.getChanges() + ";" + cdp.getDefects() + ";" + cdp.getProdChanges());
				}

				ps.close();
			}

		} catch (FileNotFoundException e) {
			System.out.println("Can not write on the output file!");
		}
	}

}
