/*
 * Callback that receives a Country through its single method, onFix.
 */
package com.jalreren.s40.util;

public interface FixCallback {
  void onFix(Country country);
}
