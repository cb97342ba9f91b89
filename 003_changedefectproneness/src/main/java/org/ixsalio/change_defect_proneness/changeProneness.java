package org.ixsalio.change_defect_proneness;

import info.debatty.java.stringsimilarity.Cosine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ixsalio.beans.ClassBean;
import org.ixsalio.beans.MethodBean;
import org.repodriller.domain.Commit;
import org.repodriller.domain.Modification;
import org.repodriller.domain.ModificationType;
import org.repodriller.persistence.PersistenceMechanism;
import org.repodriller.scm.CommitVisitor;
import org.repodriller.scm.SCMRepository;

/**
 * Counts, per test method keyed "package.Class:method", how often it changed, how often in
 * bug-fixing commits and how often together with its production file.
 */
public class changeProneness implements CommitVisitor {

	private HashMap<String,CDP> modifications;
	GitUtilities gu;
	private static final double RENAME_ACCURACY = 0.05;

	public changeProneness(GitUtilities gu) {
		modifications = new HashMap<String,CDP>();
		this.gu = gu;
	}

	@Override
	public void process(SCMRepository repo, Commit commit, PersistenceMechanism writer) {

		System.out.println("Analyzing commit " + commit.getHash());

		for (Modification m : commit.getModifications()) {

			// Only Java files with "test" in the name that look like a real class are analysed;
			// annotation types and commented-out package lines are rejected.
			if( isTest(m.getFileName()) && !m.getSourceCode().isEmpty() && m.getSourceCode().contains(" class ") && m.getSourceCode().contains("package ") 
					&& !(m.getSourceCode().contains("//package ")) && !m.getSourceCode().contains("public @interface ") && correctClass(m.getSourceCode())){

				boolean isProdChanged = prodChanged(commit.getModifications(), m.getFileName());

				System.out.println(m.getNewPath());

				HashMap<String, String> methodsContentPreviousCommit = new HashMap<>(); 
				HashMap<String, String> methodsContentCommit = new HashMap<>();

				//parse the class at commit commit
				ClassBean convertedClass = FolderToJavaProjectConverter.convert(m.getSourceCode());

				//save methods from this class to the map
				saveMethods(convertedClass,methodsContentCommit);

				//get source code of the refactored file in case of rename or its corresponding in case of modification
				String sourceCodePreviousCommit = "";
				try {
					// Reads the parent version ("hash^"); a rename uses the old path because the
					// new path did not exist in the parent.
					sourceCodePreviousCommit = gu.ReadFileFromCommit(commit.getHash()+"^", m.getType()==ModificationType.RENAME?m.getOldPath():m.getNewPath());
				} catch(IllegalStateException e){
					//the file could not be read at the parent commit
				}

				// Unreadable or non-class previous content becomes empty, so every method then
				// counts as added.
				if(!correctClass(sourceCodePreviousCommit))
					sourceCodePreviousCommit = "";

				//parse the the previous version of the current test class
				ClassBean convertedClassPreviousCommit=new ClassBean();
				// ADD and COPY have no previous version of this file, so the previous method map
				// stays empty.
				if(!(m.getType()==ModificationType.ADD || m.getType()==ModificationType.COPY) && !sourceCodePreviousCommit.equals("")) {
					convertedClassPreviousCommit = FolderToJavaProjectConverter.convert(sourceCodePreviousCommit);
					saveMethods(convertedClassPreviousCommit, methodsContentPreviousCommit);
				}


				//check if there is a modification in one of the methods (or it has been renamed, or removed)
				if(m.getType()==ModificationType.RENAME) {
					//change the path so the diff between the previous and the current versions make sense
					replaceAllOccurances(convertedClassPreviousCommit.getBelongingPackage()+"."+convertedClassPreviousCommit.getName(), 
							convertedClass.getBelongingPackage()+"."+convertedClass.getName());
				}


				//iterate over the methods of both version
				// Returns methods that are new or whose text differs; unchanged methods get no
				// count for this commit.
				List<String> methodsChanged = checkForChanges(methodsContentCommit, methodsContentPreviousCommit, convertedClass.getBelongingPackage(), convertedClass.getName());

				// Defects and prodChanges follow the whole commit, not the single method.
				saveModifications(convertedClass.getBelongingPackage(), convertedClass.getName(), methodsChanged, m, gu.isBugFixingCommit(commit),isProdChanged);

			}
		}

	}

	/**
	 * Plain text check: needs " class " and "package ", and rejects commented package or class
	 * lines and annotation types.
	 */
	private boolean correctClass(String sourceCode) {

		if(sourceCode == null) return false;
		if(!sourceCode.contains(" class ")) {
			return false;
		}

		if(sourceCode.contains("package ") && !(sourceCode.contains("//package ")) && !sourceCode.contains("public @interface ") 
				&& !sourceCode.contains("//public class")) {
			return true;
		}
		return false;
	}

	/**
	 * check if the **corresponding** production java class has been modified
	 * @param mods All the modification from this commit. It is clear that the list contains the modification of the associated test class
	 * @param fileName Name of the test file that must be changed
	 * @return it returns true if another file (with modification type ADD/DELETE/RENAME/MODIFY) contains the 'fileName' without 'test'/'tests'
	 */
	private boolean prodChanged(List<Modification> mods, String fileName) {
		// Example: "FooTest.java" becomes "foo.java", matching "Foo.java" or "BarFoo.java"; the
		// match is a case-insensitive substring and skips the test file itself.
		String prodName = fileName.toLowerCase().replace("tests", "").replace("test", "");
		for(Modification m:mods) {
			if(m.getFileName().toLowerCase().contains(prodName) && !m.getFileName().equals(fileName)) {
				return true;
			}
		}
		return false;
	}

