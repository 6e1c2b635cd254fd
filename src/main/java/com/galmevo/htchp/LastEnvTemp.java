/*
 * Keeps a lazily created, process-wide record of the previous distinct temperature for each bar
 * code. A reading that repeats the current value leaves the record unchanged. Unknown codes return
 * INVALID_TEMP.
 */
package com.galmevo.htchp;

import java.util.HashMap;

public class LastEnvTemp {
	private static LastEnvTemp _instance = null;

	public static int INVALID_TEMP = 0xffff;
	private HashMap<String, TempHistory> envTemp = new HashMap<String, TempHistory>();

	public static LastEnvTemp getInstance() {
		if (_instance == null) {
			_instance = new LastEnvTemp();
		}
		return _instance;
	}

	public void putEnvTemp(String tbBarCode, int temp) {
		if (envTemp.containsKey(tbBarCode)) {
			TempHistory tmp = envTemp.get(tbBarCode);
			tmp.update(temp);
		} else {
			TempHistory tmp = new TempHistory();
			tmp.update(temp);
			envTemp.put(tbBarCode, tmp);
		}
	}

	public int getLastTemp(String tbBarCode) {
		TempHistory temp = envTemp.get(tbBarCode);
		return temp == null ? INVALID_TEMP : temp.getLast();
	}

	class TempHistory {
		int last = INVALID_TEMP;
		int current = INVALID_TEMP;;

		void update(int curTemp) {
			// Readings 25, 25, 27 leave last at 25 and current at 27.
			if (curTemp != current) {
				last = current;
				current = curTemp;
			}
		}

		public int getLast() {
			return last;
		}
	};
}
