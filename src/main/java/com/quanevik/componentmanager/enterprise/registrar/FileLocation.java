package com.quanevik.componentmanager.enterprise.registrar;

/**
 * One place a file can be fetched from, identified by its id once stored and otherwise by its URI.
 */
public class FileLocation {

	protected long id;
	public String uri;
	public String description;

	public FileLocation() {
	}

	public FileLocation(long id, String uri, String description) {
		this.id = id;
		this.uri = uri;
		this.description = description;
	}

	public void setID(long value) {
		id = value;
	}

	public void setURI(String value) {
		uri = value;
	}

	public void setDescription(String value) {
		description = value;
	}

	public long getID() {
		return id;
	}

	public String getURI() {
		return uri;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Locations whose URIs differ only in case match even with different non-zero ids;
	 * FileInformation.addLocation relies on this to skip duplicates.
	 */
	public boolean equals(Object obj) {
		// Assure they are in fact the same kind of object.
		if (!(obj instanceof FileLocation))
			return false;

		FileLocation fl = (FileLocation) obj;
		// Check if the ids are not zero and identical. If yes both are persistent and identical
		if (fl.getID() != 0 && fl.getID() == this.getID()) {
			return true;
		}

		// Did not match on id test validity by URI
		if (fl.getURI().equalsIgnoreCase(this.getURI())) {
			return true;
		}
		return false;
	}
}
