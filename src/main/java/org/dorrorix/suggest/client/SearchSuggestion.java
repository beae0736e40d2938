package org.dorrorix.suggest.client;

import com.google.gwt.user.client.ui.SuggestOracle;

/**
 * One suggestion of the search server: the (sanitized HTML) text shown in the list, the text put
 * into the box when it is chosen, and the URI of the resource it names.
 */
public class SearchSuggestion implements SuggestOracle.Suggestion {

	private final String displayString;
	private final String replacementString;
	private final String uri;

	public SearchSuggestion(String displayString, String replacementString, String uri) {
		this.displayString = displayString;
		this.replacementString = replacementString;
		this.uri = uri;
	}

	public String getDisplayString() {
		return displayString;
	}

	public String getReplacementString() {
		return replacementString;
	}
}
