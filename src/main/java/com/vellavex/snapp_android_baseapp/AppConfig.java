/*
 * Serves app-wide settings from a bundled JSON resource and keeps per-user values in private
 * SharedPreferences, through one shared instance whose data sits in static fields. initInstance
 * must run before anything else, since it sets the context, the preferences and the parsed JSON
 * that the other methods read; App calls it early in onCreate. Most lookups build a key from a
 * view id, a cell position and a section, such as viewId + "_cellType" + position + "_" + section,
 * and read it with getString. Several cell getters prefer a user-saved value or a custom entry and
 * fall back to a default config entry.
 */
package com.vellavex.snapp_android_baseapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {

    private static SharedPreferences settings;
    private static AppConfig ourInstance = new AppConfig();
    /**
     * Parsed contents of the raw localizable file; it stays null if initInstance never gets as far
     * as parsing.
     */
    private static JSONObject mainObject;

    private static Context mContext;

    public static void initInstance(Context context) {
        mContext = context;
        // Get user default values
        settings = mContext.getSharedPreferences("UserSettings", Context.MODE_PRIVATE);
        // Grab the raw localizable file and convert to a string. Then build a JSONObject
        try {
            InputStream is = context.getResources().openRawResource(R.raw.localizable);
            // The buffer is sized from available() and filled by one read call, then decoded with
            // the default charset.
            byte[] b = new byte[is.available()];
            is.read(b);
            is.close();
            String json = new String(b);
            mainObject = new JSONObject(json);

        } catch (Exception e) {
            // Failed to read or parse the config file
            e.printStackTrace();
        }
    }
    public static AppConfig getInstance() {
        return ourInstance;
    }
    private AppConfig() {}

    // Get string from root of config file.
    public String getString(String paramName) {
        // Any key missing from the config yields an empty string, so callers test isEmpty() rather
        // than null.
        String param = "";
        try {
            param = mainObject.getString(paramName);
        } catch (JSONException e) {
            // Do nothing key not found.
        }
        return param;
    }
    public String getAppName() {
        return getString("appName");
    }

    public String getActivityName(String viewId) {
        return getString(viewId + "_title");
    }

    public int getAppId() {
        return Integer.parseInt(getString("appId"));
    }
    public String customActionForFragment(String mViewId, int position, int viewSection) {
        return getString(mViewId + "_cellCustomAction"+position+"_"+viewSection);
    }

    /**
     * Replaces one startTag key endTag placeholder per recursive call with the user's saved string
     * for that key, until startTag no longer occurs. The key starts two characters after startTag,
     * fitting the "#{" that getCellText passes, and each pass also collapses whitespace runs to
     * one space. Example: "Hi #{name} there" gives s = 3, e = 9, key "name"; with "Ann" saved the
     * result is "Hi Ann there", and with nothing saved the leftover double space collapses to "Hi
     * there".
     */
    public String interpolate(String paramName, String startTag, String endTag) {
        int s = paramName.indexOf(startTag);
        String interpolatedReturn = "";
        if (s != -1) {
            int e = paramName.indexOf(endTag);
            String key = paramName.substring(s+2, e);
            String interpolatedString = getUserStringValue(key);
            interpolatedReturn = interpolate(paramName.replace(startTag + key + endTag, interpolatedString).replaceAll("\\s+"," "),startTag, endTag);
        } else {
            interpolatedReturn = paramName;
        }
        return interpolatedReturn;
    }

    public boolean isHeaderImageFullSize() {
        String isFullSize = getString("headerImageFullSize");
        return Boolean.parseBoolean(isFullSize);
    }

    public int headerHeight(String mViewId) {
        // The entry must hold integer text; an empty value makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(getString(mViewId + "_headerHeight"));
    }

    /**
     * Cell data is a JSON string nested in the config; a missing or unparsable entry gives an
     * empty JSONObject instead of null.
     */
    public JSONObject getCellData(String mViewId, int position, int section) {
        String cellData = getString(mViewId + "_cellData" + position + "_" + section);
        JSONObject data;
        if (cellData.isEmpty()) {
            data = new JSONObject();
        } else {
            try {
                data = new JSONObject(cellData);
            } catch (JSONException e) {
                e.printStackTrace();
                data = new JSONObject();
            }
        }
        return data;
    }
    /**
     * A user-saved value named by the cell's data-key entry wins; when the key or the saved value
     * is empty, the cell label is used with its #{...} placeholders filled from user settings.
     */
    public String getCellText(String mViewId, int position, int section) {
        String key = getString(mViewId + "_cellMainTextDataKey" + position + "_" + section);
        String userOriginalText = getUserStringValue(key);
        if (key.isEmpty() || userOriginalText.isEmpty()) {
            // Example text: "#{activateProfileType.buyer.zoneInfo}"
            String orgText = getString(mViewId + "_cellTextLabel"+position+"_" + section);
            userOriginalText = interpolate(orgText, "#{", "}");
        }
        return userOriginalText;
    }

    /**
     * Same preference order as getCellText, but the detail label is returned without
     * interpolation.
     */
    public String getCellDetailText(String mViewId, int position, int section) {
        String key = getString(mViewId + "_cellDetailedTextDataKey" + position + "_" + section);
        String userOriginalText = getUserStringValue(key);
        if (key.isEmpty() || userOriginalText.isEmpty()) {
            userOriginalText = getString(mViewId + "_cellDetailTextLabel"+position+"_" + section);
        }
        return userOriginalText;
    }

    public boolean isCustomCellImage(String mViewId, int position, int section) {
        String imageName = getString(mViewId + "_cellCustomImage" + position + "_" + section);
        return !imageName.isEmpty();
    }

    public String getCellImageName(String mViewId, int position, int section) {
        String imageName = getString(mViewId + "_cellCustomImage" + position + "_" + section);
        if (imageName.isEmpty()) {
            imageName = getString(mViewId + "_cellImage" + position + "_"+section);
        }

        // Drops everything from the first dot and turns hyphens into underscores to match drawable
        // names, so "home-icon.png" becomes "home_icon".
        imageName = imageName.split("\\.")[0].replace("-", "_");
        return imageName;
    }

    // Gets image from image name
    public int getCellImageId(String imageName) {
        // getIdentifier returns 0 when no drawable has that name, so 0 means no image.
        int imageResourceID = mContext.getResources().getIdentifier(imageName, "drawable", mContext.getPackageName());

        return imageResourceID;
    }

    // Checks for custom, if not available sets to default
    public int getCellImageId(String mViewId, int position, int section) {
        String imageName;
        imageName = getString(mViewId + "_cellCustomImage" + position + "_" + section);
        imageName = imageName.split("\\.")[0].replace("-", "_");

        int imageResourceID = mContext.getResources().getIdentifier(imageName, "drawable", mContext.getPackageName());
        // The default cell image is tried only when the custom name resolves to no drawable.
        if (imageResourceID == 0) {
            imageName = getString(mViewId + "_cellImage" + position + "_"+section);
            imageName = imageName.split("\\.")[0].replace("-", "_");
            imageResourceID = mContext.getResources().getIdentifier(imageName, "drawable", mContext.getPackageName());
        }
        return imageResourceID;
    }

    // Only used for View headers
    public int getHeaderImage(String mViewId) {
        String imageName = getString(mViewId + "_headerImage");
        imageName = imageName.split("\\.")[0].replace("-", "_");
        int imageResourceID = mContext.getResources().getIdentifier(imageName, "drawable", mContext.getPackageName());
        return imageResourceID;
    }

    // Returns the configured cell type name
    public String getCellType(String mViewId, int position, int section) {
        String clazz = getString(mViewId + "_cellType" + position + "_" + section);
        return clazz;
    }

    public int getInt(String paramName) {
        // A missing key gives 0; any other non-integer text makes parseInt throw
        // NumberFormatException.
        return getString(paramName).isEmpty() ? 0 : Integer.parseInt(getString(paramName));
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException for
     * empty or unknown text, so the key must be present.
     */
    public int getColor(String paramName) {
        String sColor = getString(paramName);
        return Color.parseColor(sColor);
    }


    public int getPreferredAgentImage() {
        // The saved agent image is a drawable name, resolved to an id that is 0 when nothing
        // matches.
        String agentImgName =  getUserStringValue("AgentImage");
        return getCellImageId(agentImgName);
    }

    public String getPreferredAgentPhone() {
        String agentPhone = getUserStringValue("AgentPhone");
        if (agentPhone.isEmpty()) {
            agentPhone = getString("contactPhone");
        }
        return agentPhone;
    }
    /**
     * Reads the same saved AgentPhone as getPreferredAgentPhone; only the fallback config key
     * differs.
     */
    public String getPreferredAgentSms() {
        String agentPhone = getUserStringValue("AgentPhone");
        if (agentPhone.isEmpty()) {
            agentPhone = getString("contactSms");
        }
        return agentPhone;
    }

    public String getPreferredAgentEmail() {
        String agentEmail = getUserStringValue("AgentEmail");
        if (agentEmail.isEmpty()) {
            agentEmail = getString("contactToEmail");
        }
        return agentEmail;
    }

    public String getPreferredAgentName() {
        // Keeps only the first word, so a saved "Ann Lee" yields "Ann"; an unset value splits to
        // an empty first element and falls back to the config entry.
        String agentName = getUserStringValue("AgentName").split(" ")[0];
        if (agentName.isEmpty()) {
            agentName = getString("AgentName").split(" ")[0];
        }
        return agentName;
    }

    public String getAgentAddress() {
        return getString("contactStreetAddress");
    }
    /**
     * The coordinate must be set in config; parseDouble throws NumberFormatException on an empty
     * value.
     */
    public Double getAgentLat() {
        String lat =  getString("contactLat");
        return Double.parseDouble(lat);
    }
    public Double getAgentLng() {
        String lng =  getString("contactLng");
        return Double.parseDouble(lng);
    }

    public String playStoreUrl() {
        return getString("playStoreURL");
    }
    public String itunesStoreURL() {
        return getString("appStoreURL");
    }
    public String getTwitterFollowAccount() {
        return getString("twitterFollowAccount");
    }

    ///////////// User Default Settings Saving //////////////
    public void setUserStringValue(String param, String value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(param, value);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getter already sees the new value.
        editor.apply();
    }

    public void setUserIntValue(String param, int value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(param, value);
        editor.apply();
    }
    /**
     * The user getters below return "", 0, false or an empty set for unset keys.
     */
    public String getUserStringValue(String param) {
        return settings.getString(param, "");
    }

    public int getUserIntValue(String param) {
        return settings.getInt(param,0);
    }

    public void setUserBool(String param, boolean bool) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(param, bool);
        editor.apply();
    }
    public boolean getUserBool(String param) {
        return settings.getBoolean(param, false);
    }



    ////////////// App Style Colors ///////////////
    public int getTextColor() {
        String hex = getString("textColor");
        return Color.parseColor(hex);
    }
    public int getNavBackground() {
        String hex = getString("navigationColor");
        return Color.parseColor(hex);
    }
    public int getTabBarColor() {
        String hex = getString("tabBarColor");
        return Color.parseColor(hex);
    }
    public int getTabBarHighlightTextColor() {
        String hex = getString("tabBarTextColor");
        return Color.parseColor(hex);
    }
    public int getHomeBackgroundColor() {
        String hex = getString("homeBackgroundColor");
        return Color.parseColor(hex);
    }
    public int getHomeIconColor() {
        String hex = getString("homeIconColor");
        return Color.parseColor(hex);
    }

    public HashSet<String> getUserSet(String key) {
        return (HashSet<String>) settings.getStringSet(key, new HashSet<String>());
    }

    public void setUserSet(String key, Set<String> set) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putStringSet(key, set);
        editor.apply();
    }
    /**
     * The "opened" flag gates App's one-time saving of default filters on first launch.
     */
    public void setAsOpened() {
        setUserBool("opened", true);
    }

    public boolean hasOpenedApp() {
        return getUserBool("opened");
    }

    public boolean hasFavoritesFeature() {
        boolean hasFavorites = false;
        try {
            // An absent key leaves the feature off.
            hasFavorites = mainObject.getBoolean("favoritesEnabled");
        } catch (JSONException e) {
            // do nothing defaults to false.
        }
        return hasFavorites;
    }
}
