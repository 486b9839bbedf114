/*
 * Pairs a component name with an operation name and renders them as "component : operation" for
 * the error reports Logger builds.
 */
package com.jalreren.s40.util;

final class ErrorContext {
   private String component;
   private String operation;

   ErrorContext(String comp, String oper) {
      this.component = comp;
      this.operation = oper;
   }

   public final String toString() {
      StringBuffer sb = new StringBuffer();

      sb.append(this.component).append(" : ").append(this.operation);
      return sb.toString();
   }
}
