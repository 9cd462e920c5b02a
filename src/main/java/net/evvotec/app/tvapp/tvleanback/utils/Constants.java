/*
 * Shared constants: a default MAC address string and an int request code of 1.
 */
package net.evvotec.app.tvapp.tvleanback.utils;

public class Constants {
    public final static String DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00";
    public static  final int REQUESTCODE_FIREBASE_READ_PHONE_STATE = 1;
}
