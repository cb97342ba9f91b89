/*
 * Runs one project's analysis over consecutive release intervals with a single changeProneness
 * visitor, so the counts for every release build up in one map. The constructor sets up release 1
 * from fromTag to toTag. Each incrementTags call appends the next tag and output file and moves to
 * the next release number. execute mines only the current interval's commits, and saveResults
 * comes last, writing one CSV for each release present in the map.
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

public class CDPStudy implements Study {
	String projectPath;
	/**
	 * The output file for release r sits at index r-1, because release numbers start at 1.
	 */
	ArrayList<String> outputFile = new ArrayList<String>();
	changeProneness cp;
	String fromTag;
	String toTag;
	int index_release;
	/**
	 * The visitor is given this same list object, so tags appended here are seen there too; the
	 * tag at index r ends release r.
	 */
	ArrayList<String> tags = new ArrayList<String>();
	
	public CDPStudy (String projectPath, String outputFile, String fromTag, String toTag, int index_release) {
		this.projectPath = projectPath;
		this.outputFile.add(outputFile);
		this.fromTag = fromTag;
		this.toTag = toTag;
		this.index_release = index_release;
		this.tags.add(fromTag);
		this.tags.add(toTag);
		// A repository that can not be opened stops the run.
		GitUtilities gu = null;
		try {
			gu = new GitUtilities(projectPath);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		cp = new changeProneness(gu, index_release, tags);
	}
	
	public void incrementTags(String fromTag, String toTag, String outputFile) {
		this.fromTag = fromTag;
		this.toTag = toTag;
		this.tags.add(toTag);
		this.index_release++;
		this.outputFile.add(outputFile);
		cp.newTags(index_release, tags);
	}
	
	@Override
	public void execute() {
				new RepositoryMining()
				.in(GitRepository.singleProject(projectPath))
				.through(Commits.betweenTags(fromTag, toTag))
				.process(cp, new CSVFile(System.getProperty("java.io.tmpdir") + "/tmp.csv"))
				.mine();
	}
	
	public HashMap<Integer,HashMap<String,CDP>> getModifications () {
		return cp.getModifications();
	}
	
	/**
	 * One FileNotFoundException ends the whole loop, so releases after the first unwritable file
	 * get no CSV.
	 */
	public void saveResults() {
		PrintWriter ps;
		try {
			HashMap<Integer,HashMap<String,CDP>> m = cp.getModifications();
			System.out.println(m.keySet());
			System.out.println(tags);
			System.out.println(outputFile);
			for(Integer release : m.keySet()) {
				System.out.println(release);
				System.out.println(tags.get(release));
				System.out.println(outputFile.get(release-1));
				ps = new PrintWriter(outputFile.get(release-1));
				// Each row's filename column holds a key shaped as package.Class:method, not a
				// file path.
				ps.println("filename,num_changes,num_bugs,num_prod_changed");
				HashMap<String, CDP> modifications = m.get(release);
				for(String filename : modifications.keySet()) {
					CDP cdp = modifications.get(filename);
					ps.println(filename + "," + cdp.getChanges() + "," + cdp.getDefects() + "," + cdp.getProdChanges());
				}
				ps.close();
			}	
		} catch (FileNotFoundException e) {
			System.out.println("Can not write on the output file!");
		}
				
	}

}
