/*
 * Answers GET on a mount-point path with an HTML directory page that lists the first path segment
 * of each store mounted below the requested path. execute collects those segments from the store
 * factory, sorts them, and wraps them in an anonymous naming context that lists them for any name;
 * it sends 404 when there are none. render writes the page into an in-memory UTF-8 buffer, with a
 * parent link, one row per entry and a footer, and returns the bytes as a stream. send then copies
 * that stream into the response. escapeHtml, renderSize and renderLastModified format the text,
 * size and date cells.
 */
package com.renrevik.enterprise.deltav.store.mountpoint;

import com.renrevik.enterprise.deltav.command.Definitions;
import com.renrevik.enterprise.deltav.helpers.PathHelper;
import com.renrevik.enterprise.deltav.model.IStoreResponse;
import com.renrevik.enterprise.deltav.naming.NamingContextEnumeration;
import com.renrevik.enterprise.deltav.naming.NamingEntry;
import com.renrevik.enterprise.deltav.naming.resources.FileDirContext;
import com.renrevik.enterprise.deltav.naming.resources.ResourceInfo;
import com.renrevik.enterprise.deltav.store.IStore;
import com.renrevik.enterprise.deltav.store.StoreFactoryImpl;
import com.renrevik.enterprise.deltav.store.base.GetCommandBase;
import com.renrevik.enterprise.deltav.util.RequestUtil;
import com.renrevik.enterprise.deltav.util.StringManager;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Rewritting a GetCommand extension of GetCommandBase to specifically handle
 * GetCommand requests for the store.
 * 
 * @see com.renrevik.enterprise.deltav.store.AbstractStoreCommand Class
 *  AbstractStoreCommand
 */
