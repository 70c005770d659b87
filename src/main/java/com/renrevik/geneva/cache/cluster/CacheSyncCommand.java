package com.renrevik.geneva.cache.cluster;

import com.renrevik.command.base.AbstractCommand;

import java.util.Map;

/**
 * Abstract base class for commands implementing synchronized communication
 * mechanisms grabbing results from other servers in the cluster.
 */
public abstract class CacheSyncCommand extends AbstractCommand
{
    Object mResult = null;
    
  /**
   * Set up the initial state of the command.
   * @param pParameters contains the key-value pairs representing the command
   *        argument.
   */
    public void init(Map pParameters)
    {
        
    }

  /**
   * Returns an object that represents the result of the command. By default,
   * this method returns null.
   * @return an object that represents the result of the command. 
   */
    public Object getResult()
    {
        return mResult;
    }

  /**
   * Sets the result of the command
   */
    protected void setResult(Object pResult)
    {
        mResult = pResult;
    }

  /**
   * Reset the state of this object. 
   */
    public void reset()
    {
        
    }

  /**
   * Execute the command. Executes the specified command, and returns the result.
   * @param pArgs an object associated with the command.
   * @return a result object (if any) associated with the execution
   */
    public abstract Object execute(Object pArgs) throws Exception;
}
