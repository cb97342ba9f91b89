/*
 * Wraps a JGit handle on one repository to find the commits that a bug fix touches.
 * isBugFixingCommit screens a commit by its message. getCommits then diffs one of its
 * modifications and drops blank and comment-like removed lines. It blames the file at the fix's
 * parent and returns each blamed commit hash with its commit time. ReadFileFromCommit and
 * getDateOfTag read a file's content or a tag's commit time from the same repository.
 */
package org.ixsalio.change_defect_proneness;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.api.BlameCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.blame.BlameResult;
import org.eclipse.jgit.errors.RevisionSyntaxException;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.PathFilter;
import org.repodriller.domain.Commit;
import org.repodriller.domain.Modification;
import org.repodriller.domain.ModificationType;

public class GitUtilities {

	Repository repository;
	Git git;
	
	// bug related words
	List<String> indicators = Arrays.asList("bug","fix","defect","patch", "error");

	/**
	 * The path is joined to ".git" with no separator, so it must end in one, as "test-repos/tag/"
	 * does.
	 */
	public GitUtilities(String projectPath) throws IOException {
		git = Git.open(new File(projectPath + ".git"));
        repository = git.getRepository();
	}

	/**
	 * Returns null when the hash does not resolve or reading fails, and throws
	 * IllegalStateException when the path is absent from that commit's tree.
	 */
	public String ReadFileFromCommit(String commitHash, String filePath) {
		ObjectId lastCommitId = null;
		try {
			lastCommitId = repository.resolve(commitHash);
			if (lastCommitId == null) {
				return null;
			}
			RevWalk revWalk = new RevWalk(repository);
			RevCommit commit = revWalk.parseCommit(lastCommitId);
			// and using commit's tree find the path
			RevTree tree = commit.getTree();
			// now try to find a specific file
			TreeWalk treeWalk = new TreeWalk(repository);
			treeWalk.addTree(tree);
			treeWalk.setRecursive(true);
			treeWalk.setFilter(PathFilter.create(filePath));
			if (!treeWalk.next()) {
				revWalk.close();
				treeWalk.close();
				throw new IllegalStateException("Did not find expected file " + filePath);
			}

			ObjectId objectId = treeWalk.getObjectId(0);
			ObjectLoader loader = repository.open(objectId);

			String newData = readStream(loader.openStream());
			revWalk.dispose();
			revWalk.close();
			treeWalk.close();
			return newData;

		} catch (RevisionSyntaxException | IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Every line gets a trailing newline, so CRLF endings become LF and a file without a final
	 * newline gains one.
	 */
	static String readStream(InputStream iStream) throws IOException {
		InputStreamReader iStreamReader = new InputStreamReader(iStream);
		BufferedReader bReader = new BufferedReader(iStreamReader);
		String line = null;
		StringBuilder builder = new StringBuilder();
		while ((line = bReader.readLine()) != null) {
			builder.append(line + '\n');
		}
		bReader.close();
		iStreamReader.close();
		iStream.close();
		return builder.toString();
	}
	
	public boolean isBugFixingCommit(Commit commit){
		return indicators.stream().anyMatch(commit.getMsg().toLowerCase()::contains);
	}

	/**
	 * The map at index 1 of the diff is treated as the removed lines keyed by line number; on a
	 * Git or IO failure the result is an empty map.
	 */
	public Map<String, Calendar> getCommits(String hash, Modification m) {
		try {
			Map<Integer, String> removedLines = new Diff().diff(m.getDiff()).get(1);
			Map<Integer, String> clearedLines = deleteUselessLines(removedLines);
			return getBugsInducingCommits(hash, m, clearedLines);
		} catch (IOException | GitAPIException e) {
			e.printStackTrace();
		}
		
		return Collections.emptyMap();
	}

	private Map<Integer, String> deleteUselessLines(Map<Integer, String> removedLines) {
		Map<Integer, String> res = new HashMap<Integer, String>(); 
		
		for (Integer key : removedLines.keySet()) {
			
			String line = removedLines.get(key);
			// Tabs and spaces are stripped only for the test, and the kept entry is the original
			// line; for example "  * x" and "" are dropped while "a * b" stays.
			String clearedLine = line.replace("\t", "").replace(" ", "");
			
			if(clearedLine.startsWith("//")
					|| clearedLine.startsWith("#")
					|| clearedLine.startsWith("/*")
					|| clearedLine.startsWith("'''")
					|| clearedLine.isEmpty()
					|| clearedLine.startsWith("*")
			){
				continue;
			}
			
			res.put(key, line);
			
		}

		return res;
	}

	private Map<String, Calendar> getBugsInducingCommits(String commitHash, Modification m,	Map<Integer, String> removedLines)
			throws IOException, GitAPIException {
		
		BlameCommand blamer = new BlameCommand(repository);
		// Blame starts at the first parent, where the removed lines still exist; a renamed file is
		// looked up under its old path because the new one is absent there.
		ObjectId commitID = repository.resolve(commitHash + "^");
		blamer.setStartCommit(commitID);
		blamer.setFilePath(m.getType() == ModificationType.RENAME ? m.getOldPath() : m.getNewPath());
		
		BlameResult blame = blamer.call();
		
		return getCommitsHashForEachLineWithDate(removedLines, blame);
	}

	public Map<String, Calendar> getCommitsHashForEachLineWithDate(Map<Integer, String> removedLines,
			BlameResult blame) {
		
		// Keyed by commit hash, so several removed lines from one commit yield one entry.
		Map<String, Calendar> res = new HashMap<>();
		
		for (Integer key : removedLines.keySet()) {
			
			// Blame counts lines from 0, the diff from 1.
			RevCommit sourceCommit = blame.getSourceCommit(key - 1);
			Calendar c = Calendar.getInstance();
			// getCommitTime is in seconds; the long factor keeps the product from overflowing int.
			c.setTimeInMillis(sourceCommit.getCommitTime()*1000L);
			res.put(sourceCommit.getName(),c);
			
		}

		return res;
	}

	public Calendar getDateOfTag(String tag) throws IOException{
		
		try (RevWalk walk = new RevWalk(repository)) {
		    final Ref simpleTag  = repository.findRef(tag);
		    // parseCommit peels an annotated tag to its commit, so both tag kinds give the
		    // commit's time.
		    final RevCommit commit = walk.parseCommit(simpleTag.getObjectId());
		    walk.dispose();
		    Calendar c = Calendar.getInstance();
	    	c.setTimeInMillis(commit.getCommitTime()*1000L);

	    	return c;
		}
	    
	}

}
