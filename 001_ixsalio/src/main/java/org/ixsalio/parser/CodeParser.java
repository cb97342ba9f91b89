/*
 * Wraps the Eclipse JDT ASTParser to turn Java source text into an AST at the Java 8 language
 * level. createParser() parses the source stored by the String constructor, createParser(String)
 * parses the text it is given, and both keep the result for getCompilationUnit. The two-argument
 * createParser parses with a caller-chosen kind and returns the result as a TypeDeclaration.
 */
package org.ixsalio.parser;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class CodeParser {

	private char[] charClass;
	private CompilationUnit unit;
	private ASTParser parser;

	public CodeParser() {
		
	}
	
	public CodeParser(String pClassToAnalyze) {
		charClass = pClassToAnalyze.toCharArray();
	}

	/**
	 * Needs the String constructor; after the no-argument one charClass is null.
	 */
	public CompilationUnit createParser() {

		parser = ASTParser.newParser(AST.JLS8);
		parser.setKind(ASTParser.K_COMPILATION_UNIT);
		parser.setSource(charClass);
		parser.setResolveBindings(true);
		unit = (CompilationUnit) parser.createAST(null);
		return unit;
	}
	
	public TypeDeclaration createParser(String pMethod, int pType) {
		
		parser = ASTParser.newParser(AST.JLS8); // handles JDK 1.8 language constructs
		parser.setKind(pType);
		parser.setSource(pMethod.toCharArray());
		
		// The cast holds for K_CLASS_BODY_DECLARATIONS, which yields a TypeDeclaration; kinds that
		// give another node type throw ClassCastException.
		return (TypeDeclaration) parser.createAST(null);
	}

	public CompilationUnit createParser(String pClass) {
		parser = ASTParser.newParser(AST.JLS8);
		parser.setKind(ASTParser.K_COMPILATION_UNIT);
		parser.setSource(pClass.toCharArray());
		parser.setResolveBindings(true);
		unit = (CompilationUnit) parser.createAST(null);
		return unit;
		
	}

	/**
	 * Null until createParser() or createParser(String) has run; the two-argument overload does
	 * not set it.
	 */
	public CompilationUnit getCompilationUnit() {
		return unit;
	}
}
