package com.jalreren.s40.ui.mainscreen;

import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.List;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.list.ListCellRenderer;
import com.sun.lwuit.plaf.Border;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.data.TextMessage;
import com.jalreren.s40.ui.components.Separator;

/**
 * A row of the main screen's list of conversations (MainScreenPresenter.SearchResult): the
 * contact's photo, the conversation's name and the text of its newest message. One component is
 * reused for every row.
 */
public class MainScreenListRenderer extends Container implements ListCellRenderer {

	/**
	 * This colour shows only behind the selected row, because the background is fully opaque when
	 * selected and transparent otherwise.
	 */
	private static final int SELECTED_ITEM_COLOR = 0x9CC0CE;

	private final Label name = new Label();
	private final Label message = new Label();
	private final Label photo = new Label();
	private final Separator separator = new Separator();

	public MainScreenListRenderer() {
		getStyle().setBorder(Border.createEmpty());
		getStyle().setBgColor(SELECTED_ITEM_COLOR);
		setLayout(new BorderLayout());

		Container text = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		name.setEndsWith3Points(true);
		message.setEndsWith3Points(true);
		text.addComponent(name);
		text.addComponent(message);
		addComponent(BorderLayout.WEST, photo);
		addComponent(BorderLayout.CENTER, text);
		addComponent(BorderLayout.SOUTH, separator);
	}

	public Component getListCellRendererComponent(List list, Object value, int index, boolean isSelected) {
		MainScreenPresenter.SearchResult result = (MainScreenPresenter.SearchResult) value;
		String title = result.getName();
		// A conversation without a name is shown under its ID.
		if (title == null) {
			title = result.getConversation().getID();
		}
		name.setText(title);

		Message last = result.getMessage();
		// A row whose newest message is not text, or is null, gets an empty second line.
		message.setText(last instanceof TextMessage ? ((TextMessage) last).getText() : "");
		// the photo (kept at full size by the contact) scaled to the two lines beside it, the name
		// and the text, as the contacts list scales its photos
		Image image = result.getImage();
		int h = 2 * name.getPreferredH();
		// For example, with a 20 px name h is 40, so a 100x50 photo becomes 80x40 and keeps its
		// aspect ratio.
		photo.setIcon(image == null ? null : image.scaled(h * image.getWidth() / image.getHeight(), h));

		// All rows share one component, so each call sets the transparency again for its own row.
		getStyle().setBgTransparency(isSelected ? 255 : 0);
		return this;
	}

	public Component getListFocusComponent(List list) {
		return new Label();
	}
}
