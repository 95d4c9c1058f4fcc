package com.wm.distman.install;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

/**
 * Class to generate the default resources for the Installer
 * @exclude
 */
public class InstallerDefaultResources
{

    /**
     *
     * @return Default Font
     */
    public static Font getDefaultFont()
    {
        return fetchFont("DistMan.defaultFont");
    }

    /**
     *
     * @return Default Bold Font
     */
    public static Font getDefaultBoldFont()
    {
        return fetchFont("DistMan.defaultBoldFont");
    }

    /**
     *
     * @return Banner Font
     */
    public static Font getBannerFont()
    {
        return fetchFont("DistMan.bannerFont");
    }

    /**
     *
     * @return Banner Bold Font
     */
    public static Font getBannerBoldFont()
    {
        return fetchFont("DistMan.bannerBoldFont");
    }

    /**
     * Generate a Font object from the client resource bundle
     * @param key Name of the resource in the bundle
     * @return A valid font to be used everywhere.
     */
    public static Font fetchFont(String key)
    {
        // Every fetcher reads the bundle through DistMan.installerAccess on each call, so that
        // field must be set before any of them runs. Nothing is cached here.
        return DistManUtils.generateFontResource
                    (DistMan.installerAccess.getClientResourceBundle(), key, true);
    }


    /**
     *
     * @return Banner foreground
     */
    public static Color getBannerForeground()
    {
        return fetchColor("DistMan.bannerForeground");
    }

    /**
     *
     * @return Banner background
     */
    public static Color getBannerBackground()
    {
        return fetchColor("DistMan.bannerBackground");
    }

    /**
     *
     * @return Task List Foreground
     */
    public static Color getTaskListForeground()
    {
        return fetchColor("DistMan.taskListForeground");
    }

    /**
     *
     * @return Task List Active Foreground
     */
    public static Color getTaskListActiveForeground()
    {
        return fetchColor("DistMan.taskListActiveForeground");
    }

    /**
     * Generate a color object from teh client resource bundle
     * @param key Name of the resource in the bundle.
     * @return A valid color to be used everywhere
     */
    public static Color fetchColor(String key)
    {
        // Colors go through the same DistManUtils path as fonts, with the same trailing true flag
        // passed on.
        return DistManUtils.generateColorResource
                    (DistMan.installerAccess.getClientResourceBundle(), key, true);
    }

    /**
     * Generate a dimension object from the resource bundle
     * @param key Name of resource in the bundle
     * @return A valid dimension to be used everywhere
     */
    public static Dimension fetchDimension(String key)
    {
    	return DistManUtils.generateDimensionResource
    		(DistMan.installerAccess.getClientResourceBundle(), key, true);    	
    }
    
    /**
     * Generate a insets object from the resource bundle
     * @param key Name of resource in the bundle
     * @return A valid insets to be used everywhere
     */
    public static Insets fetchInsets(String key)
    {
    	return DistManUtils.generateInsetsResource
    		(DistMan.installerAccess.getClientResourceBundle(), key, true);    	
    }
    
    /**
     * Generate a nonspecific object from the resource bundle
     * @param key Name of resource in the bundle
     * @return A valid NON-specific resource to be used everywhere
     */
    public static Object fetchResource(String key)
    {
    	// Unlike the typed fetchers, this calls ResourceBundle.getObject directly. It throws
    	// MissingResourceException for an absent key and returns the stored object uncast.
    	return DistMan.installerAccess.getClientResourceBundle().getObject(key);    	
    }
}
