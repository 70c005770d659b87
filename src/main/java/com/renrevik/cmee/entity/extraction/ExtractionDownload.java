/*
 * Holds one asset's id, name, extraction flag and a raw list of files, and turns that list into a
 * FileInfo array on request. The no-arg constructor and reset() leave the same empty state.
 */
package com.renrevik.cmee.entity.extraction;

import com.renrevik.cmee.entity.asset.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class ExtractionDownload
{
	long						assetID;
	String					assetName;
	boolean					markedForExtraction;
	ArrayList				extractableFiles;
	
	public ExtractionDownload()
	{
		assetID = 0;
		assetName = null;
		markedForExtraction = false;
		extractableFiles = new ArrayList();
		reset();
	}
	public ExtractionDownload(long assetID, String assetName, boolean markedForExtraction, List extractableFiles)
	{
		this.assetID = assetID;
		this.assetName = assetName;
		this.markedForExtraction = markedForExtraction;
		// The list must be an ArrayList or null, or the cast throws ClassCastException; the
		// caller's list object itself is stored, so later changes to it show here.
		this.extractableFiles = (ArrayList) extractableFiles;
	}
	
	public void reset()
	{
		assetID = 0;
		assetName = null;
		markedForExtraction = false;
		extractableFiles = new ArrayList();
	}
	
	public long getAssetID()
	{
		return assetID;
	}
	
	public String getAssetName()
	{
		return assetName;
	}
	
	public List _getExtractableFiles()
	{
		return extractableFiles;
	}
	
	/**
	 * Every element must be a FileInfo or the cast fails, and an empty list gives a zero-length
	 * array.
	 */
	public FileInfo[] _getFileInfos()
	{
		List extractableFiles = _getExtractableFiles();
		FileInfo[] fileInfos = new FileInfo[extractableFiles.size()];
		for ( int i = 0; i < extractableFiles.size(); i++ )
			fileInfos[i] = (FileInfo) extractableFiles.get(i);
		return fileInfos;
	}
	
	public boolean isMarkedForExtraction()
	{
		return markedForExtraction;
	}
}
