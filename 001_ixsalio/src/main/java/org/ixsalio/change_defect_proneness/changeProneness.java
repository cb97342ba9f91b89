/*
 * Counts, per release, how often each method of a test class changed and how many defects it had,
 * as a repodriller CommitVisitor walking commits. For every modified Java file whose path contains
 * "test", process parses the current and parent versions into method-name to text maps, finds
 * methods whose text changed or that are new (using cosine distance to spot renames), and records
 * them in modifications under keys "package.Class:method". Change and production-change counts go
 * to release index_release, while bug-fixing commits also add defects to the release in which each
 * bug-inducing commit falls. newTags switches the release and tag list between runs, and the map
 * keeps growing across them.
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
	 * Outer key is a release index: index_release for changes and renames, i+1 from
	 * updateBuggyCommits for defects; inner key is the formatName string.
	 */
	private HashMap<Integer,HashMap<String,CDP>> modifications;
	int index_release;
	GitUtilities gu;
	/**
	 * A new method whose cosine distance to a removed one is below this is a rename: 0.03 matches,
	 * 0.05 does not.
	 */
	private static final double RENAME_ACCURACY=0.05;
	
	public changeProneness(GitUtilities gu,int index_release, ArrayList<String> tags) {
		this.gu=gu;
		this.index_release=index_release;
		this.tags=tags;
		this.modifications = new HashMap<Integer,HashMap<String,CDP>>();
	}

	@Override
	public void process(SCMRepository repo, Commit commit, PersistenceMechanism writer) {
		System.out.println("Analyzing commit " + commit.getHash());
		for (Modification m: commit.getModifications()) {
			if (isTest(m.getFileName()) && !m.getSourceCode().isEmpty() && m.getSourceCode().contains(" class ") &&
					m.getSourceCode().contains("package ") && !m.getSourceCode().contains("//package ")
					&& !m.getSourceCode().contains("public @interface ") && 
					correctClass(m.getSourceCode())) {
				boolean isProdChanged = prodChanged(commit.getModifications(), m.getFileName());
				HashMap<String, String> methodsContentPreviousCommit = new HashMap<String, String>();
				HashMap<String, String> methodsContentCommit = new HashMap<String, String>();
				ClassBean convertedClass = FolderToJavaProjectConverter.convert(m.getSourceCode());
				saveMethods(convertedClass, methodsContentCommit);
				
				//content of the file in the parent commit
				String sourceCodePreviousCommit="";
				// A renamed file did not exist under its new path in the parent, so the old path
				// is read; an IllegalStateException leaves the empty string, meaning no earlier
				// version.
				try{sourceCodePreviousCommit = gu.ReadFileFromCommit((commit.getHash())+"^",
						(m.getType()==ModificationType.RENAME) ? m.getOldPath() : m.getNewPath());
				}catch (IllegalStateException e) {}
				// correctClass also returns false for null, so a null read becomes "" as well.
				if (!correctClass(sourceCodePreviousCommit)) sourceCodePreviousCommit="";
				ClassBean convertedClassPreviousCommit = new ClassBean();
				// For added or copied files, or an empty previous version, the previous map stays
				// empty and every current method is reported as new by checkForChanges.
				if (m.getType()!=ModificationType.ADD && m.getType()!=ModificationType.COPY && !sourceCodePreviousCommit.equals("")) {
						convertedClassPreviousCommit = FolderToJavaProjectConverter.convert(sourceCodePreviousCommit);
						saveMethods(convertedClassPreviousCommit, methodsContentPreviousCommit);
				}
				
				// Existing keys of the old class name are moved to the new name first, so the
				// counts below add onto the renamed class's history.
				if (m.getType()==ModificationType.RENAME) {
					replaceAllOccurances(convertedClassPreviousCommit.getBelongingPackage() + "." + 
										 convertedClassPreviousCommit.getName(),
										 convertedClass.getBelongingPackage() + "." + 
										 convertedClass.getName());
				}
				List<String> methodsChanged = checkForChanges(methodsContentCommit,methodsContentPreviousCommit, 
											convertedClass.getBelongingPackage(), convertedClass.getName());
								
				//check whether the commit contains a fix
				if (gu.isBugFixingCommit(commit)){
					Map<String, Calendar> commits = gu.getCommits(commit.getHash(), m);
					updateBuggyCommits(convertedClass.getBelongingPackage(), convertedClass.getName(), methodsChanged, commits);
				}
				saveModifications(convertedClass.getBelongingPackage(), convertedClass.getName(), methodsChanged, m, isProdChanged);
			}			
		}		
	}

	/**
	 * Both date checks are strict, so a commit dated exactly on a tag, before the first tag or
	 * after the last matches no release; with tags [t0,t1,t2] and a date between t1 and t2, i=1
	 * and release 2 gets one defect per changed method. An IOException from getDateOfTag is
	 * printed and ends the remaining work of this call.
	 */
	private void updateBuggyCommits(String packageClass, String nameClass, List<String> methodsChanged, Map<String, Calendar> commits) {
		try {
			for (String bugInducingCommit : commits.keySet()){
				for (int i=0; i<tags.size()-1;i++){
					if (commits.get(bugInducingCommit).after(gu.getDateOfTag(tags.get(i)))
							&& commits.get(bugInducingCommit).before(gu.getDateOfTag(tags.get(i+1)))) {  // buggy
						HashMap<String, CDP> currentModifications = modifications.getOrDefault(i+1, new HashMap<String, CDP>());
						for (String methodName: methodsChanged) { //for each modified method we increment by one the # defects
							System.out.println(methodName + " in " + nameClass + " had a bug introduced in " + (i+1));
							String name = formatName(packageClass, nameClass, methodName);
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
		if (sourceCode == null) return false;
		if (!sourceCode.contains(" class ")) return false;
		return(sourceCode.contains("package ") && !sourceCode.contains("//package ")
				&& !sourceCode.contains("public @interface ") && 
				!sourceCode.contains("//public class"));
	}
	
	private boolean prodChanged(List<Modification> mods, String fileName) {
		// "tests" is removed before "test", so both "FooTest.java" and "FooTests.java" give
		// "foo.java"; any other modified file whose lowercase name contains that counts as the
		// production class.
		String prodName = fileName.toLowerCase().replace("tests", "").replace("test","");
		for (Modification m: mods)
			if (m.getFileName().toLowerCase().contains(prodName) && !m.getFileName().equals(fileName))
				return true;
		return false;
	}

	//return the list of the methods that changed for the current class
	//(considering the rename detection)
	private List<String> checkForChanges(HashMap<String, String> methodsContentCommit,
			HashMap<String, String> methodsContentPreviousCommit, String packageClass, String className) {
		List<String> res = new ArrayList<>();
		// Only a method that the current version no longer has can have been renamed.
		HashMap<String, String> methodsRemoved = new HashMap<>(methodsContentPreviousCommit);
		// With previous methods {a, b} and current {a, c}, only b stays here as a rename
		// candidate.
		methodsRemoved.keySet().removeAll(methodsContentCommit.keySet());
		for (String methodName: methodsContentCommit.keySet()) {
			if (methodsContentPreviousCommit.containsKey(methodName)) {
				if(!methodsContentCommit.get(methodName).equals(methodsContentPreviousCommit.get(methodName))) {
					System.out.println(methodName + " in " + className + " changed!");
					res.add(methodName);
				}
			}else { //check for renaming
				// Both paths of checkForMethodRenaming return the same name, so renamed and new
				// methods are both reported as changed; methods only in the previous version are
				// never reported.
				methodName = checkForMethodRenaming(methodName, methodsContentCommit.get(methodName), packageClass, className, 
						methodsRemoved);
				res.add(methodName);
			}
		}
		return res;
	}

	//checks whether a method is a rename of another one (different name
	//but almost the same content)		
	private String checkForMethodRenaming(String methodName, String methodContent, String packageClass,
			String className, HashMap<String, String> methodsContentPreviousCommit) {
		Cosine c = new Cosine();
		// Candidates are tried in HashMap order and the first one under the threshold wins.
		for (String met:methodsContentPreviousCommit.keySet()) {
			double distance=c.distance(methodContent, methodsContentPreviousCommit.get(met));
			if (distance<RENAME_ACCURACY) {
				System.out.println(methodName + " is a rename of " + met + " in class " + className);
				renameModification(methodName, met, packageClass, className);
				return methodName;
			}
		}
		//new method in the class
		System.out.println(methodName + " has been added");
		return methodName;
	}

	/**
	 * Only the current release's map is touched: the old key's counts, or a fresh CDP if it had
	 * none, move to the new name, while earlier releases keep the old name.
	 */
	private void renameModification(String methodName, String oldMethodName, String packageClass, String nameClass) {
		String name = formatName(packageClass, nameClass, oldMethodName);
		HashMap<String, CDP> currentModifications = modifications.getOrDefault(index_release, new HashMap<String, CDP>());
		CDP cdp = currentModifications.getOrDefault(name, new CDP());
		currentModifications.remove(name);
		// The old counts (or a fresh CDP) move to the key of the new method name.
		name = formatName(packageClass, nameClass, methodName);
		currentModifications.put(name, cdp);
		modifications.put(index_release, currentModifications);
	}

	private void saveMethods(ClassBean convertedClass, HashMap<String, String> methodsContentCommit) {
		for (MethodBean testCase: convertedClass.getMethods()) {
			methodsContentCommit.put(testCase.getName(), testCase.getTextContent());
		}
	}
	
	
	private void replaceAllOccurances(String oldPath, String newPath) {
		HashMap<String,CDP> currentModifications = modifications.getOrDefault(index_release, new HashMap<String,CDP>());
		// Iterating over a copy allows keys to be removed and added in the real map inside the
		// loop.
		HashMap<String,CDP> tmp = new HashMap<>(currentModifications);
		for (String oldFilePath : tmp.keySet()){
			// Only the keys of the class itself, "oldPath:method", are rewritten.
			if (oldFilePath.startsWith(oldPath + ":")) {
				// With oldPath "a.Foo" and newPath "a.Bar", key "a.Foo:m" becomes "a.Bar:m";
				// "a.FooBar:m" is skipped because of the ":" check above.
				String newFilePath=newPath + oldFilePath.substring(oldPath.length());
				currentModifications.put(newFilePath, currentModifications.remove(oldFilePath));
			}
		}
		modifications.put(index_release, currentModifications);
	}

	private void saveModifications(String packageClass, String nameClass, List<String> methodsChanged, Modification m, boolean isProdChanged) {
		HashMap<String,CDP> currentModifications = modifications.getOrDefault(index_release, new HashMap<String,CDP>());
		//for each method that has changed we increment by 1 its number of changes
		//(and of production changes, if the production class changed too)
		for (String methodName: methodsChanged) {
			String name = formatName(packageClass, nameClass, methodName);
			CDP cdp = currentModifications.getOrDefault(name, new CDP());
			cdp.increaseChanges();
			if (isProdChanged)
				cdp.increaseProdChanges();
			currentModifications.put(name, cdp);
		}		
		modifications.put(index_release, currentModifications);
	}

	/**
	 * For "org.x", "FooTest", "testA" this gives "org.x.FooTest:testA".
	 */
	private String formatName(String packageClass, String nameClass, String methodName) {
		return packageClass+"."+nameClass+":"+methodName;
	}
	
	public boolean contained(String container, String line) {
		// Spaces, tabs and newlines are stripped from the line but only spaces from the container;
		// a line that is blank after stripping never matches.
		line=line.trim().replace(" ","").replaceAll("\t","").replaceAll("\n","");
		if (line.isEmpty()) return false;
		return (container.trim().replace(" ", "").contains(line));
	}

	private boolean isTest(String sourceFilePath){
		// Case-insensitive, anywhere in the given name, so "Contest.java" also counts.
		return (sourceFilePath.toLowerCase().contains("test") && sourceFilePath.toLowerCase().endsWith(".java"));
	}

	public HashMap<Integer, HashMap<String, CDP>> getModifications() {
		return modifications;
	}
	
	/**
	 * Must be called before the next release's commits are visited; the existing counts are kept,
	 * not cleared.
	 */
	public void newTags(int index_release,ArrayList<String> tags) {
		this.index_release=index_release;
		this.tags= tags;
	}
}
