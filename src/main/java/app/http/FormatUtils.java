package app.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import app.core2.BaseApplication;
import app.core2.SystemUtils;

/**
 * Static number, size, date and time helpers. Times are in seconds unless a name says otherwise.
 */
public class FormatUtils {
	/** Date patterns: a day, and a day with hours and minutes. */
	public static final String[] formats = {"yyyy-MM-dd", "yyyy-MM-dd HH:mm"};
	public static final String[] sizeUnits = {"B", "KB", "MB", "GB", "TB"};
	/** Name given to a file when no other name is known. */
	public static final String[] defaultNames = {"file"};
	public static final String[] emptyStrings = {};

	private static final Random random = new Random();

	public static long nowSeconds() {
		return SystemUtils.currentTimeSeconds();
	}

	/**
	 * The current time in milliseconds as text, for unique file names.
	 */
	public static String timestamp() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * Trimmed text as an int (Persian and Arabic digits too); -1 for null or text that is not a
	 * number.
	 */
	public static int parseInt(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * The number the trimmed text starts with, as a long (Persian and Arabic digits too), so an
	 * amount shown with its currency ("6000 تومان") reads 6000; -1 for null or text that does not
	 * start with a number.
	 */
	public static long parseLong(String text) {
		try {
			java.util.regex.Matcher number = java.util.regex.Pattern.compile("^[-+]?\\p{Nd}+").matcher(text.trim());
			return number.find() ? Long.parseLong(number.group()) : -1;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Seconds since the epoch of text read with pattern, in the device's time zone. Text that
	 * does not match throws IllegalArgumentException.
	 */
	public static long parseTime(String pattern, String text) {
		try {
			return new SimpleDateFormat(pattern, Locale.US).parse(text).getTime() / 1000;
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** A day as "yyyy-MM-dd". */
	public static String formatDate(long seconds) {
		return new SimpleDateFormat(formats[0], Locale.US).format(new Date(seconds * 1000));
	}

	/** A time as "yyyy-MM-dd HH:mm". */
	public static String formatDateTime(long seconds) {
		return new SimpleDateFormat(formats[1], Locale.US).format(new Date(seconds * 1000));
	}

	/**
	 * Whether now (seconds) lies in the schedule: on a day from fromDay to toDay ("yyyy-MM-dd",
	 * either may be null) and inside the daily hours fromHour to toHour ("HH:mm", either may be
	 * null; an end not after the start runs past midnight). With an end hour, a timer above 0
	 * must also still fit before it.
	 */
	public static boolean isWithinSchedule(String fromDay, String toDay, String fromHour, String toHour, long now, int timer) {
		if (fromDay != null && now < parseTime(formats[0], fromDay)) {
			return false;
		}
		if (toDay != null && now >= parseTime(formats[0], toDay) + 86400) {
			return false;
		}
		if (fromHour == null && toHour == null) {
			return true;
		}
		String today = formatDate(now);
		long start = fromHour == null ? parseTime(formats[0], today) : parseTime(formats[1], today + " " + fromHour);
		long end = toHour == null ? parseTime(formats[0], today) + 86400 : parseTime(formats[1], today + " " + toHour);
		if (end <= start) {
			if (now < end) {
				start -= 86400;
			} else {
				end += 86400;
			}
		}
		long needed = toHour != null && timer > 0 ? timer : 0;
		return start <= now && now + needed <= end;
	}

	/**
	 * Seconds as "mm:ss" (minutes may pass 59); negative values show as "00:00".
	 */
	public static String formatDuration(long seconds) {
		long s = Math.max(seconds, 0);
		return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
	}

	public static String formatDuration(String seconds) {
		return formatDuration(parseLong(seconds));
	}

	/** Zero-fills a one-digit number to two digits: "5" gives "05". */
	public static String padNumber(String number) {
		if (number == null || number.length() >= 2) {
			return number;
		}
		return "0" + number;
	}

	/**
	 * Bytes in the largest unit of sizeUnits that keeps the value at 1 or more, e.g. 1536 gives
	 * "1.5 KB". An unknown (negative) size gives "-- MB".
	 */
	public static String formatSize(long bytes) {
		if (bytes < 0) {
			return "-- MB";
		}
		if (bytes < 1024) {
			return bytes + " " + sizeUnits[0];
		}
		double value = bytes;
		int unit = 0;
		while (value >= 1024 && unit < sizeUnits.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f %s", value, sizeUnits[unit]);
	}

	public static String formatSize(String bytes) {
		return formatSize(parseLong(bytes));
	}

	/**
	 * A number for display in Persian digits, grouped by thousands: "15000" gives "۱۵,۰۰۰".
	 */
	public static String formatNumber(String number) {
		if (number == null) {
			return null;
		}
		String text = number.trim();
		if (text.matches("-?\\d{4,18}")) {
			text = String.format(Locale.US, "%,d", Long.parseLong(text));
		}
		StringBuilder out = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			out.append(c >= '0' && c <= '9' ? (char) ('\u06F0' + c - '0') : c);
		}
		return out.toString();
	}

	/**
	 * Text made comparable: Persian and Arabic digits become 0-9, Arabic yeh and kaf become the
	 * Persian letters, diacritics and tatweel are dropped, a zero-width non-joiner counts as a
	 * space, runs of white space become one space, and the ends are trimmed. Null stays null.
	 */
	public static String normalize(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			if (c >= '\u06F0' && c <= '\u06F9') {
				c = (char) ('0' + c - '\u06F0');
			} else if (c >= '\u0660' && c <= '\u0669') {
				c = (char) ('0' + c - '\u0660');
			} else if (c == '\u064A' || c == '\u0649') {
				c = '\u06CC';
			} else if (c == '\u0643') {
				c = '\u06A9';
			} else if ((c >= '\u064B' && c <= '\u0652') || c == '\u0640') {
				continue;
			} else if (c == '\u200C') {
				c = ' ';
			}
			out.append(c);
		}
		return out.toString().trim().replaceAll("\\s+", " ");
	}

	/**
	 * A phone number as digits 0-9, keeping a leading "+": "۰۹۱۲ ۳۴۵-۶۷۸۹" gives "09123456789".
	 */
	public static String normalizeNumber(String number) {
		String text = normalize(number);
		if (text == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			if ((c >= '0' && c <= '9') || (c == '+' && out.length() == 0)) {
				out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Removes any of chars from both ends of text, as trim does for spaces: (" \"a b\" ", " \"")
	 * gives "a b".
	 */
	public static String removeChars(String text, String chars) {
		if (text == null) {
			return null;
		}
		int start = 0;
		int end = text.length();
		while (start < end && chars.indexOf(text.charAt(start)) >= 0) {
			start++;
		}
		while (end > start && chars.indexOf(text.charAt(end - 1)) >= 0) {
			end--;
		}
		return text.substring(start, end);
	}

	/** A random int from min to max, both included. */
	public static int randomInt(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}

	/**
	 * Opens url in the app that handles it (the browser for web links). Nothing happens when no
	 * app can open it.
	 */
	public static void openUrl(Context context, String url) {
		if (url == null) {
			return;
		}
		if (context == null) {
			context = BaseApplication.getAppContext();
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	/** Deletes a file, or a folder with everything in it. */
	public static void deleteFile(File file) {
		if (file == null) {
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}
}
