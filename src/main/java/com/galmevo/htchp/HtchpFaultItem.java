/*
 * Pairs a fault ID with optional sub-indexes; with none, the fault list shows one row, otherwise
 * one row per sub-index.
 */
package com.galmevo.htchp;

import com.ixnezo.devtype.HtchpPoolDev;

import java.util.ArrayList;

public class HtchpFaultItem {

	public HtchpPoolDev.FAULT_ID id;
	public ArrayList<Integer> faultIndexs;
	public HtchpFaultItem(HtchpPoolDev.FAULT_ID id) {
		this.id = id;
	}
	public HtchpFaultItem(HtchpPoolDev.FAULT_ID id, ArrayList<Integer> index) {
		this.id = id;
		this.faultIndexs = index;
	}
}
