package com.renrevik.components.skintags;

import com.renrevik.enterprise.settings.SettingsBroker;

/**
 * Factory to create skins on the fly based on the skin.default setting
 */
public final class SkinFactory {
	
	private static SkinFactory sSf = new SkinFactory();
	
	private SkinFactory()
	{
	}

	/**
	 * Builds a new Skin on every call from skin.default, falling back to "default"; nothing is
	 * cached.
	 */
	public static Skin getSkin()
	{
		String lDefaultSkin = SettingsBroker.getInstance().getStringSetting("skin.default", "default");
		return new Skin(lDefaultSkin);
	}
}
