/*
 * Parses a multipart form body read from a stream. Plain fields are kept in memory, and file parts
 * are written to disk under a directory. The first line read is taken as the boundary. parseMulti
 * then calls getContentInfo once per part and files each result in table under the part's name, as
 * a list in stream order. Getters read the first or all entries of a name and only work after init
 * has run. File parts first go to a timestamp-named directory under basedir. A later "locationid"
 * field renames that directory. If no such field arrives, init throws after parsing, and cleanup
 * can remove the stored files.
 */
package com.renrevik.cmee.util;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class MultipartMimeDecoder {
    /**
     * Lines longer than this reach readLine's callers in chunks of this many bytes. The next call
     * continues the same line.
     */
    final int linelength = 1024; // maximum line length to read
    /**
     * Maps each part name to a List of Hashtables, one per part with that name. Keys used are
     * name, data, filename, content-type, length and location. It is null until parseMulti runs.
     */
    Hashtable table;
    /**
     * The first line of the stream with any trailing "--" removed. A part ends at the first line
     * that starts with it.
     */
    String boundary;
    String basedir;
    /**
     * True while directory is the timestamp directory made for file parts before any locationid
     * part was read.
     */
    boolean tempdir = false;
    File directory;
    InputStream in;
    /**
     * Text of the latest readLine without its line ending. lastlinebyte holds the raw bytes
     * including it.
     */
    String lastline;
    byte[] lastlinebyte;
    /**
     * Running total of raw bytes consumed by readLine over the whole stream.
     */
    long length = 0;
    boolean streamended = false;

    public long getLength() {
        return length;
    }

    /**
     * A missing name, an unparseable value or a table not yet built all land in the catch and give
     * defaultvalue.
     */
    public int getInt(String key, int defaultvalue) {
        try {
            return Integer.parseInt(getField(key));

        } catch (Exception e) {
            return defaultvalue;
        }
    }

    public long getLong(String key, long defaultvalue) {
        try {
            return Long.parseLong(getField(key));

        } catch (Exception e) {
            return defaultvalue;
        }
    }

    @SuppressWarnings({"unchecked"})
    public List getLongs(String key, long defaultvalue) {
        try {
            List fields = getFieldList(key);
            List longs = new ArrayList(fields.size());
            for (int i = 0; i < fields.size(); i++) {
                try {
                    longs.add(new Long((String) fields.get(i)));

                } catch (Exception e) {
                    longs.add(new Long(defaultvalue));

                }
            }
            return longs;
        } catch (Exception e) {
            return new ArrayList();
        }
    }

    /**
     * Parses with the Float constructor. Any failure, including a missing field, returns
     * defaultvalue.
     */
    public float getFloat(String key, float defaultvalue) {
        try {
            return new Float(getField(key)).floatValue();

        } catch (Exception e) {
            return defaultvalue;
        }
    }

    public String getString(String key, String defaultvalue) {
        try {
            String temp = getField(key);
            if (temp != null) {
                return temp;
            }
            return defaultvalue;
        } catch (Exception e) {
            return defaultvalue;
        }
    }

    @SuppressWarnings({"unchecked"})
    public List getStrings(String key, String defaultvalue) {
        try {
            List fields = getFieldList(key);
            List strings = new ArrayList(fields.size());
            for (int i = 0; i < fields.size(); i++) {
                try {
                    strings.add(fields.get(i));

                } catch (Exception e) {
                    strings.add(defaultvalue);

                }
            }
            return strings;
        } catch (Exception e) {
            return new ArrayList();
        }
    }

    /**
     * Must run before any getter. It resets the line state and parses the whole stream. The added
     * separator lets later code build paths by plain concatenation, for example "c:\\temp" becomes
     * "c:\\temp\\". When it throws at the end, the parsed fields are still in table and the files
     * remain in the temporary directory.
     */
    public void init(InputStream in, String basedir) throws IOException {
        lastline = "";
        lastlinebyte = new byte[linelength];
        this.in = in;
        if (!basedir.endsWith(File.separator)) {
            basedir += File.separator;
        }

        this.basedir = basedir;
        parseMulti(in);
        if (tempdir) {
            throw new IOException("LocationID was not specified, files were temporarily stored in " + directory.getAbsolutePath());
        }

    }

    /**
     * directory is set only once a file part or a locationid part has been read.
     */
    protected String getDirectory() {
        return directory.getAbsolutePath();

    }

    /**
     * Deletes each entry directly inside directory, then the directory itself. File.delete returns
     * false rather than throwing when it cannot delete.
     */
    public void cleanup() {
        if (directory == null) {
            return;

        }

        String[] filelist = directory.list();
        if (filelist != null) {
            for (int i = 0; i < filelist.length; i++) {
                File file = new File(directory, filelist[i]);
                file.delete();
            }
        }

        if (directory != null) {
            directory.delete();
        }

    }

    /**
     * Reads byte by byte until an LF, linelength bytes, or end of stream, and returns the raw byte
     * count. For "ab\r\n" it returns 4 and lastline becomes "ab". It returns 0 only when the
     * stream is already exhausted.
     */
    protected int readLine(InputStream in) throws IOException {
        int nextchar = 0, numbytes = 0, strlen = 0;
        lastline = "";
        lastlinebyte = new byte[linelength];
        nextchar = in.read();
        while (nextchar != -1) {
            lastlinebyte[numbytes++] = (byte) nextchar;
            // Stopping at linelength splits a long line; the rest comes from the following calls.
            if (lastlinebyte[numbytes - 1] == '\n' || numbytes == linelength) {
                break;

            }

            nextchar = in.read();
        }
        // End of stream is flagged even when the last line had bytes but no LF, so parseMulti
        // stops after that part.
        if (nextchar == -1) {
            streamended = true;

        }

        strlen = numbytes;
        if (numbytes > 0 && lastlinebyte[numbytes - 1] == '\n') {
            strlen--;
        }
        // After the LF is cut, a CR directly before it is cut as well.
        if (numbytes > 1 && lastlinebyte[numbytes - 2] == '\r') {
            strlen--;

        }

        // A chunk that splits a multibyte UTF-8 character decodes with replacement characters
        // here. The raw bytes in lastlinebyte are unaffected.
        lastline = new String(lastlinebyte, 0, strlen, "UTF-8");
        length += numbytes;
        return numbytes;
    }

    /**
     * Keeps only the last path segment of the client-supplied name, turns spaces into underscores
     * and URL-decodes. Then it strips again, in case decoding produced a slash. Example:
     * "C:\\docs\\my%2Ffile a.txt" gives "my%2Ffile a.txt", then "my%2Ffile_a.txt", then
     * "my/file_a.txt", and finally "file_a.txt". A "+" decodes to a space. A malformed % escape
     * makes URLDecoder throw IllegalArgumentException, which is not caught here.
     */
    protected String formatFileName(String path) throws UnsupportedEncodingException {
        String filename;
        int lastslash = 0;
        path = path.replace('\\', '/');
        lastslash = path.lastIndexOf("/");
        if (lastslash == -1) {
            filename = path.trim();

        } else {
            filename = path.substring(lastslash + 1).trim();

        }

        filename = filename.replace(' ', '_');
        filename = URLDecoder.decode(filename, "UTF-8");
        filename = filename.replace('\\', '/');
        lastslash = filename.lastIndexOf("/");
        if (lastslash != -1) {
            filename = filename.substring(lastslash + 1).trim();
        }
        return filename;
    }

    /**
     * Both paths are canonicalized, so ".." and links are resolved first; base "/data" with
     * "/data/../etc" gives "/etc" and false. The appended separator keeps a sibling such as
     * "/datax" from matching base "/data".
     */
    private static boolean isInside(String base, File file) throws IOException {
        String lBase = new File(base).getCanonicalPath();
        String lPath = file.getCanonicalPath();
        if (lPath.equals(lBase)) {
            return true;
        }
        if (!lBase.endsWith(File.separator)) {
            lBase += File.separator;
        }
        return lPath.startsWith(lBase);
    }

    /**
     * This retrieves the field named from the multipart MIME
     * message.
     */
    public String getField(String name) throws Exception {
        return getInfo(name, "data");
    }

    @SuppressWarnings({"unchecked"})
    public List getFieldList(String name) throws Exception {
        return getInfoList(name, "data");

    }

    public String getFilename(String name) throws Exception {
        return getInfo(name, "filename");

    }

    public long getFilesize(String name) throws Exception {
        return Long.parseLong(getInfo(name, "length"));

    }

    /**
     * The full path of the stored file, as built from directory when the part was read or
     * rewritten on a later locationid.
     */
    public String getCurrentLocation(String name) throws Exception {
        return getInfo(name, "location");

    }

    @SuppressWarnings({"unchecked"})
    private Hashtable getFirstFromTable(String name) {
        // A name not in table makes table.get return null, so this throws NullPointerException.
        return (Hashtable) ((List) table.get(name)).get(0);
    }

    @SuppressWarnings({"unchecked"})
    public String getInfo(String name, String param) throws Exception {
        Hashtable content = getFirstFromTable(name);
        if (!containsField(name)) {
            throw new Exception("Requested field does not exist (" + name + ")");

        }
        // A part lacking the parameter throws, for example asking "filename" of a plain field.
        if (!content.containsKey(param)) {
            throw new Exception("Requested parameter does not exist (" + param + ")");

        }
        if (content.get(param) == null) {
            return "";

        } else {
            return (String) content.get(param);

        }

    }

    @SuppressWarnings({"unchecked"})
    public List getInfoList(String name, String param) throws Exception {
        // A name not in table leaves contentList null and the call throws. getLongs and getStrings
        // turn that into an empty list.
        List contentList = (List) table.get(name);
        int count = contentList.size();
        List infoList = new ArrayList(count);
        for (int i = 0; i < count; i++) {
            Hashtable content = (Hashtable) contentList.get(i);
            if (!containsField(name)) {
                throw new Exception("Requested field does not exist (" + name + ")");

            }
            if (!content.containsKey(param)) {
                throw new Exception("Requested parameter does not exist (" + param + ")");

            }
            if (content.get(param) == null) {
                infoList.add("");

            } else {
                infoList.add(content.get(param));

            }

        }

        return infoList;
    }

    /**
     * length is only set for file parts that carried a content-type line. A file part without one
     * is not reported as a file here.
     */
    public boolean isFile(String name) {
        if (!table.containsKey(name)) {
            return false;
        }

        return getFirstFromTable(name).containsKey("length") && getFirstFromTable(name).containsKey("filename");
    }

    /**
     * Enumerates distinct part names in Hashtable order, not stream order.
     */
    public Enumeration getFields() {
        return table.keys();
    }

    public boolean containsField(String name) {
        return table.containsKey(name);
    }

    //Whether an uploaded file with an empty filename is stored as "unknown".
    private static boolean useUnknownFilenames = false;


    @SuppressWarnings({"unchecked"})
    protected Hashtable getContentInfo(BufferedInputStream in) throws IOException {
        Hashtable content = new Hashtable();
        String data;
        String lowline;
        String filename;
        File emptyfile;
        File lFile;
        int start, end, len, lastlen;
        long size;
        boolean done;
        byte[] templine;
        // The boundary line before this part was already consumed, by parseMulti for the first
        // part and by the previous call's body loop after that.
        readLine(in);
        lowline = lastline.toLowerCase();
        if (!lowline.startsWith("content-disposition")) {
            return null;

        }
        // The search runs on the lowercased line but the value is cut from lastline, so its case
        // is kept. name usually precedes filename, so the first match is the field name.
        start = lowline.indexOf("name=\"");
        start += 6;
        end = lowline.indexOf("\"", start);
        content.put("name", lastline.substring(start, end));
        // The presence of filename="..." is what makes this a file part.
        start = lowline.indexOf("filename=\"");
        if (start != -1) {
            start += 10;
            end = lowline.indexOf("\"", start);
            content.put("filename", formatFileName(lastline.substring(start, end)));

            readLine(in);
            lowline = lastline.toLowerCase();
            if (lowline.startsWith("content-type")) {
                // Cutting 13 characters removes "content-type:", so the stored value keeps its
                // leading space, for example " text/plain".
                content.put("content-type", lastline.substring(13));

            }

        }

        // Consumes the blank line that separates the headers from the body.
        readLine(in);
        content.put("data", "");
        // Body lines are joined with "\n", which drops CRLF endings, so "a\r\nb\r\n--B" gives
        // "a\nb". The body is decoded whole, as a line longer than linelength arrives in pieces.
        if (!content.containsKey("filename")) {
            // Raw bytes are collected first so that lines split by readLine are decoded together.
            ByteArrayOutputStream lData = new ByteArrayOutputStream();
            len = readLine(in);
            while (!lastline.startsWith(boundary)) {
                lData.write(lastlinebyte, 0, len);
                len = readLine(in);
                // A return of 0 means the stream ended before the boundary.
                if (len == 0) {
                    throw new IOException("The form ended before the closing boundary of part " + content.get("name"));
                }
            }
            data = new String(lData.toByteArray(), "UTF-8").replaceAll("\r?\n", "\n");
            // The final "\n" is the line break before the boundary, not part of the value.
            content.put("data", data.endsWith("\n") ? data.substring(0, data.length() - 1) : data);

        } else {
            if (!content.containsKey("content-type")) {
                readLine(in);

            } else {
                size = 0;
                len = 0;
                lastlen = 0;
                done = false;
                templine = new byte[linelength];
                // The first file part seen before any locationid creates a directory named by the
                // current millisecond time under basedir.
                if (directory == null) {
                    directory = new File(basedir + new Long(System.currentTimeMillis()).toString());
                    directory.mkdirs();
                    tempdir = true;

                }
                filename = (String) content.get("filename");
                if (filename == null || filename.length() == 0) {
                    // With useUnknownFilenames false, an empty name leads to the branch that reads
                    // and discards the body.
                    filename = useUnknownFilenames ? "unknown" : "";
                }
                if (filename.length() > 0) {
                    lFile = new File(directory + File.separator + filename);
                    OutputStream fos = null;
                    try {
                        try {
                            fos = new FileOutputStream(lFile);
                            len = readLine(in);
                            // The first body line is held back, since only the next line shows
                            // whether it is the last one.
                            System.arraycopy(lastlinebyte, 0, templine, 0, len);
                            lastlen = len;
                            // each line is written one step late so the CRLF before the boundary can be dropped
                            while (!done) {
                                len = readLine(in);
                                if (len == 0) {
                                    throw new IOException("The form ended before the closing boundary of part " + content.get("name"));
                                }
                                if (!lastline.startsWith(boundary)) {
                                    size += lastlen;
                                    fos.write(templine, 0, lastlen);
                                    System.arraycopy(lastlinebyte, 0, templine, 0, len);
                                    lastlen = len;

                                } else {
                                    // Drops the CRLF that precedes the boundary, so a last line
                                    // "xyz\r\n" of 5 bytes writes 3. size counts only the bytes
                                    // kept. When a full read ended on the CR, only the LF is left
                                    // here and the CR already written is cut from the file.
                                    size += (lastlen - 2);
                                    if (lastlen < 2) {
                                        ((FileOutputStream) fos).getChannel().truncate(size);
                                    } else {
                                        fos.write(templine, 0, lastlen - 2);
                                    }
                                    done = true;

                                }

                            }
                        } catch (FileNotFoundException e) {
                            // FileOutputStream throws this when the file cannot be created, and it
                            // is reported with a generic message.
                            e.printStackTrace();
                            String lMessage = "Error writing file. The disk may be full, or access may be restricted.";
                            throw new IOException(lMessage);
                        } catch (IOException e) {
                            throw e;
                        } finally {
                            // Closing happens here before the outer catch deletes the file, so the
                            // partial file is released first.
                            if (fos != null) {
                                fos.flush();
                                fos.close();
                            }

                        }
                    } catch (IOException e) {
                        // Any IOException while storing, including an early end of the form,
                        // removes the partial file and aborts parseMulti and init.
                        if (lFile != null) {
                            lFile.delete();
                        }
                        e.printStackTrace();
                        throw e;
                    }
                } else {
                    // nothing is stored, but the part's body and its boundary are still read
                    while (!lastline.startsWith(boundary) && !streamended) {
                        // Discards body lines until the boundary so that the next part starts on
                        // its header.
                        readLine(in);
                    }
                }

                // length is the number of bytes kept in the file. data is set to the filename, so
                // getField on a file part returns that name.
                content.put("length", "" + size);
                content.put("data", content.get("filename"));
                content.put("location", directory + File.separator + (String) content.get("filename"));

            }

        }

        // The locationid value is resolved under basedir and must canonicalize inside it. Files
        // already written are moved there by renaming the temporary directory, and the location
        // becomes the directory for later file parts.
        if (content.get("name").equals("locationid")) {
            // The value is taken relative to basedir, for example "proj/42" becomes basedir +
            // "proj/42".
            File lLocation = new File(basedir + content.get("data"));
            if (!isInside(basedir, lLocation)) {
                throw new IOException("Invalid locationid (" + content.get("data") + ")");
            }
            if (tempdir) {
                // The whole temporary directory is renamed in one step, and a false return aborts
                // parsing.
                if (!directory.renameTo(lLocation)) {
                    throw new IOException("Files could not be moved from " + directory.getAbsolutePath() + " to " + lLocation.getAbsolutePath());
                }
                for (Enumeration lParts = table.elements(); lParts.hasMoreElements();) {
                    List lList = (List) lParts.nextElement();
                    for (int i = 0; i < lList.size(); i++) {
                        Hashtable lPart = (Hashtable) lList.get(i);
                        if (lPart.containsKey("location")) {
                            // Rewrites each stored location by swapping the old directory prefix.
                            // With directory "/b/123" and lLocation "/b/p", "/b/123/a.txt" becomes
                            // "/b/p/a.txt".
                            lPart.put("location", lLocation + ((String) lPart.get("location")).substring(directory.toString().length()));
                        }
                    }
                }
                directory = lLocation;
                tempdir = false;

            } else {
                // Without a temporary directory, this location simply becomes the target for file
                // parts read after it.
                directory = lLocation;
                directory.mkdirs();

            }

        }
        //If the size of a named file is not >0, no data was written, so delete it. Without a
        //filename the path would be the folder itself.
        if (content.get("filename") != null && ((String) content.get("filename")).length() > 0
                && (content.get("length") == null || Long.parseLong((String) content.get("length")) <= 0)) {
            // A stored file whose kept size is 0 or that has no length entry is removed.
            emptyfile = new File(directory + File.separator + (String) content.get("filename"));
            emptyfile.delete();

        }

        return content;
    }

    @SuppressWarnings({"unchecked"})
    protected int parseMulti(InputStream instream) throws IOException {
        // elements counts the parts parsed, including those ending the loop through streamended.
        int elements = 0;
        BufferedWriter pw = null;
        try {
            // Buffering matters because readLine reads one byte per call.
            BufferedInputStream in = new BufferedInputStream(instream);
            readLine(in);
            boundary = lastline;
            if (boundary.endsWith("--")) {
                // A form that starts with its closing boundary, such as "--B--", still yields the
                // plain boundary "--B".
                boundary = boundary.substring(0, boundary.length() - 2);

            }

            table = new Hashtable();
            Hashtable contentinfo;
            while (!streamended) {
                contentinfo = getContentInfo(in);
                if (contentinfo == null) {
                    return elements;

                }
                if (contentinfo.containsKey("name")) {
                    List contentInfos = (List) table.get(contentinfo.get("name"));
                    if (contentInfos == null) {
                        contentInfos = new ArrayList();
                    }

                    contentInfos.add(contentinfo);
                    // The put is needed when the list was just created; for an existing list it
                    // stores the same reference again.
                    table.put(contentinfo.get("name"), contentInfos);

                }

                elements++;
            }
            return elements;
        } catch (IOException e) {
            throw e;
        }

    }

    /**
     * Parses one sample file into a fixed directory and prints any exception.
     */
    public static void main(String[] args) {
        MultipartMimeDecoder me = new MultipartMimeDecoder();
        try {
            me.init(new FileInputStream(new File("d:\\temp\\sample.txt")), "c:\\temp");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
