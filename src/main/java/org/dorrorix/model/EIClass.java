package org.dorrorix.model;

/**
 * An ontology class: its entity, and whether it has subclasses that a tree can load below it.
 */
public class EIClass {

	private final EIEntity entity;
	private final boolean hasSubClass;

	public EIClass(EIEntity entity, boolean hasSubClass) {
		this.entity = entity;
		this.hasSubClass = hasSubClass;
	}

	public EIEntity getEntity() {
		return entity;
	}

	public boolean hasSubClass() {
		return hasSubClass;
	}
}
