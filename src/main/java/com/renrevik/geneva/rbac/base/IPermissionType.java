package com.renrevik.geneva.rbac.base;

/**
 * Marks a type that defines or checks permissions.
 */
public interface IPermissionType
{
}
