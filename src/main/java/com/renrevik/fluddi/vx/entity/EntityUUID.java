package com.renrevik.fluddi.vx.entity;

import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.fluddi.vx.entity.tmodel.CanonicalTModelFactory;
import com.renrevik.geneva.entity.IEntity;

import java.util.Random;
import java.util.StringTokenizer;

/**
 * This class packages up the Interface version specific data needed to generate
 * a UUID for use in UDDI keyed structures.
 * All UUID's have the format aabbbbbb-cccc-dddd-eeee-gggggggggggg.
 * <br>where:
 * <br><b>aa</b> = offset for uniqueness.
 * <br><b>bbbbbb</b> = unique Repository ServerID
 * <br><b>cccc</b> = indicates what attributes of the UUID are stored as char type.
 *      positions indicate as follows:
 *         position 0 indicates length of serverID (number of characters stored).
 *         position 1 indicates length of Locator.
 *         position 2 indicates length of Key Type.
 *         position 3 indicates length of Entity ID.
 * <br><b>dddd</b> = Locator
 * <br><b>eeee</b> = Key Type
 * <br><b>gggggggggggg</b> = EntityID
 */
public class EntityUUID
{

    /**The unique instance ID of the repository.*/
    protected static int SERVERID = 0;

    /**ID for Business Entity*/
    public static int TYPE_BUSINESS = 10;
    /**ID for Service Entity*/
    public static int TYPE_SERVICE = 20;
    /** Represents per the UDDI spec a T Model generated out of WSDL specs */
    public static int TYPE_TMODEL_WSDLSPEC = 30;
    /** Represents per the UDDI spec a TModel for PortTypes */
    public static int TYPE_TMODEL_PORTTYPE = 31;
    /** Represents per the UDDI spec a TModel for bindings */
    public static int TYPE_TMODEL_BINDING = 32;
    /** Represents per the UDDI spec a TModel for categoryBag */
    public static int TYPE_TMODEL_CAT_TYPE = 33;
    /** Represents an FLR defined TModel */
    public static int TYPE_TMODEL_FLR_CAT_ID = 34;
    /** Represents per the UDDI spec an UDDI assigned for binding templates */
    public static int TYPE_BINDING_TEMPLATE = 60;

    /**The id of the repository server */
    protected long mServerID;

    /**The unique id of the entity in this repository */
    protected long mEntityID;

    /**The key type of the UUID*/
    protected int mKeyType;

    /**The locator*/
    protected int mLocator;

    /**The generated UUID String.*/
    protected String mKey;

    /**Offset Value*/
    protected int mOffset = 0;


    /**
     * Constructor that builds an EntityUUID from one passed in.
     * @param pKey the UUID string.
     */
    public EntityUUID (String pKey)
    {
        // Decoding needs mKey set first, so these two calls must stay in this order.
        setKey(pKey);
        decodeKey();
    }

	
    /**
     * Constructor that builds an EntityUUID for the entity.
     */
    public EntityUUID (IEntity pEntity, int pKeyType)
    {
        this (pEntity, pKeyType, 0);
    }

    /**
     * Constructor that builds an EntityUUID for the entity.
     * @param <code>pLocator</code> allows the developer to put a position
     * within an entity in the UUID.
     */
    public EntityUUID (IEntity pEntity, int pKeyType, int pLocator)
    {
        // A null entity gets entity id 0, which generateKey stores with a length digit of 0.
        if (pEntity != null)
            mEntityID = pEntity.getID();
        else
        {
            mEntityID = 0;
        }
        mKeyType = pKeyType;
        mLocator = pLocator;
    }

    /**
     * Constructor that builds an EntityUUID from an entity id.
     */
    public EntityUUID (long pEntityID, int pKeyType, int pLocator)
    {
        mEntityID = pEntityID;
        mKeyType = pKeyType;
        mLocator = pLocator;
    }
    
    public boolean isTModel() 
    {
        return (mKeyType == TYPE_TMODEL_WSDLSPEC || 
                mKeyType == TYPE_TMODEL_PORTTYPE ||
                mKeyType == TYPE_TMODEL_BINDING ||
                mKeyType == TYPE_TMODEL_CAT_TYPE ||
                mKeyType == TYPE_TMODEL_FLR_CAT_ID);
    }
     

    /**
     * Returns the entity id.
     */
    public long getEntityID()
    {
        return mEntityID;
    }

