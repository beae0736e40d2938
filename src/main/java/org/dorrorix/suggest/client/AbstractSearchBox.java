/*
 * Wraps a SuggestBox fed by a SearchSuggestOracle and turns a picked suggestion or an Enter key-up
 * into a call of a SearchHandler. Subclasses supply a placeholder text through getDefaultText; it
 * is shown with a "default" dependent style and cleared on focus. The listeners added in
 * addSearchHandler only fill the shared SearchCommand and queue it with DeferredCommand. The
 * command then runs the handler and clears its queries.
 */
package org.dorrorix.suggest.client;

import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.DeferredCommand;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.SuggestBox;
import com.google.gwt.user.client.ui.SuggestOracle;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSearchBox extends Composite {

	public interface SearchHandler {
		public void performSearch(String query);
	}

	private SearchHandler handler = null;
	private SearchCommand searchCommand;
	/**
	 * Registrations made by addSearchHandler, kept so that a later call with a null handler can
	 * remove them.
	 */
	private final List<HandlerRegistration> searchRegistrations = new ArrayList<HandlerRegistration>();
	protected final SuggestBox sbSearch;

	public AbstractSearchBox(String suggestBaseURL, String style) {
		this(new SearchSuggestOracle(suggestBaseURL), style);
	}

	public AbstractSearchBox(SearchSuggestOracle oracle, String style) {
		sbSearch = new SuggestBox(oracle);
		sbSearch.setStyleName(style);
		// With auto-select off, Enter with the list open but no item highlighted keeps the typed
		// text instead of taking the first suggestion.
		sbSearch.setAutoSelectEnabled(false);
		sbSearch.setPopupStyleName("SearchBoxPopup");
		sbSearch.getTextBox().addFocusHandler(new FocusHandler() {
			public void onFocus(FocusEvent event) {
				// Compares the raw, untrimmed text, so only an exact placeholder is cleared;
				// setText also drops the "default" style.
				if (getDefaultText().equals(sbSearch.getText())) {
					setText("");
				}
			}
		});
		initWidget(sbSearch);
	}

	public SearchHandler getSearchHandler() {
		return handler;
	}

	/**
	 * Lets a client define its own behavior when a suggestion is selected.
	 * 
	 * @param handler
	 */
	public void addSelectionHandler(SelectionHandler<SuggestOracle.Suggestion> handler) {
		sbSearch.addSelectionHandler(handler);
	}

	/**
	 * Listens to when a list item is selected above and when enter was pressed
	 * while textfield on focus.
	 * 
	 * @param handler
	 */
	public void addSearchHandler(SearchHandler handler, boolean notifyOnListSelect, boolean notifyOnEnter) {
		this.handler = handler;

		// A null handler drops the command and the listeners of earlier calls; none are registered.
		if (handler == null) {
			searchCommand = null;
			for (HandlerRegistration registration : searchRegistrations) {
				registration.removeHandler();
			}
			searchRegistrations.clear();
			return;
		}

		this.searchCommand = new SearchCommand();
		if (notifyOnListSelect) {
			searchRegistrations.add(sbSearch.addSelectionHandler(new SelectionHandler<SuggestOracle.Suggestion>() {

				public void onSelection(SelectionEvent<SuggestOracle.Suggestion> event) {

					// The cast holds for suggestions made by SearchSuggestOracle, which builds
					// SearchSuggestion items.
					SearchSuggestion suggestion = (SearchSuggestion) event.getSelectedItem();
					String strSuggestQuery = suggestion.getReplacementString();

					searchCommand.setSuggestQuery(strSuggestQuery);
					// The command is queued rather than run now. If both this listener and the
					// Enter listener fill it before it runs, the first run uses the suggestion and
					// clears both queries, and the second queued run does nothing.
					DeferredCommand.addCommand(searchCommand);
				}
			}));
		}
		if (notifyOnEnter) {
			searchRegistrations.add(sbSearch.getTextBox().addKeyUpHandler(new KeyUpHandler() {

				public void onKeyUp(KeyUpEvent event) {
					if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
						String query = sbSearch.getText();

						// setTextQuery trims, so text of only spaces becomes empty and is later
						// ignored by handleSearchSelected.
						searchCommand.setTextQuery(query);
						DeferredCommand.addCommand(searchCommand);
					}
				}
			}));
		}
	}

	// following are used to create a "default" text
	public abstract String getDefaultText();

	public abstract String getSearchBaseURL();

	/**
	 * Returns "" if text was something default.
	 */
	public String getText() {
		// The text is trimmed before comparing: with a default of "Search", a box holding " Search
		// " also yields "".
		String query = sbSearch.getText().trim();

		if (getDefaultText().equals(query)) {
			return "";
		}
		return query;
	}

	public void setDefaultText() {
		sbSearch.setText(getDefaultText());
		sbSearch.addStyleDependentName("default");
	}

	public void setText(String text) {
		sbSearch.setText(text);
		sbSearch.removeStyleDependentName("default");
	}

	/**
	 * Both listeners share this command: each event stores its query, and execute prefers a stored
	 * suggestion over typed text. It then resets both fields, so one queued run handles one
	 * search.
	 */
	class SearchCommand implements Command {

		private String queryText;
		private String querySuggest;

		public void execute() {
			if (this.querySuggest != null) {
				handleSearchSelected(this.querySuggest);
			} else if (this.queryText != null) {
				handleSearchSelected(this.queryText);
			}
			this.queryText = null;
			this.querySuggest = null;
		}

		public void setTextQuery(String queryText) {
			this.queryText = queryText.trim();
		}

		public void setSuggestQuery(String querySuggest) {
			this.querySuggest = querySuggest;
		}

		private void handleSearchSelected(String query) {
			// Empty queries, such as Enter on a blank box, never reach the handler.
			if (query == null || query.length() == 0) {
				return;
			}
			handler.performSearch(query);
		}
	}
}
