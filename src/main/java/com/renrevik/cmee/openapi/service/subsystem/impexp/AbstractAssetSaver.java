package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.cmee.entity.asset.ActiveStatus;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.geneva.util.interfaces.IParameterProvider;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.naming.SizeLimitExceededException;

/**
 * Base implementation for asset savers.
 */
public abstract class AbstractAssetSaver extends AbstractEntityTypeSaver {

	public AbstractAssetSaver(IParameterProvider pParams) {
		super(pParams);
	}
	
	/**
	 * Returns the first unique versioned name, starting with pVerSize characters
	 * reserved for the version suffix and growing that reservation by
	 * pVerLimitIncrement whenever the versioned name doesn't fit.
	 * 
	 * @throws SQLException
	 * @throws EmptyValueException
	 * @throws SizeLimitExceededException
	 */
	protected String calcUniqueAssetName(DBconnection pConn, String pName, String pVersion,
									 int pMaxNameLen, int pVerSize, int pVerLimitIncrement) 
									 throws SQLException, EmptyValueException, SizeLimitExceededException {
		String lVerName = null;

		if (pName == null || pName.equals("")) {
			throw new EmptyValueException("Name must not be null or empty.");
		}
		
		// The reservation starts at pVerSize and grows by pVerLimitIncrement, capped at the name
		// length, until a name is found, it reaches 20 or it stops growing. E.g. pVerSize 2 and increment 4 try 2,
		// 6, 10, 14 and 18.
		for (int i = pVerSize; i < 20; ) {
			try {
				lVerName = calcUniqueAssetName(pConn, pName, pVersion, pMaxNameLen, i);
				break;	// found
			} catch (SizeLimitExceededException slee) {
				int lNext = Math.min(i + pVerLimitIncrement, pName.length());
				if (lNext <= i) { break; }	// reservation can no longer grow
				i = lNext;
			}
		}
	
		if (lVerName == null) {
			throw new SizeLimitExceededException("No versioned name could be determined within max name length of 128.");
		}
		
		return lVerName;
	}
	
	/**
	 * Derives a unique versioned asset name (versioning just the name, not considering archetype, section, 
	 * version, lifecycle phase, etc).  Throws a SizeLimitExceededException if a
	 * the versioned name exceeds pMaxNameLen chars.
	 * 
	 * @param pVerSize number of characters reserved for the version suffix
	 * @throws SQLException
	 * @throws EmptyValueException
	 * @throws SizeLimitExceededException
	 */
	protected String calcUniqueAssetName(DBconnection pConn, String pName, String pVersion,
									 int pMaxNameLen, int pVerSize) 
									 throws SQLException, EmptyValueException, SizeLimitExceededException {
		List lMatchedNames = new ArrayList();
		
		// E.g. pMaxNameLen 128 and pVerSize 3 cut the base name at 125 chars.
		int lThreshold = pMaxNameLen - pVerSize; // cut at this char in order to allow for version
		String lBaseName = pName;
		String lVerName = pName;
		
		if (pName == null || pName.equals("")) {
			throw new EmptyValueException("Name must not be null or empty.");
		}

		// trim to threshold before looking for matches
		if (pName.length() > lThreshold) {
			lBaseName = pName.substring(0, lThreshold);
		}				
		
		// collect existing names starting with the (trimmed) base name
		lMatchedNames = getAssetsByNameVersion(pConn, lBaseName, pVersion);

		// sort names for binary search
		Collections.sort(lMatchedNames);

		// check whether the name is already taken
		boolean lMatchFound = (Collections.binarySearch(lMatchedNames, pName.toLowerCase()) >= 0);		
		
		// Both sides are lower-cased, so the comparison ignores case, and the sort above is what
		// lets binarySearch work. Only a taken pName enters the loop. The first try is the trimmed
		// base itself, then "-2", "-3" and so on. With a 125-char base and limit 128, "-10" still
		// fits at 128 chars, but "-100" gives 129 and throws.
		for (int i = 1; lMatchFound; i++) {
			lVerName = getVersionedName(lBaseName, i);
			
			// The suffix grows with i, so this exception tells the caller to retry with a larger
			// reservation.
			if (lVerName.length() > pMaxNameLen) {
				throw new SizeLimitExceededException("Versioned asset name length exceeds the " + pMaxNameLen + " char limit.");
			}
			
			// check for match of this new name - if not match, we found the unique name
			lMatchFound = (Collections.binarySearch(lMatchedNames, lVerName.toLowerCase()) >= 0);
		}

		// When pName is free it comes back unchanged, not trimmed.
		return lVerName;
	}

	/**
	 * Returns a list of lower-cased asset names in the repository that start with the
	 * input name and match the version.  A versioned asset matches only assets with the
	 * same version; a versionless asset matches only versionless assets.
	 * 
	 * @throws SQLException
	 */
	protected List getAssetsByNameVersion(DBconnection pConn, String pName, String pVersion) throws SQLException {
		// A caller's connection is used and left open; when pConn is null a connection is opened
		// here and closed in the finally block.
		DBconnection                     lConn = pConn;
		DBcursorEx                       lCursor = null;
		boolean                           lOwnConnection = false;
		boolean                           lSelectStatus = false;
		
		StringBuffer                     lSql = new StringBuffer();
		List                                   lMatchedNames = new ArrayList();
		
		if (lConn == null) {
			lOwnConnection = true;
			lConn = new DBconnection("AssetFactory::calcUniqueAssetNameVersion");
		}

		try {
			lSql.append("select name from assets");
			lSql.append(" where {fn LCASE(name)} like ?");
			// Excludes assets whose status is DELETED or higher.
			lSql.append("  and activestatus < ?");
			
			// for versioned, match the same version only
			if (pVersion != null && !pVersion.equals("")) {					
				lSql.append("  and version = ? ");	
			} else {
				// for versionless, disallow all versioned db assets
				lSql.append("  and (version is null or version = ?)");
			}

			// Parameter 3 is bound in both branches. With pVersion null, "version = ?" matches no
			// row under SQL null rules, so only null versions pass; with "" empty versions also
			// pass.
			lCursor = lConn.getNativeConnection().prepareCursor(lSql.toString());
			lCursor.setString(1, pName.toLowerCase() + "%");
			lCursor.setLong(2, ActiveStatus.DELETED.getID());
			lCursor.setString(3, pVersion);				
			lSelectStatus = lCursor.doSelect();
		
			// find the name/version match
			while (lSelectStatus && lCursor.fetch()) {
				// Names are trimmed and lower-cased so they compare equal to the lower-cased
				// lookups.
				lMatchedNames.add( lCursor.getString("name").trim().toLowerCase() );
			}
		}
		finally {
			if (lCursor != null) { lCursor.cleanup(); }
			if (lOwnConnection && lConn != null) { lConn.cleanup(); }
		}	
		
		return lMatchedNames;
	}

	/**
	 * Returns the versioned name (for pVersion).
	 */
	protected String getVersionedName(String pName, int pVersion) {
		// Version 1 returns the name unchanged; e.g. ("Report", 3) gives "Report-3".
		if (pVersion == 1) { 
			// first attempt is unmodified primary
			return pName; 
		} else {
			return pName + "-" + pVersion;
		}
	}
    
}
