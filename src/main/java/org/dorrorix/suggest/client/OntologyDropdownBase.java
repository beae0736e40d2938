/*
 * Base widget showing an ontology icon and a drop-down button whose popup holds a tree of EIClass
 * items. init builds the panel at once but creates the popup, tree and click wiring in a deferred
 * command, so those fields stay null until it runs. Clicks go to the subclass's doOnClick, and
 * opening a tree item either asks the subclass to fill its children or resizes the popup. Clicking
 * an item's label reports its class to the SelectionListener and hides the popup.
 */
package org.dorrorix.suggest.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.OpenEvent;
import com.google.gwt.event.logical.shared.OpenHandler;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.DeferredCommand;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;

import java.util.List;

import org.dorrorix.model.EIClass;

public abstract class OntologyDropdownBase extends Composite implements ClickHandler, MouseOverHandler, MouseOutHandler {
	
	/**
	 * Called when a tree item with subclasses is opened while its widget's childListLoading flag
	 * is set.
	 */
	protected abstract void populateChildList(TreeItem parentItem);

    protected abstract void populateChildList(TreeItem parent, ResourceTreeWidget curItemWidget, List<EIClass> result);

    protected abstract void doOnClick(ClickEvent event);

	protected final HorizontalPanel p = new HorizontalPanel();
	protected final Image image = new Image("images/ontology.png");
	protected final PushButton button = new PushButton(new Image("images/drop_arrow.png"));
	/**
	 * popup, scroll and tree are created in init's deferred command and are null until then.
	 */
	protected PopupPanel popup;
	protected ScrollPanel scroll;
	protected Tree tree;
	
	protected EIClass rootClass;
	protected boolean rootListLoading;
	protected SelectionListener listener;
	/**
	 * Last label under the mouse; it is kept after mouse-out so that handlePopupClose can drop its
	 * hover style.
	 */
	protected ResourceTreeWidget currentItemHover;
	
        /**
         * A subclass must run this once, because initWidget may be called only once per Composite.
         */
        protected void init() {
	    p.setStyleName("OntologyDropdown");

	    image.setStyleName("OntologyDropdown-Image");
	    image.addMouseOverHandler(this);
	    image.addMouseOutHandler(this);
	    p.add(image);
	    p.setCellWidth(image, "100%");
	    button.setStyleName("OntologyDropdown-DropButton");
	    button.addMouseOverHandler(this);
	    button.addMouseOutHandler(this);
	    p.add(button);
	    initWidget(p);

	    DeferredCommand.addCommand(new Command() {
		public void execute() {
		    // Auto-hide popup: a click outside it closes it, except on the partner elements added
		    // below.
		    popup = new PopupPanel(true);
		    popup.setStyleName("OntologyDropdown-PopupPanel");
		    scroll = new ScrollPanel();
		    tree = new Tree();
		    tree.setAnimationEnabled(true);
		    tree.addOpenHandler(new OpenHandler<TreeItem>() {
			public void onOpen(OpenEvent<TreeItem> event) {
			    ResourceTreeWidget w = (ResourceTreeWidget) event.getTarget().getWidget();
			    // Only items with subclasses whose children are still pending are filled. Any
			    // other item just resizes the popup to the new tree height.
			    if (w.getResource().hasSubClass() && w.childListLoading)
				populateChildList(event.getTarget());
			    else
				setPopupHeight();
			}
		    });
		    tree.addCloseHandler(new CloseHandler<TreeItem>() {
			public void onClose(CloseEvent<TreeItem> event) {
			    setPopupHeight();
			}
		    });
		    scroll.setWidget(tree);
		    popup.setWidget(scroll);
		    // The partners keep clicks on the icon and the button from auto-hiding the popup,
		    // which leaves toggling to doOnClick.
		    popup.addAutoHidePartner(image.getElement());
		    popup.addAutoHidePartner(button.getElement());
		    popup.addCloseHandler(new CloseHandler<PopupPanel>() {
			public void onClose(CloseEvent<PopupPanel> event) {
			    handlePopupClose();
			}
		    });
		    // Click handlers are added only here, so doOnClick never runs before the popup exists.
		    image.addClickHandler(OntologyDropdownBase.this);
		    button.addClickHandler(OntologyDropdownBase.this);
		}
	    });
	}

