package com.oracle.artifact.download;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.util.DownloadUtil;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.metadata.MetadataFactory;
import com.renrevik.geneva.metadata.IMetadataEntry;
import com.renrevik.log4j.Category;
import com.oracle.artifact.retrieve.ArtifactRecord;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads artifacts into one temp directory and returns a stream over either the single file or
 * a zip of all files. Report items from every call on the same instance go into the same status
 * report.
 */
public class ArtifactDownloader
{
    public static Category logger = Category.getInstance(ArtifactDownloader.class);

    private StatusReport status = new StatusReport();

    public InputStream download(DBconnection pConn, Collection<ArtifactRecord> artifacts) throws Exception
    {
        return this.download(pConn, artifacts, false, null);
    }

    public InputStream download(DBconnection pConn, Collection<ArtifactRecord> artifacts, boolean pForceZip) throws Exception
    {
        return this.download(pConn, artifacts, pForceZip, null);
    }


    public InputStream download(DBconnection pConn, Collection<ArtifactRecord> artifacts, String pAuthToken) throws Exception
    {
        return this.download(pConn, artifacts, false, pAuthToken);
    }

    /**
     * Downloads all of the passed in artifacts, and returns the result which will be
     * either an artifact bundle (zip) for multiple artifacts, or a single artifact.
     *
     * @param pConn a DBConnection object with an open connection to the database
     * @param artifacts a Collection of ArtifactRecord objects containing the artifacts to download
     * @param pForceZip whether or not to return a zip file even if the bundle contains only one artifact
     * @return an InputStream pointing to the resulting artifact file or artifact bundle
     * @throws Exception if an error occurs that prevents the download from continuing
     */
    public InputStream download(DBconnection pConn, Collection<ArtifactRecord> artifacts, boolean pForceZip,
            String pAuthToken) throws Exception
    {
        // Create the parent temp directory into which this operation will place all temporary content
        File tempDir = FileUtils.createTempDir();

        // Attempt to download each downloadable artifact, others will be ignored
        boolean filesNotWritten = false;
        // Keyed by bundle path. Two artifacts with the same path keep only the file put last.
        Map<String,File> files = new HashMap<String,File>();
        for (ArtifactRecord artifact : artifacts)
        {
            // If the artifact is not downloadable for whatever reason, log it and continue
            if (!this.isDownloadable(artifact))
            {
                String relativePath = artifact.getDownloadBundlePath();
                String logicalURI = artifact.getURI();
                String downloadURI = artifact.getDownloadURI();

                // States without their own case fall to the default. It records a warning only
                // when the relative URI is absolute; otherwise the artifact is skipped with
                // nothing reported.
                switch (artifact.getDownloadableState())
                {
                    case NO_LOGICAL_URI:
                    {
                        // Report the fact that no logical URI was defined
                        DownloadReportItem item = new DownloadReportItem(relativePath, logicalURI, new File(tempDir, relativePath).toString(),
                                "Could not download artifact '" + relativePath + "', no logical URI was defined.", ReportItem.Type.ERROR);
                        this.status.addItem(item);
                        break;
                    }
                    case NO_DOWNLOAD_URI:
                    {
                        // Report the fact that there is no download URI
                        DownloadReportItem item = new DownloadReportItem(relativePath, logicalURI, new File(tempDir, relativePath).toString(),
                                "Could not download artifact '" + relativePath + "', no download URI was defined.", ReportItem.Type.ERROR);
                        this.status.addItem(item);
                        break;
                    }
                    case INVALID_DOWNLOAD_URI:
                    {
                        // Report the fact that the download URI was invalid
                        DownloadReportItem item = new DownloadReportItem(relativePath, downloadURI, new File(tempDir, relativePath).toString(),
                                "Could not download artifact '" + relativePath + "', the download URI '" + downloadURI + "' could not be converted to a URL.", ReportItem.Type.ERROR);
                        this.status.addItem(item);
                        break;
                    }
                    case LOCAL_SCM_SPEC:
                    {
                        // Report the fact that it is part of a submission without the SCM information
                        DownloadReportItem item = new DownloadReportItem(relativePath, logicalURI, new File(tempDir, relativePath).toString(),
                                "Model was submitted without SCM (Artifact Store) information.", ReportItem.Type.WARNING);
                        this.status.addItem(item);
                        break;
                    }
                    // Without a relative path there is no target, so both paths are left null and
                    // the message names the download URI instead.
                    case NO_RELATIVE_URI:
                    {
                        // Report the fact that there is no relative path
                        DownloadReportItem item = new DownloadReportItem(null, logicalURI, null,
                                "Could not download artifact '" + downloadURI + "', no relative URI was defined, so nowhere to save to.", ReportItem.Type.ERROR);
                        this.status.addItem(item);
                        break;
                    }
                    case ABSOLUTE_OR_REMOTE_REF_URI:
                    {
                        // Report the fact that the download URI was treated as absolute
                        DownloadReportItem item = new DownloadReportItem(relativePath, logicalURI, null,
                                "The artifact with absolute or remote URI, '" + relativePath + "', will not be included in the resultant artifact bundle.",
                                ReportItem.Type.WARNING);

                        this.status.addItem(item);
                        break;
                    }
                    default:
                    {
                        if (artifact.isAbsoluteURI(artifact.getRelativeURI()))
                        {
                            // Report the fact that the download URI was treated as absolute
                            DownloadReportItem item = new DownloadReportItem(relativePath, logicalURI, null,
                                    "The artifact with absolute or remote URI, '" + relativePath + "', will not be included in the resultant artifact bundle.",
                                    ReportItem.Type.WARNING);

                            this.status.addItem(item);
                        }
                    }
                }

                // Set for every skipped artifact, including warning-only ones. The error log below
                // then fires even when no ERROR item was recorded.
                filesNotWritten = true;
                continue;
            }

            // Attempt to download the artifact
            File artifactFile = this.downloadArtifact(pConn, artifact, tempDir, this.getStatusReport(), pAuthToken);

            // If the file was downloaded successfully, put it into the resulting file download list
            if (artifactFile != null)
            {
                // A failed download still returns its target file, already created and possibly
                // empty or partial. It is therefore still placed in the bundle.
                if (!artifactFile.exists())
                {
                    artifactFile.getParentFile().mkdirs();
                    artifactFile.createNewFile();
                }

                String relativePath = artifact.getDownloadBundlePath();
                files.put(relativePath, artifactFile);
            }
        }

        if (filesNotWritten)
        {
            String msg = "Failed to download one or more files, printing download status report\n" + this.status.toString();
            logger.error(msg);

        }

        // The output file
        File outputFile = null;

        // Try to guestimate based on all of the above info what kind of return type to generate
        if (files.size() == 1 && !pForceZip)
        {
            // In the single file case, just return the file itself in InputStream form
            for (File f : files.values())
                outputFile = f;
        }
        else if (files.size() >= 1)
        {
            // Compress the downloaded files as one zip bundle
            outputFile = FileUtils.createTempFile("ERdownload", ".zip");
            // The zip is written before the temp directory is deleted, because the map values
            // point into that directory.
            ZipFileUtil.addAll(outputFile, files);

            // Delete temp directory
            FileUtils.deleteRecursive(tempDir);
        }
        else
        {
            // No file was produced, so the temp directory is not needed
            FileUtils.deleteRecursive(tempDir);
        }

        // Null means no artifact produced a file.
        return outputFile != null ? FileUtils.convertToInputStream(outputFile) : null;
    }


