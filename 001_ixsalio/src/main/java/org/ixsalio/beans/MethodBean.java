/*
 * Plain holder of a method's name and text, set once by the constructor and only read afterwards,
 * as it has no setters.
 */
package org.ixsalio.beans;

/**
 * A method of a ClassBean: its name and its text as it stands in the source file.
 */
public class MethodBean {

	private String name;
	private String textContent;

	public MethodBean(String name, String textContent) {
		this.name = name;
		this.textContent = textContent;
	}

	public String getName() {
		return name;
	}

	public String getTextContent() {
		return textContent;
	}
}
