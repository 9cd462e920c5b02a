/*
 * Gathers identifying data for the running device: the MAC addresses and device ids passed in, a
 * set of android.os.Build properties, the software name, a fixed box type and the creation time.
 * It stores them unindexed in the "BoxInfo" preferences file. The public methods pass this to the
 * base class's reflective save, load and map helpers.
 */
package net.evvotec.app.tvapp.tvleanback.models;

import android.os.Build;

import java.util.HashMap;

import net.evvotec.app.tvapp.tvleanback.MainApplication;

public class BoxInfo extends BaseInfoSetting {
    /**
     * All fields are final and assigned in the constructor; loadSetting writes the saved values
     * into them by reflection.
     */
    private final String mac_wifi;
    private final String mac_eth;
    private final String build_device;
    private final String build_model;
    private final String build_brand;
    private final String build_manufacturer;
    private final String build_sdk;
    private final String build_board;
    private final String build_bootloader;
    private final String build_display;
    private final String build_fingerprint;
    private final String build_hardware;
    private final String build_id;
    private final String sw_version;
    private final String box_type;
    private final String last_access;
    private final String device_id;
    private final String device_id_extension;


    /**
     * Build values and last_access are read at construction, so last_access is the moment this
     * instance was made, formatted by the utils.
     */
    public BoxInfo(String mac_wifi, String mac_eth, String device_id, String device_id_ext) {
        super("BoxInfo");
        this.mac_wifi = mac_wifi;
        this.mac_eth = mac_eth;
        this.build_device = Build.DEVICE;
        this.build_model = Build.MODEL;
        this.build_brand = Build.BRAND;
        this.build_manufacturer = Build.MANUFACTURER;
        // Kept as text, as every field here is, so toHashmap copies it; for example, SDK 28 is
        // stored as "28".
        this.build_sdk = String.valueOf(Build.VERSION.SDK_INT);
        this.build_board = Build.BOARD;
        this.build_bootloader = Build.BOOTLOADER;
        this.build_display = Build.DISPLAY;
        this.build_fingerprint = Build.FINGERPRINT;
        this.build_hardware = Build.HARDWARE;
        this.build_id = Build.ID;
        this.sw_version = MainApplication.getUtils().getSWName();
        // The same constant for every instance.
        this.box_type = "ATV";
        this.last_access = MainApplication.getUtils().getCurrentDateTimeString();
        this.device_id = device_id;
        this.device_id_extension = device_id_ext;
    }


    public HashMap<String, String> toHashmap() {
        return toHashmap(this);
    }

    /**
     * Every field here is a String, so this map holds the same values as toHashmap.
     */
    public HashMap<String, Object> toObjectmap() {
        return toObjectmap(this);
    }

    public void setField(HashMap<String, String> hashMap) {
        setField(this, hashMap);
    }

    public void saveSetting() {
        saveSetting(this);
    }

    public void loadSetting() {
        loadSetting(this);
    }

}
