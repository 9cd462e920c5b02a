/*
 * Three distinct int constants, 0 to 2, that identify channel categories.
 */
package net.evvotec.app.tvapp.tvleanback.utils;

public class GlobalConfig {
    public static final int CAT_ALL_CH = 0;
    public static final int CAT_FAV_CH = 1;
    public static final int CAT_REC_CH = 2;
}
