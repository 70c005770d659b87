/*
 * Serves the files under one local folder through the DirContext interface, answering only lookup
 * and list. setDocBase has to run before lookup or list, since file resolves every name against
 * the folder it stores. lookup turns a name into a java.io.File, or into a new FileDirContext
 * rooted at a subfolder, so walking down a tree builds one context per folder. list calls lookup
 * again for each entry it finds. Every other operation throws OperationNotSupportedException, and
 * close does nothing.
 */
package com.renrevik.enterprise.deltav.naming.resources;

import com.renrevik.enterprise.deltav.naming.NamingContextEnumeration;
import com.renrevik.enterprise.deltav.naming.NamingEntry;
import com.renrevik.enterprise.deltav.util.RequestUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NotContextException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;

/**
 * A read-only directory context over a folder of the local file system. Names are paths
 * below the folder ("", "/" and "." name the folder itself); a name that steps above the
 * folder is not found. Looking up a folder gives its FileDirContext, a file gives its
 * java.io.File. Only lookup and list are supported.
 */
public class FileDirContext implements DirContext {

	/** The folder this context stands for. */
	File mBase = null;

	/**
	 * Leaves mBase null; a caller must follow with setDocBase before lookup or list.
	 */
	public FileDirContext() {
	}

	/**
	 * Sets the folder this context stands for.
	 */
	public void setDocBase(String pDocBase) {
		// A missing base is refused here rather than left to fail later inside the File
		// constructor.
		if (pDocBase == null) {
			throw new IllegalArgumentException("FileDirContext: no document base given");
		}
		File lBase = new File(pDocBase);
		// isDirectory is false both for a path that does not exist and for a plain file, so after
		// this check mBase is always an existing folder.
		if (!lBase.isDirectory()) {
			throw new IllegalArgumentException("FileDirContext: document base [" + pDocBase + "] is not a directory");
		}
		// Kept in absolute form, so the child contexts lookup builds from getPath() carry full
		// paths as well.
		mBase = lBase.getAbsoluteFile();
	}

	/**
	 * Returns the file the name stands for, or null when it does not exist or lies outside the
	 * folder.
	 */
	protected File file(String pName) {
		// When normalize gives null, the name counts as not found and no exception is thrown here.
		String lPath = RequestUtil.normalize(pName);
		if (lPath == null) {
			return null;
		}
		// File(parent, child) always places the child below mBase, so a normalized name such as
		// "/a/b.txt" becomes mBase/a/b.txt.
		File lRet = new File(mBase, lPath);
		// A name that does not exist yields null, which lookup and list both turn into
		// NameNotFoundException.
		return lRet.exists() ? lRet : null;
	}

	public Object lookup(String pName) throws NamingException {
		File lFile = file(pName);
		if (lFile == null) {
			throw new NameNotFoundException(pName);
		}
		// Each folder lookup builds a fresh context, and setDocBase checks it once more;
		// ResourceInfo tells collections apart by this DirContext type.
		if (lFile.isDirectory()) {
			FileDirContext lRet = new FileDirContext();
			lRet.setDocBase(lFile.getPath());
			return lRet;
		}
		// A plain file comes back as the File itself; GetCommand casts the result and opens it for
		// reading.
		return lFile;
	}

	public Object lookup(Name pName) throws NamingException {
		return lookup(pName.toString());
	}

	/**
	 * Lists the folder's entries by name, each with the object lookup would give for it.
	 */
	public NamingEnumeration list(String pName) throws NamingException {
		File lDir = file(pName);
		if (lDir == null) {
			throw new NameNotFoundException(pName);
		}
		// File.list returns null when the path is no folder or cannot be read, so listing a plain
		// file ends in NotContextException.
		String[] lNames = lDir.list();
		if (lNames == null) {
			throw new NotContextException(pName);
		}
		// Sorting fixes the order regardless of the file system; String order is case-sensitive,
		// so "B.txt" comes before "a.txt".
		Arrays.sort(lNames);
		Vector lEntries = new Vector();
		for (int i = 0; i < lNames.length; i++) {
			// Each entry is looked up again by its full name, so with pName "" (as PropFindCommand
			// calls it) the entry "x" is looked up as "/x". An entry removed between listing and
			// lookup throws NameNotFoundException and ends the whole list.
			lEntries.addElement(new NamingEntry(lNames[i], lookup(pName + "/" + lNames[i])));
		}
		return new NamingContextEnumeration(lEntries);
	}

	public NamingEnumeration list(Name pName) throws NamingException {
		return list(pName.toString());
	}

	/**
	 * A new exception with the same message is built for each call, so no exception object is
	 * shared between threads.
	 */
	private static NamingException unsupported() {
		return new OperationNotSupportedException("FileDirContext is read-only and supports lookup and list only");
	}

