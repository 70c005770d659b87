package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.db.DBconnection;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.ImportExportCanceledException;
import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.util.BlobChunkedInputStream;
import com.renrevik.util.CommandLineParameterProvider;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

/**
 * Class ImportJob.
 * This class manages the Import functionality.
 */
public class ImportJob extends AbstractJob {

	protected String mImportFormat = null;

	protected String[] mImportFormatQualifiers = null;

	/**
	 * Constructor with parameters.
	 *
	 * @param AuthTokenBean pAuthToken
	 * @param JobBean pJob
	 * @param String pImportFormat
	 * @param String[] pImportFormatQualifiers
	 * @param InputStream pImportPayload
	 */
	public ImportJob(AuthTokenBean pAuthToken, JobBean pJob, String pImportFormat, String[] pImportFormatQualifiers, InputStream pImportPayload) {
		super(pAuthToken, pJob);
		mImportFormat = pImportFormat;
		mImportFormatQualifiers = pImportFormatQualifiers;
		mPayload = pImportPayload;
	}

	/**
	 * Method doJob.
	 * Worker method that does the job.
	 */
	protected void doJob() throws ImportExportCanceledException, ImportExportException {
		// initialize database connection
		DBconnection lConn = null;
		try {
			// if we were serialized then we want to use a BlobChunkedInputStream
			if ( mPayload == null ) {
				// When the payload was stored in the database, the stream passed in is null, so it
				// is read back in chunks by this job's ID from the same table and columns
				// JobManager.startImport writes.
				mPayload = new BlobChunkedInputStream("IMPEXPDATA", "BINARYDATA", "GROUPID", mJob.getID());
			}

			// get command-line params
			CommandLineParameterProvider lImportFormatQualProvider = new CommandLineParameterProvider(mImportFormatQualifiers);

			try {
				// obtain the database connection
				lConn = new DBconnection("ImportJob.doJob");

				// look up the appropriate XML -> Bean translator by asking the PayloadTranslatorFactory
				IPayloadTranslator lTranslator = PayloadTranslatorFactory.getInstance().getPayloadTranslator(lConn, mImportFormat, mImportFormatQualifiers, mAuthToken);
				if ( lTranslator == null ) {
					// A format with no translator fails with code 10109 before anything is decoded
					// or saved.
					throw new ImportExportException (10109, "ERROR", mImportFormat);
				}

				// The saver is fetched before decode because getSaver can add parameters to the
				// provider, so decode receives a provider that already carries them.
				IImportSaver lSaver = ImportSaverFactory.getInstance().getSaver( mImportFormat, lImportFormatQualProvider );

				MapOfEntities lEntities = lTranslator.decode(lConn, mPayload, mJob, lImportFormatQualProvider, lSaver);
				
				// Update command-line params if properties are defined
				// in the decoded entities.
				if (lEntities.hasProperties()) {
					Properties lProps = lEntities.getProperties();
					for( Iterator it = lProps.keySet().iterator(); it.hasNext(); ) {
						String lKey = (String)it.next();
						// Only use property if a system parameter does not exist.
						// System parameter takes precedence. 
						if( lImportFormatQualProvider.getParameter(lKey) == null ) {
							lImportFormatQualProvider.addParameter(lKey, lProps.getProperty(lKey));	
						}
					}
				}
				
				lSaver.save(mJob, lEntities, lImportFormatQualProvider);

			} catch(ImportExportCanceledException iece){
				throw iece;
			} catch(ImportExportException ie){
				throw ie;
			} catch(Throwable fnfe){
				fnfe.printStackTrace();
				throw new ImportExportException (10101, "ERROR", new Object[] {new Long(mJob.getID())}, fnfe);
			}
		} finally {
			// Runs on every exit path, so the connection is released even when the translator
			// lookup or decode fails.
			if ( lConn != null )
				lConn.cleanup();
		}
	}

	protected void cancelJob() {
	}

	/**
	 * Returns the importFormat.
	 * @return String
	 */
	public String getImportFormat() {
		return mImportFormat;
	}

	/**
	 * Returns the importFormatQualifiers.
	 * @return String[]
	 */
	public String[] getImportFormatQualifiers() {
		return mImportFormatQualifiers;
	}
}
