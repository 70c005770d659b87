package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.db.DBconnection;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.ImportExportCanceledException;
import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.util.ParameterProviderImpl;

import java.io.File;
import java.io.InputStream;

/**
 * Translate payloads: decode imports into entities and encode 
 * entities into export files.   
 */
public interface IPayloadTranslator {
	
	/**
	 * Decode an import into Java objects.
	 * 
	 * @param conn db connection
	 * @param pPayload a stream that is read during the conversion process
	 * @param pJob a JobBean so that we can see if the user has canceled the
	 * 		import
	 * @param pProvider wraps a Map of all parameters passed to the Import op.
	 * @param pImportSaver import saver
	 * @return a Map of entities decoded from the payload stream
	 * @throws ImportExportCanceledException signals user cancellation of this job 
	 * @throws ImportExportException on error
	 */
	MapOfEntities decode(
				DBconnection conn
				, InputStream pPayload
				, JobBean pJob
				, ParameterProviderImpl pProvider
				, IImportSaver pImportSaver
			)
		throws ImportExportCanceledException, ImportExportException;
	
	/**
	 * Encode an export as a File (of whatever type).
	 * 
	 * @param conn db connection
	 * @param pMapOfEntities entities to export
	 * @param pJob a JobBean so that we can see if the user has canceled the
	 * 		Export
	 * @param pQualProvider wraps all export <i>format</i> qualifiers 
	 * @return a File of whatever type is specified by the pQualProvider
	 * @throws ImportExportCanceledException signals user cancellation of this job 
	 * @throws ImportExportException on error
	 */
	File encode(
				DBconnection conn
				, MapOfEntities pMapOfEntities
				, JobBean pJob
				, ParameterProviderImpl pQualProvider
			)
		throws ImportExportCanceledException, ImportExportException;
	
}