	/**
	 * Every method from here on, except close, only throws unsupported(), so any write, attribute
	 * or search request fails with OperationNotSupportedException.
	 */
	public void bind(Name n, Object o) throws NamingException { throw unsupported(); }
	public void bind(String n, Object o) throws NamingException { throw unsupported(); }
	public void rebind(Name n, Object o) throws NamingException { throw unsupported(); }
	public void rebind(String n, Object o) throws NamingException { throw unsupported(); }
	public void unbind(Name n) throws NamingException { throw unsupported(); }
	public void unbind(String n) throws NamingException { throw unsupported(); }
	public void rename(Name o, Name n) throws NamingException { throw unsupported(); }
	public void rename(String o, String n) throws NamingException { throw unsupported(); }
	public NamingEnumeration listBindings(Name n) throws NamingException { throw unsupported(); }
	public NamingEnumeration listBindings(String n) throws NamingException { throw unsupported(); }
	public void destroySubcontext(Name n) throws NamingException { throw unsupported(); }
	public void destroySubcontext(String n) throws NamingException { throw unsupported(); }
	public javax.naming.Context createSubcontext(Name n) throws NamingException { throw unsupported(); }
	public javax.naming.Context createSubcontext(String n) throws NamingException { throw unsupported(); }
	public Object lookupLink(Name n) throws NamingException { throw unsupported(); }
	public Object lookupLink(String n) throws NamingException { throw unsupported(); }
	public NameParser getNameParser(Name n) throws NamingException { throw unsupported(); }
	public NameParser getNameParser(String n) throws NamingException { throw unsupported(); }
	public Name composeName(Name n, Name p) throws NamingException { throw unsupported(); }
	public String composeName(String n, String p) throws NamingException { throw unsupported(); }
	public Object addToEnvironment(String n, Object v) throws NamingException { throw unsupported(); }
	public Object removeFromEnvironment(String n) throws NamingException { throw unsupported(); }
	public Hashtable getEnvironment() throws NamingException { throw unsupported(); }
	/**
	 * The context keeps only a File and holds nothing open, so close has nothing to release and
	 * does not throw.
	 */
	public void close() throws NamingException { }
	public String getNameInNamespace() throws NamingException { throw unsupported(); }
	public Attributes getAttributes(Name n) throws NamingException { throw unsupported(); }
	public Attributes getAttributes(String n) throws NamingException { throw unsupported(); }
	public Attributes getAttributes(Name n, String[] a) throws NamingException { throw unsupported(); }
	public Attributes getAttributes(String n, String[] a) throws NamingException { throw unsupported(); }
	public void modifyAttributes(Name n, int m, Attributes a) throws NamingException { throw unsupported(); }
	public void modifyAttributes(String n, int m, Attributes a) throws NamingException { throw unsupported(); }
	public void modifyAttributes(Name n, ModificationItem[] m) throws NamingException { throw unsupported(); }
	public void modifyAttributes(String n, ModificationItem[] m) throws NamingException { throw unsupported(); }
	public void bind(Name n, Object o, Attributes a) throws NamingException { throw unsupported(); }
	public void bind(String n, Object o, Attributes a) throws NamingException { throw unsupported(); }
	public void rebind(Name n, Object o, Attributes a) throws NamingException { throw unsupported(); }
	public void rebind(String n, Object o, Attributes a) throws NamingException { throw unsupported(); }
	public DirContext createSubcontext(Name n, Attributes a) throws NamingException { throw unsupported(); }
	public DirContext createSubcontext(String n, Attributes a) throws NamingException { throw unsupported(); }
	public DirContext getSchema(Name n) throws NamingException { throw unsupported(); }
	public DirContext getSchema(String n) throws NamingException { throw unsupported(); }
	public DirContext getSchemaClassDefinition(Name n) throws NamingException { throw unsupported(); }
	public DirContext getSchemaClassDefinition(String n) throws NamingException { throw unsupported(); }
	public NamingEnumeration search(Name n, Attributes a, String[] r) throws NamingException { throw unsupported(); }
	public NamingEnumeration search(String n, Attributes a, String[] r) throws NamingException { throw unsupported(); }
	public NamingEnumeration search(Name n, Attributes a) throws NamingException { throw unsupported(); }
	public NamingEnumeration search(String n, Attributes a) throws NamingException { throw unsupported(); }
	public NamingEnumeration search(Name n, String f, SearchControls c) throws NamingException { throw unsupported(); }
	public NamingEnumeration search(String n, String f, SearchControls c) throws NamingException { throw unsupported(); }
	public NamingEnumeration search(Name n, String f, Object[] a, SearchControls c) throws NamingException { throw unsupported(); }
	public NamingEnumeration search(String n, String f, Object[] a, SearchControls c) throws NamingException { throw unsupported(); }
}
