/*
 * Tests the file-system naming context over a temporary folder: sorted listing, resource info for
 * files and folders, and refusal of names that climb above the document base. The helper builds a
 * sub folder holding a five-byte file and an empty folder.
 */
package com.renrevik.enterprise.deltav.naming.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileDirContextTest
{
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/**
	 * TemporaryFolder.newFolder fails if the folder already exists. Each test may therefore call
	 * this helper only once.
	 */
	private FileDirContext root() throws Exception
	{
		File lDir = mFolder.newFolder("sub");
		FileOutputStream lOut = new FileOutputStream(new File(lDir, "b.txt"));
		lOut.write(new byte[5]);
		lOut.close();
		new File(lDir, "a").mkdir();
		FileDirContext lRet = new FileDirContext();
		lRet.setDocBase(mFolder.getRoot().getPath());
		return lRet;
	}

	@Test
	public void listsAFolderSortedWithFoldersAsContexts() throws Exception
	{
		NamingEnumeration lEnum = root().list("/sub");
		NameClassPair lFirst = (NameClassPair) lEnum.next();
		// The folder a sorts before b.txt and is reported under the context's own class name,
		// which marks it as a sub-context.
		assertEquals("a", lFirst.getName());
		assertEquals(FileDirContext.class.getName(), lFirst.getClassName());
		assertEquals("b.txt", ((NameClassPair) lEnum.next()).getName());
		assertFalse(lEnum.hasMore());
	}

	@Test
	public void resourceInfoDescribesFilesAndFolders() throws Exception
	{
		FileDirContext lRoot = root();
		ResourceInfo lDir = new ResourceInfo("/sub/", lRoot);
		assertTrue(lDir.isCollection());
		ResourceInfo lFile = new ResourceInfo("b.txt", lDir.getDirectory());
		assertTrue(lFile.exists());
		assertFalse(lFile.isCollection());
		assertEquals(5L, lFile.getLength());
		assertFalse(new ResourceInfo("/sub/none", lRoot).exists());
	}

	@Test(expected = NameNotFoundException.class)
	public void namesAboveTheFolderAreNotFound() throws Exception
	{
		// /sub/../.. climbs above the document base, then names the temporary folder itself. The
		// lookup must throw rather than resolve a path outside the base.
		root().lookup("/sub/../../" + mFolder.getRoot().getName());
	}
}
