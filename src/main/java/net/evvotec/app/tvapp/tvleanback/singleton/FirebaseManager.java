/*
 * Connects the TV box to Firebase Realtime Database and Cloud Firestore through one shared
 * instance. setSerialAndStart builds the box's database references from a serial and immediately
 * publishes box info. The enable, questionnaire and concurrency helpers read or write through
 * those references, and they do nothing or return false until the references exist. The Firestore
 * loaders fetch collections asynchronously into in-memory maps that the lookup methods read, and
 * some loaders also persist their maps so the next construction starts with a backup copy.
 * InitDeviceUuid relies on the duplicate device ID list from getDupDevicIdFromFirestore to decide
 * whether the device UUID gets a MAC-derived extension.
 */
package net.evvotec.app.tvapp.tvleanback.singleton;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.preference.PowerPreference;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.models.BoxInfo;
import net.evvotec.app.tvapp.tvleanback.models.EpgProgramType;
import net.evvotec.app.tvapp.tvleanback.ui.activity.AnnouncementActivity;
import net.evvotec.app.tvapp.tvleanback.utils.Utils;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.ADMultiTypeContainer;

/**
 * Obtained through getInstance, so every caller shares the references, maps and flags below. The
 * Firestore completion callbacks fill those maps later, so lookups made before a load finishes see
 * empty data or the persisted backups.
 */
public class FirebaseManager {
    private static final String TAG = "FirebaseManager";

    /**
     * Base URL for every Realtime Database reference this class opens.
     */
    private static final String LOOX_FIREBASE_URL = "https://tv-backend.example/";

    /**
     * Node "devices/<serial>". Box info is written under two of its children: one keyed by the
     * Android ID and one keyed by the persisted random ID.
     */
    private DatabaseReference refboxinfo = null;
    /**
     * Node "devices_atv/<serial>", which receives the same box info directly rather than under a
     * child.
     */
    private DatabaseReference refboxinfo_new = null;
    /**
     * Node "devices/<serial>/<Android ID>/allow", which holds 1 or 0.
     */
    private DatabaseReference refenable = null;
    /**
     * Node "devices_atv/<serial>/allow" when a serial is given, but "devices_atv/allow" when the
     * serial is empty.
     */
    private DatabaseReference refenable_new = null;
    private DatabaseReference refquestionaire = null;
    /**
     * Set once listenBoxEnable has attached its listener, so that later calls do not stack more
     * listeners.
     */
    private boolean already_listen = false;
    /**
     * Assigned only when setSerialAndStart gets a non-empty serial, and stays null otherwise.
     */
    private String serialID;
    private static FirebaseManager instance = null;

    /**
     * Cleared when a duplicate-list fetch starts and set only when that fetch succeeds.
     * isDupDeviceIdListDone reads it.
     */
    private boolean DidDupListCompleted = false;
    /**
     * Android ID read in the constructor. getUUIDString slices it at fixed offsets, so it needs at
     * least 12 characters.
     */
    private String deviceID = "";
    /**
     * Empty until InitDeviceUuid finds this device in the duplicate list. Once it reaches 8 or
     * more characters, getUUIDString switches to the extended format.
     */
    private String deviceIDExtension = "";

    HashMap<String, Object> chHitData = null;
    HashMap<String, Object> chNumberData = null;
    HashMap<String, Object> dupDeviceId = null;
    List<EpgProgramType> programTypeData = null;
    HashMap<String, Object> programTypeHitData = null;
    /**
     * Channel hit counts persisted by an earlier successful fetch. The lookups use them when the
     * fresh map lacks a channel.
     */
    HashMap<String, Object> chHitDataBackup = null;
    HashMap<String, Object> chNumberDataBackup = null;
    HashMap<String, Object> pakageData = null;

    /**
     * Created once by setConcurrentCheck. setActiveUuid writes nothing while it is null.
     */
    private DatabaseReference refconcurrent = null;
    private String mobileFirebaseUid = null;

