package com.quanevik.componentmanager.enterprise.registrar;

import java.util.ArrayList;

/**
 * One file known to the registrar, together with the FileLocation entries where copies of it are
 * kept.
 */
public class FileInformation {

	protected long id;
	protected String filename;
	protected String description;
	protected ArrayList locations = new ArrayList();

	public FileInformation() {
	}

	public FileInformation(long id, String filename, String description) {
		this.id = id;
		this.filename = filename;
		this.description = description;
	}

	public void setID(long value) {
		id = value;
	}

	public void setFilename(String value) {
		filename = value;
	}

	public void setDescription(String value) {
		description = value;
	}

	public void setLocations(ArrayList value) {
		locations = value;
	}

	public long getID() {
		return id;
	}

	public String getFilename() {
		return filename;
	}

	public String getDescription() {
		return description;
	}

	public ArrayList getLocations() {
		return locations;
	}

	/**
	 * FileLocation.equals decides what counts as a duplicate, so a location with the same non-zero
	 * id, or the same URI ignoring case, is not added twice.
	 */
	public void addLocation(FileLocation location) {
		if (!locations.contains(location)) {
			locations.add(location);
		}
	}

	/**
	 * An index outside 0..size-1 returns null instead of throwing.
	 */
	public FileLocation getLocation(int index) {
		if (index > -1 && index < locations.size())
			return (FileLocation) locations.get(index);
		else
			return null;
	}

	/**
	 * Case is ignored, so "A.jar" matches "a.jar" even when both have different non-zero ids.
	 */
	public boolean equals(Object obj) {
		// Assure they are in fact the same kind of object.
		if (!(obj instanceof FileInformation))
			return false;

		FileInformation fi = (FileInformation) obj;
		// Check if the ids are not zero and identical. If yes both are persistent and identical
		if (fi.getID() != 0 && fi.getID() == this.getID()) {
			return true;
		}

		// Did not match on id test validity by filename
		if (fi.getFilename().equalsIgnoreCase(this.getFilename())) {
			return true;
		}
		return false;
	}
}
