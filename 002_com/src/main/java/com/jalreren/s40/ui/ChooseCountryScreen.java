/*
 * Shows the shared country list above a search field, narrows the list as the user types, and
 * hands the chosen country to the ISetCountry callback before showing the previous form again.
 * Each country name is split into lower-case words once in the constructor and stored in keywords.
 * search() matches the typed words against those words by prefix, and refreshList() swaps a new
 * List, or the noResults label, into countriesContainer. updateSearch() switches between the
 * search layout and a list-only layout by swapping the search field for an empty container.
 * release() empties the containers and nulls fields, so the screen is not shown again after a
 * choice or a final Back.
 */
package com.jalreren.s40.ui;

import com.nokia.lwuit.TextEditorProvider;
import com.sun.lwuit.Command;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Form;
import com.sun.lwuit.Label;
import com.sun.lwuit.List;
import com.sun.lwuit.animations.CommonTransitions;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.list.ListCellRenderer;
import com.sun.lwuit.plaf.Border;
import com.jalreren.s40.resource.L10nResources;
import com.jalreren.s40.ui.components.Separator;
import com.jalreren.s40.ui.components.ViberTextEdit;
import com.jalreren.s40.util.Country;
import com.jalreren.s40.util.CountryHelper;
import com.jalreren.s40.util.ISetCountry;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.StringUtils;
import com.jalreren.s40.util.ViberApplicationManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Lets the user pick a country from a searchable list.
 */
public class ChooseCountryScreen extends Form implements ActionListener
{
	
	private Form previousForm = null;
	private L10nResources resBundle = ViberApplicationManager.getInstance().getResourceBundle();
	
	private Command commandOk = new Command(resBundle.getString("OK"), 8, 1);
	private Command commandBack = new Command(resBundle.getString("BACK"), 2, 1);
	
	private Command commandViewAll = new Command(resBundle.getString("VIEW_ALL"), 8, 1);
	
	private final Label noResults =  new Label(resBundle.getString("NO_RESULTS"));
	
	private List countryList = null;
	private Country selectedCountry = null;
	
	/**
	 * Static, so it is loaded from CountryHelper by the first instance only and every later screen
	 * reuses the same Vector.
	 */
	private static Vector countries = null;
	/**
	 * search() clears and refills this same Vector on every call, so refreshList always receives
	 * this one object rather than a fresh copy.
	 */
	private Vector searchResults = new Vector();
	
	private ISetCountry toSetCountry = null;
	private Container countriesContainer;
	private Container mainCountriesContainer;
	private SearchEditField searchField  = null;
	private Container emptySearchField = new Container();
	
	/**
	 * Read by CountryListRenderer; when true, every rendered name gets the CURRENT_ITEM_COLOR
	 * background instead of SELECTED_ITEM_COLOR.
	 */
	private boolean isCurCountry = false;
	
	/**
	 * Starts true because the constructor adds the search field; Back uses it to close the search
	 * first and leave the screen only on a second press.
	 */
	private boolean isSearchActive = true;
	
	private String keyFromSetup = null;
	
	private Hashtable keywords = null;
	
	private static final int SELECTED_ITEM_COLOR = 0x9CC0CE;
	
	/**
	 * Controls color of current country name on list
	 */
	private static final int CURRENT_ITEM_COLOR = 0xBEDBE6;
	
	/**
	 * Height for each item from coutry list 
	 */
	private static final int LIST_ITEM_HEIGHT = 35;
	
	private static final String SPACE = " ";
	
