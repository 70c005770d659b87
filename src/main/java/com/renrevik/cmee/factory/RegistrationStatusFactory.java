/*
 * Builds a fixed set of RegistrationStatus objects once, when the class loads, and keeps them in
 * two shared maps keyed by status code. One map holds every status. The other holds only the
 * top-level statuses, and Submitted carries Pending Review, Under Review and Rejected as its
 * children. The static block creates the single instance, and its constructor fills the maps. get
 * looks codes up in the full map, and resolveStatus turns lowercase text into a code.
 */
package com.renrevik.cmee.factory;

import com.renrevik.cmee.entity.asset.RegistrationStatus;

import java.util.Map;
import java.util.TreeMap;

/**
 * An object-oriented enumerator for registration status objects, 
 * as well as for Asset registration 
 * status decode-translation (from integer to string, and vice versa)
 */
public class RegistrationStatusFactory 
{

	/**
	 * These codes are used as map keys by loadAll, so they must be set before the static block
	 * runs; their position above that block guarantees it.
	 */
	public static Integer UNDEFINED      = new Integer(0); 
	public static Integer UNSUBMITTED    = new Integer(10);
	public static Integer SUBMITTED      = new Integer(50);
	public static Integer PENDING_REVIEW = new Integer(51);
	public static Integer UNDER_REVIEW   = new Integer(52);
	public static Integer REJECTED       = new Integer(55);
	public static Integer REGISTERED     = new Integer(100);

	/**
	 * Both maps are static but filled by the instance constructor. Their null initialisers run
	 * before the static block only because they appear above it, so moving them below it would
	 * wipe the loaded maps.
	 */
	private static Map mAll       = null;
	private static Map mHierarchy = null;

	protected static RegistrationStatusFactory mInstance = null;

	// Singleton pattern
	static
	{
		mInstance = new RegistrationStatusFactory();
	}

	// Static methods

	public static RegistrationStatusFactory getInstance() { return mInstance; }
    
	private RegistrationStatusFactory() 
	{
		loadAll();
	}
    
	private void loadAll()
	{
		// TreeMap keeps keys in ascending numeric order, so iterating the full map yields 0, 10,
		// 50, 51, 52, 55, 100.
		mHierarchy = new TreeMap();
		mAll       = new TreeMap();

		RegistrationStatus lUndefined      = new RegistrationStatus(UNDEFINED, "Undefined");
		RegistrationStatus lUnsubmitted    = new RegistrationStatus(UNSUBMITTED, "Unsubmitted");
		RegistrationStatus lSubmitted      = new RegistrationStatus(SUBMITTED, "Submitted");
		RegistrationStatus lPendingReview  = new RegistrationStatus(PENDING_REVIEW, "Pending Review");
		RegistrationStatus lUnderReview    = new RegistrationStatus(UNDER_REVIEW, "Under Review");
		RegistrationStatus lRejected       = new RegistrationStatus(REJECTED, "Rejected");
		RegistrationStatus lRegistered     = new RegistrationStatus(REGISTERED, "Registered");

		// Link children to parents

		lPendingReview.setSuper(lSubmitted);
		lUnderReview.setSuper(lSubmitted);
		lRejected.setSuper(lSubmitted);

		// Link parents to children

		Map lSubmittedChildren = new TreeMap();
		lSubmittedChildren.put(PENDING_REVIEW, lPendingReview);
		lSubmittedChildren.put(UNDER_REVIEW, lUnderReview);
		lSubmittedChildren.put(REJECTED, lRejected);
		lSubmitted.setChildren(lSubmittedChildren);

		// Build hierarchy map

		mHierarchy.put(UNSUBMITTED, lUnsubmitted); 
		mHierarchy.put(SUBMITTED, lSubmitted);
		mHierarchy.put(REGISTERED, lRegistered);

		// Build All map

		mAll.put(UNDEFINED,      lUndefined); 
		mAll.put(UNSUBMITTED,    lUnsubmitted); 
		mAll.put(SUBMITTED,      lSubmitted);
		mAll.put(PENDING_REVIEW, lPendingReview); 
		mAll.put(UNDER_REVIEW,   lUnderReview);
		mAll.put(REJECTED,       lRejected);
		mAll.put(REGISTERED,     lRegistered);
	}

	/**
	 * Returns the shared map itself, so a change made by one caller is seen by every other.
	 */
	public Map getAll()
	{
		return mAll;
	}

	public Map getHierarchy()
	{
		return mHierarchy;
	}

	public RegistrationStatus get(int pId)
	{
		// Integer keys compare by value, so a fresh Integer finds the entry; an unknown code such
		// as 20 returns null.
		return (RegistrationStatus)mAll.get(new Integer(pId));
	}

    public static Integer resolveStatus(String pStatusString)
    {
		// Matching is exact and case-sensitive: "submitted" gives 50, but "Submitted" or "
		// submitted" falls through to UNDEFINED (0). A null argument throws NullPointerException.
		if (pStatusString.equals("unsubmitted"))
			return UNSUBMITTED;
		else
			if (pStatusString.equals("submitted"))
				return SUBMITTED;
			else
				if (pStatusString.equals("pending review"))
					return PENDING_REVIEW;
				else
					if (pStatusString.equals("under review"))
						return UNDER_REVIEW;
					else
						if (pStatusString.equals("rejected"))
							return REJECTED;
						else
							if (pStatusString.equals("registered"))
								return REGISTERED;
			
        return UNDEFINED; 
    }
    
}