    /**
     * Needs the main application context for the Android ID. The backup maps come from
     * PowerPreference keys that the hit and display-number loaders write, so a fresh instance can
     * answer lookups before any Firestore fetch finishes.
     */
    private FirebaseManager() {
        deviceID = android.provider.Settings.Secure.getString(MainApplication.getMainContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        chHitData = new HashMap<>();
        chNumberData = new HashMap<>();
        dupDeviceId = new HashMap<>();
        programTypeData = new ArrayList<>();
        programTypeHitData = new HashMap<>();
        pakageData = new HashMap<>();
        chHitDataBackup = (HashMap) PowerPreference.getDefaultFile().getMap("global_channel_hits", HashMap.class, String.class, Object.class);
        chNumberDataBackup = (HashMap) PowerPreference.getDefaultFile().getMap("global_channel_display_number", HashMap.class, String.class, Object.class);
    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static FirebaseManager getInstance() {
        if (instance == null) instance = new FirebaseManager();
        return instance;
    }

    /**
     * Every reference uses the serial as a path segment. A null or empty serial uses "unknown"
     * placeholders and leaves serialID null. If InitDeviceUuid has already run, the extension it
     * set is included in the box info published at the end.
     */
    public void setSerialAndStart(String serial) {
        if (serial == null || serial.isEmpty()) {
            refboxinfo = FirebaseDatabase.getInstance(LOOX_FIREBASE_URL).getReference(String.format("devices/%s", "unknown"));
            refboxinfo_new = FirebaseDatabase.getInstance(LOOX_FIREBASE_URL).getReference(String.format("devices_atv/%s", "unknown"));
            refenable_new = FirebaseDatabase.getInstance(LOOX_FIREBASE_URL).getReference(String.format("devices_atv/allow"));
            refenable = FirebaseDatabase.getInstance(LOOX_FIREBASE_URL).getReference(String.format("devices/%s/%s/allow", "unknown", deviceID));
            refquestionaire = FirebaseDatabase.getInstance(LOOX_FIREBASE_URL).getReference(String.format("questionaires/%s/submit", "unknown"));
        } else {
            // The literal "unknown", in any case, is replaced by both MAC addresses. For example,
            // an eth0 of "AA:BB:CC:DD:EE:FF" and a wlan0 that is not found give
            // "AA:BB:CC:DD:EE:FF_02:00:00:00:00:00".
            if (serial.toLowerCase().equals("unknown")) {
                serial = String.format("%s_%s", getMacAddr("eth0"), getMacAddr("wlan0"));
            }
            serialID = serial;
            refboxinfo = FirebaseDatabase.getInstance(LOOX_FIREBASE_URL).getReference(String.format("devices/%s", serial));
            refboxinfo_new = FirebaseDatabase.getInstance(LOOX_FIREBASE_URL).getReference(String.format("devices_atv/%s", serial));
            refenable_new = FirebaseDatabase.getInstance(LOOX_FIREBASE_URL).getReference(String.format("devices_atv/%s/allow", serial));
            refenable = FirebaseDatabase.getInstance(LOOX_FIREBASE_URL).getReference(String.format("devices/%s/%s/allow", serial, deviceID));
            refquestionaire = FirebaseDatabase.getInstance(LOOX_FIREBASE_URL).getReference(String.format("questionaires/%s/submit", serial));
        }
        // Box info is published as soon as the references exist, so the backend sees the box on
        // every start.
        writeRemoteConfig();
    }

    /**
     * Writes 1 or 0 to both enable nodes. Each write is skipped while its reference is still null,
     * that is, before setSerialAndStart.
     */
    public void setRefEnable(boolean enable) {
        if (refenable != null) {
            if (enable) {
                refenable.setValue(1);
            } else {
                refenable.setValue(0);
            }
        }

        if (refenable_new != null) {
            if (enable) {
                refenable_new.setValue(1);
            } else {
                refenable_new.setValue(0);
            }
        }
    }

    /**
     * Reads the "devices" enable node once. A false return means no reference exists yet and the
     * listener will never be called.
     */
    public boolean getBoxEnableNow(ValueEventListener lst) {
        boolean ret_status = false;
        if (refenable != null) {
            refenable.addListenerForSingleValueEvent(lst);
            ret_status = true;
        }
        return ret_status;
    }

    /**
     * Does the same one-time read for the "devices_atv" enable node.
     */
    public boolean getBoxEnableNowNew(ValueEventListener lst) {
        boolean ret_status = false;
        if (refenable_new != null) {
            refenable_new.addListenerForSingleValueEvent(lst);
            ret_status = true;
        }
        return ret_status;
    }

    /**
     * Detaches only from the "devices" enable node. A listener added through getBoxEnableNowNew
     * stays attached.
     */
    public boolean removeBoxEnableNow(ValueEventListener lst) {
        boolean ret_status = false;
        if (refenable != null) {
            refenable.removeEventListener(lst);
            ret_status = true;
        }
        return ret_status;
    }

    /**
     * Returns false only when a listener is already attached. It returns true even when refenable
     * is null; in that case nothing is attached and already_listen stays false, so a later call
     * can still attach.
     */
    private boolean listenBoxEnable(ValueEventListener lst) {
        if (already_listen) {
            return false;
        }
        if (refenable != null) {
            already_listen = true;
            refenable.addValueEventListener(lst);
        }
        return true;
    }

    /**
     * Writes 1 or 0 to "questionaires/<serial>/submit".
     */
    public void setQuestionaireStatus(boolean status) {
        if (refquestionaire != null) {
            if (status)
                refquestionaire.setValue(1);
            else
                refquestionaire.setValue(0);
        }
    }

    /**
     * Attaches a continuous listener that fires on every change. Each call adds one more listener,
     * and nothing in this class removes them.
     */
    public boolean getQuestionaireStatus(ValueEventListener lst) {
        boolean ret_status = false;
        if (refquestionaire != null) {
            refquestionaire.addValueEventListener(lst);
            ret_status = true;
        }
        return ret_status;
    }

    /**
     * updateChildren merges the BoxInfo keys into each node rather than replacing the node, so
     * other keys under these nodes survive. It returns false without writing when
     * setSerialAndStart has not run.
     */
    private boolean writeRemoteConfig() {
        boolean ret_status = false;
        if (refboxinfo != null) {

            String mac_wlan0 = getMacAddr("wlan0");
            String mac_eth0 = getMacAddr("eth0");
            BoxInfo boxInfo = new BoxInfo(mac_wlan0, mac_eth0, deviceID, deviceIDExtension);
            refboxinfo.child(deviceID).updateChildren(boxInfo.toObjectmap());

            // The random ID is generated once and stored as a global setting. Later runs reuse it,
            // so box info keeps landing on the same child.
            String random_id = MainApplication.getUtils().readStringGlobalSetting("device_random_id");
            if (random_id == null || random_id.isEmpty()) {
                random_id = java.util.UUID.randomUUID().toString();
                MainApplication.getUtils().writeStringGlobalSetting("device_random_id", random_id);
            }
            Log.d(TAG, String.format("serialID=%s, random uuid=%s", serialID, random_id));
            if (random_id != null && !random_id.isEmpty()) {
                refboxinfo.child(random_id).updateChildren(boxInfo.toObjectmap());
            }

            if (refboxinfo_new != null) {
                refboxinfo_new.updateChildren(boxInfo.toObjectmap());
            }
            ret_status = true;
        }
        return ret_status;
    }

    /**
     * Matches the interface name case-insensitively. It returns "" when the interface has no
     * hardware address, and "02:00:00:00:00:00" when no interface matches or enumeration throws.
     * InitDeviceUuid checks for both values.
     */
    public String getMacAddr(String nic_name) {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase(nic_name)) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Formatter prints a negative byte as unsigned, so the byte 0xAB becomes "AB"
                    // rather than a sign-extended value.
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    // Drops the trailing colon. The guard covers a zero-length address, which then
                    // returns "".
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
        }
        return "02:00:00:00:00:00";
    }

