package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.db.DBconnection;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.ImportExportCanceledException;
import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.util.BlobChunkedInputStream;
import com.renrevik.util.BlobChunkedOutputStream;
import com.renrevik.util.CommandLineParameterProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * An extension of AbstractJob that handles export operations.  The 
 * resulting payload is stored in a BLOB field of the IMPEXPDATA table.
 */
public class ExportJob extends AbstractJob {
	/**
	 * Set only by the constructor; the getters below return these same references.
	 */
	protected String mQueryFormat = null;
	protected String mQuery = null;
	protected String mExportFormat = null;	
	protected String[] mExportFormatQualifiers = null;
	
	/**
	 * Constructor.
	 * @param pAuthToken authentication token of the user running the job
	 * @param pJob the <code>JobBean</code> for which to do the work of this thread 
	 * @param pExportFormat format of the export
	 * @param pExportFormatQualifiers qualifiers for the export format
	 * @param pQueryFormat query format to use during the export, e.g. "api" 
	 * @param pQuery query string, to be parsed according to its format
	 */	
	public ExportJob(AuthTokenBean pAuthToken
			, JobBean pJob
			, String pExportFormat
			, String[] pExportFormatQualifiers
			, String pQueryFormat		
			, String pQuery
			) {
		super(pAuthToken, pJob);
		mExportFormat = pExportFormat;	
		mExportFormatQualifiers = pExportFormatQualifiers;
		mQuery = pQuery;
		mQueryFormat = pQueryFormat;
	}
	
	/* (non-Javadoc)
	 * @see com.renrevik.cmee.openapi.service.subsystem.impexp.AbstractJob#doJob()
	 */
	@Override
	protected void doJob() 
		throws ImportExportException, 
				ImportExportCanceledException {
		// Declared outside the try so the finally block can release it on every exit path.
		DBconnection conn = null;
		
		try {
			//////////////////////////////////////////////////////////////////
			// Setup various details needed for the export
			//////////////////////////////////////////////////////////////////
			conn = new DBconnection("ExportJob.doJob()");
			
			// use the query handler for the specified format, e.g. "api"
			AbstractQueryHandler lQueryHandler 
					= QueryHandlerFactory.getInstance().getHandler(mQueryFormat);
			
			// create a ParameterProvider to read the qualifiers
			CommandLineParameterProvider lExportFormatQualProvider 
					= new CommandLineParameterProvider(mExportFormatQualifiers);
			
			// make sure the query type is a valid type			
			if ( lQueryHandler == null ) {
				// A null handler means no handler is registered for mQueryFormat; the format name
				// is passed along with the error.
				throw new ImportExportException(
						10100
						, "SEVERE"
						, mQueryFormat );
			}
			
			//////////////////////////////////////////////////////////////////
			// Load into memory all the entities that the query, e.g. "*", 
			// tells us to load
			//////////////////////////////////////////////////////////////////
			if ( this.isCanceled() ) {
				// Checked before the query is parsed, so a job canceled while queued does no
				// database work.
				throw new ImportExportCanceledException(102);
			}
			
			// normalize the query
			lQueryHandler.setConnection(conn);
			lQueryHandler.setUserID(mAuthToken._getUserID());
			// The handler needs both the connection and the user ID before it can parse the query.
			NormalizedQuery lQuery = lQueryHandler.parseQuery(mQuery);
			
			// bail if needed before going into the nested try statement 
			// below catching ICEE
			if ( this.isCanceled() ) {
				// Checked again because parsing may take a while; loading and encoding are the
				// expensive steps that follow.
				throw new ImportExportCanceledException(102);
			}			
			
			//////////////////////////////////////////////////////////////////
			// Export
			//////////////////////////////////////////////////////////////////
			try {
				// get the loader for this type of export
				ILoader loader 
					= LoaderFactory.getInstance().getLoader(mExportFormat
													, lExportFormatQualProvider);
				
				// load those entities that match the query into memory 
				// 	based on the type of export
				MapOfEntities lEntities 
						= loader.loadEntities(conn, mJob, mAuthToken, lQuery);				
				
				// get the payload translator for this type of export
				File lPayload 
					= PayloadTranslatorFactory.getInstance().getPayloadTranslator(
										conn
										, mExportFormat
										, mExportFormatQualifiers
										, mAuthToken)				
						.encode(conn, lEntities, mJob, lExportFormatQualProvider);		
				
				// refresh the job bean so we can see if anyone
				// has canceled this job
				mJob.refresh();
				// refresh() comes first so the cancel check sees the current job state rather than
				// the in-memory bean. A cancel here means the payload is never copied into the
				// database.
				if ( this.mJob._isCancelled() ) {
					throw new ImportExportCanceledException();
				}
				
				setTempFile(lPayload);
				
				mPayload = getInputStreamToPayloadFile(lPayload, getJobBean());
				
			} catch ( ImportExportCanceledException iece ) {
				// Rethrown unchanged so the Throwable catch below does not wrap it as error 10114.
				throw iece;
				
			} catch ( ImportExportException iee ) {			
				throw iee;
				
			} catch ( Throwable fnfe ) {
				fnfe.printStackTrace();
				// Any other failure during loading, encoding or storing is wrapped with the job
				// ID.
				throw new ImportExportException(
							10114
							, "ERROR"
							, new Object[] {new Long(mJob.getID())}
							, fnfe );						
			}
			
		} catch ( SQLException sqle ) {
			sqle.printStackTrace();
			throw new ImportExportException(sqle);
				
		} catch ( ImportExportException ex ) {
			// Rethrown as is, to avoid wrapping an ImportExportException a second time.
			ex.printStackTrace();
			throw ex;			
					
		} catch ( Exception ex ) {
			ex.printStackTrace();
			throw new ImportExportException(ex);	
			
		} catch ( Throwable t ) { 
			// if we get a Throwable (i.e. non-Exception), convert it to an Exception. 
			t.printStackTrace();
			throw new ImportExportException(new Exception(
					"ExportJob Exception: " + t.getMessage(), t));	
			
		} finally {		
			// conn is null only if the DBconnection constructor itself failed.
			if ( conn != null ) {
				conn.cleanup();
			}
		}
	}

