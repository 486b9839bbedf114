/*
 * Draws each row of a list: one container holding a stretched 35-pixel value field, with a
 * separator line below it, is reused for every row. createCell only rewrites the field's text and
 * the caretColor of both parts before returning the same form.
 */
package com.jalreren.s40.screens;

import com.ui.screen.BitmapFactory;
import com.ui.screen.CellFactory;
import com.b.a.textfield.BaseWidget;
import com.b.a.textfield.Component;
import com.b.a.textfield.Container;
import com.b.a.textfield.ListComponent;
import com.jalreren.s40.bubble.SeparatorLine;

final class SelectListForm extends Container
implements CellFactory
{
	private BaseWidget valueField = null;
	private SeparatorLine checkboxField = null;

	public SelectListForm(SelectListScreen owner)
	{
		getStyle().setBorder(BitmapFactory.createDefaultBorder());
		setLayout(2);

		Container container = new Container(2);

		this.valueField = new BaseWidget();
		this.valueField.setHeight(35);
		this.valueField.setStretch(true);
		this.valueField.getStyle().backgroundColor = 10272974;

		container.insertChild(0, this.valueField);

		this.checkboxField = new SeparatorLine();
		this.checkboxField.getStyle().backgroundColor = 12632256;

		insertChild(1, container);
		insertChild(2, this.checkboxField);
	}

	/**
	 * The same instance is returned for every row, so the list must finish with one cell before
	 * asking for the next. value must not be null, since toString is called on it.
	 */
	public Component createCell(ListComponent list, Object value, int index, boolean selected)
	{
		String text = value.toString();

		this.valueField.setText(text);
		if (selected)
		{
			// (byte)255 is -1, so selected rows store -1 in caretColor and all other rows store 0.
			this.valueField.getStyle().caretColor = (byte)255;
			this.checkboxField.getStyle().caretColor = (byte)255;
		}
		else
		{
			this.valueField.getStyle().caretColor = (byte)0;
			this.checkboxField.getStyle().caretColor = (byte)0;
		}

		return this;
	}

	/**
	 * Returns a fresh empty widget rather than the shared form.
	 */
	public Component getDefaultCell() {
		return new BaseWidget();
	}
}