    public String getSerialID() {
        return serialID;
    }

    /**
     * The sign-in result is only logged. Registering the listener with the activity ties its
     * lifetime to that activity, so the callback is dropped once the activity stops.
     */
    public void getAuthentication(Activity act) {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // The account is provisioned on the device, not built into the app.
        mAuth.signInWithEmailAndPassword(PowerPreference.getDefaultFile().getString("auth_email", ""),
                        PowerPreference.getDefaultFile().getString("auth_password", ""))
                .addOnCompleteListener(act, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInWithEmail:success");
                        } else {
                            Log.d(TAG, "signInWithEmail:failure", task.getException());
                        }
                    }
                });
    }

    /**
     * Return codes of InitDeviceUuid. Only success means the duplicate list was consulted and any
     * needed extension is now set.
     */
    public static final int LOOX_INIT_DID_SUCESS = 0;
    public static final int LOOX_NO_DUP_DID_LIST = 1;
    public static final int LOOX_NO_MAC = 2;

    /**
     * Needs getDupDevicIdFromFirestore to have finished (see isDupDeviceIdListDone). If the list
     * holds this device's current UUID, it derives deviceIDExtension from a MAC, trying the cached
     * "dev_mac" setting, then wlan0, then eth0. It returns LOOX_NO_MAC when no usable MAC exists,
     * leaving the extension unchanged.
     */
    public int InitDeviceUuid() {
        String dev_mac = "";
        String dev_mac_if_name = "";
        String uuid = "";
        int ret = LOOX_INIT_DID_SUCESS;

        // uuid is assigned inside the condition, and only when the list is non-empty, so the log
        // in the second branch shows the unextended UUID.
        if (dupDeviceId != null && dupDeviceId.size() > 0 && dupDeviceId.get((uuid = getUUIDString())) != null) {
            uuid = String.format("unknow");
            dev_mac = MainApplication.getUtils().readStringGlobalSetting("dev_mac");
            if (dev_mac.isEmpty()) {
                dev_mac = getMacAddr("wlan0");
                dev_mac_if_name = String.format("wlan0");
                // Both the empty result and the placeholder MAC mean the interface gave no real
                // address, so eth0 is tried next.
                if (dev_mac.isEmpty() || dev_mac.contains("02:00:00:00:00:00")) {
                    dev_mac = getMacAddr("eth0");
                    dev_mac_if_name = String.format("eth0");
                }

                if (dev_mac.isEmpty() || dev_mac.contains("02:00:00:00:00:00")) {
                    Log.d(TAG, "Can't get MAC address niether wlan0 or eth0, fall back to device id");
                    ret = LOOX_NO_MAC;
                    return ret;
                } else {
                    // Colons are stripped before caching. For example, "AA:BB:CC:DD:EE:FF" is
                    // cached as "AABBCCDDEEFF", the form the substring below expects.
                    dev_mac = dev_mac.replaceAll(":", "");
                    MainApplication.getUtils().writeStringGlobalSetting("dev_mac", dev_mac);
                    MainApplication.getUtils().writeStringGlobalSetting("dev_mac_if", dev_mac_if_name);
                    Log.d(TAG, "InitDeviceUuid: read MAC from if:" + dev_mac_if_name + " mac:" + dev_mac);
                }
            } else {
                Log.d(TAG, "InitDeviceUuid: read MAC from global setting:" + dev_mac);
            }
            // Takes characters 8 to 12 of the lowercased MAC and appends the whole MAC. For
            // example, "aabbccddeeff" gives "eeff" + "aabbccddeeff" = "eeffaabbccddeeff", 16
            // characters. This needs a MAC of at least 12 characters.
            String dev_id_ext = String.format("%s%s", dev_mac.toLowerCase().substring(8, 12), dev_mac.toLowerCase());

            Log.d(TAG, "InitDeviceUuid: Device ID:" + deviceID + " is dubplicated, Device Id Extension:" + dev_id_ext);
            deviceIDExtension = dev_id_ext;
            // Recomputed now that the extension has 8 or more characters. With the example above,
            // the last two UUID groups become "eeff" and "aabbccddeeff".
            uuid = getUUIDString();

            Log.d(TAG, "InitDeviceUuid: UUID:" + uuid);
        } else if (dupDeviceId != null && dupDeviceId.size() > 0) {
            Log.d(TAG, "DeviceID not in duplicate list UUID:" + uuid);
            ret = LOOX_INIT_DID_SUCESS;
        } else {
            Log.d(TAG, "No dupDeviceId list from firestore, fall back to device id");
            ret = LOOX_NO_DUP_DID_LIST;
        }
        return ret;
    }

    /**
     * A successful fetch that finds no enabled entries still reports false here, the same as a
     * fetch that has not finished.
     */
    public boolean isDupDeviceIdListDone() {
        return dupDeviceId != null && dupDeviceId.size() > 0 && DidDupListCompleted;
    }

    /**
     * Resets the completion flag, then loads "dup_deviceid" and keeps only documents whose enable
     * field parses as true. On failure the flag stays false and the previous map contents remain.
     */
    public void getDupDevicIdFromFirestore() {
        Log.d(TAG, "getDupDevicIdFromFirestore");
        DidDupListCompleted = false;
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();
        FirebaseFirestore.getInstance().setFirestoreSettings(settings);
        FirebaseFirestore.getInstance().collection("dup_deviceid")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            if (dupDeviceId != null) {
                                dupDeviceId.clear();
                            }

                            for (DocumentSnapshot document : task.getResult()) {
                                boolean enable = MainApplication.getUtils().tryBooleanParse(
                                        document.get("enable") != null ? document.get("enable").toString() : "false");
                                if (dupDeviceId != null && enable) {
                                    // Keyed by the document's device_id field. This is compared
                                    // against getUUIDString, so the stored value must use the same
                                    // dashed lowercase form.
                                    dupDeviceId.put(document.getData().get("device_id").toString(), document.get("enable"));
                                    Log.d(TAG, "DUP_DEVICE_ID: " + document.getData().get("device_id").toString() + " => " + document.getData().get("enable").toString());
                                }
                            }
                            if (dupDeviceId != null && dupDeviceId.size() > 0) {
                                // Only a non-empty list is persisted, so an empty result leaves
                                // the previously stored list in place.
                                PowerPreference.getDefaultFile().put("dup_deviceid", dupDeviceId);
                            }
                            DidDupListCompleted = true;

                        } else {
                            Log.d(TAG, "getDupDevicIdFromFirestore: Error getting documents.", task.getException());
                        }
                    }
                });
    }

    /**
     * Maps each document ID (a channel ID) to its "hits" field. The map is replaced only on
     * success, so a failed fetch keeps the earlier data.
     */
    public void getGlobalChannelHitFromFirestore() {
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();
        FirebaseFirestore.getInstance().setFirestoreSettings(settings);
        FirebaseFirestore.getInstance().collection("global_channel_hits")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            if (chHitData != null) {
                                chHitData.clear();
                            }

                            for (DocumentSnapshot document : task.getResult()) {
                                if (chHitData != null) {
                                    chHitData.put(document.getId(), document.getData().get("hits"));
                                    Log.d(TAG, "HIT_DEBUG " + document.getId() + " => " + document.getData().get("hits"));
                                }
                            }
                            if (chHitData != null && chHitData.size() > 0) {
                                // Persisted under the key the constructor reads into
                                // chHitDataBackup, so the next launch can answer hit lookups
                                // before this fetch completes.
                                PowerPreference.getDefaultFile().put("global_channel_hits", chHitData);
                            }
                        } else {
                            Log.d(TAG, "Error getting documents.", task.getException());
                        }
                    }
                });
    }

    /**
     * Same flow as the hit loader, but it reads the "no" field and feeds chNumberData and
     * chNumberDataBackup.
     */
    public void getGlobalChannelDisplayNumberFromFirestore() {
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();
        FirebaseFirestore.getInstance().setFirestoreSettings(settings);
        FirebaseFirestore.getInstance().collection("global_channel_display_number")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            if (chNumberData != null) {
                                chNumberData.clear();
                            }

                            for (DocumentSnapshot document : task.getResult()) {
                                if (chNumberData != null) {
                                    chNumberData.put(document.getId(), document.getData().get("no"));
                                    Log.d(TAG, "CH_NUMBER_DEBUG " + document.getId() + " => " + document.getData().get("no"));
                                }
                            }
                            if (chNumberData != null && chNumberData.size() > 0) {
                                PowerPreference.getDefaultFile().put("global_channel_display_number", chNumberData);
                            }
                        } else {
                            Log.d(TAG, "Error getting documents.", task.getException());
                        }
                    }
                });
    }

    /**
     * Not persisted, so getHitByProgramTypeId returns 0 for every type until this load succeeds in
     * the current run.
     */
    public void getGlobalProgramTypeHitFromFirestore() {

        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();
        FirebaseFirestore.getInstance().setFirestoreSettings(settings);
        FirebaseFirestore.getInstance().collection("global_program_type_hits")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            if (programTypeHitData != null) {
                                programTypeHitData.clear();
                            }

                            for (DocumentSnapshot document : task.getResult()) {
                                if (programTypeHitData != null) {
                                    programTypeHitData.put(document.getId(), document.getData().get("hits"));
                                }
                            }
                        } else {
                            Log.d(TAG, "Error getting documents.", task.getException());
                        }
                    }
                });
    }

    /**
     * Reads the single document "0" and copies six named fields plus a "ready_flag" string, so
     * callers can ask getPakageById("ready_flag") whether the load worked.
     */
    public void getGlobalPakageFromFirestore() {
        Log.d(TAG, "Call getGlobalPakageFromFirestore function.");
        FirebaseFirestore.getInstance().collection("users_package").document("0")
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        Log.d(TAG, "Call getGlobalPakageFromFirestore onComplete.");
                        if (task.isSuccessful() && task.getResult().getData() != null) {
                            if (pakageData != null) {
                                pakageData.clear();
                            }

                            DocumentSnapshot document = task.getResult();
                            pakageData.put("header_a1", document.getData().get("header_a1"));
                            pakageData.put("header_b1", document.getData().get("header_b1"));
                            pakageData.put("header_c1", document.getData().get("header_c1"));
                            pakageData.put("detail_a2", document.getData().get("detail_a2"));
                            pakageData.put("price_b2", document.getData().get("price_b2"));
                            pakageData.put("price_c2", document.getData().get("price_c2"));
                            pakageData.put("ready_flag", "true");

                            Log.d(TAG, "PackegeData is " + document.getData().get("price_c2"));

                        } else {

                            // On failure or a missing document, only the flag changes. Fields from
                            // an earlier successful load remain readable.
                            pakageData.put("ready_flag", "false");
                            Log.d(TAG, "Error getting documents.", task.getException());
                        }
                    }
                });
    }

    private boolean mAnnountmentEnable = false;
    private String mAnnountmentMode = "debug";
    private String mAnnountmentUrlImage = null;
    private String mAnnountmentUrlLink = null;
    /**
     * Set when at least one announcement document is processed, whether or not it launches.
     * resetAnnouncement clears it.
     */
    private boolean mHasAnnouncement = false;

    /**
     * Copies each document's fields in turn, so the getters hold the last document's values unless
     * one qualifies. A document qualifies when it has a link, enable is true and mode is "all" or
     * "release". Each document needs a boolean enable field for the unboxing cast to succeed.
     */
    public void getGlobalAnnouncementFromFirestore() {
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();
        FirebaseFirestore.getInstance().setFirestoreSettings(settings);
        FirebaseFirestore.getInstance().collection("announcement_big")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            for (DocumentSnapshot document : task.getResult()) {
                                mAnnountmentUrlImage = (String) document.getData().get("url_image");
                                mAnnountmentUrlLink = (String) document.getData().get("url_link");
                                mAnnountmentMode = (String) document.getData().get("mode");
                                mAnnountmentEnable = (boolean) document.getData().get("enable");
                                mHasAnnouncement = true;
                                Log.d(TAG, String.format("getGlobalAnnouncementFromFirestore, mode=%s, url=%s, enable=%s", mAnnountmentMode, mAnnountmentUrlLink, mAnnountmentEnable ? "yes" : "no"));
                                if (mAnnountmentUrlLink != null && mAnnountmentEnable) {
                                    if (mAnnountmentMode.equalsIgnoreCase("all") ||
                                            mAnnountmentMode.equalsIgnoreCase("release")) {
                                        // The completion callback runs on the main thread, so this
                                        // Handler posts to the main looper. The announcement
                                        // screen opens 10 seconds later, giving the main activity
                                        // time to exist.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    Intent it = new Intent(MainApplication.getMainContext().getMainAppActivity(), AnnouncementActivity.class);
                                                    MainApplication.getMainContext().getMainAppActivity().startActivity(it);
                                                } catch (Exception ex) {
                                                    // No need to perform any action, let's just not crash
                                                }
                                            }
                                            }, TimeUnit.SECONDS.toMillis(10));

                                        // Stops at the first qualifying document, so the getters
                                        // return the image and link of the announcement that was
                                        // launched.
                                        break;
                                    }
                                }
                            }
                        } else {
                            Log.d(TAG, "Error getting documents.", task.getException());
                        }
                    }
                });
    }

    public String getGlobalAnnouncementUrlImage() {
        return mAnnountmentUrlImage;
    }

    public String getGlobalAnnouncementUrlLink() {
        return mAnnountmentUrlLink;
    }

    public boolean hasAnnouncement() {
        return mHasAnnouncement;
    }

    /**
     * Clears only the flag. The image and link values stay until the next load.
     */
    public void resetAnnouncement() {
        mHasAnnouncement = false;
    }

    FirebaseUser mUser;

    /**
     * Read from the stored global setting, not from the current FirebaseAuth user.
     */
    public String getFirebaseUID() {
        return MainApplication.getUtils().readStringGlobalSetting("firebaseUid");
    }

    /**
     * Builds five dash-separated groups from the Android ID: the first 8 characters, the next 4
     * and the rest. The last two groups come from the extension when it has 8 or more characters,
     * and otherwise from the Android ID split after 4 characters. For example, "0123456789abcdef"
     * gives "01234567-89ab-cdef-0123-456789abcdef".
     */
    public String getUUIDString() {
        if (deviceIDExtension.length() >= 8) {
            return String.format("%s-%s-%s-%s-%s",
                    deviceID.toLowerCase().substring(0, 8),
                    deviceID.toLowerCase().substring(8, 12),
                    deviceID.toLowerCase().substring(12),
                    deviceIDExtension.toLowerCase().substring(0, 4),
                    deviceIDExtension.toLowerCase().substring(4));
        } else {
            return String.format("%s-%s-%s-%s-%s",
                    deviceID.toLowerCase().substring(0, 8),
                    deviceID.toLowerCase().substring(8, 12),
                    deviceID.toLowerCase().substring(12),
                    deviceID.toLowerCase().substring(0, 4),
                    deviceID.toLowerCase().substring(4));
        }
    }

    /**
     * Prefers the freshly fetched map and falls back to the persisted backup. It returns 0 for a
     * null or empty ID and for an unknown channel.
     */
    public int getHitByChannelId(String channelId) {
        int hits = 0;
        if (channelId != null && !channelId.isEmpty()) {
            if (chHitData != null && chHitData.get(channelId) != null) {
                hits = Utils.getInstance().tryIntParse(chHitData.get(channelId).toString());
            } else if (chHitDataBackup != null && chHitDataBackup.get(channelId) != null) {
                // Backup values are parsed as doubles and truncated, so a stored "12.0" still
                // gives 12.
                hits = (int) Utils.getInstance().tryDoubleParse(chHitDataBackup.get(channelId).toString()).doubleValue();
            }
        }
        Log.d(TAG, String.format("getHitByChannelId Channel Id: %s, Hit: %d", channelId, hits));
        return hits;
    }

    /**
     * Looks up the number in the fresh map, then in the backup. If that yields 0, the channel gets
     * the highest known number plus one, and that number is stored so repeated calls agree. For
     * example, with a live map of {a:"1", b:"5"}, an unknown "c" gets 6, and the next call for "c"
     * returns 6. A channel stored with 0 is also renumbered.
     */
    public int getDisplayNumberByChannelId(String channelId) {
        int number = 0;
        if (channelId != null && !channelId.isEmpty()) {
            if (chNumberData != null && chNumberData.get(channelId) != null) {
                number = Utils.getInstance().tryIntParse(chNumberData.get(channelId).toString());
            } else if (chNumberDataBackup != null && chNumberDataBackup.get(channelId) != null) {
                number = (int) Utils.getInstance().tryDoubleParse(chNumberDataBackup.get(channelId).toString()).doubleValue();
            }

            // Unknown channel: assign the next number after the highest one known
            if (number == 0 && chNumberData != null && chNumberData.size() > 0) {
                int max_no = 0;
                for (Map.Entry<String, Object> entry : chNumberData.entrySet()) {
                    if (entry != null && entry.getValue() != null) {
                        int seq = MainApplication.getUtils().tryIntParse(entry.getValue().toString());
                        if (seq > max_no) {
                            max_no = seq;
                        }
                    }
                }
                number = max_no + 1;
                // Stored as a string so that tryIntParse in the first lookup reads it back on the
                // next call.
                chNumberData.put(channelId, "" + number);
            } else if (number == 0 && chNumberDataBackup != null && chNumberDataBackup.size() > 0) {
                int max_no = 0;
                for (Map.Entry<String, Object> entry : chNumberDataBackup.entrySet()) {
                    if (entry != null && entry.getValue() != null) {
                        int seq = (int) MainApplication.getUtils().tryDoubleParse(entry.getValue().toString()).doubleValue();
                        if (seq > max_no) {
                            max_no = seq;
                        }
                    }
                }
                number = max_no + 1;
                chNumberDataBackup.put(channelId, "" + number);
            }
        }
        Log.d(TAG, String.format("getDisplayNumberByChannelId Channel Id: %s, Number: %d", channelId, number));
        return number;
    }

    /**
     * Has no backup, so every type returns 0 until getGlobalProgramTypeHitFromFirestore has
     * succeeded.
     */
    public int getHitByProgramTypeId(String programTypeId) {
        int hits = 0;
        if (programTypeId != null && !programTypeId.isEmpty()) {
            if (programTypeHitData != null && programTypeHitData.get(programTypeId) != null) {
                hits = Utils.getInstance().tryIntParse(programTypeHitData.get(programTypeId).toString());
            }
        }
        Log.d(TAG, String.format("getHitByProgramTypeId Program Id: %s, Hit: %d", programTypeId, hits));
        return hits;
    }

    /**
     * Firestore collection holding the ad container documents.
     */
    private static final String AD_MULTITYPE_CONTAINER = "ad_multi-type_container";

    /**
     * Replaced by each successful readADMultiTypeContainer and stays null before that, which makes
     * getScreenOrder_By_ProgramID return an empty list.
     */
    private List<ADMultiTypeContainer> list_adMultiTypeContainer;

    public interface FirestoreListener {
        void onDone(List<ADMultiTypeContainer> list_adMultiTypeContainer);
    }

    // Loads the ad container entries and hands them to the listener
    public void readADMultiTypeContainer(final FirestoreListener listener) {

        // Reads at most 25 documents and maps each one to ADMultiTypeContainer through Firestore's
        // bean mapping. On failure the listener is never called and the previous list stays
        // cached.
        FirebaseFirestore
                .getInstance()
                .collection(AD_MULTITYPE_CONTAINER)
                .limit(25)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            // A new list is built on each success rather than appending, so
                            // entries from an earlier load do not repeat.
                            list_adMultiTypeContainer = new ArrayList<>();

                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Log.d(TAG, document.getId() + " => " + document.getData());

                                ADMultiTypeContainer adMultiTypeContainer = document.toObject(ADMultiTypeContainer.class);
                                list_adMultiTypeContainer.add(adMultiTypeContainer);
                            }

                            if (listener != null)
                                listener.onDone(list_adMultiTypeContainer);

                        } else {
                            Log.d(TAG, "Error getting documents: ", task.getException());
                        }
                    }
                });
    }

    /**
     * Collects the screen order of each loaded container with a matching program type, in load
     * order, with duplicates kept.
     */
    public List<Integer> getScreenOrder_By_ProgramID(int ProgramID) {
        List<Integer> myList = new ArrayList<>();

        if (list_adMultiTypeContainer != null) {
            for (ADMultiTypeContainer a : list_adMultiTypeContainer) {
                if (a.getProgram_type_id() == ProgramID)
                    myList.add(a.getScreen_order());
            }
        }

        return myList;
    }

    /**
     * Returns "" for a null or empty ID and for a missing key. Stored text containing a literal
     * backslash followed by n is turned into a real line break, so "A\nB" as typed in the document
     * prints on two lines.
     */
    public String getPakageById(String id) {
        String returnValue = "";
        if (id != null && !id.isEmpty()) {
            if (pakageData.get(id) != null) {
                returnValue = Utils.getInstance().tryStringParse(pakageData.get(id).toString());
                returnValue = returnValue.replace("\\n", "\n");
            } else {
                Log.d(TAG, String.format("getPakageDataById : isNull"));
            }
        }
        return returnValue;
    }

    /**
     * Attaches to "concurrent/<uuid>/0" only on the first valid call. Once the reference exists,
     * later calls are ignored even with a different uuid, and the listener stays attached.
     */
    public void setConcurrentCheck(String uuid, ValueEventListener lst) {
        if (refconcurrent != null) {
            return;
        }
        if (uuid == null || uuid.isEmpty()) {
            return;
        }
        if (lst == null) {
            return;
        }
        refconcurrent = FirebaseDatabase.getInstance(LOOX_FIREBASE_URL).getReference(String.format("concurrent/%s/0", uuid));
        if (refconcurrent != null) {
            refconcurrent.addValueEventListener(lst);
        }
    }

    /**
     * Needs setConcurrentCheck to have created the reference first. These are three separate
     * writes (the node value, then its uuid and a millisecond timestamp child), so the listener
     * from setConcurrentCheck can fire for each one.
     */
    public void setActiveUuid(String uuid) {
        if (refconcurrent == null) return;
        if (uuid == null || uuid.isEmpty()) return;
        refconcurrent.setValue(uuid);
        refconcurrent.child("uuid").setValue(uuid);
        refconcurrent.child("timestamp").setValue(new Date().getTime());
    }

    /**
     * Holds whatever setMobileFirebaseUid last stored. Nothing in this class fills it from
     * Firebase.
     */
    public String getMobileFirebaseUid() {
        return mobileFirebaseUid;
    }

    public void setMobileFirebaseUid(String mobileFirebaseUid) {
        this.mobileFirebaseUid = mobileFirebaseUid;
    }
}