    /**
     * Sets the entity id.
     */
    public void setEntityID(long pEntityID)
    {
        mEntityID = pEntityID;
        // Clearing mKey makes the next getKey() regenerate the string from the new fields. The
        // other setters follow the same rule.
        mKey = null;
    }

    /**
     * Returns the key type.
     */
    public int getKeyType()
    {
        return mKeyType;
    }

    /**
     * Sets the key type.
     */
    public void setKeyType(int pKeyType)
    {
        mKeyType = pKeyType;
        mKey = null;
    }

    /**
     * Returns the locator.
     */
    public int getLocator()
    {
        return mLocator;
    }

    /**
     * Sets the locator.
     */
    public void setLocator(int pLocator)
    {
        mLocator = pLocator;
        mKey = null;
    }

    /**
     * Returns the server id.
     */
    public long getServerID()
    {
        return mServerID;
    }

    /**
     * Sets the server id.
     */
    public void setServerID(long pServerID)
    {
        mServerID = pServerID;
        mKey = null;
    }

    /**
     * Returns the UUID String.
     */
    public String getKey()
    {
        if (mKey == null)
            generateKey();
        return mKey;
    }

    /**
     * Sets the Key String.
     */
    public void setKey(String pKey)
    {
        // pKey must not be null. Only the text after the first colon is kept, so "uddi:abc"
        // becomes "abc".
        if (pKey.indexOf(":") != -1)
            mKey = pKey.substring(pKey.indexOf(":") + 1);
        else
            mKey = pKey;
    }
    
    /**
     * Produces a hex string of the input, padded on the left with hex digits from a
     * random generator seeded with the seed, then substring'd to the maxlength.
     */
	protected String getHexString(long seed, long input, int maxlength) {
		// Output width is maxlength. Short values get random hex digits on the left; long values
		// keep only their leftmost maxlength digits. decodeKey reads the rightmost digits, so an
		// input must fit in maxlength digits to survive a round trip.
		String output = Long.toHexString(input);
		 Random rnd = new Random(seed);
		 // Skipping mOffset draws changes the fill digits for each offset, so a retry in
		 // generateKey produces different padding from the same seed.
		 for (int i = 0; i < mOffset; i++) {
			 rnd.nextInt();
		 }
		 
		 
		 while (output.length() < maxlength) {
		 	// use the correct number of radix for fill character
		 	output = Long.toHexString(Math.abs(rnd.nextInt()) % 16).concat(output);
		 }
		 if (output.length() > maxlength) {
		 	output = output.substring(0, maxlength);
		 }
		 return output;
	}

    /**
     * Generates and stores the UUID String
     */
    protected void generateKey() 
    {
    	// need to get the actual length of the various lengths...
    	// if a component is 0 its length is stored as 0
    	StringBuffer placeholder = new StringBuffer();
    	// Each placeholder character is one hex digit counting the significant hex digits of a
    	// field, or 0 when the field is 0. For example, key type 20 (0x14) gives 2 and entity id
    	// 559 (0x22f) gives 3.
    	if (mServerID == 0) {
    		placeholder.append(0);
    	} else {
    		placeholder.append(Long.toHexString(mServerID).length());
    	}
    	if (mLocator == 0) {
    		placeholder.append(0);
    	} else {
    		placeholder.append(Long.toHexString(mLocator).length());
    	}
    	if (mKeyType == 0) {
    		placeholder.append(0);
    	} else {
    		placeholder.append(Long.toHexString(Long.toHexString(mKeyType).length()));
    	}
    	if (mEntityID == 0) {
    		placeholder.append(0);
    	} else {
    		placeholder.append(Long.toHexString(Long.toHexString(mEntityID).length()));
    	}
        StringBuffer lKey = null;
        mOffset = 0;
        // increase the offset until the key does not clash with a canonical tModel key
	    do
	    {
	    	// Layout: 2 offset digits plus 6 server digits, then 4, 4, 4 and 12 digits, with 4
	    	// dashes, for 36 characters in all. decodeKey accepts only that length.
	    	lKey = new StringBuffer();
	   		String offsetStr = Integer.toHexString(mOffset);
	   		// The offset is padded to two hex digits. Offsets above 0xff give three digits and a
	   		// 37-character key.
	   		if (offsetStr.length() == 1) {
	   			offsetStr = "0".concat(offsetStr);
	   		}
	   		lKey.append(offsetStr);
	        
	        lKey.append(getHexString(mEntityID, mServerID, 6)).append("-");
            
            lKey.append(placeholder.toString()).append("-");
            lKey.append(getHexString(mEntityID, mLocator, 4)).append("-");
            lKey.append(getHexString(mEntityID, mKeyType, 4)).append("-");
            lKey.append(getHexString(mEntityID, mEntityID, 12));
            
	        // mOffset is incremented after each attempt, so after the loop it is one past the
	        // offset written in the key.
	        mOffset++;
	    } while (CanonicalTModelFactory.getInstance().isCanonicalTModel(lKey.toString()));
        
        mKey = lKey.toString();
    }

