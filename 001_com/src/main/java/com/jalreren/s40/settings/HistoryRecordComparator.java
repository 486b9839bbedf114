/*
 * Sorts records for an RMS enumeration, but compare returns PRECEDES for every pair and reads
 * neither record nor the settings argument.
 */
package com.jalreren.s40.settings;

import javax.microedition.rms.RecordComparator;

final class HistoryRecordComparator implements RecordComparator {

	HistoryRecordComparator(ViberSettings settings) {
	}

	public final int compare(byte[] rec1, byte[] rec2) {
				
		
		return RecordComparator.PRECEDES;
	}
}
