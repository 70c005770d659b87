/*
 * Picks the saver that stores decoded import entities, based on the import format, through one
 * shared factory instance; for the "lightweight" format it also writes a saver class and format
 * name into the caller's parameter provider, so that provider is changed as a side effect.
 */
package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.util.CommandLineParameterProvider;

/**
 * impl to produce the correct IImportSaver based on format
 */
public class ImportSaverFactory {

	protected static ImportSaverFactory instance = new ImportSaverFactory();

	protected ImportSaverFactory() {
	}

	public static ImportSaverFactory getInstance() {
		return( instance );
	}

	public IImportSaver getSaver( String pImportFormat, CommandLineParameterProvider pProvider ) throws ImportExportException {
		IImportSaver saver = null;
		// The format must be non-null, or this call throws NullPointerException; the match is
		// case-sensitive, so "Lightweight" falls through to the default Saver.
		if ( pImportFormat.equals("lightweight") ) {
			// Embed saver and format into CmdLine params.
			pProvider.addParameter("saver.asset.class", "com.renrevik.cmee.openapi.service.subsystem.impexp.LightweightAssetSaver");
			pProvider.addParameter("xmlFormat", "lightweight");
			saver = new LightweightSaver();
		} else {
			saver = new Saver();
		}
		return( saver );
	}
}
