/*
 * Static helpers for file names and paths, text and byte I/O, temporary files and directories,
 * copying from files, URLs and strings, and extracting zip archives. copyFile and
 * copyURLSourceToFile open a buffered stream and pass it to writeStreamSourceToFile. That method
 * first calls prepareTargetFile, which applies the overwrite flag, creates missing parent
 * directories and the empty target, and then streams the bytes across. copyStringSourceToFile uses
 * the same preparation step. Relative paths, common roots and zip extraction all rely on
 * isInsideDirectory, which compares canonical paths. Nothing is shared between calls: every member
 * is static, and the private constructor blocks instances.
 */
package com.oracle.artifact.download;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class FileUtils {

    /**
     * The last occurrence of this character in a name marks where the extension begins.
     */
    public static final char EXTENSION_SEPARATOR = '.';
    /**
     * Chunk size, in chars or bytes, used by most of the read and write loops below.
     */
    private final static int DEFAULT_BUFFER_SIZE = 4096;
    /**
     * A system property key, not a path; the temp-file methods look it up with System.getProperty
     * to find the temporary directory.
     */
    public static final String DIR_TEMP = "java.io.tmpdir";

    private FileUtils() { }

    /**
     * Returns the text after the last dot, or null when the name is null or has no dot. Any dot
     * counts, so "archive.tar.gz" gives "gz", ".profile" gives "profile", and a trailing dot gives
     * an empty string.
     */
    public static String getExtension(final String fileName) {
        if (fileName == null) {
            return null;
        }
        int extensionDot = fileName.lastIndexOf(EXTENSION_SEPARATOR);

        if (extensionDot >= 0) {
            return fileName.substring(extensionDot + 1);
        } else {
            return null;
        }
    }

    /**
     * Looks only at getName, so dots in parent directory names never count as an extension.
     */
    public static String getExtension(final File f) {
        // Null argument okay.
        return (f != null ? FileUtils.getExtension(f.getName()) : null);
    }

    public static String getFileNameWithoutExtension(final File f) {
        if (f != null) {
            String extension = FileUtils.getExtension(f);

            if ((extension != null) && f.getName().endsWith(extension)) {
                // Removes the extension and its dot: "report.txt" has length 10 and extension
                // "txt" has length 3, so endIndex is 10 - 3 - 1 = 6 and the result is "report". A
                // name without a dot is returned whole.
                int endIndex = ((f.getName().length() - extension.length()) - 1);

                return f.getName().substring(0, endIndex);
            } else {
                return f.getName();
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the path of file relative to rootDir with forward slashes, or an empty string when
     * both are the same path. Returns null when either argument is null, rootDir is a plain file,
     * either does not exist, or file lies outside rootDir.
     */
    public static String getRelativePathFromRoot(final File rootDir, final File file) throws IOException {
        if ((rootDir == null) || (file == null) || rootDir.isFile() || !rootDir.exists() ||
                !file.exists()) {
            return null;
        }

        // Canonical forms resolve symlinks and . or .. segments, so the prefix cut below lines up
        // with the comparison that isInsideDirectory makes.
        String dirPath = rootDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();

        if (!isInsideDirectory(rootDir, file)) {
            return null;
        }

        // The +1 skips the separator after the root: root /a/b and file /a/b/c/d.txt give c/d.txt.
        String path = filePath.equals(dirPath) ? "" : filePath.substring(dirPath.length() + 1);

        // Standardize on / path separator.
        return path.replace('\\', '/');
    }

    /**
     * Finds the deepest directory that contains every given file. It walks upward from the first
     * file, or from its parent when that file is not a directory, until isInsideDirectory holds
     * for all of them. An empty list returns null, and files on different file-system roots throw
     * IllegalArgumentException. Example: /x/a/b.txt and /x/a/c/d.txt start at /x/a, which holds
     * both, so /x/a is returned.
     */
    public static File findRootDirectory(final List<File> files) throws IOException {
        if (files.size() == 0) {
            return null;
        }

        // Make all files canonical, resolve symlinks, dereference . and .., etc.
        List<File> canonicalFiles = new ArrayList<File>(files.size());

        for (File f : files) {
            canonicalFiles.add(f.getCanonicalFile());
        }

        // Determine the file system root the target directory is on.
        File fsRoot = null;

        // Takes the first listed root whose canonical path prefixes the first file, such as / for
        // /home/u/a.txt.
        for (File root : File.listRoots()) {
            String rootPath = root.getCanonicalPath();
            String filePath = canonicalFiles.get(0).getCanonicalPath();

            if (filePath.startsWith(rootPath)) {
                fsRoot = root;

                break;
            }
        }

        String fsRootPath = fsRoot.getCanonicalPath();

        // Make sure all files are under the same file system root.
        // If not, we can't possibly find a common root.
        for (File f : canonicalFiles) {
            String filePath = f.getCanonicalPath();

            if (!filePath.startsWith(fsRootPath)) {
                throw new IllegalArgumentException("The specified files must all exist under the " +
                        "same file system root directory.");
            }
        }

        File rootDir = canonicalFiles.get(0);

        // Start with the parent of the first file if not a directory.
        if (!rootDir.isDirectory()) {
            rootDir = rootDir.getParentFile();
        }

        boolean rootNotFound = true;

        // Starting with the parent directory of the canonical first file, move upward
        // and stop at the first root directory that contains all the files.
        while ((rootDir != null) && rootNotFound) {
            String rootPath = rootDir.getCanonicalPath();
            // Assumes this level works; any file outside it sets the flag again and moves one
            // level up, and the while loop retries.
            rootNotFound = false;

            for (File f : canonicalFiles) {
                String filePath = f.getCanonicalPath();

                if (!isInsideDirectory(rootDir, f)) {
                    rootNotFound = true;
                    rootDir = rootDir.getParentFile();

                    break;
                }
            }
        }

        // Can be null if getParentFile runs out before a directory containing every file is found.
        return rootDir;
    }

    /**
     * Tests a name by trying to create it in the temporary directory. Returns true only when
     * createNewFile made a new file, which is then deleted. A name that already exists there gives
     * false, as does one that makes creation throw. The delete result is not checked and does not
     * affect the answer.
     */
    public static boolean checkFileNameIsValid(final String filename) {
        boolean created = false;
        String tempdir = System.getProperty(DIR_TEMP);
        File file = null;

        try {
            file = new File(tempdir, filename);
            created = file.createNewFile();
        }
        catch (IOException e) {
            return false;
        }
        catch (Exception e) {
            return false;
        }

        if (created) {
            // Remove the temp file.
            try {
                file.delete();
            }
            catch (Exception e) { }
        }

        return created;
    }

    /**
     * The caller owns the returned stream and must close it. Throws FileNotFoundException if the
     * file cannot be opened.
     */
    public static InputStream convertToInputStream(final File file) throws FileNotFoundException {
        FileInputStream fis = new FileInputStream(file);
        InputStream is = new BufferedInputStream(fis);

        return is;
    }

    /**
     * Reads the whole file with FileReader, which uses the platform default charset. The reader is
     * closed even when reading fails, and a null file gives null.
     */
    public static String slurp(final File file) throws IOException {
        if (file == null) {
            return null;
        }

        FileReader reader = new FileReader(file);

        try {
            return slurp(reader);
        }
        finally {
            reader.close();
        }
    }

    /**
     * Reads until end of stream and returns every character read. The reader is not closed here,
     * so closing it stays the caller's job. A null reader gives null, and an empty one gives an
     * empty string.
     */
    public static String slurp(final Reader in) throws IOException {
        if (in == null) {
            return null;
        }

        StringBuffer fileData = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(in);
        char[] buf = new char[DEFAULT_BUFFER_SIZE];
        int numRead = 0;

        while ((numRead = reader.read(buf)) != -1) {
            String readData = String.valueOf(buf, 0, numRead);

            fileData.append(readData);
            buf = new char[DEFAULT_BUFFER_SIZE];
        }

        return fileData.toString();
    }

    /**
     * Opens the URL and reads its body as text in the default charset through slurp. Failures to
     * connect or to get the stream are rethrown as IOException with the URL and cause in the
     * message; the original exception is not attached. The reader is closed in finally, and an
     * error on close is dropped.
     */
    public static String readFromURL(final URL url) throws IOException {
        URLConnection urlConnection;

        try {
            urlConnection = url.openConnection();
        } catch (IOException e) {
            String msg = "Unable to connect to URL: '"
                    + url.toExternalForm() + "': '" + e.getLocalizedMessage() + "'.";

            throw new IOException(msg);
        }

        InputStream is;

        try {
            is = urlConnection.getInputStream();
        } catch (IOException e) {
            String msg = "Unable to read from URL: '"
                    + url.toExternalForm() + "': '" + e.getLocalizedMessage() + "'.";

            throw new IOException(msg);
        }

        InputStreamReader isr = new InputStreamReader(is);

        String results;

        try {
            results = FileUtils.slurp(isr);
        } finally {
            try {
                // A failure on close does not change the result.
                isr.close();
            } catch (IOException e) {
                // No need to rethrow exception.
            }
        }

        return results;
    }

    /**
     * Copies a class-path resource into the temporary directory under fileName and returns that
     * File; writeResourceToFile decides the failure cases.
     */
    public static File writeResourceToTmpFile(final String resourceName,
            final String fileName) throws Exception {
        String tmpDir = System.getProperty(DIR_TEMP);
        File f = new File(tmpDir + File.separator + fileName);
        writeResourceToFile(resourceName, f);

        return f;
    }

    /**
     * Copies a resource from the system class loader into f, replacing any existing file. f is
     * deleted before the missing-resource check, so a bad resource name still removes f and then
     * throws IOException. I/O errors are printed and rethrown. The streams are flushed and closed
     * in finally, and errors on close are ignored.
     */
    public static void writeResourceToFile(final String resourceName,
            final File f) throws Exception {
        InputStream is = null;
        FileOutputStream fio = null;
        BufferedOutputStream bos = null;

        try {
            is = ClassLoader.getSystemResourceAsStream(resourceName);

            if (f.exists()) {
                f.delete();
            }

            if (is == null) {
                String msg = "The resource '" + resourceName + "' could not be found.";

                throw new IOException(msg);
            }

            fio = new FileOutputStream(f);
            bos = new BufferedOutputStream(fio);

            byte[] buff = new byte[4096];
            int bytesRead;

            // Copies 4096-byte chunks until read returns -1.
            while (-1 != (bytesRead = is.read(buff, 0, buff.length))) {
                bos.write(buff, 0, bytesRead);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignore) {
                    // Ignored exception - this just ensures the stream is closed.
                }
            }

            if (bos != null) {
                try {
                    bos.flush();
                } catch (IOException ignore) {
                    // Ignored exception - this just ensures the stream is closed.
                }

                try {
                    bos.close();
                } catch (IOException ignore) {
                    // Ignored exception - this just ensures the stream is closed.
                }
            }
        }
    }

    /**
     * Reads the file in DEFAULT_BUFFER_SIZE chunks with FileReader, which uses the default
     * charset. Only positive counts are appended, so the final -1 read adds nothing. An error on
     * close is swallowed.
     */
    public static String readFileAsString(final File file) throws IOException {
        char[] cbuf = new char[DEFAULT_BUFFER_SIZE];
        StringBuffer sb = new StringBuffer();
        int len = 0;
        FileReader fr = new FileReader(file);

        while (len != -1) {
            len = fr.read(cbuf, 0, DEFAULT_BUFFER_SIZE);

            if (len > 0) {
                sb.append(cbuf, 0, len);
            }
        }

        try {
            fr.close();
        } catch (IOException ioe) {
            // Purposely not rethrowing this closing exception if thrown...
        }

        return sb.toString();
    }

    /**
     * Returns one entry per line with the terminators removed, so an empty file gives an empty
     * array. Scanner decodes with the platform default charset, and the Scanner is closed even
     * when reading fails.
     */
    public static String[] readFileLineByLine(final File file) throws IOException {
        List<String> lines = new ArrayList<String>();
        Scanner scanner = new Scanner(file);

        try {
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();

                lines.add((line == null) ? "" : line);
            }
        } finally {
            scanner.close();
        }

        return lines.toArray(new String[lines.size()]);
    }

    /**
     * Writes content as text in the default charset, replacing any existing file. Closing the
     * BufferedWriter flushes it and also closes the FileWriter.
     */
    public static void writeFile(final File file, final String content) throws IOException {
        FileWriter fw = new FileWriter(file);
        BufferedWriter bw = new BufferedWriter(fw);

        try {
            bw.write(content);
        } finally {
            bw.close();
        }
    }

    /**
     * Writes the bytes, replacing any existing file. Write and flush errors propagate. Closing bos
     * also closes fos, so the second close has nothing left to do, and errors from either close
     * are ignored.
     */
    public static void writeFile(final File file, final byte[] content) throws IOException {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        try {
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);

            bos.write(content);
            bos.flush();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    // Ignored... this just ensures the stream is closed.
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // Ignored... this just ensures the stream is closed.
                }
            }
        }
    }

    /**
     * Returns the immediate subdirectories, or an empty array when dir is null, missing or a plain
     * file. listFiles may still return null if the directory cannot be listed.
     */
    public static File[] getSubdirectories(final File dir) throws IOException {
        if ((dir == null) || !dir.exists() || dir.isFile()) {
            return new File[0];
        }

        return dir.listFiles(new FileFilter() {
                    public boolean accept(final File file) {
                        return file.isDirectory();
                    }
                });
    }

    /**
     * Lists plain files whose names end with extension, ignoring case. The match is a raw suffix:
     * "xml" and ".xml" both match "a.xml", and "xml" also matches "notxml". A null extension
     * matches every file. With recursive set, recurseDirectory walks every subdirectory; otherwise
     * only dir is listed. A null, missing or plain-file dir gives an empty array.
     */
    public static File[] getFilesWithExtension(final File dir, final String extension,
            final boolean recursive) throws IOException {
        if ((dir == null) || !dir.exists() || dir.isFile()) {
            return new File[0];
        }

        FilenameFilter extensionFilter = new FilenameFilter() {
                    public boolean accept(final File directory, final String name) {
                        File f = new File(directory, name);

                        if (f.isDirectory()) {
                            return false;
                        }

                        if (extension == null) {
                            return true;
                        }

                        // Compares the tail of the name with the same length as extension:
                        // "pom.XML" with ".xml" compares ".XML" against ".xml", which matches. A
                        // name shorter than the extension cannot match.
                        if (name.length() >= extension.length()) {
                            String extensionMatch =
                                name.substring(name.length() - extension.length());

                            return extension.equalsIgnoreCase(extensionMatch);
                        } else {
                            return false;
                        }
                    }
                };

        if (recursive) {
            List<File> matchedFiles = new ArrayList<File>();

            recurseDirectory(dir, extensionFilter, matchedFiles);

            return matchedFiles.toArray(new File[matchedFiles.size()]);
        } else {
            return dir.listFiles(extensionFilter);
        }
    }

    /**
     * Deletes a tree depth first: each subdirectory is emptied and removed, then this directory's
     * files, and the directory itself last, because File.delete fails on a non-empty directory.
     * Delete results are not checked, so entries that cannot be removed stay without an error. A
     * null, missing or plain-file argument does nothing.
     */
    public static void deleteRecursive(final File dir) throws IOException {
        if ((dir == null) || !dir.exists() || dir.isFile()) {
            return;
        }

        File[] subdirs = getSubdirectories(dir);

        for (int i = 0; i < subdirs.length; i++) {
            deleteRecursive(subdirs[i]);
        }

        File[] files = dir.listFiles();

        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }

        dir.delete();
    }

    /**
     * Creates dirPath and any missing parents under the temporary directory and returns it. An
     * existing directory is returned as it is, and the result of mkdirs is not checked.
     */
    public static File createTempDir(final String dirPath) throws Exception {
        String tmpDir = System.getProperty(DIR_TEMP);
        File tmp = new File(tmpDir, dirPath);

        tmp.mkdirs();

        return tmp;
    }

    /**
     * Builds a name from a letter followed by System.currentTimeMillis(), starting with 'a'. While
     * that path exists, it sleeps 100 ms, moves to the next letter and retries, up to 10 times.
     * After that it uses the last name whether or not that path exists, calls mkdirs and returns
     * the File.
     */
    public static File createTempDir() throws Exception {
        String tmpDir = System.getProperty(DIR_TEMP);
        Character offset = new Character('a');
        String name = "" + offset + System.currentTimeMillis();
        File tmp = new File(tmpDir + File.separator + name);
        int count = 0;

        while (tmp.exists() && (count < 10)) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                // Purposely not propagating this.
            }

            // Moves on to the next letter, and starts again at 'a' if offset ever leaves the
            // letters.
            if (!Character.isLetter(offset)) {
                offset = new Character('a');
            } else {
                offset++;
            }

            name = "" + offset + System.currentTimeMillis();
            tmp = new File(tmpDir + File.separator + name);
            count++;
        }

        tmp.mkdirs();

        return tmp;
    }

    /**
     * Uses the same naming and retry loop as createTempDir, wrapped in prefix and suffix. A null
     * prefix becomes empty and a null suffix becomes ".tmp", so prefix "dl" gives "dla" plus the
     * millisecond count plus ".tmp". The result of createNewFile is ignored, so a name that still
     * exists after ten retries is returned as it is.
     */
    public static File createTempFile(final String prefix, final String suffix) throws Exception {
        String tmpDir = System.getProperty(DIR_TEMP);
        Character offset = new Character('a');
        String pfx = (prefix != null) ? prefix : "";
        String sfx = (suffix != null) ? suffix : ".tmp";
        String name = (pfx + offset + System.currentTimeMillis() + sfx);
        File tmp = new File(tmpDir + File.separator + name);
        int count = 0;

        while (tmp.exists() && (count < 10)) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                // Purposely not propagating this.
            }

            if (!Character.isLetter(offset)) {
                offset = new Character('a');
            } else {
                offset++;
            }

            name = (pfx + offset + System.currentTimeMillis() + sfx);
            tmp = new File(tmpDir + File.separator + name);
            count++;
        }

        tmp.createNewFile();

        return tmp;
    }

    /**
     * Moves oldFilePath to newFilePath. An existing target throws IllegalArgumentException unless
     * overwrite is set, in which case the target is deleted first. When renameTo returns false,
     * for example across file systems, it falls back to copyFile and then deletes the source. Copy
     * failures surface as IOException.
     */
    public static void renameFile(final String oldFilePath, final String newFilePath,
            final boolean overwrite) throws Exception {
        File oldFile = new File(oldFilePath);
        File newFile = new File(newFilePath);

        if (newFile.exists()) {
            if (!overwrite) {
                String msg = "The file '" + newFilePath + "' already exists.";

                throw new IllegalArgumentException(msg);
            } else {
                newFile.delete();
            }
        }

        boolean renamed = false;

        try {
            // Anything renameTo throws, such as SecurityException, is replaced by a plain
            // Exception with both paths in its message.
            renamed = oldFile.renameTo(newFile);
        } catch (Exception e) {
            String msg = "Unable to rename the file '" + oldFilePath + "' to '" + newFilePath + "'.";

            throw new Exception(msg);
        }

        if (!renamed) {
            copyFile(new File(oldFilePath), new File(newFilePath), overwrite);
            oldFile.delete();
        }
    }

    /**
     * Copies a readable regular file into targetFile through writeStreamSourceToFile and returns
     * true when it finishes. A null, unreadable or non-file source throws IOException before the
     * target is touched. An empty source also throws IOException, but only after the target has
     * been created or truncated.
     */
    public static boolean copyFile(final File sourceFile, final File targetFile,
            final boolean overwrite) throws IOException {
        if ((sourceFile == null) || !sourceFile.canRead() || !sourceFile.isFile()) {
            String msg = "Cannot read from source file '" + sourceFile + "'.";

            throw new IOException(msg);
        }

        BufferedInputStream bufferedSrcStream = null;

        try {
            bufferedSrcStream = new BufferedInputStream(new FileInputStream(sourceFile));

            return writeStreamSourceToFile(bufferedSrcStream, targetFile, overwrite);
        } finally {
            // Closes again after writeStreamSourceToFile has closed it; a repeated close on a
            // BufferedInputStream does nothing, and errors are ignored.
            if (bufferedSrcStream != null) {
                try {
                    bufferedSrcStream.close();
                } catch (Exception e) {
                    // Purposely not rethrowing this.
                }
            }
        }
    }

    /**
     * Downloads the URL into targetFile. For HTTP and HTTPS connections, any status other than 200
     * throws IOException with the server's response message before the target is touched. Other
     * URL types go straight to the stream. The overwrite rules and the empty-body case follow
     * writeStreamSourceToFile.
     */
    public static boolean copyURLSourceToFile(final URL sourceURL, final File targetFile,
            final boolean overwrite) throws IOException {
        BufferedInputStream bufferedSrcStream = null;

        try {
            URLConnection connection = sourceURL.openConnection();

            if (connection instanceof HttpURLConnection) {
                HttpURLConnection httpConnection = (HttpURLConnection) connection;

                int responseCode = httpConnection.getResponseCode();

                if (responseCode != HttpURLConnection.HTTP_OK) {
                    String msg = "The HTTP connection to URL '" + sourceURL + "' had an error: '" +
                            httpConnection.getResponseMessage() + "'.";

                    throw new IOException(msg);
                }
            }

            bufferedSrcStream = new BufferedInputStream(connection.getInputStream());

            return writeStreamSourceToFile(bufferedSrcStream, targetFile, overwrite);
        } finally {
            if (bufferedSrcStream != null) {
                try {
                    bufferedSrcStream.close();
                } catch (Exception e) {
                    // Purposely not rethrowing this.
                }
            }
        }
    }

    /**
     * Writes content in the default charset once prepareTargetFile has applied the overwrite and
     * directory rules. Null, empty or whitespace-only content throws IOException before the target
     * is touched. The method returns targetFile.exists(), so a normal return gives true.
     */
    public static boolean copyStringSourceToFile(final String content, final File targetFile,
            final boolean overwrite) throws IOException {
        if ((content == null) || (content.trim().length() == 0)) {
            String msg = "Cannot write content to file, it is empty or null.";

            throw new IOException(msg);
        }

        // Obtain access to the file.
        prepareTargetFile(targetFile, overwrite);

        StringReader in = new StringReader(content);
        OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(targetFile));
        char[] buffer = new char[DEFAULT_BUFFER_SIZE];
        int count = 0;
        int n = 0;

        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            count += n;
        }

        out.flush();
        out.close();

        return targetFile.exists();
    }

    public static void explodeZipFile(final File file, final File dir) throws Exception {
        ZipFile zipFile = new ZipFile(file);

        try {
        // A single 102400-byte buffer is reused for every entry.
        int bufferSize = 102400;
        byte[] eBytes = new byte[bufferSize];
        Enumeration<?> en = zipFile.entries();

        while (en.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) en.nextElement();
            String ename = entry.getName();
            // The entry's uncompressed size as stored in the archive; the copy loop below writes
            // until this many bytes are out.
            int len = (int) entry.getSize();
            InputStream entryInputStream = zipFile.getInputStream(entry);
            File entryFile = new File(dir, ename);

            // The canonical comparison catches names such as ../x.txt before anything is written.
            // Such an entry aborts the whole run, and entries already extracted stay on disk.
            if (!isInsideDirectory(dir, entryFile)) {
                // The finally block closes the archive again.
                zipFile.close();

                throw new IOException("The zip entry '" + ename +
                        "' would be extracted outside of the target directory.");
            }

            // An entry whose target already exists is skipped, not overwritten.
            if (!entryFile.exists()) {
                if (entry.isDirectory()) {
                    entryFile.mkdirs();
                } else {
                    File parentDir = entryFile.getParentFile();

                    // Parents are created here because an archive need not list directory entries
                    // before the files inside them.
                    if ((parentDir != null) && !parentDir.exists()) {
                        parentDir.mkdirs();
                    }

                    FileOutputStream entryOutStream = null;

                    try {
                        entryOutStream = new FileOutputStream(entryFile);

                        int numRead = 0;

                        // Each read may return fewer bytes than the buffer holds. A 250000-byte
                        // entry with this buffer therefore takes at least three reads.
                        while (numRead < len) {
                            int actualRead = entryInputStream.read(eBytes);

                            entryOutStream.write(eBytes, 0, actualRead);
                            numRead += actualRead;
                        }
                    } finally {
                        if (entryOutStream != null) {
                            try {
                                entryOutStream.close();
                            } catch (IOException e) {
                                // Ignored... this just ensures the stream is closed.
                            }
                        }
                    }
                }
            }
        }

        } finally {
            zipFile.close();
        }
    }

    /**
     * Extracts a single named entry to its archive path under dir. A missing entry returns
     * quietly, a name that resolves outside dir throws IOException, and an existing target is left
     * untouched. In each of these three cases the ZipFile is closed.
     */
    public static void explodeFileFromZip(final File file, final String entryName,
            final File dir) throws Exception {
        ZipFile zipFile = new ZipFile(file);
        ZipEntry entry = zipFile.getEntry(entryName);

        if (entry == null) {
            zipFile.close();

            return;
        }

        if (!isInsideDirectory(dir, new File(dir, entryName))) {
            zipFile.close();

            throw new IOException("The zip entry '" + entryName +
                    "' would be extracted outside of the target directory.");
        }

        int len = (int) entry.getSize();
        // The buffer is sized to the entry's uncompressed length, so a small entry can arrive in
        // one read; a zero-length entry skips the copy loop.
        byte[] eBytes = new byte[len];

        // Creates the directories that lead to the entry, so the parent check below finds them
        // already present.
        File outputDir = new File(dir, entryName).getParentFile();

        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }

        InputStream entryInputStream = zipFile.getInputStream(entry);
        File entryFile = new File(dir, entryName);

        if (!entryFile.exists()) {
            File parentDir = entryFile.getParentFile();

            if ((parentDir != null) && !parentDir.exists()) {
                parentDir.mkdirs();
            }

            FileOutputStream entryOutStream = null;

            try {
                entryOutStream = new FileOutputStream(entryFile);

                int numRead = 0;

                // Loops until the stored size has been written, since a single read may return
                // less.
                while (numRead < len) {
                    int actualRead = entryInputStream.read(eBytes);

                    entryOutStream.write(eBytes, 0, actualRead);
                    numRead += actualRead;
                }
            } finally {
                if (entryOutStream != null) {
                    try {
                        entryOutStream.close();
                    } catch (IOException e) {
                        // Ignored... this just ensures the stream is closed.
                    }
                }
            }
        }

        zipFile.close();
    }

    /**
     * True when f is dir itself or lies beneath it. Both paths are canonical, so symlinks and ..
     * segments are resolved first. A separator is added before the prefix test, so /data/apple
     * does not count as inside /data/app. A null dir is replaced by the canonical path of new
     * File(""), the working directory.
     */
    private static boolean isInsideDirectory(final File dir, final File f) throws IOException {
        String dirPath = ((dir != null) ? dir : new File("")).getCanonicalPath();
        String filePath = f.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;

        return filePath.equals(dirPath) || filePath.startsWith(prefix);
    }

    /**
     * Collects matches depth first into the shared matchedFiles list: first dir's own matching
     * files, then each subtree from getSubdirectories. The filter rejects directories, so
     * directories are visited but never added.
     */
    private static void recurseDirectory(final File dir, final FilenameFilter extensionFilter,
            final List<File> matchedFiles) throws IOException {
        File[] files = dir.listFiles(extensionFilter);

        matchedFiles.addAll(Arrays.asList(files));

        File[] dirs = getSubdirectories(dir);

        for (int i = 0; i < dirs.length; i++) {
            recurseDirectory(dirs[i], extensionFilter, matchedFiles);
        }
    }

    /**
     * Returns false as soon as path ends with any string in exclude, and true otherwise, including
     * for an empty collection. Because it is a suffix test, "lib/a.jar" is excluded by "a.jar" and
     * also by ".jar".
     */
    protected static boolean doesNotContain(final Collection<String> exclude, final String path) {
        for (Iterator iterator = exclude.iterator(); iterator.hasNext(); ) {
            Object excludedFileName = iterator.next();

            if (path.endsWith((String) excludedFileName)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Shared tail of copyFile and copyURLSourceToFile: it prepares the target, then copies the
     * stream in DEFAULT_BUFFER_SIZE chunks. The first read is separate so that an empty source
     * throws IOException; by then the target already exists and has been truncated. Both streams
     * are closed in finally with errors ignored, so callers get back a closed source.
     */
    private static boolean writeStreamSourceToFile(final BufferedInputStream bufferedSrcStream,
            final File targetFile, final boolean overwrite) throws IOException {
        // Obtain access to the file.
        prepareTargetFile(targetFile, overwrite);

        BufferedOutputStream bufferedTarget = null;
        boolean written = false;

        try {
            bufferedTarget = new BufferedOutputStream(new FileOutputStream(targetFile));
            byte[] bytes = new byte[DEFAULT_BUFFER_SIZE];
            int len = bufferedSrcStream.read(bytes);

            if (len == -1) {
                String msg = "Cannot write stream to file, the input stream has no content.";

                throw new IOException(msg);
            } else {
                bufferedTarget.write(bytes, 0, len); //write the rest of the buffer

                // read(byte[]) on a non-empty buffer returns at least one byte or -1, so this
                // condition ends only at end of stream.
                while ((len = bufferedSrcStream.read(bytes)) > 0) {
                    bufferedTarget.write(bytes, 0, len);
                }

                written = true;
            }
        } finally {
            if (bufferedSrcStream != null) {
                try {
                    bufferedSrcStream.close();
                } catch (Exception e) {
                    // Purposely not rethrowing this.
                }
            }

            if (bufferedTarget != null) {
                try {
                    bufferedTarget.close();
                } catch (Exception e) {
                    // Purposely not rethrowing this.
                }
            }
        }

        return written;
    }

    /**
     * Checks and creates the target before any bytes are written. A null target throws
     * IOException, as does an existing one when overwrite is off. Missing parent directories and
     * the file itself are then created, and the result must be a writable regular file. With
     * overwrite on, an existing file is kept here and truncated later, when FileOutputStream opens
     * it.
     */
    private static void prepareTargetFile(final File targetFile, final boolean overwrite)
            throws IOException {
        if (targetFile == null) {
            String msg = "Cannot write file to disk, the target File is null.";

            throw new IOException(msg);
        } else if (!overwrite && targetFile.exists()) {
            String msg = "Cannot save file to disk, target file '" +
                targetFile.getCanonicalPath() +
                "' exists and no overwrite specified.";

            throw new IOException(msg);
        }

        // The target directory may not exist, make it if it doesn't.
        if ((targetFile.getParentFile() != null) && !targetFile.getParentFile().exists()) {
            // mkdirs returns false if any level cannot be made, and that stops the write here.
            if (!targetFile.getParentFile().mkdirs()) {
                String msg = "Cannot save file to disk, could not create directory for '" +
                    targetFile.getParentFile() + "'.";

                throw new IOException(msg);
            }
        }

        // Create a new file if it doesn't already exist.
        if (!targetFile.exists()) {
            if (!targetFile.createNewFile()) {
                String msg = "Cannot save file to disk, could not create file '" +
                    targetFile + "'.";

                throw new IOException(msg);
            }
        }

        // Verify we have a writeable file.
        if (!targetFile.isFile() || !targetFile.canWrite()) {
            String msg = "Cannot save file to disk, could not write to file '" +
                targetFile + "'.";

            throw new IOException(msg);
        }
    }
}