	private List<String> checkForChanges(HashMap<String, String> methodsContentCommit, HashMap<String, String> methodsContentPreviousCommit, String packageClass, String className){
		List<String> res=new ArrayList<>();
		// Only a method that the current version no longer has can have been renamed.
		HashMap<String, String> methodsRemoved = new HashMap<>(methodsContentPreviousCommit);
		methodsRemoved.keySet().removeAll(methodsContentCommit.keySet());

		// Methods present only in the previous version are never visited, so deletions are not
		// counted.
		for(String methodName:methodsContentCommit.keySet()) {
			if(methodsContentPreviousCommit.containsKey(methodName)) { //check if those methods are similar. If not, count this as a modification
				if(!methodsContentCommit.get(methodName).equals(methodsContentPreviousCommit.get(methodName))) {
					System.out.println(methodName + " in " + className + " changed!");
					res.add(methodName);
				}
			}
			else { //method is in the new class but not in the old one -> rename or method added
				// Whether renamed or added, the method is still counted as changed under its new
				// name.
				methodName = checkForMethodRenaming(methodName,methodsContentCommit.get(methodName), packageClass, className, methodsRemoved);
				res.add(methodName);
			}
		}
		return res;
	}

	private String checkForMethodRenaming(String methodName, String methodContent, String packageClass, String className, HashMap<String, String> methodsContentPreviousCommit) {

		// A cosine distance below RENAME_ACCURACY (0.05) means the same body; the first such match
		// in map iteration order wins.
		Cosine c = new Cosine();

		for(String met:methodsContentPreviousCommit.keySet()) {
			double distance = c.distance(methodContent, methodsContentPreviousCommit.get(met));
			if(distance<RENAME_ACCURACY) {
				System.out.println(methodName + " is a rename of " + met + " in class " + className);
				renameModification(methodName,met,packageClass,className);
				return methodName;
			}
		}
		System.out.println(methodName + " has been added");
		return methodName;
	}

	private void renameModification(String methodName, String oldMethodName, String packageClass, String nameClass) {

		String name = formatName(packageClass, nameClass, oldMethodName);

		//move the counters of the old method to the new name
		CDP cdp = modifications.getOrDefault(name,new CDP());
		// Removing before the put keeps the old counters from showing under both names.
		modifications.remove(name);

		name = formatName(packageClass, nameClass, methodName);

		modifications.put(name, cdp);

	}


	/**
	 * Save methods from the parsed class to the methodsContentCommit map
	 * @param convertedClass parsed class
	 * @param methodsContentCommit map <methodName,methodContent> where the methods (and their content) should be saved
	 */
	private void saveMethods(ClassBean convertedClass, HashMap<String, String> methodsContentCommit) {

		for(MethodBean testCase:convertedClass.getMethods()) {
			methodsContentCommit.put(testCase.getName(), testCase.getTextContent());
		}
	}

	/**
	 * in case of renaming, replace oldPath with the newPath in the recorded keys of that class
	 * @param oldPath old path of the refactored file
	 * @param newPath new path of the refactored file
	 */
	private void replaceAllOccurances(String oldPath, String newPath) {

		// Iterates a copy because the map is changed inside the loop.
		HashMap<String, CDP> tmp = new HashMap<>(modifications);

		for(String oldFilePath:tmp.keySet()) {
			if(oldFilePath.startsWith(oldPath + ":")) {
				String newFilePath = newPath + oldFilePath.substring(oldPath.length());
				modifications.put(newFilePath, modifications.remove(oldFilePath));
			}
		}
	}

	private void saveModifications(String packageClass, String nameClass, List<String> methodsChanged, Modification m, boolean isBugFixing, boolean isProdChanged) {

		for(String methodName:methodsChanged) {
			String name = formatName(packageClass, nameClass, methodName);

			//update the number of changes on this method
			CDP cdp = modifications.getOrDefault(name,new CDP());
			cdp.increaseChanges();
			if(isBugFixing) {
				cdp.increaseDefects();
			}
			if(isProdChanged) {
				cdp.increaseProdChanges();
			}

			modifications.put(name, cdp);
		}
	}

	/**
	 * Example: "a.b", "FooTest", "testX" give "a.b.FooTest:testX".
	 */
	private String formatName(String packageClass, String nameClass, String methodName) {
		return packageClass + "." +nameClass + ":" + methodName;
	}

	/**
	 * Compares with spaces removed; a blank line is never counted as contained.
	 */
	public boolean contained(String container, String line) {
		line = line.trim().replace(" ", "").replaceAll("\t", "").replaceAll("\n", "");
		if(line.isEmpty())
			return false;

		return container.trim().replace(" ", "").contains(line);
	}

	/**
	 * Any path containing "test" in any case and ending in ".java" counts as a test file.
	 */
	private boolean isTest(String sourceFilePath) {

		if(sourceFilePath.toLowerCase().contains("test") && sourceFilePath.toLowerCase().endsWith(".java"))
			return true;
		return false;
	}

	/**
	 * Hands out the live map, so callers see and share later updates.
	 */
	public HashMap<String,CDP> getModifications(){
		return modifications;
	}

}
