/*
 * Parses a Java source string with CodeParser into a JDT compilation unit and copies its package,
 * its first class or interface, and that type's methods into a ClassBean.
 */
package org.ixsalio.change_defect_proneness;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.ixsalio.beans.ClassBean;
import org.ixsalio.beans.MethodBean;
import org.ixsalio.parser.CodeParser;

public class FolderToJavaProjectConverter {

	/**
	 * Parses the source of one Java file into the class it declares: the first type declaration
	 * of the file, with its methods and their text (Javadoc included). A file with no package has
	 * the package "".
	 */
	public static ClassBean convert(String sourceCode) {
		CodeParser codeParser = new CodeParser(sourceCode);
		codeParser.createParser();
		CompilationUnit unit = codeParser.getCompilationUnit();
		
		String belongingPackage = unit.getPackage() == null ? "" : unit.getPackage().getName().getFullyQualifiedName();
		
		for (Object type : unit.types()) {
			// Enum and annotation declarations are not TypeDeclaration and are passed over.
			if (type instanceof TypeDeclaration) {
				TypeDeclaration typeDeclaration = (TypeDeclaration) type;
				List<MethodBean> methods = new ArrayList<MethodBean>();
				for (MethodDeclaration method : typeDeclaration.getMethods()) {
					int start = method.getStartPosition();
					// The offsets index the same string that was parsed, so a method at 40 with
					// length 25 is substring(40, 65).
					methods.add(new MethodBean(method.getName().getIdentifier(), sourceCode.substring(start, start + method.getLength())));
				}
				// Returns inside the loop, so later top-level types are ignored.
				return new ClassBean(typeDeclaration.getName().getIdentifier(), belongingPackage, methods);
			}
		}
		
		return new ClassBean(null, belongingPackage, new ArrayList<MethodBean>());
	}
}
