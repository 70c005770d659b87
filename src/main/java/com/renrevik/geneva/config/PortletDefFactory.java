package com.renrevik.geneva.config;

import com.quanevik.xml.XQLTool;
import com.renrevik.geneva.entity.IPortlet;
import com.renrevik.geneva.util.interfaces.Singleton;
import com.renrevik.log4j.Category;
import com.renrevik.util.ResourceFactoryCache;
import com.renrevik.util.comparator.MethodComparator;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.ServletContext;

/**
 * A factory for producing portlets defined dynamically.
 */

public class PortletDefFactory extends ResourceFactoryCache implements Singleton {
    /**
     * Only paths ending in this suffix are treated as definition files. The match is
     * case-sensitive.
     */
    public static String EXTENSION = ".xml";
    public static String PORTLET_RESOURCE_DIR = "/WEB-INF/config/portlets/";

    /**
     * Every definition is loaded at construction, so a new factory is fully populated before it is
     * returned.
     */
    private PortletDefFactory(ServletContext pContext) {
        super(pContext);
        loadAllResources();
    }

    public PortletDefFactory() {
        loadAllResources();
    }

    protected static PortletDefFactory sInstance = null;
    private static Category sLog = Category.getInstance(PortletDefFactory.class);

    /**
     * The factory is in MODE_CACHED unless a subclass changes mMode.
     */
    protected int mMode = PortletDefFactory.MODE_CACHED;

    /**
     * Answer the mode of this factory.
     *
     * @return int The mode.
     */
    public int getMode() {
        return mMode;
    }

    /**
     * Answer the instance (Singleton pattern).
     *
     * @return The PortletDefFactory instance.
     */
    public static synchronized PortletDefFactory getInstance() {
        // The no-argument constructor is used here, so no ServletContext is passed to the
        // superclass.
        if (sInstance == null) {
            sInstance = new PortletDefFactory();
        }
        return sInstance;
    }

    /**
     * Answer the PortletDef instance having pKey as its name.
     *
     * @param pKey The key.
     * @return The PortletDef instance.
     */
    public PortletDef get(String pKey) {
        // Hands out a clone rather than the cached definition. Returns null when no definition has
        // that name.
        PortletDef lPortlet = (PortletDef) getResource(pKey);
        if (lPortlet != null) {
            lPortlet = (PortletDef) lPortlet.clone();
        }
        return lPortlet;
    }

    /**
     * Answer the path to the directory containing this factory's resource files.
     *
     * @return String
     */
    public String getPathToResourceDirectory() {
        return PORTLET_RESOURCE_DIR;
    }

    /**
     * Answer the pathname to the resource.
     *
     * @param pResourceKey java.lang.String
     * @return String
     */
    public String getPathToUnloadedResource(String pResourceKey) {
        return null;
    }

    public Iterator getAll() {
        return getAllResourceKeys();
    }

    /**
     * Answer whether pResourceFileName identifies a resource file.
     *
     * @param pPath String
     * @return boolean
     */
    protected boolean isResourceFile(String pPath) {
        // A null path is never treated as a resource file.
        return (pPath != null && pPath.endsWith(EXTENSION));
    }

    /**
     * Answer an Iterator on the resource paths, ordered such that resources defined later on the list will override resources defined earlier.
     *
     * @param pSet The resource path set.
     * @return An Iterator.
     */
    protected Iterator orderResourcePaths(Set pSet) {
        // Moves the path containing "default.xml" to the front so that every other file is
        // processed after it. The rest keep the order of the set's iterator.
        ArrayList lArr = new ArrayList(pSet);
        Object lDefault = null;
        for (int i = 0; i < lArr.size(); i++)
            if (((String) lArr.get(i)).indexOf("default.xml") != -1)
                lDefault = lArr.remove(i);
        if (lDefault != null) lArr.add(0, lDefault);
        return lArr.iterator();
    }

