package com.quanevik.jsp.reports;

/**
 * The title of one report column and how its header is aligned: 1 left, 3 right, 32 centre.
 */
public class ColumnHeaderDescriptor {
	private String name;
	private int alignment;

	public ColumnHeaderDescriptor(String name, int alignment) {
		this.name = name;
		this.alignment = alignment;
	}

	public String getName() {
		return name;
	}

	public int getAlignment() {
		return alignment;
	}
}
