package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Picks the repeat days of a timer. The "weekRepeat" extra is the starting mask (bit0 Sunday ...
 * bit6 Saturday); the page hands the new mask back AS ITS RESULT CODE, whichever way it is left,
 * so 0 means no repeat day.
 */
public class TimerDaySelectActivity extends BaseActivity
{
	/**
	 * Saturday's bit. The bit after it wraps round to Sunday, bit 0.
	 */
	public static final int satBit = 1 << 6;

	private int week = 0;
	private ListView lvDays;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_day_select);
		setTitle(getString(R.string.d1_timer_repeat));
		week = getIntent().getIntExtra("weekRepeat", 0) & 0x7f;

		// Sunday first, matching bit 0.
		String[] names = DateFormatSymbols.getInstance(getResources().getConfiguration().locale).getWeekdays();
		String[] days = new String[7];
		for (int i = 0; i < 7; i++) {
			days[i] = names[Calendar.SUNDAY + i];
		}
		lvDays.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, days));
		for (int i = 0; i < 7; i++) {
			lvDays.setItemChecked(i, (week & (1 << i)) != 0);
		}
		lvDays.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (lvDays.isItemChecked(position)) {
					week |= (1 << position);
				} else {
					week &= ~(1 << position);
				}
				setResult(week);
			}
		});
		setResult(week);
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		lvDays = (ListView) findViewById(R.id.lv_timer_day_select);
	}
}
