package com.ixnezo.utils;

import android.content.Context;

import com.galmevo.airplug.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

	/**
	 * Week day names in the app's language, Sunday first (index = Calendar.DAY_OF_WEEK - 1).
	 */
	private static String[] weekDayNames(Context ctx) {
		Locale locale = ctx.getResources().getConfiguration().locale;
		SimpleDateFormat sdf = new SimpleDateFormat("EEE", locale);
		Calendar c = Calendar.getInstance();
		String[] names = new String[7];
		for (int i = 0; i < 7; i++) {
			c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY + i);
			names[i] = sdf.format(c.getTime());
		}
		return names;
	}

	/**
	 * A duration in seconds as hours, minutes and seconds, leading zero parts left out.
	 * Example: 3725 gives "1h 2min 5s" (units from the string resources).
	 */
	public static String durationFormatSecond(Context ctx, int seconds) {
		int h = seconds / 3600;
		int m = (seconds % 3600) / 60;
		int s = seconds % 60;
		StringBuilder sb = new StringBuilder();
		if (h > 0)
			sb.append(h).append(ctx.getString(R.string.time_utils_hour)).append(' ');
		if (h > 0 || m > 0)
			sb.append(m).append(ctx.getString(R.string.time_utils_minute)).append(' ');
		sb.append(s).append(ctx.getString(R.string.timeformat_second));
		return sb.toString();
	}

	/**
	 * The week day name of the day that is days after today (2 = the day after tomorrow).
	 */
	public static String getWeekDay(Context ctx, int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, days);
		return weekDayNames(ctx)[c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
	}

	/**
	 * The repeat days of a week mask (bit0 = Sunday ... bit6 = Saturday): "Every day" for all
	 * seven, "Once" for none, else the day names from Monday to Sunday.
	 */
	public static String getWeek(int week, Context ctx) {
		week &= 0x7f;
		if (week == 0x7f)
			return ctx.getString(R.string.time_utils_every_day);
		if (week == 0)
			return ctx.getString(R.string.time_utils_once);
		String[] names = weekDayNames(ctx);
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= 7; i++) {
			int day = i % 7;
			if ((week & (1 << day)) != 0) {
				if (sb.length() > 0)
					sb.append(' ');
				sb.append(names[day]);
			}
		}
		return sb.toString();
	}

	/**
	 * The current time in UTC, "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getUtcTimer() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date());
	}
}
