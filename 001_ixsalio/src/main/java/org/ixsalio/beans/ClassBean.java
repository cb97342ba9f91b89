/*
 * Plain holder filled by a constructor and read through getters, with no setters.
 */
package org.ixsalio.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * A class as FolderToJavaProjectConverter parses it: its name, its package and its methods. The
 * no-argument constructor stands for a class with no known source: null names and no methods.
 */
public class ClassBean {

	private String name;
	private String belongingPackage;
	/**
	 * Starts empty, so the no-argument constructor never gives a null list.
	 */
	private List<MethodBean> methods = new ArrayList<MethodBean>();

	public ClassBean() {
		
	}

	public ClassBean(String name, String belongingPackage, List<MethodBean> methods) {
		this.name = name;
		this.belongingPackage = belongingPackage;
		// Keeps the caller's list itself, not a copy.
		this.methods = methods;
	}

	public String getName() {
		return name;
	}

	public String getBelongingPackage() {
		return belongingPackage;
	}

	public List<MethodBean> getMethods() {
		return methods;
	}
}
