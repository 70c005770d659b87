package com.renrevik.cmee.openapi.databeans;

import com.renrevik.cmee.entity.asset.AssetTab;

/**
 * A tab of one asset as the OpenAPI returns it; the tab name and its approval come from AssetTab.
 */
public class TabBean extends AssetTab
{
}