	/**
	 * Copies the payload file into IMPEXPDATA rows whose GROUPID is the job ID, deletes the file,
	 * and returns a stream that reads those rows back. Creator and start time come from the job
	 * bean.
	 */
	private InputStream getInputStreamToPayloadFile(File payload, JobBean pJobBean) 
			throws FileNotFoundException, IOException {
		BlobChunkedOutputStream lOut = null;
		BlobChunkedInputStream lRet = null;
		
		Map lFields = new HashMap();
		lFields.put("CREATEDBYID", new Long(pJobBean.getUserID()));
		lFields.put("CREATEDDATE", pJobBean.getStartTime());
		
		lOut = new BlobChunkedOutputStream("IMPEXPDATA"
				, "BINARYDATA"
				, "GROUPID"
				, pJobBean.getID()
				, lFields);
		
		// copy the payload file into the BLOB, then remove the file
		try {
		FileInputStream lFIS = new FileInputStream(payload);
		try {
		// 32768-byte copy buffer.
		byte[] lBuff = new byte[0x8000]; 
		int lRead = 0;
		while ( (lRead = lFIS.read(lBuff)) != -1 ) {
			lOut.write(lBuff, 0, lRead );
		}
				
		} finally {
			lFIS.close();
		}
		// Flushed and closed before the input stream is opened over the same rows.
		lOut.flush();
		} finally {
			lOut.close();
		}
		// The return value of delete() is ignored.
		payload.delete();
		
		lRet = new BlobChunkedInputStream("IMPEXPDATA"
				, "BINARYDATA", "GROUPID", pJobBean.getID());
		
		return lRet;
	}
	
	/* (non-Javadoc)
	 * @see com.renrevik.cmee.openapi.service.subsystem.impexp.AbstractJob#cancelJob()
	 */
	@Override
	protected void cancelJob() {
		// nothing to do here
	}
	
	public String getExportFormat() {
		return mExportFormat;
	}	
	
	public String[] getExportFormatQualifiers() {
		return mExportFormatQualifiers;
	}
	
	public String getQuery() {
		return mQuery;
	}
	
	public String getQueryFormat() {
		return mQueryFormat;
	}
	
	@Override
	public InputStream getPayload() throws ImportExportException {
		// Each call opens a new stream over the rows stored for this job.
		return new BlobChunkedInputStream("IMPEXPDATA"
				, "BINARYDATA", "GROUPID", mJob.getID());
	}
}
