/*
 * Empty abstract base type for sync tasks, with no members declared.
 */
package com.jalreren.s40.sync;

public abstract class SyncTask {
}
