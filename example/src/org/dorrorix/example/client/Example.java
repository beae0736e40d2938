package org.dorrorix.example.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.HasTreeItems;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.TreeItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dorrorix.model.EIClass;
import org.dorrorix.model.EIEntity;
import org.dorrorix.suggest.client.AbstractSearchBox;
import org.dorrorix.suggest.client.OntologyDropdownBase;

/**
 * The host application's part: a search box that asks the suggest server named by the page's
 * suggestBaseURL parameter, and a drop-down over a small class hierarchy held here.
 */
public class Example implements EntryPoint {

	/** Each class label with the labels of its subclasses. */
	private static final Map<String, List<String>> HIERARCHY = new HashMap<String, List<String>>();
	static {
		HIERARCHY.put("Resource", Arrays.asList("Biological specimen", "Instrument", "Organism"));
		HIERARCHY.put("Biological specimen", Arrays.asList("Cell line", "Tissue"));
		HIERARCHY.put("Instrument", Arrays.asList("Microscope", "Sequencer"));
		HIERARCHY.put("Organism", Arrays.asList("Human", "Mouse"));
	}

	private static EIClass eiClass(String label) {
		return new EIClass(new EIEntity(label), HIERARCHY.containsKey(label));
	}

	private static List<EIClass> subClasses(EIClass parent) {
		List<EIClass> result = new ArrayList<EIClass>();
		for (String label : HIERARCHY.get(parent.getEntity().getLabel())) {
			result.add(eiClass(label));
		}
		return result;
	}

	static class SearchBox extends AbstractSearchBox {
		SearchBox(String suggestBaseURL) {
			super(suggestBaseURL, "SearchBox");
		}

		public String getDefaultText() {
			return "Search for a resource";
		}

		public String getSearchBaseURL() {
			return "search?q=";
		}
	}

	static class OntologyDropdown extends OntologyDropdownBase {
		OntologyDropdown() {
			init();
		}

		protected void doOnClick(ClickEvent event) {
			if (rootListLoading) {
				addClasses(tree, subClasses(rootClass));
				rootListLoading = false;
			}
			if (popup.isShowing()) {
				popup.hide();
			} else {
				popup.showRelativeTo(p);
			}
		}

		protected void populateChildList(TreeItem parentItem) {
			ResourceTreeWidget widget = (ResourceTreeWidget) parentItem.getWidget();
			populateChildList(parentItem, widget, subClasses(widget.getResource()));
		}

		protected void populateChildList(TreeItem parent, ResourceTreeWidget curItemWidget, List<EIClass> result) {
			parent.removeItems();
			addClasses(parent, result);
			curItemWidget.childListLoading = false;
		}

		/** Adds an item per class; one with subclasses gets a placeholder child until it is opened. */
		private void addClasses(HasTreeItems parent, List<EIClass> classes) {
			for (EIClass c : classes) {
				ResourceTreeWidget widget = new ResourceTreeWidget(c);
				TreeItem item = parent.addItem(widget);
				if (c.hasSubClass()) {
					widget.childListLoading = true;
					item.addTextItem("Loading...");
				}
			}
		}
	}

	public void onModuleLoad() {
		String suggestBaseURL = Window.Location.getParameter("suggestBaseURL");
		final SearchBox searchBox = new SearchBox(suggestBaseURL == null ? "http://localhost:8081/" : suggestBaseURL);
		final Label query = new Label("No search yet.");
		searchBox.setDefaultText();
		searchBox.addSearchHandler(new AbstractSearchBox.SearchHandler() {
			public void performSearch(String text) {
				query.setText("Searched for \"" + text + "\": " + searchBox.getSearchBaseURL() + URL.encodeQueryString(text));
			}
		}, true, true);
		RootPanel.get("search").add(searchBox);
		RootPanel.get("search").add(query);

		OntologyDropdown dropdown = new OntologyDropdown();
		final Label type = new Label("No type chosen yet.");
		dropdown.setResource(eiClass("Resource"));
		dropdown.addSelectionListener(resource -> type.setText("Chosen type: " + resource.getEntity().getLabel()));
		RootPanel.get("types").add(dropdown);
		RootPanel.get("types").add(type);
	}
}
