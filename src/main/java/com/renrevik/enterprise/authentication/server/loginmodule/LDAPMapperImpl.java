package com.renrevik.enterprise.authentication.server.loginmodule;

/**
* Mapper that builds a user's DN by inserting the
* user name into the uid field of the LDAP mask
*/

public class LDAPMapperImpl 
       extends AbstractLDAPMapper
{
   public LDAPMapperImpl()
   {
      super();
   }

   @Override
   public java.lang.String getLDAPdn( long pSecUserId )
   {
      String lDN = getLDAPMask();
      // Only the mask's "uid=^" field takes the user name looked up for pSecUserId.
      lDN = replaceMaskField(lDN, "uid=^", getUserName(pSecUserId));
      return lDN;
   }
}
