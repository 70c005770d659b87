package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.FileInfo;
import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.geneva.rbac.base.RBACHelper;
import com.renrevik.geneva.rbac.base.RoleContext;
import com.renrevik.geneva.rbac.base.RoleContextTypes;
import com.renrevik.geneva.util.interfaces.IParameterProvider;

import java.util.LinkedList;
import java.util.List;

/**
 * Import Export utility class.
 */
public class ImpExpUtil {

	public static final String LIGHTWEIGHT_FORMAT = "lightweight";
	public static final String DEFAULT_FORMAT = "default";
	public static final String OER_QA_FORMAT = "oer_qa";
	// CAS options
	public static final String FORCE_CLEAR_CAS = "force-clear-cas";
	public static final String MATCH_CAS_BY_NAME = "match-cas-by-name";
	public static final String IGNORE_MISSING_CAS = "ignore-missing-cas";
	public static final String FAIL_ON_MISSING_CAS = "fail-on-missing-cas";

	

	/**
	 * "lightweight" and "default" are matched ignoring case, but "oer_qa" only exactly. A missing
	 * value or a null provider gives false; any other value throws.
	 */
	public static boolean useLightweightXml(IParameterProvider pExportFormatQualProvider) throws ImportExportException {
		if (pExportFormatQualProvider != null) {
			String lFormat = pExportFormatQualProvider.getParameter("xmlFormat");
			if (lFormat != null && lFormat.equalsIgnoreCase(LIGHTWEIGHT_FORMAT))
				return true;
			else if ((lFormat != null && lFormat.equalsIgnoreCase(DEFAULT_FORMAT))
					|| (lFormat == null)
					|| lFormat.equals(OER_QA_FORMAT)) 
				return false;
			else
				throw new ImportExportException(new Exception("Invalid format: " + lFormat));
		}
		return false;
	}
	
	
	/**
	 * @param pParameterProvider a provider of the user-specified options and 
	 * 		settings for this import operation 
	 * @param pAsset the asset
	 * @throws ImportExportException on error
	 */
	public static void processAssetAndFileCas( IParameterProvider pParameterProvider, Asset pAsset) throws ImportExportException {
		boolean lForceClearCas = false;
		boolean lMatchCasByName = false;
		boolean lIgnoreMissingCas = false;
		boolean lFailOnMissingCas = false;
		
		/*
		 * Defaults depend on whether the lightweight format is used.
		 */
		if (useLightweightXml(pParameterProvider)) {
			// default for exporting asset and file CAS
			lForceClearCas = false; // other defaults are undefined
			// Lightweight default: keep asset CAS names that exist on this system and drop the
			// missing ones.
			lMatchCasByName = true; 
			lIgnoreMissingCas = true;
			lFailOnMissingCas = false;
		} else {  // default to using default support mode
			// Non-lightweight default: clear the asset's CAS. Name matching is never reached
			// because clearing is checked first.
			lForceClearCas = true; // other defaults are undefined
		}
		
		/*
		 * Override the defaults per what was passed in
		 */
		if (pParameterProvider != null) {
			// An explicit parameter overrides the default. parseBoolean gives true only for "true"
			// in any case, so a value such as "yes" sets the flag to false.
			if (pParameterProvider.getParameter(FORCE_CLEAR_CAS, null) != null) { 
				lForceClearCas = Boolean.parseBoolean(pParameterProvider.getParameter(FORCE_CLEAR_CAS));
			}
			if (pParameterProvider.getParameter(MATCH_CAS_BY_NAME, null) != null) { 
				lMatchCasByName = Boolean.parseBoolean(pParameterProvider.getParameter(MATCH_CAS_BY_NAME));
			}
			if (pParameterProvider.getParameter(IGNORE_MISSING_CAS, null) != null) { 
				lIgnoreMissingCas = Boolean.parseBoolean(pParameterProvider.getParameter(IGNORE_MISSING_CAS));
			}
			if (pParameterProvider.getParameter(FAIL_ON_MISSING_CAS, null) != null) { 
				lFailOnMissingCas = Boolean.parseBoolean(pParameterProvider.getParameter(FAIL_ON_MISSING_CAS));
			}
		}
		
		// Handle CAS for the file(s) attached to this asset.
		FileInfo[] lFiles = pAsset.getFiles();
		int lFileIndex = 0; 
		if (lFiles != null) {
			for (lFileIndex = 0; lFileIndex < lFiles.length; lFileIndex++) {
				// File CAS is filtered on every call, whatever the clear and match flags are.
				String[] lCasArray = lFiles[lFileIndex].getSecuritySettings();
				String lCasName = null;
				int lIndex = 0;
				RoleContext lCas = null;
				List lCasListForFiles = new LinkedList();
				for (lIndex = 0; lIndex < lCasArray.length; lIndex++) {
					lCasName = lCasArray[lIndex];
					lCas = RBACHelper.getInstance().getRoleContext( lCasName );
					// Failing takes precedence over ignoring. A missing name is dropped unless
					// fail-on-missing-cas is set.
					if (lFailOnMissingCas && lCas == null) {
						throw new ImportExportException(
							new Exception("CAS [" + lCasName + "] does not exist on target system")
						);						
					} else if (lIgnoreMissingCas && lCas == null) {
						continue;
					} else if (lCas != null 
							&& lCas.getRoleContextType() == RoleContextTypes.getInstance().getRoleContextType(RoleContextTypes.TYPE_FILE_SECURITY_SETTTING)) {
						// A file keeps only existing names of role context type 2. The asset check
						// below uses type 1.
						lCasListForFiles.add(lCasName);
					}
				}
				/*
				 *  set security settings based on matching existing CAS to 
				 *  those in the import 
				 */
				lFiles[lFileIndex].setSecuritySettings((String[])lCasListForFiles.toArray(new String[0]));
			}
		}
		
		// Handle the CAS for the asset alone.
		if (lForceClearCas) {
			// Clearing takes precedence over name matching. With neither flag set, the asset's CAS
			// is left untouched.
			pAsset.setCustomAccessSettings(new String[0]);
		} else if (lMatchCasByName) {
			String[] lCasArray = pAsset.getCustomAccessSettings();
			String lCasName = null;
			int lIndex = 0;
			RoleContext lCas = null;
			List lCasListForAsset = new LinkedList();
			for (lIndex = 0; lIndex < lCasArray.length; lIndex++) {
				lCasName = lCasArray[lIndex];
				lCas = RBACHelper.getInstance().getRoleContext( lCasName );
				if (lFailOnMissingCas && lCas == null) {
					throw new ImportExportException(
							new Exception("CAS [" + lCasName + "] does not exist on target system")
					);						
				} else if (lIgnoreMissingCas && lCas == null) {
					continue;
				} else if (lCas != null 
						&& lCas.getRoleContextType() == RoleContextTypes.getInstance().getRoleContextType(RoleContextTypes.TYPE_ASSET_SECURITY_SETTING)) {
					lCasListForAsset.add(lCasName);
				}
			}
			/*
			 *  set custom access settings based on matching existing CAS by 
			 *  name to those in the import 
			 */
			pAsset.setCustomAccessSettings(lCasListForAsset);
		}
	}

}
