/*
 * Keys for unlockable features, used by the tabs as SharedPreferences keys and ShopDialog types.
 */
package com.cyneno.memesongs;

public class TabType {

    public static final String PROTAB1 = "ProTab1";
    public static final String PROTAB2 = "ProTab2";
    public static final String PROTAB3 = "ProTab3";

    public static final String FAVORITETAB = "FavoriteTab";
    public static final String SEARCHBAR = "SearchBar";
}