	public void onClick(ClickEvent event) {
	    doOnClick(event);
	}

	public void addSelectionListener(SelectionListener listener) {
		this.listener = listener;
	}

	private void handleSelection(EIClass resource) {
		this.listener.onSelection(resource);
		popup.hide();
        }

	public void onMouseOver(MouseOverEvent event) {
        }

	public void onMouseOut(MouseOutEvent event) {
        }

	private void handlePopupClose() {
		if (currentItemHover != null) {
			currentItemHover.l.removeStyleDependentName("hovering");
		}
	}

	public void setResource(EIClass resource) {
		this.rootClass = resource;
		// Before the deferred command in init has run, tree is null and only the fields change.
		if (this.tree != null) {
			tree.clear();
			// Drops any fixed height from an earlier resize so that the emptied tree does not keep
			// it.
			scroll.getElement().getStyle().clearHeight();
		}

		if (this.rootClass.hasSubClass()) {
			if (this.tree != null) {
			}
			this.rootListLoading = true;
		} else {
			if (this.tree != null) {
				this.tree.addTextItem("No types are available");
			}
		}
	}

	private void setPopupHeight() {
		// Deferred so that the tree's height is read after the current open or close event has
		// finished.
		DeferredCommand.addCommand(new Command() {
			public void execute() {
				int h = tree.getOffsetHeight();
				int maxHeight = computeMaxHeight();
				if (h > maxHeight) {
					scroll.setHeight(maxHeight + "px");
				} else {
					scroll.getElement().getStyle().clearHeight();
				}
				popup.showRelativeTo(p);
			}
		});
	}

	/**
	 * Takes the space below the panel if it is over 200 pixels, otherwise the space above if that
	 * is over 200, otherwise the larger of the two, each less a 10 pixel margin. For example, top
	 * 500, scroll 0, window 800 and a panel 20 high give 280 below and a result of 270.
	 */
	private int computeMaxHeight() {
		int top = p.getAbsoluteTop();
		int windowTop = Window.getScrollTop();
		int windowBottom = Window.getScrollTop() + Window.getClientHeight();

		int distanceFromWindowTop = top - windowTop;
		int distanceToWindowBottom = windowBottom
				- (top + p.getOffsetHeight());

		// sorted by preference
		if (distanceToWindowBottom > 200) {
			return distanceToWindowBottom - 10;
		}
		if (distanceFromWindowTop > 200) {
			return distanceFromWindowTop - 10;
		}
		// sad fallback
		return (distanceToWindowBottom > distanceFromWindowTop) ? distanceToWindowBottom - 10	: distanceFromWindowTop - 10;
	}

	/**
	 * Tree item label for one EIClass. The open handler reads its childListLoading flag, and a
	 * click on it selects the class.
	 */
	protected class ResourceTreeWidget extends Composite implements MouseOverHandler, MouseOutHandler, ClickHandler {
		EIClass resource;
		Label l;
		public boolean childListLoading;

		public ResourceTreeWidget(EIClass resource) {
			this.resource = resource;
			this.l = new Label(resource.getEntity().getLabel());
			l.setStyleName("ResourceTreeItem");
			l.addMouseOverHandler(this);
			l.addMouseOutHandler(this);
			l.addClickHandler(this);
			initWidget(l);
		}

		public void onMouseOver(MouseOverEvent event) {
			l.addStyleDependentName("hovering");
			currentItemHover = this;
		}

		public void onMouseOut(MouseOutEvent event) {
			l.removeStyleDependentName("hovering");
		}

		public void onClick(ClickEvent event) {
			handleSelection(this.resource);
		}

		public EIClass getResource() {
			return this.resource;
		}
	}
}
