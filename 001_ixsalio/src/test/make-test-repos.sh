#!/usr/bin/env bash
# Creates the git repositories under test-repos/ that the tests mine, with fixed commit dates so
# that tag dates and the releases a blamed commit falls in are the same on every run.
set -e
cd "$(dirname "$0")/../.."
rm -rf test-repos
export GIT_AUTHOR_NAME=tester GIT_AUTHOR_EMAIL=tester@localhost
export GIT_COMMITTER_NAME=tester GIT_COMMITTER_EMAIL=tester@localhost

# commit <unix time> <message>: commits all files of the current repository at that time
commit() {
	export GIT_AUTHOR_DATE="@$1 +0000" GIT_COMMITTER_DATE="@$1 +0000"
	git add -A
	git -c commit.gpgsign=false commit -q -m "$2"
}

# [CLASS=<name>] atest <method>:<statement> ...: writes ATest.java, or <name>.java, with one method
# per argument
atest() {
	local class=${CLASS:-ATest}
	mkdir -p src/org/eclipse/jdt/compiler/apt/tests
	{
		echo "package org.eclipse.jdt.compiler.apt.tests;"
		echo
		echo "public class $class extends TestCase {"
		for method in "$@"; do
			printf '\n\tpublic void %s() {\n\t\t%s\n\t}\n' "${method%%:*}" "${method#*:}"
		done
		echo "}"
	} > "src/org/eclipse/jdt/compiler/apt/tests/$class.java"
}

repo() {
	mkdir -p "test-repos/$1"
	cd "test-repos/$1"
	git init -q
}

# tag1..tag3: tag3 is annotated, and tagged later than its commit
(repo tag
echo one > file.txt; commit 1506501293 "First"; git tag tag1
echo two > file.txt; commit 1506501348 "Second"; git tag tag2
echo three > file.txt; commit 1506693914 "Third"
GIT_COMMITTER_DATE="@1506800000 +0000" git tag -a tag3 -m "Third release")

# test209961 changes twice in each release, testTwoAnnotations once; no commit fixes a bug
(repo simpleBetweenTags
atest "test209961:assertEquals(1, 1);" "testTwoAnnotations:assertEquals(2, 2);"
commit 1506501293 "Add ATest"; git tag v1.0
atest "test209961:assertEquals(1, 11);" "testTwoAnnotations:assertEquals(2, 2);"
commit 1506501348 "Change test209961"
atest "test209961:assertEquals(1, 11);" "testTwoAnnotations:assertEquals(2, 22);"
commit 1506501400 "Change testTwoAnnotations"; git tag v1.1
atest "test209961:assertEquals(1, 111);" "testTwoAnnotations:assertEquals(2, 22);"
commit 1506501500 "Change test209961 again"
atest "test209961:assertEquals(1, 1111);" "testTwoAnnotations:assertEquals(2, 22);"
commit 1506501600 "Change test209961 once more"; git tag v1.2)

# The line that testTwoAnnotations gets between v1.0 and v1.1 is fixed after v1.1
(repo betweenTagsWithBugs
atest "test209961:assertEquals(1, 1);" "testTwoAnnotations:assertEquals(2, 2);" "internalTestInheritance:assertEquals(3, 3);"
commit 1506501293 "Add ATest"; git tag v1.0
atest "test209961:assertEquals(1, 1);" "testTwoAnnotations:assertEquals(2, 3);" "internalTestInheritance:assertEquals(3, 33);"
commit 1506501348 "Check two annotations and inheritance"
atest "test209961:assertEquals(1, 11);" "testTwoAnnotations:assertEquals(2, 3);" "internalTestInheritance:assertEquals(3, 33);"
commit 1506501400 "Change test209961"; git tag v1.1
atest "test209961:assertEquals(1, 11);" "testTwoAnnotations:assertEquals(2, 22);" "internalTestInheritance:assertEquals(3, 33);"
commit 1506501500 "Fix the bug in testTwoAnnotations"; git tag v1.2)

# In one release: the method "tests" is renamed, a copy of testKeep is added beside it, ATest is
# renamed while ATestCase stays, and a line that testCase gets is fixed
(repo renames
keep='testKeep:assertEquals("the same statement in both methods", keep.toString().trim());'
tests='tests:assertTrue(first.isEmpty() && second.isEmpty() && third.isEmpty());'
atest "$tests" "$keep"; CLASS=ATestCase atest "testCase:assertEquals(5, 5);"
commit 1506501293 "Add ATest and ATestCase"; git tag v1.0
atest "${tests/tests/checks}" "$keep"
commit 1506501348 "Rename tests to checks"
atest "${tests/tests/checks}" "$keep" "${keep/testKeep/testKeepToo}"
commit 1506501400 "Copy testKeep"
rm src/org/eclipse/jdt/compiler/apt/tests/ATest.java
CLASS=BTest atest "${tests/tests/checks}" "$keep" "${keep/testKeep/testKeepToo}"
commit 1506501500 "Rename ATest to BTest"
CLASS=ATestCase atest "testCase:assertEquals(5, 6);"
commit 1506501600 "Check testCase"
CLASS=ATestCase atest "testCase:assertEquals(5, 5);"
commit 1506501700 "Fix testCase"; git tag v1.1)
