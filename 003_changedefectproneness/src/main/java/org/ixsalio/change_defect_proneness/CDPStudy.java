/*
 * Mines one Git project over the commits between two tags. Each commit goes to a changeProneness
 * visitor, which accumulates CDP counters keyed by name, and saveResults then writes those
 * counters out as CSV. execute must run first, because cp stays null until it creates the visitor,
 * and both getModifications and saveResults read it.
 */
package org.ixsalio.change_defect_proneness;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.HashMap;

import org.repodriller.RepositoryMining;
import org.repodriller.Study;
import org.repodriller.filter.range.Commits;
import org.repodriller.persistence.csv.CSVFile;
import org.repodriller.scm.GitRepository;
import org.repodriller.scm.SCMRepository;

public class CDPStudy implements Study{

	String projectPath;
	String outputFile;
	changeProneness cp;
	String fromTag;
	String toTag;
	
	public CDPStudy(String projectPath, String outputFile, String fromTag, String toTag) {
		this.projectPath = projectPath;
		this.outputFile = outputFile;
		this.fromTag = fromTag;
		this.toTag = toTag;
	}

	@Override
	public void execute() {
		GitUtilities gu = null;
		try {
			// Opening the repository can fail with IOException, which is wrapped unchecked since
			// execute declares no checked exceptions.
			gu = new GitUtilities(projectPath);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		
		cp = new changeProneness(gu);
		
		new RepositoryMining()
		.in(new SCMRepository[]{GitRepository.singleProject(projectPath)})
		.through(Commits.betweenTags(fromTag, toTag))
		.process(cp, new CSVFile(outputFile))
		.mine();
	}
	
	
	public HashMap<String,CDP> getModifications(){
		return cp.getModifications();
	}
	
	public void saveResults() {
		HashMap<String, CDP> modifications = cp.getModifications();

		try {
			PrintWriter ps = new PrintWriter(outputFile);
			ps.println("filename,num_changes,num_bugs,num_prod_changed");
			// Rows follow HashMap iteration order, so their order in the file is unspecified.
			for(String filename:modifications.keySet()) {
				CDP cdp = modifications.get(filename);
				ps.println(filename + "," + cdp.getChanges() + "," + cdp.getDefects() + ","  + cdp.getProdChanges());
			}
			ps.close();
		} catch (FileNotFoundException e) {
			// An unopenable output file only prints a message; nothing is written and no exception
			// escapes.
			System.out.println("Can not write on the output file!");
		}
	}

}