    /**
     * Returns an object describing the results of the artifact download operation
     *
     * @return a status report with information about the download operation
     */
    public StatusReport getStatusReport()
    {
        return this.status;
    }

    protected boolean isDownloadable(ArtifactRecord artifact)
    {
        // A record that reports itself downloadable is still excluded when its relative URI is
        // absolute. This keeps absolute paths out of the temp directory and the bundle.
        return artifact.isDownloadable() && !(artifact.isAbsoluteURI(artifact.getRelativeURI()));
    }


    protected File downloadArtifact(DBconnection pConn, ArtifactRecord artifact, File tempDir, StatusReport status)
            throws Exception
    {
        return this.downloadArtifact(pConn, artifact, tempDir, status, null);
    }

    /**
     * Retrieves the artifact stored in the metadata entry with the given ID.  The object is best if the artifact
     * is contained within the metadata entry, but if the logical URI points to a location on the internet it tries
     * to get it using this information.  It will create an appropriate directory structure inside the parent temp
     * directory and will write out the file along with a status report update.
     *
     * @param pConn a DBconnection object connected to the metadata repository
     * @param artifact an object containing all relevant information about the artifact's location
     * @param tempDir the existing temporary directory into which this method will write artifact files
     * @param status an object containing information about the download operation for the entire bundle
     * @return a File object pointing to an artifact on the file system
     * @throws Exception if there was an error downloading the artifact
     */
    protected File downloadArtifact(DBconnection pConn, ArtifactRecord artifact, File tempDir, StatusReport status, String pAuthToken)
            throws Exception
    {
        String relativePath = artifact.getDownloadBundlePath();
        String logicalURI = artifact.getURI();
        File targetFile = null;

        InputStream is = null;
        BufferedInputStream bis = null;
        FileOutputStream fio = null;
        BufferedOutputStream bos  = null;
        try
        {
            // Create the file in which we will dump the downloaded content
            targetFile = this.getTargetFile(tempDir, relativePath);

            long metadataEntryID = artifact.getMetadataEntryID();
            long assetID = artifact.getAssetID();

            IMetadataEntry metadataEntry = null;

            // Look up the asset with the associated assetID
             Asset asset = AssetFactory.getInstance().get(pConn, assetID);

             // Get all metadata entries associated to this asset
             IMetadataEntry[] items = MetadataFactory.getInstance().getMetadata(pConn, asset);

             // Loop through all items and get the metadata entry matching
             for (int i=0; i<items.length; i++)
             {
                if (items[i].getID() == metadataEntryID)
                {
                    metadataEntry = items[i];
                }
             }

            // Did we find a metadata entry with the given ID?
            if (metadataEntry == null && !com.renrevik.util.FileUtils.isRemoteURL(logicalURI) &&
                !logicalURI.startsWith("rep://"))
            {
                DownloadReportItem item = new DownloadReportItem(relativePath, logicalURI, targetFile.toString(),
                        "Failed to find metadata entry with the ID '" + metadataEntryID + "' in the repository.",
                        ReportItem.Type.ERROR);

                status.addItem(item);
            }
            else
            {
                if (metadataEntry != null)
                {
                    // Open a handle to the private content stream
                    is = metadataEntry.getBlobStream();
                }
                else
                {
                    // A dedicated connection resolves the download path. The finally block always
                    // cleans it up, even when resolution throws.
                    DBconnection lConn = null;
                    try
                    {
                        lConn = new DBconnection(":ArtifactDownloader::downloadArtifact");
                        // The logical URI is replaced by the resolved path, so later report items
                        // show the resolved path.
                        logicalURI = DownloadUtil.getDownloadPath(lConn, logicalURI, pAuthToken);     // get download path with user token wrapped
                    }
                    catch (Exception e)
                    {
                        throw e;
                    }
                    finally
                    {
                        if (lConn != null)
                            lConn.cleanup();
                    }

                    // Public case, just try to get the content from the public URL
                    is = new URL(logicalURI).openStream();
                }

                bis = new BufferedInputStream(is);
                fio = new FileOutputStream(targetFile);
                bos = new BufferedOutputStream(fio);

                // Read in all of the content and write it out to the target file
                byte[] buff = new byte[2048];
                int bytesRead;
                while(-1 != (bytesRead = is.read(buff, 0, buff.length)))
                {
                    bos.write(buff, 0, bytesRead);
                }

                bos.flush();

                // Closed here so the content is on disk before success is reported.
                bos.close();

                DownloadReportItem item = new DownloadReportItem(relativePath, logicalURI, targetFile.toString(),
                        "Successfully downloaded artifact '" + relativePath + "'.", ReportItem.Type.INFO);

                status.addItem(item);
            }
        }
        catch (Exception e)
        {
            // Any failure is recorded instead of thrown. The caller still gets the target file, or
            // null if the target file could not be created. Exceptions thrown while closing
            // streams in finally do propagate.
            DownloadReportItem item = new DownloadReportItem(relativePath, logicalURI, tempDir.toString(),
                    "Could not download artifact referenced by the URI '" + logicalURI + "'.", e);

            status.addItem(item);
        }
        finally
        {
            if(bis != null)
                bis.close();
            if(bos != null)
                bos.close();
            if(is != null)
                is.close();
        }

        return targetFile;
    }

