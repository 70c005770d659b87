package com.oracle.artifact.download;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/*****************************************************************************
*	Utility class for working with Java ZIP files
****************************************************************************/

public class ZipFileUtil
{
	//===========================================================================
	// CONSTANTS
	//===========================================================================

	private static final int BUFFER = 16384;
	/**
	 * Prefix and suffix name the temporary archive that both addAll methods build before it
	 * replaces the target file.
	 */
	private static final String TMP_PREFIX = "ZipFileUtil";
	private static final String TMP_SUFFIX = ".zip";
	private static final String ENCODING_CHARSET_NAME = "UTF-8";


	/**
	 *  Get a string list for all the zip entry names in the zip file.
	 *
	 * @param zipFile  the zip file to check
	 * @return  a list of Strings for each entry name in the zip file
	 */
	public static List<String> getZipEntryNames(File zipFile) throws Exception
	{
		List<String> result = new ArrayList<String>();
		// Names come back in the archive's central directory order; an archive with no entries
		// gives an empty list.
		ZipFile theZipFile = new ZipFile(zipFile);
		Enumeration<?> en = theZipFile.entries();
		while (en.hasMoreElements()) {
			ZipEntry entry = (ZipEntry)en.nextElement();
			result.add(entry.getName());
		}
		theZipFile.close();
		return result;
	}
	
	/**
	 * Return the java.util.jar.Manifest from a (JAR) file.
	 *
	 * @param jarfile A JAR or ZIP file
	 * @return Either a Manifest or null if anything fails.
	 */
	public static Manifest getManifest(File jarfile) {
		JarFile jfile = null;
		String path = jarfile.getAbsolutePath();

		// The extension test is a substring match anywhere in the absolute path, not a suffix
		// check; directories always return null.
		if (!jarfile.isDirectory() && (path.indexOf(".jar") > 0 || path.indexOf(".zip") > 0)) {
	      try {
		      jfile = new JarFile(jarfile);

		      Manifest manifest = jfile.getManifest();

		      // If manifest is null, then the JAR didn't have a MANIFEST
					return (manifest == null ? null : manifest);
				}
	      catch (IOException io) {
		      // If we couldn't open the jar file, then a manifest can't be found.
		      return null;
	      }
	      finally {
		      if (jfile != null) {
			      try {
				      jfile.close();
			      }
			      catch (IOException io) {
				      // no-op
			      }
		      }
	      }
		}
		// If it isn't a jar, then a manifest can't be found
		else {
			return null;
		}

	}
	//===========================================================================
	// PUBLIC METHODS
	//===========================================================================

