/*
 * Decides whether recording is on for a card row at a given moment. The row's "HH:MM" start and
 * stop texts become instants on the current day, in Bangkok time, when the object is built.
 * isValid needs the row's record flag and the moment's time of day to fall between start and stop,
 * both ends included.
 */
package net.evvotec.app.tvapp.tvleanback.models;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import net.evvotec.app.tvapp.tvleanback.MainApplication;

public class RecordInfo {
    private final Date start;
    private final Date stop;
    private final CardRow cardRow;


    public RecordInfo(CardRow mCardRow) {
        this.cardRow = mCardRow;
        start = convertHHMMtoDate(cardRow.getRecord_start());
        stop = convertHHMMtoDate(cardRow.getRecord_stop());
    }

    public boolean isValid(Date now) {
        return (isEnable() && isInPeriod(now));
    }

    private boolean isEnable() {
        if(cardRow != null)
            return cardRow.getRecord_enable();
        return false;
    }

    /**
     * Anything without exactly one colon, such as "" or "8", gives the current moment. Example:
     * "08:30" gives 08:30:00.000 today in Bangkok. Parts that don't parse go through tryIntParse.
     */
    private Date convertHHMMtoDate(String hhmm) {
        String[] parts = hhmm.split(":");
        if (parts == null || parts.length != 2)
            return new Date();
        else {
            Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Bangkok"));
            mCalendar.setTimeInMillis(System.currentTimeMillis());
            mCalendar.set(Calendar.HOUR_OF_DAY, MainApplication.getUtils().tryIntParse(parts[0]));
            mCalendar.set(Calendar.MINUTE, MainApplication.getUtils().tryIntParse(parts[1]));
            mCalendar.set(Calendar.SECOND, 0);
            mCalendar.set(Calendar.MILLISECOND, 0);
            return mCalendar.getTime();
        }
    }

    /**
     * The hour and minute of time are read in Bangkok time, as start and stop are, whatever the
     * device zone.
     */
    private Date todayTime(Date time) {
        Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Bangkok"));
        Calendar mTime = Calendar.getInstance(TimeZone.getTimeZone("Asia/Bangkok"));
        mTime.setTime(time);
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        mCalendar.set(Calendar.HOUR_OF_DAY, mTime.get(Calendar.HOUR_OF_DAY));
        mCalendar.set(Calendar.MINUTE, mTime.get(Calendar.MINUTE));
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);
        return mCalendar.getTime();
    }

    /**
     * Example: with start 08:00 and stop 10:00, a target of 10:00:45 drops its seconds to become
     * 10:00:00 and still counts as inside.
     */
    private boolean isInPeriod(Date target) {
        Date mytime = todayTime(target);
        return (DateAfterOrEqual(mytime, start) && DateBeforeOrEqual(mytime, stop));
    }

    private boolean DateAfterOrEqual(Date target, Date model) {
        return target.getTime() >= model.getTime();
    }

    public boolean DateBeforeOrEqual(Date target, Date model) {
        return target.getTime() <= model.getTime();
    }
}
