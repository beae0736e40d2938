/*
 * Receives the EIClass a user picks from the ontology drop-down.
 */
package org.dorrorix.suggest.client;

import org.dorrorix.model.EIClass;

public interface SelectionListener {

	public void onSelection(EIClass resource);
}
