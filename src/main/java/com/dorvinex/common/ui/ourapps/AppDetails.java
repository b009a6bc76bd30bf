/*
 * Plain holder for one promoted app. It stores the app's name, subtitle, package name, launch
 * activity name and icon URL. Setters fill it from the parsed JSON, and the list adapter and click
 * listeners read it.
 */
package com.dorvinex.common.ui.ourapps;

/**
 * Each of our apps, read from the downloaded json.
 */
public class AppDetails {
    public String name;
    public String sub;
    public String packageName;
    /**
     * Paired with packageName to build the explicit component that opens an installed app.
     */
    public String activityName;
    /**
     * Built by the parser from the package name rather than read from the JSON.
     */
    public String imageUrl;

    public String getActivityName() {
        return activityName;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSub() {
        return sub;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String toString() {
        // For logging; activityName is left out.
        return "AppDetails{" +
                "appName='" + name + '\'' +
                ", appSub='" + sub + '\'' +
                ", appPackage='" + packageName + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                '}';
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
