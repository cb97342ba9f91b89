/*
 * Counts, for each test method and release, how often the method changed, how many defects bug
 * fixes traced back to it, and how often a production file with a matching name changed in the
 * same commit. For each test Java file in a commit, the current and parent versions are parsed
 * into maps from method name to text. The maps are compared, renamed methods are matched by cosine
 * distance, and counters are updated in a map keyed by release and then by package.Class:method.
 * Changes count towards index_release, while defects go to the release whose tag dates bracket
 * each bug-inducing commit.
 */
package org.ixsalio.change_defect_proneness;

import info.debatty.java.stringsimilarity.Cosine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ixsalio.beans.ClassBean;
import org.ixsalio.beans.MethodBean;
import org.repodriller.domain.Commit;
import org.repodriller.domain.Modification;
import org.repodriller.domain.ModificationType;
import org.repodriller.persistence.PersistenceMechanism;
import org.repodriller.scm.CommitVisitor;
import org.repodriller.scm.SCMRepository;

public class changeProneness implements CommitVisitor {
	private ArrayList<String> tags;
	/**
	 * Maps a release number (starting at 1) to the counters of each test method; a release's inner
	 * map is created on first use.
	 */
	private HashMap<Integer,HashMap<String,CDP>> modifications;
	int index_release;
	GitUtilities gu;
	
	
	
	/**
	 * A distance below 0.05 means the two method bodies are at least 95% similar by cosine
	 * measure.
	 */
	private static final double RENAME_ACCURACY = 0.05;
	
	public changeProneness(GitUtilities gu, int index_release, ArrayList<String> tags) {
		this.gu = gu;
		this.index_release= index_release;
		this.tags = tags;
		this.modifications = new HashMap<Integer, HashMap<String,CDP>>();
	}
	
	@Override
	public void process(SCMRepository repo, Commit commit, PersistenceMechanism writer) {
		System.out.println("Analyzing commit " + commit.getHash());
		HashMap<String, String> methodsContentPreviousCommit, methodsContentCommit;
		String sourceCodePreviousCommit;
		ClassBean convertedClass, convertedClassPreviousCommit;
		boolean isProdChanged;
		for(Modification m : commit.getModifications()){
			// Only test files whose source looks like a packaged class are analysed; everything
			// else is skipped before parsing.
			if(!isTest(m.getFileName()) || m.getSourceCode().isEmpty() 
					|| !m.getSourceCode().contains(" class ")
					|| !m.getSourceCode().contains("package ")
					|| m.getSourceCode().contains("//package ")
					|| m.getSourceCode().contains("public @interface ")
					|| !correctClass(m.getSourceCode())) continue;
			isProdChanged = prodChanged(commit.getModifications(), m.getFileName());
				System.out.println(m.getNewPath());
				methodsContentPreviousCommit = new HashMap<String, String>();
				methodsContentCommit = new HashMap<String, String>();
				convertedClass = FolderToJavaProjectConverter.convert(m.getSourceCode()); //New classBean
				saveMethods(convertedClass, methodsContentCommit);
				sourceCodePreviousCommit = "";
				try {
					// A rename is read at its old path because the parent commit has no file at
					// the new path; a failed read leaves the previous source empty.
					sourceCodePreviousCommit = gu.ReadFileFromCommit(commit.getHash()+"^", m.getType()==ModificationType.RENAME ? m.getOldPath() : m.getNewPath());
				}catch (IllegalStateException e) {
					
				}
				if(!correctClass(sourceCodePreviousCommit)) sourceCodePreviousCommit = ""; //impossible to convert this!
				convertedClassPreviousCommit = new ClassBean();
				// Added or copied files, and parents that could not be read or parsed, keep an
				// empty previous class, so every current method is treated as new.
				if(!(m.getType()==ModificationType.ADD || m.getType()==ModificationType.COPY)	&& !sourceCodePreviousCommit.equals("")){
					convertedClassPreviousCommit = FolderToJavaProjectConverter.convert(sourceCodePreviousCommit); //Old ClassBean
					saveMethods(convertedClassPreviousCommit, methodsContentPreviousCommit);
				}
				// Counters recorded earlier in this release under the old class name move to the
				// new one before this commit's changes are added.
				if(m.getType()==ModificationType.RENAME) {
					//save here the rename and replace all the path in the current modifications
					replaceAllOccurances(convertedClassPreviousCommit.getBelongingPackage()+"."+convertedClassPreviousCommit.getName(),
							convertedClass.getBelongingPackage() + "."+convertedClass.getName());
				}
				List<String> methodsChanged = checkForChanges(methodsContentCommit, methodsContentPreviousCommit, convertedClass.getBelongingPackage(), convertedClass.getName());
				// Defects are charged to the methods this fix touched, under the release in which
				// each bug-inducing commit was made.
				if(gu.isBugFixingCommit(commit)) {
					Map<String, Calendar> commits = gu.getCommits(commit.getHash(), m);
					updateBuggyCommits(convertedClass.getBelongingPackage(), convertedClass.getName(), methodsChanged, commits);
				}
				saveModifications(convertedClass.getBelongingPackage(), convertedClass.getName(), methodsChanged, m, isProdChanged);
		}
	}
	
