/*
 * Sorts records when settings are loaded, but compare returns PRECEDES for every pair and reads
 * neither record.
 */
package com.jalreren.s40.settings;

import javax.microedition.rms.RecordComparator;

final class SettingsRecordComparator implements RecordComparator {

	SettingsRecordComparator(ViberSettings settings) {
	}

	public final int compare(byte[] rec1, byte[] rec2) {
				
		
		return RecordComparator.PRECEDES;
	}
}
