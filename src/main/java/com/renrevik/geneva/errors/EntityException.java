/*
 * Checked exception for entity operations that carries its errors as an ErrorsMap and, optionally,
 * the entity involved. The single-cause constructors store one ErrorItem under the empty-string
 * key. getDefaultException later reads the first ordered item back to recover the original
 * exception.
 */
package com.renrevik.geneva.errors;

import com.renrevik.geneva.entity.IEntity;

import java.util.LinkedList;

public class EntityException extends Exception
{
	private ErrorsMap mErrorsMap = null;
	private IEntity mEntity = null;

	public EntityException(Exception pException)
	{
		super(pException);
		mErrorsMap = new ErrorsMap();
		mErrorsMap.put("", new ErrorItem(pException));
	}

	/**
	 * Stores the given map as is; no cause or message is passed to Exception.
	 */
	public EntityException(ErrorsMap pErrorsMap, IEntity pEntity)
	{
		mErrorsMap = pErrorsMap;
		mEntity = pEntity;
	}

	public EntityException(String pDesc)
	{
		mErrorsMap = new ErrorsMap();
		mErrorsMap.put("", new ErrorItem(pDesc));
	}

	public EntityException(ErrorsMap pErrorsMap)
	{
		mErrorsMap = pErrorsMap;
	}

	public ErrorsMap getErrorsMap()
	{
		return mErrorsMap;
	}
	
	public IEntity getEntity()
	{
		return mEntity;
	}

	/**
	 * Returns null instead of throwing in three cases: the map is null or empty, the first ordered
	 * value is not an ErrorItem, or that item holds no exception. For an exception built from a
	 * String, the first item has no exception, so the result is null.
	 */
	public Exception getDefaultException(){
		Exception lException = null;
		ErrorItem lErrorItem = null;
		LinkedList lOrderedErrors = null;
		try {
			lOrderedErrors = (LinkedList) mErrorsMap.getOrderedList();
			lErrorItem = (ErrorItem) lOrderedErrors.getFirst();
			lException = lErrorItem.getException();	
		}
		catch (Exception e) {}

		return lException;
	}
}
