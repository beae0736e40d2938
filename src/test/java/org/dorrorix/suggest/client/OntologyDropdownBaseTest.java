package org.dorrorix.suggest.client;

import com.google.gwt.dom.client.Document;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.DomEvent;
import com.google.gwt.junit.client.GWTTestCase;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.DeferredCommand;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.TreeItem;

import java.util.ArrayList;
import java.util.List;

import org.dorrorix.model.EIClass;
import org.dorrorix.model.EIEntity;

@SuppressWarnings("deprecation")
public class OntologyDropdownBaseTest extends GWTTestCase {

	public String getModuleName() {
		return "org.dorrorix.Suggest";
	}

	static class Dropdown extends OntologyDropdownBase {
		Dropdown() {
			init();
		}

		protected void populateChildList(TreeItem parentItem) {
		}

		protected void populateChildList(TreeItem parent, ResourceTreeWidget curItemWidget, List<EIClass> result) {
		}

		protected void doOnClick(ClickEvent event) {
		}
	}

	public void testEmptyRootAndSelection() {
		final Dropdown dropdown = new Dropdown();
		RootPanel.get().add(dropdown);
		final List<EIClass> selected = new ArrayList<EIClass>();
		dropdown.addSelectionListener(selected::add);
		delayTestFinish(5000);
		DeferredCommand.addCommand(new Command() {
			public void execute() {
				dropdown.setResource(new EIClass(new EIEntity("Thing"), false));
				assertEquals(1, dropdown.tree.getItemCount());
				assertEquals("No types are available", dropdown.tree.getItem(0).getText());

				EIClass cell = new EIClass(new EIEntity("Cell"), false);
				OntologyDropdownBase.ResourceTreeWidget item = dropdown.new ResourceTreeWidget(cell);
				dropdown.tree.addItem(item);
				dropdown.popup.showRelativeTo(dropdown);
				DomEvent.fireNativeEvent(Document.get().createClickEvent(0, 0, 0, 0, 0, false, false, false, false), item.l);
				assertEquals(1, selected.size());
				assertSame(cell, selected.get(0));
				assertFalse(dropdown.popup.isShowing());
				finishTest();
			}
		});
	}
}