    /**
     * Process the XML at pResourceFileName.
     * <p/>
     * Loads the XML and registers each portlet entry it defines.
     *
     * @param pResourceFileName java.lang.String
     * @param pInputStream      java.io.InputStream
     */
    protected void processResourceFile(String pResourceFileName, InputStream pInputStream) {
        int count = 0;
        long numparams = 0;
        long numCommands = 0;
        long numModes = 0;
        long numFields = 0;
        long numfilters = 0;
        long numResources = 0;
        PortletDef portlet;
        BufferedReader in = null;
        XQLTool tool;
        try {
            tool = new XQLTool();
            in = new BufferedReader(new InputStreamReader(pInputStream));
            String line = null;
            StringBuffer xml = new StringBuffer();

            // readLine strips line terminators, so each line is followed by a newline to keep
            // adjacent lines separated.
            while ((line = in.readLine()) != null)
                xml.append(line).append('\n');

            tool.setXML(xml.toString());
            count = tool.getNodeCount("/portlet-registry/portlet-entry");
            // Entries are addressed by index, from 0 up to count - 1.
            for (long i = 0; i < count; i++) try {
                portlet = null;

                tool.setBaseNode("/portlet-registry/portlet-entry[" + i + "]");

                // A child entry starts from a clone of its parent, so anything it does not set
                // keeps the parent's value. The parent must already be loaded, either from an
                // earlier file or an earlier entry in this file. If it is not, get returns null
                // and the resulting exception leaves this entry out.
                if (tool.getString("@parent", "").length() > 0) {
                    portlet = this.get(tool.getString("@parent"));
                    PortletDef lParent = this.get(tool.getString("@parent"));
                    portlet.setParent(lParent);
                } else
                    portlet = new PortletDef();

                // The class name falls back to the current value, which is the parent's value when
                // a parent is given.
                portlet.setClassName(tool.getString("classname", portlet.getClassName()));
                portlet.setName(tool.getString("@name"));
                portlet.setType(tool.getString("@type"));
                portlet.setEntityType(tool.getString("@entitytype"));
                String lRoleContext = tool.getString("roleContext", "");
                if (lRoleContext.length() > 0 || tool.getString("@parent", "").length() == 0)
                    portlet.setRoleContextName(lRoleContext);

                // A parameter, filter or command with a name already present is passed to the same
                // setter again.
                numparams = tool.getNodeCount("parameter");
                for (long j = 0; j < numparams; j++) {
                    portlet.setParameter(tool.getString("parameter[" + j + "]/@name"),
                            tool.getString("parameter[" + j + "]/@value"));
                }

                numfilters = tool.getNodeCount("filter");
                for (long j = 0; j < numfilters; j++) {
                    portlet.setFilter(tool.getString("filter[" + j + "]/@name"),
                            tool.getString("filter[" + j + "]/@value"));
                }

                numCommands = tool.getNodeCount("command");
                for (long j = 0; j < numCommands; j++) {
                    portlet.setCommand(new PortletCmdDef(tool.getString("command[" + j + "]/@name"),
                            tool.getString("command[" + j + "]/@class")));
                }

                numModes = tool.getNodeCount("mode");
                for (long j = 0; j < numModes; j++) {
                    PortletModeDef lDef = new PortletModeDef(tool.getString("mode[" + j + "]/@name"),
                            tool.getString("mode[" + j + "]/@type"),
                            tool.getString("mode[" + j + "]/@value"));
                    lDef.setDispatchUrlGenerator(tool.getString("mode[" + j + "]/@dispatchUrlGenerator"));
                    // Reuses numparams for the mode's own parameters. The entry-level loop above
                    // has already finished with it.
                    numparams = tool.getNodeCount("mode[" + j + "]/parameter");
                    for (int k = 0; k < numparams; k++)
                        lDef.setParameter(tool.getString("mode[" + j + "]/parameter[" + k + "]/@name"),
                                tool.getString("mode[" + j + "]/parameter[" + k + "]/@value"));

                    portlet.setMode(lDef);
                }

                numResources = tool.getNodeCount("resource");
                for (long j = 0; j < numResources; j++) {
                    PortletResourceDef lDef = new PortletResourceDef(tool.getString("resource[" + j + "]/@name"),
                            tool.getString("resource[" + j + "]/@url"));
                    portlet.addResource(lDef);
                }

                try {
                    Class entityClass = null;
                    // The entity class is resolved once per entry, when the first field is seen.
                    // It is found by instantiating the portlet class and asking for its entity
                    // name.
                    numFields = tool.getNodeCount("field");
                    for (int f = 0; f < numFields; f++) {
                        try {
                            if (entityClass == null)
                                entityClass = Class.forName(((IPortlet) Class.forName(portlet.getClassName()).newInstance()).getEntityName());
                        } catch (Exception e) {
                            // Building this message instantiates the portlet class again. If that
                            // throws, the Throwable catch below takes it. The break skips every
                            // remaining field of this entry, but the entry is still registered.
                            sLog.error(portlet.getClassName() + " returns " + ((IPortlet) Class.forName(portlet.getClassName()).newInstance()).getEntityName() + " as its entity, ehich does not exist");
                            break;
                        }

                        String displayName = tool.getString("field[" + f + "]/@display-name");
                        String comparatorName = tool.getString("field[" + f + "]/@method-comparator");
                        String lVisibility = tool.getString("field[" + f + "]/@visibility");

                        try {
                            // method-name must name a public method with no parameters on the
                            // entity class.
                            Method method = entityClass.getMethod(tool.getString("field[" + f + "]/@method-name"));

                            MethodComparator comparator = null;
                            // An empty method-comparator attribute leaves the comparator null.
                            if (comparatorName.length() > 0)
                                comparator = (MethodComparator) Class.forName(comparatorName).newInstance();

                            PortletFieldDef field = new PortletFieldDef(displayName, method, comparator, "field[" + f + "]", tool, lVisibility);
                            portlet.addField(field);
                        } catch (Exception eee) {
                            eee.printStackTrace();
                        }
                    }
                } catch (Throwable npe) {
                    npe.printStackTrace();
                }

                // Registers the entry under its @name, with this file recorded as its source.
                insertResourceEntry(portlet.getName(), pResourceFileName, portlet);
                sLog.info("Portlet definition [" + portlet.getName() + "] loaded.");
            } catch (Exception e) {
                // An entry that fails is left out, and the entries after it are still read.
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ohno) {
                }
            }
        }
    }

    public static void main(String args[]) {
        PortletDefFactory.getInstance();
    }

}
