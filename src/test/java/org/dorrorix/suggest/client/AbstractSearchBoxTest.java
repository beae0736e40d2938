package org.dorrorix.suggest.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Document;
import com.google.gwt.event.dom.client.DomEvent;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.junit.client.GWTTestCase;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.DeferredCommand;
import com.google.gwt.user.client.ui.RootPanel;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class AbstractSearchBoxTest extends GWTTestCase {

	private AbstractSearchBox box;
	private final List<String> searches = new ArrayList<String>();

	public String getModuleName() {
		return "org.dorrorix.Suggest";
	}

	protected void gwtSetUp() {
		box = new AbstractSearchBox(GWT.getModuleBaseURL(), "SearchBox") {
			public String getDefaultText() {
				return "Search terms";
			}

			public String getSearchBaseURL() {
				return "http://localhost/search?q=";
			}
		};
		RootPanel.get().add(box);
	}

	private void focus() {
		DomEvent.fireNativeEvent(Document.get().createFocusEvent(), box.sbSearch.getTextBox());
	}

	private void pressEnter() {
		DomEvent.fireNativeEvent(Document.get().createKeyUpEvent(false, false, false, false, KeyCodes.KEY_ENTER),
				box.sbSearch.getTextBox());
	}

	/** Runs check after the commands the box has queued so far. */
	private void afterDeferred(final Command check) {
		delayTestFinish(5000);
		DeferredCommand.addCommand(new Command() {
			public void execute() {
				check.execute();
				finishTest();
			}
		});
	}

	public void testPlaceholderClearsOnlyItselfOnFocus() {
		box.setDefaultText();
		assertEquals("Search terms", box.sbSearch.getText());
		assertEquals("", box.getText());
		focus();
		assertEquals("", box.sbSearch.getText());

		box.setText("  cell  ");
		focus();
		assertEquals("  cell  ", box.sbSearch.getText());
		assertEquals("cell", box.getText());
	}

	public void testEnterSearchesTrimmedTextOnceAndIgnoresBlank() {
		box.addSearchHandler(searches::add, false, true);
		box.setText("  cell line ");
		pressEnter();
		afterDeferred(new Command() {
			public void execute() {
				assertEquals("[cell line]", searches.toString());
				box.setText("   ");
				pressEnter();
				afterDeferred(new Command() {
					public void execute() {
						assertEquals("[cell line]", searches.toString());
					}
				});
			}
		});
	}

	public void testChosenSuggestionWinsOverTypedText() {
		box.addSearchHandler(searches::add, true, true);
		SelectionEvent.fire(box.sbSearch, new SearchSuggestion("<b>Cell</b> line", "Cell line", "http://x/1"));
		box.setText("cel");
		pressEnter();
		afterDeferred(new Command() {
			public void execute() {
				assertEquals("[Cell line]", searches.toString());
			}
		});
	}

	public void testNullHandlerDetachesListeners() {
		box.addSearchHandler(searches::add, true, true);
		box.addSearchHandler(null, true, true);
		SelectionEvent.fire(box.sbSearch, new SearchSuggestion("<b>Cell</b> line", "Cell line", "http://x/1"));
		box.setText("cel");
		pressEnter();
		afterDeferred(new Command() {
			public void execute() {
				assertEquals("[]", searches.toString());
			}
		});
	}
}