	public ChooseCountryScreen(Form previousForm, ISetCountry iSetCountry, String key)
	{
		Logger.print("== ChooseCountryScreen entered");
		this.previousForm = previousForm;
		toSetCountry = iSetCountry;
		keyFromSetup = key;
	
		setNativeTitle(resBundle.getString("SELECT_COUNTRY"));
		
		this.noResults.getStyle().setBgColor(SELECTED_ITEM_COLOR);		
		this.noResults.getStyle().setBgTransparency(200);
		this.noResults.getStyle().setAlignment(Component.CENTER);
		
		// Lazy one-time load of the static list; all later instances skip this.
		if(countries == null)
		{
			countries = CountryHelper.getCountryList();
		}
		
		// Keyed by the Country object itself, e.g. a name "United Kingdom" is stored as {"united",
		// "kingdom"}, so searchName never re-splits names while typing.
		keywords = new Hashtable(countries.size());
		
		for (int i = 0; i < countries.size(); i++) 
		{
			Country country = (Country)countries.elementAt(i);
			String name = country.getCountryName().toLowerCase();
			keywords.put(country, StringUtils.split(name, SPACE));
		}
		
		this.addCommand(commandOk);
		this.addCommand(commandViewAll);
		this.addCommand(commandBack);
		
		searchField = new SearchEditField(this);
		// sensitive input
		searchField.setConstraint(524288);
		
		
		countriesContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		countriesContainer.setScrollableY(true);

		mainCountriesContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		mainCountriesContainer.setScrollable(false);
		
		countryList = new List(countries );
		countryList.setRenderer( new CountryListRenderer(this));
		countriesContainer.addComponent(countryList);
		
		mainCountriesContainer.addComponent(countriesContainer);
		
		addComponent(mainCountriesContainer);
		addComponent(searchField);
		
		// The list container takes whatever height the search field leaves, so both fit on one
		// screen without the form scrolling.
		mainCountriesContainer.setPreferredH(UIHelper.getScreenHeight(this) - searchField.getPreferredH());
		
		this.addCommandListener(this);
		
		this.setFocused(searchField);
		this.show();
	}
	
	public void keyReleased(int keyCode)
	{
		// Printable ASCII keys (32 to 126) reopen a closed search or pull focus back into the text
		// editor; navigation and soft keys fall through to the default form handling.
		if((keyCode >= 32)&&(keyCode <= 126))
		{
			
			if(!isSearchActive)
			{
				this.updateSearch(true);
				
			}
			else if(searchField != null)
			{
				this.setFocused(searchField);
				searchField.ensureTextEditorIsFocused();
			}
			
		}
		else
		{
			super.keyReleased(keyCode);
		}
	}
	
	public void actionPerformed(ActionEvent event)
	{
		if(event.getCommand() == commandBack)
		{
			// Back with an open search only clears and hides the field; the list stays as it was
			// filtered.
			if(isSearchActive)
			{
				this.setFocused(null);
				searchField.setContent("");
				updateSearch(false);
			}
			else
			{
				previousForm.show();
				release();
			}
		}
		else if(event.getCommand() == commandOk)
		{
			// While noResults replaces the list there is nothing to select, so OK does nothing.
			if(this.countriesContainer.contains(noResults) == false)
				this.chooseCountry();
		}
		else if(event.getCommand() == commandViewAll)
		{
			this.setFocused(null);
			searchField.setContent("");
			updateSearch(false);
			// Clears the filter by rebuilding the list from the full countries Vector after hiding
			// the field.
			this.refreshList(countries);
		}
	}

	public void updateSearch(boolean isActive) 
	{
		this.isSearchActive = isActive;
		if(isActive)
		{
			Logger.print("opening search");
			
			// Checking for emptySearchField makes repeated calls harmless; the list container is
			// removed and re-added so it ends up above the search field again.
			if(this.contains(emptySearchField))
			{
				this.removeComponent(emptySearchField);
				this.removeComponent(mainCountriesContainer);
				this.addComponent(mainCountriesContainer);
				this.addComponent(searchField);
				mainCountriesContainer.setPreferredH(UIHelper.getScreenHeight(this) - searchField.getPreferredH());
				searchField.requestFocus();
				searchField.ensureTextEditorIsFocused();
				this.addCommand(commandViewAll);
				this.revalidate();
			}
		}
		else
		{
			if(this.contains(searchField))
			{
				Logger.print("closing search");
				// replace keeps the slot under the list, and the list then takes the full screen
				// height because no field is shown.
				this.replace(searchField, emptySearchField, CommonTransitions.createEmpty());
				mainCountriesContainer.setPreferredH(UIHelper.getScreenHeight(this));
				this.removeCommand(commandViewAll);
				this.revalidate();
			}
		}
	}
	
