package org.dorrorix.model;

/**
 * An ontology entity as it is shown to the user: its label names the entity's tree item.
 */
public class EIEntity {

	private final String label;

	public EIEntity(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
