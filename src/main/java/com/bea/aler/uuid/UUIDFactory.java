package com.bea.aler.uuid;

import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Generates and checks UUIDs in the canonical 8-4-4-4-12 hex form.
 */
public class UUIDFactory
{
    private static final UUIDFactory sInstance = new UUIDFactory();
    private static final Pattern sForm = Pattern.compile("[0-9a-fA-F]{8}-([0-9a-fA-F]{4}-){3}[0-9a-fA-F]{12}");

    public static UUIDFactory getInstance()
    {
        return sInstance;
    }

    /**
     * @return a new random (version 4) UUID, lower case
     */
    public String generateUUID()
    {
        return UUID.randomUUID().toString();
    }

    /**
     * @return true if pUUID is in the canonical form, in either case
     */
    public boolean verifyUUID(String pUUID)
    {
        return pUUID != null && sForm.matcher(pUUID).matches();
    }
}