	private void chooseCountry()
	{
		// Reads the selection from the current list, which may be a filtered one built by
		// refreshList.
		selectedCountry = (Country)this.countryList.getSelectedItem();
		
		if(selectedCountry != null)
		{
			searchField.setContent("");
			this.setFocused(null);
			// Nulling the field here makes keyReleased skip refocusing it if a key arrives after
			// the choice.
			searchField = null;
			toSetCountry.setCountry(selectedCountry);
			previousForm.show();
			release();
		}
	}
	
	private void release()
	{
		// Detaching the listener first means no command can reach the screen while its containers
		// are being emptied.
		removeCommandListener(this);
		countriesContainer.removeAll();
		mainCountriesContainer.removeAll();
		this.removeAll();
		emptySearchField = null;
		countryList  = null;
		countriesContainer = null;
		mainCountriesContainer = null;
		searchResults = null;
		previousForm = null;
	}

	/**
	 * One container is reused for every cell: each call only resets the text and the transparency,
	 * so no state may be left for a single row.
	 */
	static class CountryListRenderer extends Container implements ListCellRenderer
	{
		Label countryName;
		Separator separator;
		final ChooseCountryScreen screen;
		
		public CountryListRenderer(ChooseCountryScreen screen)
		{
			this.screen = screen;
			
			countryName = null;
			separator = null;
			
			getStyle().setBorder(Border.createEmpty());
			setLayout(new BorderLayout());
			
			// view
			Container dataContainer = new Container(new BorderLayout());
			countryName = new Label();
			countryName.setPreferredH(LIST_ITEM_HEIGHT);
			countryName.setEndsWith3Points(true);
			countryName.getStyle().setBgColor(SELECTED_ITEM_COLOR);
			dataContainer.addComponent(BorderLayout.CENTER, countryName);
			separator = new Separator();
			separator.getStyle().setBgColor(0xC0C0C0);
			addComponent(BorderLayout.NORTH, dataContainer);
			addComponent(BorderLayout.SOUTH, separator);
		}
		
		public Component getListCellRendererComponent(List list, Object value, int index, boolean isSelected)
		{
			// Text is the name, a space, a plus sign and the code, e.g. name "France" with code 33
			// gives "France +33".
			String name = ((Country)value).getCountryName()+ SPACE +"+"+ ((Country)value).getCountryCode();
			countryName.setText(name);
			if(screen.isCurCountry)
				countryName.getStyle().setBgColor(CURRENT_ITEM_COLOR);
			// Only the selected row is opaque (255); all others are fully transparent (0), so the
			// background colour shows on the selection alone.
			if(isSelected) 
			{
				countryName.getStyle().setBgTransparency(255);
				separator.getStyle().setBgTransparency(255);
			} 
			else 
			{
				countryName.getStyle().setBgTransparency(0);
				separator.getStyle().setBgTransparency(0);
			}
			
			return this;
		}

		public Component getListFocusComponent(List list)
		{
			// A blank label as focus component means no extra focus highlight is painted; the
			// selection is shown by the renderer alone.
			return new Label();
		}
	}
	
	/**
	 * Unlike the list built in the constructor, lists made here also register this screen as
	 * action listener and handle input themselves.
	 */
	private List createList(Vector countriesVector)
	{
		List list = new List(countriesVector);
		list.getStyle().setBgTransparency(0);
		list.setRenderer(new CountryListRenderer(this));
		
		list.setOrientation(List.VERTICAL);
		list.setHandlesInput(true);
		list.setPaintFocusBehindList(true);
		list.addActionListener(this);
		
		return list;
	}
	
	public void refreshList(Vector countriesVector)
	{
		Logger.print("refresh list "+countriesVector);
		// Null or empty results show noResults in place of the list and leave countryList pointing
		// at the list that was removed.
		if(countriesVector == null || countriesVector.size() == 0)
		{
			Logger.print("refresh list  noResults"+countriesVector);
			if(!countriesContainer.contains(noResults))
				countriesContainer.replace(countryList, noResults, CommonTransitions.createEmpty());
			return;
		}
		List l =  createList(countriesVector);
		// The new list replaces whichever component is on display, noResults or the previous list.
		if(countriesContainer.contains(this.noResults))
		{
			countriesContainer.replace(this.noResults, l, CommonTransitions.createEmpty());
		}
		else
		{
			countriesContainer.replace(this.countryList, l, CommonTransitions.createEmpty());
		}
		countryList = null;
		countryList = l;
		l = null;
	}
	
