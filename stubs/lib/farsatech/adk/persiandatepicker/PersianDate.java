// Stand-in for the Persian (Shamsi) date picker kit that the app bundles under
// farsatech.adk.persiandatepicker (no registry serves it): the calendar value the pickers start from
// and hand back. Written from its callers (app.attach and exam.datetime date/time listeners).
package farsatech.adk.persiandatepicker;

import java.util.TimeZone;

/**
 * A moment in the Shamsi (Jalali) calendar, local time: year, month 1..12, day 1..31, hour, minute.
 * Leap years follow the 33-year arithmetic rule: year y is leap when (25y + 11) mod 33 < 8.
 * The arithmetic holds for years after 1 (Gregorian years after 622).
 */
public class PersianDate {
    public static final String[] MONTH_NAMES = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد",
            "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    private static final long DAY_MILLIS = 86400000L;
    /** Days from 1970-01-01 to 1 Farvardin of year 1 (so that 1 Farvardin 1403 is 2024-03-20). */
    private static final long EPOCH_DAY_OF_YEAR_ONE = -492268L;

    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;

    /** Now. */
    public PersianDate() {
        this(System.currentTimeMillis());
    }

    /** The given instant (epoch milliseconds) in the device's time zone. */
    public PersianDate(long millis) {
        long local = millis + TimeZone.getDefault().getOffset(millis);
        long epochDay = local / DAY_MILLIS;
        long rest = local % DAY_MILLIS;
        if (rest < 0) {
            epochDay--;
            rest += DAY_MILLIS;
        }
        hour = (int) (rest / 3600000L);
        minute = (int) (rest / 60000L % 60);
        setEpochDay(epochDay);
    }

    PersianDate(int year, int month, int day, int hour, int minute) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
    }

    public static boolean isLeapYear(int year) {
        return (25L * year + 11) % 33 < 8;
    }

    public static int monthLength(int year, int month) {
        if (month <= 6) {
            return 31;
        }
        if (month <= 11) {
            return 30;
        }
        return isLeapYear(year) ? 30 : 29;
    }

    /** Days before 1 Farvardin of the year, counted from 1 Farvardin of year 1. */
    private static long daysBeforeYear(int year) {
        long y = year - 1;
        return 365 * y + (8 * y + 29) / 33;
    }

    /** Days from 1970-01-01 to this date. */
    public long toEpochDay() {
        int m = month - 1;
        long dayOfYear = m < 6 ? 31L * m : 186 + 30L * (m - 6);
        return EPOCH_DAY_OF_YEAR_ONE + daysBeforeYear(year) + dayOfYear + day - 1;
    }

    private void setEpochDay(long epochDay) {
        long days = epochDay - EPOCH_DAY_OF_YEAR_ONE;
        // 12053 days make 33 years; the estimate is corrected by at most a year either way.
        int y = (int) (days * 33 / 12053) + 1;
        while (daysBeforeYear(y + 1) <= days) {
            y++;
        }
        while (daysBeforeYear(y) > days) {
            y--;
        }
        int dayOfYear = (int) (days - daysBeforeYear(y));
        year = y;
        if (dayOfYear < 186) {
            month = dayOfYear / 31 + 1;
            day = dayOfYear % 31 + 1;
        } else {
            month = (dayOfYear - 186) / 30 + 7;
            day = (dayOfYear - 186) % 30 + 1;
        }
    }

    /** The same day in the Gregorian calendar: {year, month 1..12, day}. */
    public int[] toGregorian() {
        // Days counted from 0000-03-01, so that the leap day ends each 4/100/400-year period.
        long z = toEpochDay() + 719468;
        long era = z / 146097;
        long dayOfEra = z - era * 146097;
        long yearOfEra = (dayOfEra - dayOfEra / 1460 + dayOfEra / 36524 - dayOfEra / 146096) / 365;
        long dayOfYear = dayOfEra - (365 * yearOfEra + yearOfEra / 4 - yearOfEra / 100);
        long monthFromMarch = (5 * dayOfYear + 2) / 153;
        int d = (int) (dayOfYear - (153 * monthFromMarch + 2) / 5 + 1);
        int m = (int) (monthFromMarch < 10 ? monthFromMarch + 3 : monthFromMarch - 9);
        int y = (int) (yearOfEra + era * 400 + (m <= 2 ? 1 : 0));
        return new int[] {y, m, d};
    }
}
