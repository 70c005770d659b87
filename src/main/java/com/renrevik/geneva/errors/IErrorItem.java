/*
 * Contract for one error record, implemented by ErrorItem. ErrorsMap casts its ordered values to
 * this type when it lists messages or filters by identifier.
 */
package com.renrevik.geneva.errors;

public interface IErrorItem
{
	public long getErrorId();
	public String getIdentifier();
	public String getMessage();
	public void setErrorId(long errorId);
	public void setIdentifier(String identifier);
	public void setMessage(String message);
	public Exception getException();
	public void setException(Exception exception);
	public Object getRejectedData();
	public void setRejectedData(Object rejectedData);
	public String getRejectedDataString();
}
