package com.renrevik.util.url;

/**
 * Link to the detail page (index.jsp?assetid=N) of one asset.
 */
public class AssetURL extends CMEEURL
{
    /**
     * @param pBase the folder of the detail page, ending in "/", possibly followed by a
     *        ";jsessionid=..." from URL rewriting
     */
    public AssetURL(String pBase, long pAssetID)
    {
        super(pBase.indexOf(';') < 0 ? pBase + "index.jsp"
            : pBase.substring(0, pBase.indexOf(';')) + "index.jsp" + pBase.substring(pBase.indexOf(';')));
        setParameter("assetid", String.valueOf(pAssetID));
    }

    public void showAllBtns()
    {
        setParameter("renderAllButtons", "true");
    }

    public void hideAllBtns()
    {
        setParameter("renderAllButtons", "false");
    }

    /**
     * Passes the caller's token on as framework.authtoken; null or "" leaves it out.
     */
    public void setAuthToken(String pAuthToken)
    {
        setParameter("framework.authtoken", pAuthToken == null || pAuthToken.length() == 0 ? null : pAuthToken);
    }
}
