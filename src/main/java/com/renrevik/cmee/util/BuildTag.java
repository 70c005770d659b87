/*
 * Works out, once per class load, a build tag and the list of applied patches. The eagerly created
 * singleton does all the work in its constructor, and the static getters only read the results.
 * The constructor reads the tag from buildtag.properties and probes numbered patch descriptor
 * files on the classpath. It keeps each patch whose version matches the product and whose parts
 * are all present. sLog is declared before the singleton, so it is already set when the
 * constructor logs.
 */
package com.renrevik.cmee.util;

import com.renrevik.log4j.Category;
import com.renrevik.log4j.Priority;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Contains the build tag and the list of applied patches.
 */
public class BuildTag {
    // logger for this class
    private static Category sLog = Category.getInstance(BuildTag.class);

    // singleton instance
    private static BuildTag mInstance = new BuildTag();

    // Build tag data
    private String mBuildTag = "";

    /**
     * Accepted patch IDs, in ascending patch file number.
     */
    private List mPatchIDs = new ArrayList();

    /**
     * Holds the patch.crs text of each accepted patch, at the same index as its ID in mPatchIDs.
     */
    private List mPatchCRs = new ArrayList();

    /**
     * Patch IDs joined with "; ", or empty when no patch was accepted.
     */
    private String mPatchString = "";

