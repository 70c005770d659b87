package com.renrevik.enterprise.deltav.naming.resources;

import java.io.File;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;

/**
 * What a path names in a directory context: whether it exists, whether it is a collection, and
 * the length and date of the file behind it.
 */
public class ResourceInfo {

	protected String mPath;
	protected DirContext mResources;
	protected Object mObject = null;

	/**
	 * Looks the path up in the context; a path that is not found does not exist.
	 */
	public ResourceInfo(String pPath, DirContext pResources) {
		mPath = pPath;
		mResources = pResources;
		try {
			mObject = pResources.lookup(pPath);
		} catch (NamingException e) {
			mObject = null;
		}
	}

	public boolean exists() {
		return mObject != null;
	}

	public boolean isCollection() {
		return mObject instanceof DirContext;
	}

	public String getPath() {
		return mPath;
	}

	/**
	 * The context the path was looked up in.
	 */
	public DirContext getResources() {
		return mResources;
	}

	/**
	 * The context of the collection, or null when the path is no collection.
	 */
	public DirContext getDirectory() {
		return isCollection() ? (DirContext) mObject : null;
	}

	/**
	 * The file behind the path: a file, or the folder of a FileDirContext; null if there is none.
	 */
	protected File getFile() {
		if (mObject instanceof FileDirContext) {
			return ((FileDirContext) mObject).mBase;
		}
		return mObject instanceof File ? (File) mObject : null;
	}

	/**
	 * Length in bytes, 0 when there is no file.
	 */
	public long getLength() {
		File lFile = getFile();
		return lFile == null ? 0L : lFile.length();
	}

	/**
	 * Last modification in milliseconds since 1970, 0 when there is no file.
	 */
	public long getDate() {
		File lFile = getFile();
		return lFile == null ? 0L : lFile.lastModified();
	}
}