	/**
	 * Adds all files in the collection to the zip. If a file with the same name is already
	 * present in the zip file it is replaced with the new copy.
	 *
	 * @param zipFile The original zip file.
	 * @param files List containing files to add to the zip file.
	 * @return Whether the file was successfully added.
	 */
	public static boolean addAll(File zipFile, List<File> files)
		throws Exception
	{
		// The new archive is built whole in a temporary file, so the target zip is written only
		// after every entry has been copied and added.
		FileOutputStream fos = null;
		ZipOutputStream zos = null;
		File tmpFile = null;
		
		try
		{
			//	create a temporary file to copy the zip data, including whatever
			//	additions are made by this method call
			tmpFile = FileUtils.createTempFile(TMP_PREFIX, TMP_SUFFIX);
	
			//	create the stream to write to the output zip archive
			fos = new FileOutputStream(tmpFile);
			zos = new ZipOutputStream(fos);
	
			//	create a buffer to copy from one stream to another; this is here
			//	to avoid needless buffer creation and GC
			byte buf[] = new byte[BUFFER];
	
	
			//	this list allows quick skipping entries that will be overwritten
			List<String> filenames = new ArrayList<String>();
			// Entries are matched by base file name only, so a file's directory never reaches the
			// archive. Two input files with the same name make putNextEntry throw a ZipException
			// for a duplicate entry.
			for (File file : files)
			{
				filenames.add(file.getName());
			}
	
	
			//	if this file already exists, copy its entries; an empty file (such as a
			//	new temp file) holds none
			if (zipFile.exists() && zipFile.length() > 0)
			{
				//	input streams from which to read the original zip struct
				ZipFile tmpZipFile = null;
				FileInputStream fis = null;
				ZipInputStream zin = null;
	
				// Entries are listed through the ZipInputStream but read through the ZipFile. A
				// ZipException at any point ends the copy and propagates, like any other
				// IOException, so the target zip is left as it was.
				try
				{
					//	construct the input streams
					tmpZipFile = new ZipFile(zipFile);
					fis = new FileInputStream(zipFile);
					zin = new ZipInputStream(fis);
	
					//	for each entry in the original zip...
					ZipEntry entry = zin.getNextEntry();
					while (entry != null)
					{
						//	...if this entry does not exist in the set to be added,
						//	copy it to the output zip
						if (!filenames.contains(entry.getName()))
						{
							// The original ZipEntry is reused, so the copy keeps its name and
							// recorded time.
							writeEntry(entry, tmpZipFile.getInputStream(entry), zos, buf);
						}
				
						//	continue writing the zip entries
						entry = zin.getNextEntry();
					}
				}
				catch (ZipException e)
				{
					//	an original zip that cannot be read fully is not replaced
					throw e;
				}
				finally
				{
					close(tmpZipFile);
					close(zin);
					close(fis);
				}
			}
	
	
			//	for each file to be added to the zipfile, write a new entry
			for (File f : files)
			{
				String entryName = f.getName();
				// lastModified gives 0 for a missing file; the FileInputStream below then throws
				// before an entry is written.
				long modified = f.lastModified();
	
				FileInputStream fis = null;
	
				try
				{
					fis = new FileInputStream(f);
			
					ZipEntry entry = new ZipEntry(entryName);
					entry.setTime(modified);
		
					writeEntry(entry, fis, zos, buf);
				}
				finally
				{
					close(fis);
				}
			}
	
			//	flush the buffer
			zos.close();
			// zos is closed before fos because closing it writes the archive's central directory
			// into fos. Both are nulled so the finally block does not close them a second time.
			zos = null;
	
			fos.close();
			fos = null;
	
	
			//	copy the temp file to the original file location
			FileUtils.copyFile(tmpFile, zipFile, true);
		}
		finally
		{
			close(zos);
			close(fos);
			// The temporary file is deleted whether the method succeeds or throws. An exception
			// before the copy leaves the target zip as it was.
			delete(tmpFile);
		}
		
		// Always true when it returns; every failure surfaces as an exception.
		return true;
	}

	
	
