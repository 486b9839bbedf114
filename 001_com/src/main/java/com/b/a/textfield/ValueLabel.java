/*
 * Renders list cells by reusing this one label: createCell rewrites its text and focus flag for
 * each item and returns itself, so each cell returned is the same object.
 */
package com.b.a.textfield;

import com.ui.screen.CellFactory;

/**
 * A label that renders the cells of a list.
 */
public final class ValueLabel
        extends BaseWidget
        implements CellFactory {
   private boolean enabled;

   /**
    * The value to label.
    */
   private BaseWidget content = new BaseWidget();

   /**
    * Constructs a label with empty text.
    */
   public ValueLabel() {
      super("");
      setStretch(false);
      enabled = false;

      defaultStyle.setPadding(5, 5, 5, 5);
      selectedStyle.setPadding(5, 5, 5, 5);
      defaultStyle.setInsets(0, 0, 0, 0);
      selectedStyle.setInsets(0, 0, 0, 0);
   }

   public final Component createCell(final ListComponent l, final Object text, final int i, final boolean on) {
      final ListComponent list = l;
      list.prepareRenderer();
      final boolean selected = on;
      final int index = i;
      final Object obj = text;

      final BaseWidget cCurrent = this;
      final boolean focus = selected;
      // The item's selection becomes this label's focus state.
      this.focused = focus;
      // A null item is shown as the literal text "null".
      if (obj != null) {
         cCurrent.setText(obj.toString());
      } else {
         cCurrent.setText("null");
      }

      return cCurrent;
   }

   public final void onLaidOut() {
   }

   /**
    * Returns a separate empty BaseWidget, so createCell never changes it.
    */
   public final Component getDefaultCell() {
      return content;
   }
}
