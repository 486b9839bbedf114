/*
 * Holds the record store id of one settings entry.
 */
package com.jalreren.s40.settings;

final class RecordRef {

	private int recordId;

	public RecordRef(int recordId) {
		this.recordId = recordId;
	}

	public final int getRecordId() {
		return recordId;
	}

}