public class GetCommand extends GetCommandBase
    implements Definitions {

    /**
     * Overriding base class execute method to deliver specific functionality
     * for a Get on this particular store.
     * 
     * @see IStoreCommand#execute()
     * @see com.renrevik.enterprise.deltav.store.AbstractStoreCommand
     */
    @Override
    public IStoreResponse execute() throws IOException, ServletException {
        // Lists, as collections, the first path segment of every store mounted below the
        // requested path, e.g. "pfs" for a store at "/pfs/" when "/" is requested.
        String lBase = PathHelper.getRelativePath(mRequest);
        // Declared final so the anonymous context below can read it; list builds its enumeration
        // when called, so entries added after the context is created are still returned when
        // render lists it.
        final Vector lEntries = new Vector();
        // A TreeSet sorts the segment names and drops duplicates, so two stores mounted under
        // "/pfs/" yield a single "pfs" entry.
        Set lNames = new TreeSet();
        Iterator lIter = StoreFactoryImpl.getInstance().findSubStores(lBase).iterator();
        // lookup returns the context itself and list ignores its argument, so any path passed in
        // yields the same top-level entries; every NamingEntry is bound back to this one context.
        FileDirContext lStores = new FileDirContext() {
            public Object lookup(String pName) {
                return this;
            }

            public NamingEnumeration list(String pName) {
                return new NamingContextEnumeration(lEntries);
            }
        };

        // The trailing slash makes the prefix test match whole segments only, so base "/p" becomes
        // "/p/" and no longer matches a store at "/pfs/"; it also makes the cut below start just
        // past that slash.
        if (!lBase.endsWith("/")) {
            lBase += "/";
        }
        while (lIter.hasNext()) {
            String lMountpoint = ((IStore) lIter.next()).getMountpoint();

            if (lMountpoint.startsWith(lBase)) {
                // The cut ends at the first '/' after the base, so deeper mounts add only their
                // first segment. Example: base "/" and mountpoint "/pfs/data/" give substring(1,
                // 4) = "pfs".
                lNames.add(lMountpoint.substring(lBase.length(), lMountpoint.indexOf('/', lBase.length())));
            }
        }
        for (lIter = lNames.iterator(); lIter.hasNext();) {
            lEntries.add(new NamingEntry((String) lIter.next(), lStores));
        }
        // as PROPFIND does, a path with no store below it is not found
        if (lEntries.isEmpty()) {
            mResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
            return null;
        }

        mResponse.setContentType("text/html; charset=UTF-8");
        // The content type is set before any body bytes are sent. contextPath is the context path
        // joined with the servlet path and becomes the prefix of every link on the page.
        send(render(mStore, PathHelper.addPathElement(mRequest.getContextPath(), mRequest.getServletPath()),
            new ResourceInfo(RequestUtil.getRelativePath(lBase, mStore.getMountpoint()), lStores)));
        // the page has been written to the response
        return null;
    }

    /**
     * Copies the stream to the response body and closes it.
     */
    protected void send(InputStream pIn) throws IOException {
        OutputStream lOut = mResponse.getOutputStream();
        byte[] lBuf = new byte[4096];
        int lRead = 0;

        // The finally block closes the input even when a read or write fails; in that case the
        // flush is skipped. The response stream is flushed but left open.
        try {
            while ((lRead = pIn.read(lBuf)) != -1) {
                lOut.write(lBuf, 0, lRead);
            }
        } finally {
            pIn.close();
        }
        lOut.flush();
    }

    /**
     * Render the HTML to browse a directory
     */
    protected InputStream render(
        IStore pStore, 
        String contextPath, 
        ResourceInfo resourceInfo
    ) {
        String name = null;
        StringManager lStringManager = StringManager.getManager(getClass().getPackage().getName());

        /*
         * a leading slash on the resource path is stripped before it is
         * appended to the mount point.
         */
        if(!resourceInfo.getPath().startsWith("/")) {
            // Example: mountpoint "/pfs/" and resource path "/docs/" give "/pfs/docs/" through the
            // else branch.
            name = pStore.getMountpoint() + resourceInfo.getPath();
            
        } else {
            name = 
                pStore.getMountpoint() + 
                resourceInfo.getPath().substring(1, resourceInfo.getPath().length());
        }
        
        int trim = name.length();
        if (!name.endsWith("/")) {
            // In order to remove the ending '/'
            trim = trim + 1;
        }
        if (name.equals("/")) {
            // For the root directory, we don't remove anything
            trim = 1;
        }

        // Prepare a writer to a buffered area
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        OutputStreamWriter osWriter = null;
        try {
            // "UTF8" is the Java charset name for UTF-8. If it were refused, the writer would use
            // the platform default charset, which can differ from the charset declared in the
            // content type.
            osWriter = new OutputStreamWriter(stream, "UTF8");
        } catch (Exception e) {
            // Should never happen
            osWriter = new OutputStreamWriter(stream);
        }
        // Text stays in this buffer until the flush at the end of the try block.
        BufferedWriter writer = new BufferedWriter(osWriter);

        try {

            // Render the page header
            writer.write("<html>\r\n");
            writer.write("<head>\r\n");
            writer.write("<title>");
            // The name is escaped before it is placed into the localized title message.
            writer.write(lStringManager.getString("directory.title", escapeHtml(name)));
            writer.write("</title>\r\n");
            writer.write("</head>\r\n");
            writer.write("<body bgcolor=\"white\">\r\n");

            // Render the column headings
            writer.write("<table width=\"90%\" cellspacing=\"0\" " +
                         "cellpadding=\"5\" align=\"center\">\r\n");
            writer.write("<tr><td colspan=\"3\"><font size=\"+2\">\r\n<strong>");
            writer.write(lStringManager.getString("directory.title", escapeHtml(name)));
            writer.write("</strong>\r\n");
            writer.write("</font></td></tr>\r\n");
            // Example: name "/pfs/docs/" trims to "/pfs/docs", slash = 4, and the parent is
            // "/pfs". For "/pfs/" the slash is at 0 and the parent is "". For "/" no slash
            // remains, so no parent row is written.
            String parentDirectory = name;
            if (parentDirectory.endsWith("/")) {
                parentDirectory = parentDirectory.
                            substring(0, parentDirectory.length() - 1);
            }
            int slash = parentDirectory.lastIndexOf('/');
            if (slash >= 0) {
                // Cutting name instead of parentDirectory gives the same result, because the two
                // differ only after index slash.
                String parent = name.substring(0, slash);
                writer.write("<tr><td colspan=\"3\" bgcolor=\"#ffffff\">\r\n");
                writer.write("<a href=\"");
                writer.write(PathHelper.rewriteUrl(contextPath));
                // An empty parent becomes "/" so the link points at the root.
                if (parent.equals("")) {
                    parent = "/";
                }
                writer.write(PathHelper.rewriteUrl(parent));
                // The trailing slash makes the parent link address a collection.
                if (!parent.endsWith("/")) {
                    writer.write("/");
                }
                writer.write("\">");
                writer.write(lStringManager.getString("directory.parent", escapeHtml(parent)));
                writer.write("</a>\r\n");
                writer.write("</td></tr>\r\n");
            }

            writer.write("<tr bgcolor=\"#cccccc\">\r\n");
            writer.write("<td align=\"left\"><font size=\"+1\"><strong>");
            writer.write(lStringManager.getString("directory.filename"));
            writer.write("</strong></font></td>\r\n");
            writer.write("<td align=\"center\"><font size=\"+1\"><strong>");
            writer.write(lStringManager.getString("directory.size"));
            writer.write("</strong></font></td>\r\n");
            writer.write("<td align=\"right\"><font size=\"+1\"><strong>");
            writer.write(lStringManager.getString("directory.lastModified"));
            writer.write("</strong></font></td>\r\n");
            writer.write("</tr>\r\n");

            // A NamingException from listing is printed and swallowed. Rows already written stay,
            // and the footer is still rendered.
            try {
                DirContext directory = resourceInfo.getDirectory();
                // On the context built in execute, list ignores this path and returns the
                // mount-point entries.
                NamingEnumeration lEnum = resourceInfo.getResources().list(resourceInfo.getPath());
                // shade flips only for rendered rows. Skipped entries do not disturb the
                // alternation, and the first row is unshaded.
                boolean shade = false;
                while (lEnum.hasMoreElements()) {
                    NameClassPair   ncPair          = (NameClassPair) lEnum.nextElement();
                    String          resourceName    = ncPair.getName();
                    ResourceInfo    childResourceInfo = new ResourceInfo(resourceName, directory);
                    String trimmed = resourceName;
                    
                    /*
                     * the WEB-INF and META-INF directories are not rendered.
                     */
                    if(trimmed.equalsIgnoreCase("WEB-INF") || trimmed.equalsIgnoreCase("META-INF")) {
                        continue;
                    }

                    
                    writer.write("<tr");
                    if (shade) {
                        writer.write(" bgcolor=\"eeeeee\"");
                    }
                    writer.write(">\r\n");
                    shade = !shade;
                    writer.write("<td align=\"left\">&nbsp;&nbsp;\r\n");
                    writer.write("<a href=\"");
                    writer.write(PathHelper.rewriteUrl(contextPath));
                    // resourceName is replaced by the rewritten href, while trimmed keeps the raw
                    // name used for the link text.
                    resourceName = PathHelper.rewriteUrl(name + resourceName);
                    writer.write(resourceName);
                    if(childResourceInfo.isCollection()) {
                        writer.write("/");
                    }
                    writer.write("\"><tt>");
                    writer.write(escapeHtml(trimmed));
                    if  (childResourceInfo.isCollection()) {
                        writer.write("/");
                    }
                    writer.write("</tt></a></td>\r\n");

                    writer.write("<td align=\"right\"><tt>");
                    // Collections show a blank size cell, so renderSize runs only for
                    // non-collections.
                    if (childResourceInfo.isCollection()) {
                        writer.write("&nbsp;");
                    } else {
                        writer.write(renderSize(childResourceInfo.getLength()));
                    }
                    writer.write("</tt></td>\r\n");

                    writer.write("<td align=\"right\"><tt>");
                    writer.write(renderLastModified(childResourceInfo.getDate()));
                    writer.write("</tt></td>\r\n");

                    writer.write("</tr>\r\n");
                }
            } catch (NamingException e) {
                // Should never happen
                e.printStackTrace();
            }

            // Render the page footer
            writer.write("<tr><td colspan=\"3\">&nbsp;</td></tr>\r\n");
            writer.write("<tr><td colspan=\"3\" bgcolor=\"#cccccc\">");
            writer.write("<font size=\"-1\">");
            writer.write(SERVER_INFO);
            writer.write("</font></td></tr>\r\n");
            writer.write("</table>\r\n");
            writer.write("</body>\r\n");
            writer.write("</html>\r\n");

            // Without this flush, text still held in the BufferedWriter would be missing from
            // toByteArray.
            writer.flush();
        } catch (IOException ioe) {
            // Because the exception is swallowed, whatever reached the buffer is still returned as
            // the page.
            ioe.printStackTrace();
            // Should never happen
        }

        // Return an input stream to the underlying bytes
        return new ByteArrayInputStream(stream.toByteArray());
    }

    /**
     * Escapes text for use as HTML content.
     */
    private static String escapeHtml(String text) {
        // Null in gives null out, so callers passing null get no text rather than an exception.
        if (text == null) {
            return null;
        }
        // The capacity starts at the input length and grows as entities are added. Example: "a<b"
        // becomes "a&lt;b".
        StringBuffer lRet = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': lRet.append("&lt;"); break;
                case '>': lRet.append("&gt;"); break;
                case '&': lRet.append("&amp;"); break;
                case '"': lRet.append("&quot;"); break;
                case '\'': lRet.append("&#39;"); break;
                default: lRet.append(c);
            }
        }
        return lRet.toString();
    }

    /**
     * Render the last modified date.
     */
    protected String renderLastModified(long lastModified) {
        // Formatting uses the first entry of the formats array.
        return (formats[0].format(new Date(lastModified)));
    }

    /**
     * Renders a size in kilobytes.
     */
    protected String renderSize(long size) {
        long leftside = size / 1024;
        // Dividing the remainder by 103 maps 0..1023 onto one digit, 0..9, by truncation with no
        // rounding. Example: 1536 bytes gives 1 and 512 / 103 = 4, so "1.4 kb".
        long rightside = (size % 1024) / 103;  // makes 1 digit
        // To avoid 0.0 for non-zero file, making it 0.1 instead.
        if ((leftside == 0) && (rightside == 0) && (size > 0)) {
            // Example: 50 bytes gives 0 and 0, which becomes "0.1 kb". Zero bytes still shows "0.0
            // kb".
            rightside = 1;
        }
        return ("" + leftside + "." + rightside + " kb");
    }
}
