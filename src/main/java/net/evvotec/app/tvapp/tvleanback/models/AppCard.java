/*
 * A card of type APP_CARD that names an app by its package name, serialized under "packagename"
 * and empty rather than null until set.
 */
package net.evvotec.app.tvapp.tvleanback.models;

import com.google.gson.annotations.SerializedName;

public class AppCard extends Card {
    @SerializedName("packagename")
    private String mIconPackageName = "";

    public AppCard() {
        setType(Type.APP_CARD);
    }

    public String getPackageName() {
        return mIconPackageName;
    }

    public void setPackageName(String mPackageName) {
        this.mIconPackageName = mPackageName;
    }


}
