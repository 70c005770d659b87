package com.renrevik.geneva.rbac.base;

public interface ICacheableObject
{
    /**
     * The consumer of the object should call
     * this method before accessing the rest
     * of the object to ensure the currency
     * of its values.
     *
     */
    public void synchronize();
    
    public boolean isValid();
}