    /**
     * Resolves the relative path under the temp directory and creates it as an empty file. Paths
     * that resolve outside the directory are rejected.
     */
    private File getTargetFile(File tempDir, String relativePath) throws Exception
    {
        File file = new File(tempDir, relativePath);

        String basePath = tempDir.getCanonicalPath();
        // A trailing separator stops a sibling directory from passing the prefix test. For
        // example, with base /tmp/x, "../x2/a" resolves to /tmp/x2/a, which fails against
        // "/tmp/x/" but would match "/tmp/x".
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // Canonical paths collapse ".." segments and symbolic links. With base /tmp/x, "../y"
        // becomes /tmp/y and is rejected.
        if (!file.getCanonicalPath().startsWith(basePrefix))
        {
            throw new IOException("Relative path '" + relativePath + "' resolves outside of the temp directory '"
                    + tempDir + "'.");
        }

        if (!file.exists())
        {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }

        try
        {
            // Only the MalformedURLException matters here; it is rethrown as an unchecked
            // exception.
            file.toURL();   // Just to test
        }
        catch (MalformedURLException e)
        {
            String msg = "Unable to create target URL from temp directory '" + tempDir + "' and relative path '"
                    + relativePath + "' [file absolute path '" + file.getAbsolutePath() + "'].";

            throw new RuntimeException(msg, e);
        }

        return file;
    }
}