	/**
	 * Adds all files in the map to the zip. If a file with the same name (i.e.
	 * same name as the name associated with the file in the map) is already
	 * present in the zip file it is replaced with the new copy.
	 *
	 * @param zipFile The original zip file.
	 * @param files Map containing files to add to the zip file.
	 * @return Whether the files were successfully added.
	 */
	public static boolean addAll(File zipFile, Map<String, File> files)
		throws Exception
	{
        FileOutputStream fos = null;
        ZipOutputStream zos = null;
        File tmpFile = null;

        try
        {
            //	create a temporary file to copy the zip data, including whatever
            //	additions are made by this method call
            tmpFile = FileUtils.createTempFile(TMP_PREFIX, TMP_SUFFIX);

            //	create the stream to write to the output zip archive
            fos = new FileOutputStream(tmpFile);
            zos = new ZipOutputStream(fos);

            //	create a buffer to copy from one stream to another; this is here
            //	to avoid needless buffer creation and GC
            byte buf[] = new byte[BUFFER];

            //	if this file already exists, copy its entries; an empty file (such as a
            //	new temp file) holds none
            if (zipFile.exists() && zipFile.length() > 0)
            {
                //	input streams from which to read the original zip struct
                ZipFile tmpZipFile = null;
                FileInputStream fis = null;
                ZipInputStream zin = null;

                try
                {
                    //	construct the input streams
                    tmpZipFile = new ZipFile(zipFile);
                    fis = new FileInputStream(zipFile);
                    zin = new ZipInputStream(fis);

                    //	for each entry in the original zip...
                    ZipEntry entry = zin.getNextEntry();
                    while (entry != null)
                    {
                        //	...if this entry does not exist in the set to be added,
                        //	copy it to the output zip
                        if (!files.containsKey(entry.getName()))
                        {
                            writeEntry(entry, tmpZipFile.getInputStream(entry), zos, buf);
                        }

                        //	continue writing the zip entries
                        entry = zin.getNextEntry();
                    }
                }
                catch (ZipException e)
                {
                    //	an original zip that cannot be read fully is not replaced
                    throw e;
                }
                finally
                {
                    close(tmpZipFile);
                    close(zin);
                    close(fis);
                }
            }


            //	for each file to be added to the zipfile, write a new entry
            for (Map.Entry<String, File> mapEntry : files.entrySet())
            {
                // Keys are written exactly as given, so each key yields exactly one entry.
                String entryName = mapEntry.getKey();
                File f = mapEntry.getValue();
                long modified = f.lastModified();

                FileInputStream fis = null;

                try
                {
                    fis = new FileInputStream(f);

                    ZipEntry entry = new ZipEntry(entryName);
                    entry.setTime(modified);

                    writeEntry(entry, fis, zos, buf);
                }
                finally
                {
                    close(fis);
                }
            }


            //	flush the buffer
            zos.close();
            zos = null;

            fos.close();
            fos = null;

            //	copy the temp file to the original file location
            FileUtils.copyFile(tmpFile, zipFile, true);
        }
        finally
        {
    		close(zos);
    		close(fos);
    		delete(tmpFile);
        }

        return true;
    }

	//===========================================================================
	// HELPER METHODS
	//===========================================================================

	//	null-safe-and-exception-safe delete
	private static void delete(File file)
	{
		// The result of delete is ignored, so a temporary file that cannot be removed stays behind
		// without notice.
		if (file != null && file.exists())
		{
			file.delete();
		}
	}
	
	
	//	null-safe close
	private static void close(ZipFile zipFile) throws IOException
	{
		if (zipFile != null)
		{
			zipFile.close();
		}			
	}

	//	null-safe-and-exception-safe close
	private static void close(InputStream is)
	{
		if (is != null)
		{
			try
			{
				is.close();
			}
			catch (Exception e)
			{
				//	no-op
			}
		}			
	}

	//	null-safe-and-exception-safe close
	private static void close(OutputStream os)
	{
		if (os != null)
		{
			try
			{
				os.close();
			}
			catch (Exception e)
			{
				//	no-op
			}
		}			
	}

	//	write data from given input stream to zip output stream
	protected static void writeEntry(ZipEntry entry, InputStream in, ZipOutputStream out, byte[] buffer)
		throws IOException
	{
		out.putNextEntry(entry);
		
		BufferedInputStream bis = null;
		try
		{
			bis = new BufferedInputStream(in);
			// read returns -1 only at end of stream; a zero-length read writes nothing and the
			// loop continues.
			for (int count = bis.read(buffer); count >= 0; count = bis.read(buffer))
			{
				out.write(buffer, 0, count);
			}
	
			out.flush();
		}
		finally
		{
			// Closing the buffered wrapper also closes the caller's stream. closeEntry runs even
			// after a failed copy, so the next entry can still be started.
			close(bis);
			out.closeEntry();
		}
	}

	//	write the given string to the given entry in the zip output stream
	protected static void writeEntry(ZipEntry entry, String data, ZipOutputStream out, byte[] buffer)
		throws IOException
	{
		out.putNextEntry(entry);

		ByteArrayInputStream bais = null;
		try
		{
			// The string is always encoded as UTF-8, whatever the platform default; a null string
			// throws here after the entry was opened.
			bais = new ByteArrayInputStream(data.getBytes(ENCODING_CHARSET_NAME));
	
			for (int count = bais.read(buffer); count >= 0; count = bais.read(buffer))
			{
				out.write(buffer, 0, count);
			}
		}
		finally
		{
			close(bais);
			out.closeEntry();
		}
	}	
}