    /**
     * Takes the UUID String and finds out the KeyType and EntityID
     */
    protected void decodeKey()
    {
        // Fields are zeroed first, so a key of the wrong length or shape decodes to all zeros.
        int curToken = 0;
        mServerID = 0;
        mKeyType = 0;
        mLocator = 0;
        mEntityID = 0;

        if (mKey != null && mKey.length() == 36)
        {
        	try {
	            int first = mKey.indexOf("-");
	            int second = mKey.indexOf("-", first + 1);
	            // The second dash-separated group is the placeholder, whose digits give how many
	            // trailing characters of each later group are real data.
	            String decoderKey = mKey.substring(first + 1, second);
	            StringTokenizer st = new StringTokenizer(mKey, "-");
	            if (st.countTokens() == 5)
	            {
	                while (st.hasMoreTokens())
	                {
						String keyPart = st.nextToken();
						int keyLength = 0;
	                    switch (curToken++)
	                    {
	                        case 0:
	                            // The offset is read back from the first two digits.
	                            mOffset = Integer.parseInt(keyPart.substring(0, 2), 16); 
	                            keyLength = Integer.parseInt(new Character(decoderKey.charAt(0)).toString(), 16);
	                            if (keyLength > 0)
	                                mServerID = Long.parseLong(keyPart.substring(8 - keyLength), 16);
	                            break;
	                        // Token 1 is the placeholder itself and falls through to default.
	                        case 2:
	                            keyLength = Integer.parseInt(new Character(decoderKey.charAt(1)).toString(), 16);
	                            if (keyLength > 0)
	                                mLocator = Integer.parseInt(keyPart.substring(4 - keyLength), 16);
	                            break;
	                        case 3:
	                            keyLength = Integer.parseInt(new Character(decoderKey.charAt(2)).toString(), 16);
	                            if (keyLength > 0)
	                                mKeyType = Integer.parseInt(keyPart.substring(4 - keyLength), 16);
	                            break;
	                        case 4:
	                            //Check for small ints to be sure we don't try and parse
	                            keyLength = Integer.parseInt(new Character(decoderKey.charAt(3)).toString(), 16);
	                            if (keyLength > 0)
	                                mEntityID = Long.parseLong(keyPart.substring(12 - keyLength), 16);
	                            break;
	                        default:
	                            break;
	                    }
	                }
	            }
	            else
	            {
	            	// With a dash count other than four, only the count is printed and all fields
	            	// stay 0.
	            	System.err.println(st.countTokens());
	            }
        	}
        	catch (Exception e)
        	{
        		// Non-hex text or a length digit larger than its group resets the fields to zero.
        		// mOffset keeps whatever was parsed.
        		mServerID = 0;
			    mKeyType = 0;
			    mLocator = 0;
			    mEntityID = 0;
        	}
		}
    }
    
    public String toString()
	{
	    String NEWLINE = "\r\n";
	    StringBuffer str = new StringBuffer();
	    
	    str.append("ServerID: ").append(mServerID).append(NEWLINE);
	    str.append("KeyType : ").append(mKeyType).append(NEWLINE);
	    str.append("Position: ").append(mLocator).append(NEWLINE);
	    str.append("EntityID : ").append(mEntityID).append(NEWLINE);

	    return str.toString();
	}

    public static void main(String[] args)
    {
        DBconnection lConn = null;
        try
        {
            lConn = new DBconnection("EntityUUID.main");

            // Demonstrates a round trip: encode an entity's key, then decode it with the String
            // constructor.
            EntityUUID me = new EntityUUID(AssetFactory.getInstance().get(lConn, 559L), EntityUUID.TYPE_SERVICE);
            System.out.println(me.getKey());

            me = new EntityUUID(me.getKey());
            System.out.println(me.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (lConn != null) lConn.cleanup();
        }
    }
}