	/**
	 * Adds one defect to every changed method in release i+1 when a bug-inducing commit's date
	 * lies strictly between tags i and i+1. With tags [v1,v2,v3] and a commit dated between v2 and
	 * v3, i is 1 and the defects go to release 2; a commit dated exactly on a tag date matches no
	 * interval.
	 */
	private void updateBuggyCommits(String packageClass, String nameClass, List<String> methodsChanged, Map<String, Calendar> commits) {
		String name;
		HashMap<String, CDP> currentModifications;
		try {
			for(String bugInducingCommit : commits.keySet()) {				
				for(int i=0; i<tags.size()-1; i++) {
					if(commits.get(bugInducingCommit).after(gu.getDateOfTag(tags.get(i))) && commits.get(bugInducingCommit).before(gu.getDateOfTag(tags.get(i+1)))) {
						currentModifications = modifications.getOrDefault(i+1, new HashMap<String, CDP>());
						for(String methodName : methodsChanged) {
							System.out.println(methodName + " in " + nameClass + " had a bug introduced in " + (i+1));
							name = formatName(packageClass, nameClass, methodName);
							CDP cdp = currentModifications.getOrDefault(name, new CDP());
							cdp.increaseDefects();
							currentModifications.put(name, cdp);
						}
						modifications.put(i+1, currentModifications);					
					}
				}
			}	
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private boolean correctClass(String sourceCode) {
		if(sourceCode == null) return false;
		if(!sourceCode.contains(" class ")) return false;
		if(!(sourceCode.contains("package ") && !sourceCode.contains("//package ") && !sourceCode.contains("public @interface ") && !sourceCode.contains("//public class"))) return false;
		return true;
	}
	
	private boolean prodChanged(List<Modification> mods, String fileName) {
		// Removing "tests" before "test" turns both FooTest.java and FooTests.java into foo.java,
		// which then matches another changed file such as Foo.java.
		String prodName = fileName.toLowerCase().replace("tests", "").replace("test", "");
		for(Modification m : mods)
			if(m.getFileName().toLowerCase().contains(prodName) && !m.getFileName().equals(fileName)) return true;
			
		return false;
	}
	
	/**
	 * Lists methods whose text differs from the parent plus methods the parent lacked; methods
	 * that only disappeared are not listed.
	 */
	private List<String> checkForChanges(HashMap<String, String> methodsContentCommit, HashMap<String,String> methodsContentPreviousCommit, String packageClass, String className){
		List<String> res = new ArrayList<String>();
		// Only a method that the current version no longer has can have been renamed.
		HashMap<String, String> methodsRemoved = new HashMap<String, String>(methodsContentPreviousCommit);
		methodsRemoved.keySet().removeAll(methodsContentCommit.keySet());
		for(String methodName : methodsContentCommit.keySet()) {  // this handles added and modified methods
			if(methodsContentPreviousCommit.containsKey(methodName)){ 
				if(!methodsContentCommit.get(methodName).equals(methodsContentPreviousCommit.get(methodName))){
					System.out.println(methodName + " in " + className + " changed!");
					res.add(methodName);
				}
			}else { //new method; perform renaming analysis!
				// Renamed and new methods alike are counted as changed; a found rename only
				// carries the old counters over first.
				methodName = checkForMethodRenaming(methodName, methodsContentCommit.get(methodName), packageClass, className, methodsRemoved);
				res.add(methodName);
			}
		}
		
		return res;
	}
	
	/**
	 * Takes the first removed method, in HashMap iteration order, whose text lies within
	 * RENAME_ACCURACY, and always returns the new name.
	 */
	private String checkForMethodRenaming(String methodName, String methodContent, String packageClass, String className, HashMap<String,String> methodsContentPreviousCommit) {
		Cosine c = new Cosine();
		double distance;
		for(String met : methodsContentPreviousCommit.keySet()){
			distance = c.distance(methodContent, methodsContentPreviousCommit.get(met));
			if(distance < RENAME_ACCURACY) {
				System.out.println(methodName + " is a rename of " + met +" in class " + className); 
				renameModification(methodName, met, packageClass, className);
				return methodName;
			}
		}
		System.out.println(methodName + " has been added");
		return methodName;
	}
	
	/**
	 * Moves the old method's counters in the current release to the new name, starting from zero
	 * when the old name had none.
	 */
	private void renameModification(String methodName, String oldMethodName, String packageClass, String nameClass) {
		String name = formatName(packageClass, nameClass, oldMethodName);
		HashMap<String, CDP> currentModifications = modifications.getOrDefault(index_release, new HashMap<String,CDP>());
		CDP cdp = currentModifications.getOrDefault(name, new CDP());
		currentModifications.remove(name);
		name = formatName(packageClass, nameClass, methodName);
		currentModifications.put(name, cdp);
		modifications.put(index_release, currentModifications);
	}
	
	/**
	 * Keys are method names only, so when several methods share a name, only the text of the last
	 * one is kept.
	 */
	private void saveMethods(ClassBean convertedClass, HashMap<String,String> methodsContentCommit){
		for(MethodBean testCase : convertedClass.getMethods()){
			methodsContentCommit.put(testCase.getName(), testCase.getTextContent());
		}
	}
	
	
	//this is useful when the paths of the class are changed
	private void replaceAllOccurances(String oldPath, String newPath) {
		HashMap<String, CDP> currentModifications = modifications.getOrDefault(index_release, new HashMap<String,CDP>());
		// The loop runs over a copy because entries are removed from and added to the live map
		// inside it.
		HashMap<String, CDP> tmp = new HashMap<String, CDP>(currentModifications);
		for(String oldFilePath : tmp.keySet()) {
			// Matching on the ':' after the class name keeps a.FooBar entries in place when a.Foo
			// is renamed; a.Foo:testX becomes b.Bar:testX.
			if(oldFilePath.startsWith(oldPath + ":")) {
				String newFilePath = newPath + oldFilePath.substring(oldPath.length());
				currentModifications.put(newFilePath, currentModifications.remove(oldFilePath));
			}
		}
		modifications.put(index_release, currentModifications);
	}
	
	/**
	 * Adds one change to each listed method in the current release, and one production change too
	 * when a matching production file changed in the same commit.
	 */
	private void saveModifications(String packageClass, String nameClass, List<String> methodsChanged, Modification m, boolean isProdChanged) {
		String name;
		HashMap<String, CDP> currentModifications = modifications.getOrDefault(index_release, new HashMap<String,CDP>());
		for(String methodName : methodsChanged) {
			name = formatName(packageClass, nameClass, methodName);
			CDP cdp = currentModifications.getOrDefault(name, new CDP());
			cdp.increaseChanges();
			if(isProdChanged) cdp.increaseProdChanges();
			currentModifications.put(name, cdp);
		}
		modifications.put(index_release, currentModifications);
	}
	
	private String formatName(String packageClass, String nameClass, String methodName) {
		return packageClass + "." + nameClass+":"+methodName;
	}

	public boolean contained (String container, String line) {
		// Tabs and newlines are removed from the line but not from the container; " int x = 1;" is
		// looked up as "intx=1;".
		line = line.trim().replace(" ", "").replaceAll("\t", "").replaceAll("\n", "");
		if (line.isEmpty()) return false;
		return container.trim().replace(" ", "").contains(line);
	}
	
	// a file counts as a test when its name contains "test" and it is a Java file
	private boolean isTest(String sourceFilePath) {
		// The check ignores case, so FooTest.java and TESTHelper.java both count.
		return sourceFilePath.toLowerCase().contains("test") && sourceFilePath.toLowerCase().endsWith(".java");
	}
	
	/**
	 * Returns the live map, so later mining runs keep changing what a caller already holds.
	 */
	public HashMap<Integer,HashMap<String,CDP>> getModifications() {
		return this.modifications;
	}

	/**
	 * Called between mining runs; CDPStudy passes the same tag list it has just appended to.
	 */
	public void newTags(int index_release, ArrayList<String> tags) {
		this.index_release = index_release;
		this.tags = tags;		
	}

}
