/*
 * Holds the single shared DataManager, created when this class is first initialized.
 */
package com.jalreren.s40.data;

final class DataManagerHolder
{
  public static DataManager instance = new DataManager((byte) 0);
}
