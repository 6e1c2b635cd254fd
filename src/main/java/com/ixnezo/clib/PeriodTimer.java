/*
 * Models a timer that starts at hour:minute, runs for duration minutes and repeats on the days set
 * in week. It derives the off time and checks whether two period timers clash. checkConflict first
 * compares the timers on their shared days. It then handles a timer that runs past midnight by
 * shifting its week mask one day ahead and treating the overflow as a timer starting at 00:00 on
 * that day.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.TimerDaySelectActivity;

public class PeriodTimer extends DevTimer {
	public static final int CONFLICT_NONE = 0;
	public static final int CONFLICT_SAME = 1;
	public static final int CONFLICT_OVERLAP = 2;
	public static final int CONFLICT_SELFT = 3;
	public static final int EXT_TB_POOL = 7;
	public static final int OFF_TIMER_DISABLE = 0xffff;

	public int scene_id;
	public int ext_data_type = EXT_TB_POOL;
	public int duration;

	public PeriodTimer(){

	}

	/**
	 * Copies the timing fields only; scene_id is not copied and ext_data_type keeps its
	 * EXT_TB_POOL default.
	 */
	public PeriodTimer(PeriodTimer src) {
		id = src.id;
		hour = src.hour;
		minute = src.minute;
		enable = src.enable;
		onoff = src.onoff;
		week = src.week;
		duration = src.duration;
	}

	public int getOffHour() {
		// When onoff is true the duration is added to the start and the hour wraps at 24, so 23:30
		// plus 90 gives (30+90)/60 + 23 = 25, and 25 % 24 = 1, that is 01:00; when onoff is false
		// the off time equals the start.
		return onoff ? ((minute + duration) / 60 + hour) % 24 : hour;
	}

	public int getOffMin() {
		return onoff ? (minute + duration) % 60 : minute;
	}

	public String getOnTimeDesc() {
		return String.format("%02d:%02d", hour, minute);
	}

	public String getOffTimeDesc() {
		return String.format("%02d:%02d", getOffHour(), getOffMin());
	}

	@Override
	public String getTimerDesc(Context context) {
		return String.format("%02d:%02d - %02d:%02d", hour, minute, getOffHour(), getOffMin());
	}

	public String getPeriodEditOnDesc(Context context) {
		return "";
	}

	public String getPeriodEditOffDesc(Context context) {
		return "";
	}

	@Override
	public int del(int devHandle) {
		// Always returns -1 in this class.
		return -1;
	}

	@Override
	public int modify(int devHandle) {
		return -1;
	}

	/* 同一天内比较: 起始时间和时长都相同返回 CONFLICT_SAME，时间段有重叠返回 CONFLICT_OVERLAP，否则返回 CONFLICT_NONE */
	private int checkConflictSameDay(PeriodTimer other) {
		int ret = CONFLICT_NONE;
		// Times are minutes since midnight, and both ends count, so a timer ending at 09:00 and
		// another starting at 09:00 (540 and 540) overlap.
		int st_time_min = hour * 60 + minute;
		int et_time_min = st_time_min + duration;
		int st_time_min_other = other.hour * 60 + other.minute;
		int et_time_min_other = st_time_min_other + other.duration;

		if (this.hour == other.hour && this.minute == other.minute) {
			if (this.duration == other.duration) {
				ret = CONFLICT_SAME;
			} else {
				ret = CONFLICT_OVERLAP;
			}
		} else if (((st_time_min >= st_time_min_other && st_time_min <= et_time_min_other) || (et_time_min >= st_time_min_other && et_time_min <= et_time_min_other))//
				|| (st_time_min <= st_time_min_other)
				&& (et_time_min >= et_time_min_other)) {

			ret = CONFLICT_OVERLAP;

		}

		return ret;
	}

	public boolean isCrossDay() {
		boolean ret = false;
		int st_time_min = hour * 60 + minute;
		int et_time_min = st_time_min + duration;
		// Ending exactly at 1440 (24:00) already counts as crossing into the next day.
		if (et_time_min >= 1440)
		{
			ret = true;
		}
		return ret;
	}

	public int checkConflict(PeriodTimer other) {
		int ret = CONFLICT_NONE;

		int week = this.week;
		// The timers share a day when their week masks share a bit, or when both masks are zero.
		if (((this.week & other.week) != 0) || ((this.week == 0 && other.week == 0))) {// 同一天
			ret = checkConflictSameDay(other);
			if (ret != CONFLICT_NONE) {
				return ret;
			}

		}
		PeriodTimer other_tmp;
		// 星期位左移一位得到下一天，satBit 回绕到最低位
		if ((this.week & TimerDaySelectActivity.satBit) != 0) {
			week = (this.week << 1) | 1;
		} else {
			week = this.week << 1;
		}
		if ((other.week & week) != 0) {
			if (isCrossDay()) {
				other_tmp = new PeriodTimer();
				other_tmp.hour = 0;
				other_tmp.minute = 0;
				// The spill-over becomes a timer from 00:00; for 23:00 plus 120 that is 1380 + 120
				// - 1440 = 60 minutes, up to 01:00.
				other_tmp.duration = this.hour * 60 + this.minute + this.duration - 24 * 60;
				ret = other_tmp.checkConflictSameDay(other);
				if (ret != CONFLICT_NONE) {
					// Any next-day clash is reported as CONFLICT_OVERLAP, even an identical one.
					return CONFLICT_OVERLAP;
				}
			}
		}

		// The same next-day check is mirrored for the other timer spilling into this timer's day.
		if ((other.week & TimerDaySelectActivity.satBit) != 0) {
			week = (other.week << 1) | 1;
		} else {
			week = other.week << 1;
		}
		if ((this.week & week) != 0) {
			if (other.isCrossDay()) {
				other_tmp = new PeriodTimer();
				other_tmp.hour = 0;
				other_tmp.minute = 0;
				other_tmp.duration = other.hour * 60 + other.minute + other.duration - 24 * 60;
				ret = other_tmp.checkConflictSameDay(this);
				if (ret != CONFLICT_NONE) {
					return CONFLICT_OVERLAP;
				}
			}
		}

		// Every clash returns early, so this is always CONFLICT_NONE.
		return ret;
	}

	public int check() {
		// A zero duration is the only case reported as CONFLICT_SELFT.
		if (duration == 0) {
			return CONFLICT_SELFT;
		}
		return CONFLICT_NONE;
	}
}
