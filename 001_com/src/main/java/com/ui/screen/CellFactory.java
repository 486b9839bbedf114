package com.ui.screen;

import com.b.a.textfield.Component;
import com.b.a.textfield.ListComponent;

/**
 * Creates the components that render list cells
 */
public interface CellFactory {
	Component getDefaultCell();

	/**
	 * The selected flag lets the factory return a component styled for a highlighted row.
	 */
	Component createCell(ListComponent render, Object value, int row, boolean selected);
}
