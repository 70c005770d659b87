package com.renrevik.enterprise.deltav.model.cache;

import com.renrevik.enterprise.deltav.model.IDAVCollectionResource;
import com.renrevik.enterprise.deltav.model.IDAVResource;
import com.renrevik.enterprise.deltav.model.IDeltaVResource;
import com.renrevik.enterprise.deltav.model.IPropertyNameMap;
import com.renrevik.enterprise.deltav.model.IResourceFactory;
import com.renrevik.enterprise.deltav.model.IStoreRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CachedDAVCollectionResource extends CachedDAVResource implements IDAVCollectionResource
{

	/**
	 * Members get decrementDepth() of this value, so a depth of 2 passes down unchanged and a
	 * depth of 1 becomes 0.
	 */
	protected int mDepth = 2;
	/**
	 * Constructor
	 * @param pRes The wrapped resource
	 * @param pFact The factory used to load resources
	 * @param pCache The cache to get the resources from
	 */
	public CachedDAVCollectionResource(IDAVCollectionResource pRes, IResourceFactory pFact, IResourceCache pCache)
	{
		this(pRes, pFact, pCache, null, null);
	}
	
	public CachedDAVCollectionResource(IDAVCollectionResource pRes, IResourceFactory pFact, IResourceCache pCache, IStoreRequest pReq, IPropertyNameMap pPropNames)
	{
		this(pRes, pFact, pCache, pReq, pPropNames, 2);
	}
	
		public CachedDAVCollectionResource(IDAVCollectionResource pRes, IResourceFactory pFact, IResourceCache pCache, IStoreRequest pReq, IPropertyNameMap pPropNames, int pDepth)
		{
			super(pRes, pFact, pCache, pReq, pPropNames);
			mDepth = pDepth;
			// mDepth must be assigned before wrapping, because each member collection takes its
			// depth from decrementDepth().
			wrapMembers();
		}
	
	  	/**
	   	* Method wrapMembers: wrap all members of the wrapped resource so that
	   	* operations performed upon members of this resource are also cached.
	   	*/
		private void wrapMembers()
		{
			// Passing false keeps the constructor from asking the factory to load members. A null
			// list means no members are loaded yet.
			List lResList = getResourceList(false);
			if (lResList == null)
				return;
			
			Iterator lIter = lResList.iterator();
			IDAVResource lRes = null;
			List lMembers = new ArrayList();
			while(lIter.hasNext())
			{
				lRes = (IDAVResource)lIter.next();
				lRes = wrapResource(lRes);
				lMembers.add(lRes);
			}
			// Goes through this class's setResourceList, so each wrap also writes the wrapped
			// resource to the cache.
			setResourceList(lMembers);
		}
		
	  	/**
	   	* Method wrapResource: wrap the pRes resource so that the operations on 
	   	* the wrapped resource are also cached. 
	   	* @param pRes IDAVResource The resource to wrap
	   	* @return IDAVResource The wrapped resource.
	   	*/
		private IDAVResource wrapResource(IDAVResource pRes)
		{
			IDAVResource lRet = null;
			// Resources that are already wrapped pass through, so wrapping the same list twice
			// adds no second layer.
			if (pRes instanceof CachedDAVResource)
				return pRes;
			// Collections are tested before IDeltaVResource, so a resource that is both gets the
			// collection wrapper.
			if (pRes instanceof IDAVCollectionResource)
				lRet = new CachedDAVCollectionResource((IDAVCollectionResource)pRes, mFactory, mCache, mRequest, mPropertyNames, decrementDepth());
			else if (pRes instanceof IDeltaVResource)
				lRet = new CachedDeltaVResource(pRes, mFactory, mCache, mRequest, mPropertyNames);
			else lRet = new CachedDAVResource(pRes, mFactory, mCache, mRequest, mPropertyNames);	
			return lRet;
		}
	  	/**
	   	* Method decrementDepth: get the depth for members of this collection.
	   	* A depth of 1 becomes 0; any other depth is returned unchanged.
	   	*/
		private int decrementDepth()
		{
			if ( mDepth == 1 ) 
				return 0;
			else
				return mDepth;
		}
		public void addResource(IDAVResource pResource)
		{		
			( (IDAVCollectionResource)mResource ).addResource(pResource);
			// since we've updated, then put in the cache
			mCache.putResource(mResource, 2, 0);
		}
	
		public IDAVResource getResource(String pResourceName)
		{
			IDAVResource lRet = null;
			// Only depths 1 and 2 count as within the request. A frozen collection at any other
			// depth never loads.
			boolean lIsInRequest = ( mDepth == 1 
										|| mDepth == 2);
			lRet = ( (IDAVCollectionResource)mResource ).getResource(pResourceName);
			if (lRet == null && (!mFrozen || lIsInRequest))
			{
				// then this was a one-off -- go back and get this resource list
				mFactory.loadMembers((IDAVCollectionResource)mResource, mRequest, mCache);
				lRet = ((IDAVCollectionResource)mResource).getResource(pResourceName);			
				// atomic operation in Collection -- wrap the resource as well.
				if (lRet != null)
				{
					lRet = wrapResource(lRet);
					( (IDAVCollectionResource)mResource).addResource(lRet);
				}
			}
			// This runs after any load, so a frozen depth-0 collection returns null even for a
			// member it holds.
			if ( mFrozen && mDepth == 0 )
			{
				lRet = null;
			}			
			
			return lRet;		
		}
	
		public List getResourceList()
		{
			return getResourceList(true);
		}		
		/**
		 * wrapMembers passes false, which keeps a load from recursing into another load.
		 */
		protected List getResourceList(boolean pLoadIfMissing)
		{
			List lRet = null;
			boolean lIsInRequest = ( mDepth == 1 
									 	|| mDepth == 2);

			lRet = ( (IDAVCollectionResource)mResource ).getResourceList();		
			if (lRet == null && pLoadIfMissing && (!mFrozen || lIsInRequest ))
			{
				mFactory.loadMembers((IDAVCollectionResource)mResource, mRequest, mCache);
				// Loaded members are wrapped before the list is returned, so callers see cached
				// wrappers.
				wrapMembers();
				lRet = ((IDAVCollectionResource)mResource).getResourceList();
			}
			if ( mFrozen && mDepth == 0 )
			{
				lRet = null;
			}			
			
			return lRet;
		}	
	
		public Map getResourceMap()
		{
			return getResourceMap(true);
		}
		protected Map getResourceMap(boolean pLoadIfMissing)
		{
			Map lRet = null;
			boolean lIsInRequest = ( mDepth == 1 
										|| mDepth == 2);
	
			lRet = ((IDAVCollectionResource)mResource).getResourceMap();
			if (lRet == null && pLoadIfMissing && (!mFrozen || lIsInRequest ))
			{
				mFactory.loadMembers((IDAVCollectionResource)mResource, mRequest, mCache);		
				wrapMembers();
				lRet = ((IDAVCollectionResource)mResource).getResourceMap();
			}
			if ( mFrozen && (mDepth == 0 ))
			{
				lRet = null;
			}						
			return lRet;
		}
	
		public Iterator getResources()
		{
			return getResources(true);
		}
		protected Iterator getResources(boolean pLoadIfMissing)
		{
			Iterator lRet = null;
	 			boolean lIsInRequest = ( mDepth == 1 
	 										|| mDepth == 2);
				lRet = ((IDAVCollectionResource)mResource).getResources();
				if (lRet == null && pLoadIfMissing && (!mFrozen || lIsInRequest ))	
				{
					mFactory.loadMembers((IDAVCollectionResource)mResource, mRequest, mCache);
					wrapMembers();			
					lRet = ((IDAVCollectionResource)mResource).getResources();
				}
				if ( mFrozen && mDepth == 0 )
				{
					lRet = null;
				}							
			return lRet;		
		}
	
		public void setResourceList(List pList)
		{
			( (IDAVCollectionResource)mResource ).setResourceList(pList);	
			// since we've updated, then put in the cache
			mCache.putResource(mResource, 2, 0);
		}
	
		/**
		 * Set the 'frozen' state of this resource and of its members.  A frozen
		 * collection at depth 0 returns no members, and only loads missing
		 * members when its depth lies within the request.
		 */
		@Override
		public void setFrozen(boolean pFrozen)
		{
			super.setFrozen(pFrozen);
			Iterator lMemIter = null;
			List lMembers = null;
			ICachedResource lRes = null;
			
			if (mFrozen == pFrozen)
				return;
			// (otherwise) set our members frozen
			lMembers = getResourceList();
			if (lMembers == null)
				return;
			lMemIter = lMembers.iterator();
			while(lMemIter.hasNext())
			{
				// A member that is not an ICachedResource, or that throws, is skipped and the loop
				// goes on.
				try 
				{
					lRes = (ICachedResource)lMemIter.next();
					// now set the frozen resource in our cached 
					// resource..
					lRes.setFrozen(pFrozen);
				}
				catch (Exception e){}			
			}		
		}
}
