/*
 * Names the three item types handled, each tied to its exact Agile display string; getPartType
 * returns null for any other string.
 */
package com.garnelix.blackpearl;

public enum PartType {
	Part770("770 - Agency Documentation Assembly"), Part8x("8x - 8 Level Unpackaged Prod"), Part9x("9x - 9 Level Packaged Prod");
	String name;

	PartType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static PartType getPartType(String name) {
		for (PartType partType : PartType.values()) {
			if (partType.getName().equals(name))
				return partType;
		}
		return null;
	}
}
