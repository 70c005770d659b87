/*
 * EntityException subtype for validation failures. Each constructor passes its arguments straight
 * to the matching EntityException constructor, so errors-map and entity handling are identical.
 */
package com.renrevik.geneva.errors;

import com.renrevik.geneva.entity.IEntity;

public class ValidationException extends EntityException
{
	
	public ValidationException(Exception pException) {
		super(pException);
	}

	public ValidationException(String pDesc) {
		super(pDesc);
	}

	public ValidationException(ErrorsMap pErrorsMap) {
		super(pErrorsMap);
	}

	public ValidationException(ErrorsMap pErrorsMap, IEntity pEntity) {
		super(pErrorsMap, pEntity);
	}

 }