    /**
     * Private constructor.
     */
    private BuildTag() {

        // Try to load the buildtag.properties file into an object.
        // If this fails we don't care, we just use a default.
        try {
            URL lUrl = null;
            Properties lProps = new Properties();
            // The leading slash resolves the name from the classpath root rather than this class's
            // package.
            lUrl = this.getClass().getResource("/buildtag.properties");
            if (lUrl != null) {
                InputStream lBuildIS = lUrl.openStream();
                try {
                    lProps.load(lBuildIS);
                } finally {
                    lBuildIS.close();
                }
                // A missing key yields "", which the check below turns into the default.
                mBuildTag = lProps.getProperty("buildtag", "");
            }
        } catch (Exception ioe) {
            // Failure is only logged at DEBUG, so the tag stays "" and becomes "unavailable".
            sLog.log(Priority.DEBUG, "Loading of buildtag properties failed", ioe);
        }

        // if the buildtag wasn't found use a default
        if (mBuildTag.equals("")) {
            mBuildTag = "unavailable";
        }

        // Build a list of the currently applied patches.
        long lStart = System.currentTimeMillis();
        // Probes patch001 up to patch999; a missing number is skipped and does not end the scan.
        for (int lIndex = 1; lIndex < 1000; lIndex++) {
            String lFilename = new String();
            try {
                lFilename = "patch" + padNumericString(lIndex, 3) + ".properties";
                sLog.log(Priority.DEBUG, lFilename + ": evaluating");
                // Null means no such resource, and that number is passed over without logging.
                InputStream lIS = this.getClass().getResourceAsStream("/" + lFilename);
                if (lIS != null) {
                    sLog.log(Priority.DEBUG, lFilename + ": found");
                    Properties lProps = new Properties();
                    lProps.load(lIS);
                    lIS.close();

                    String lPatchVersion = lProps.getProperty("aler.version", "");
                    String lPatchID = lProps.getProperty("patch.id", "");
                    String lPatchCRs = lProps.getProperty("patch.crs", "");

                    // Defaults to one part; a non-numeric value throws and the catch below drops
                    // the whole patch.
                    int lPatchParts = Integer.parseInt(lProps.getProperty("patch.parts", "1"));

                    // Parts
                    boolean[] lPatchPartsFound = new boolean[lPatchParts];

                    // An empty patch.id rejects the file even when its parts are present.
                    if (lPatchID != null && !lPatchID.equals("")) {
                        sLog.log(Priority.DEBUG, lFilename + ": should contain this many parts: " + lPatchParts);

                        // The patch's aler.version must equal the running product version exactly.
                        if (!ProductVersionConstants.CURRENT_PRODUCT_VERSION.equals(lPatchVersion)) {
                            sLog.log(
                                Priority.FATAL,
                                lFilename + ": patch is for wrong version of product (this is " +
                                ProductVersionConstants.CURRENT_PRODUCT_VERSION + " - patch is for " + lPatchVersion +
                                " - SKIPPING");
                        } else {

                            // check each part
                            for (int lPartIndex = 0; lPartIndex < lPatchParts; lPartIndex++) {
                                String lPartFilename = new String();
                                // For example, patch 7, part 2 gives patch007-02.properties.
                                lPartFilename =
                                    "patch" + padNumericString(lIndex, 3) + "-" + padNumericString((lPartIndex + 1), 2) +
                                    ".properties";
                                sLog.log(Priority.DEBUG, lFilename + ": evaluating part: " + lPartFilename);
                                lPatchPartsFound[lPartIndex] = false;
                                InputStream lISPart = this.getClass().getResourceAsStream("/" + lPartFilename);
                                if (lISPart != null) {
                                    sLog.log(Priority.DEBUG, lPartFilename + ": patch part found");
                                    Properties lPartProps = new Properties();
                                    lPartProps.load(lISPart);
                                    lISPart.close();
                                    // The slot marked comes from the patch.part value inside the
                                    // file, not from the file name. A value of 0 or a missing key
                                    // marks nothing. A value above patch.parts throws, and the
                                    // catch below drops the patch.
                                    int lPatchPart = Integer.parseInt(lPartProps.getProperty("patch.part", "0"));
                                    if (lPatchPart > 0) {
                                        lPatchPartsFound[lPatchPart - 1] = true;
                                    }
                                }
                            }

                            // ensure all the parts are found
                            boolean lPatchComplete = true;
                            // With patch.parts 0 the array is empty and the patch counts as
                            // complete.
                            for (int lPartIndex = 0; lPartIndex < lPatchParts; lPartIndex++) {
                                if (!lPatchPartsFound[lPartIndex]) {
                                    lPatchComplete = false;
                                    sLog.log(Priority.FATAL, lFilename + ": missing part " + (lPartIndex + 1) +
                                        " - SKIPPING");
                                }
                            }

                            if (lPatchComplete) {
                                // Both lists are appended together so their indexes stay aligned.
                                mPatchIDs.add(lPatchID);
                                mPatchCRs.add(lPatchCRs);
                            }
                        }
                    } else {
                        sLog.log(Priority.FATAL, lFilename + ": should contain a valid Patch ID - SKIPPING");
                    }
                }
            } catch (Throwable t) {
                // Catching Throwable keeps a bad file from stopping the scan or the class from
                // loading.
                sLog.log(Priority.DEBUG, "Patch detection failed during: " + lFilename, t);
            }
        }
        // Integer division truncates, so 2500 ms logs as "2s".
        sLog.log(Priority.DEBUG, "Evaluated patches in: " + ((System.currentTimeMillis() - lStart) / 1000) + "s");

        // build string of patches
        mPatchString = "";
        // IDs A and B give "A; B"; the separator is added only after the first entry.
        for (int lIndex = 0; lIndex < mPatchIDs.size(); lIndex++) {
            if (!mPatchString.equals("")) {
                mPatchString += "; ";
            }
            mPatchString += (String) mPatchIDs.get(lIndex);
        }
    }

    /**
     * Left-pads with zeros, so (7, 3) gives "007", while (1234, 3) stays "1234" and is never
     * truncated.
     */
    private String padNumericString(int pValue, int pSpaces) {
        String lRet = "" + pValue;
        if (lRet.length() < pSpaces) {
            while (lRet.length() < pSpaces) {
                lRet = "0" + lRet;
            }
        }
        return lRet;
    }

    /**
     * Returns the build tag, followed by the applied patch IDs if there are any.
     * 
     * @return build tag (aka identification number) for current build
     */
    public static String getValue() {
        String lRet = mInstance.mBuildTag;

        // Tag X with patches A and B gives "X - A; B"; with no patches only "X" is returned.
        if (mInstance.mPatchString != null && !mInstance.mPatchString.equals("")) {
            lRet += " - " + mInstance.mPatchString;
        }

        return lRet;
    }

    public static List getPatchIDs() {
        // Returns the list the constructor filled, so every caller shares one instance.
        return mInstance.mPatchIDs;
    }

    public static List getPatchCRs() {
        return mInstance.mPatchCRs;
    }

} // end of BuildTag.java