	public Vector search(String text)
	{
		Logger.print("search "+text);
		if(countries != null)
		{
			searchResults.removeAllElements();
			
			for (int i = 0; i < countries.size(); i++) 
			{
				Country country = (Country)countries.elementAt(i);
				
				if(searchName(text, country))
				{
					searchResults.addElement(country);
				}
			}
		}
		
		return searchResults;
	}
	
	/**
	 * Matches when every search word is a prefix of some word of the country name
	 */
	private boolean searchName(String text, Country country)
	{
		boolean found = false;
		
		// Empty text matches every country, so clearing the field brings back the full list.
		if((text == null)||(text.length() == 0))
		{
			found = true;
		}
		else if(country != null)
		{
			String [] search = StringUtils.split(text.toLowerCase(), SPACE);
			String [] keywords = (String[])this.keywords.get(country);
			
			if(search == null||keywords == null)
			{
				return false;
			}
			
			// More search words than name words cannot all be matched, so such names are rejected
			// at once.
			if(search.length <= 0 ||keywords.length <= 0 || search.length > keywords.length)
			{
				return false;
			}
			
			boolean keywordFound = false;
			
			// Stops at the first search word that is not a prefix of any name word. E.g. "uni ki"
			// against {"united", "kingdom"} matches, while "uni x" leaves keywordFound false.
			for (int i = 0; i < search.length; i++) 
			{
				keywordFound = false;
				for (int j = 0; j < keywords.length; j++) 
				{
					if(keywords[j].startsWith(search[i]))
					{
						keywordFound = true;
						break;
					}
				}
				
				if(!keywordFound)
				{
					break;
				}
			}
			
			found = keywordFound;
		}
		
		return found;
	}

	private static class SearchEditField extends ViberTextEdit
	{
		/**
		 * Last text that was searched, so refreshes happen only when the content really changes.
		 */
		private String prevText = "";
		final ChooseCountryScreen screen;

		public SearchEditField(ChooseCountryScreen screen)
		{
			this.screen = screen;			
			
		}
		
		public void inputAction(TextEditorProvider textEditor, int actions) 
		{
			super.inputAction(textEditor, actions);
			
			// Any of the first three action bits triggers a content check; bit 8 is handled below
			// as a request to move focus up.
			if((actions & 1) > 0 || 
					(actions & 2) > 0 ||
					(actions & 4) > 0)
			{
				// This fixed content switches debug mode in ViberApplicationManager and clears the
				// field instead of searching.
				if ((getContent() != null) && (getContent().equals("75357"))) {
					ViberApplicationManager.getInstance().changeDebugMode();
					setContent(null);
				}
				else {
					// A null content makes text.equals throw; the empty catch then leaves the list
					// as it is.
					try{
						String text = this.getContent();
						if(text.equals(prevText) == false)
						{
							prevText = text;
							updateList();
						}
					}catch (Exception e) {
					}
				}
			}
			else if((actions & 8) > 0)
			{
				// Focus moves up to the list only while a list is on display, not the noResults
				// label.
				if(!screen.countriesContainer.contains(screen.noResults))
				{
					Form f = getComponentForm();
					if(f != null)
					{
						f.setFocused(getNextFocusUp());
					}
				}
			}
		}

		public void actionPerformed(ActionEvent event) 
		{
			if (event.getKeyEvent() == 1)
			{
				Form f = getComponentForm();
				if(f != null)
				{
					f.setFocused(getNextFocusUp());
				}
			}
		}
		
		private void updateList()
		{
			Logger.print("updateList");
			// Runs the search for the saved text and shows the result list or noResults.
			screen.refreshList(screen.search(prevText));
		}
	}
}
