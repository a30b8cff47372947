/*
 * Running totals of archived bundles and documents, either read from JSON or starting at zero.
 */
package com.drarotro.easycapture.core.model.general;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ArchivedObject {

	private int nbArchivedBundles;
	private int nbArchivedDocuments;
	
	@JsonCreator
	public ArchivedObject(
			@JsonProperty("nbArchivedBundles")
			int nbArchivedBundles,
			@JsonProperty("nbArchivedDocuments")
			int nbArchivedDocuments
			) {
		super();
		this.nbArchivedBundles = nbArchivedBundles;
		this.nbArchivedDocuments = nbArchivedDocuments;
	}
	
	public ArchivedObject() {
		this.nbArchivedBundles = 0;
		this.nbArchivedDocuments = 0;
	}
	
	public int getNbArchivedBundles() {
		return nbArchivedBundles;
	}

	public void setNbArchivedBundles(int nbArchivedBundles) {
		this.nbArchivedBundles = nbArchivedBundles;
	}
	
	/**
	 * Adds the delta to the stored total: 3 bundles plus updateArchivedBundles(2) gives 5. A
	 * negative delta lowers it, and int arithmetic wraps past Integer.MAX_VALUE.
	 */
	public void updateArchivedBundles(int nbNewBundle) {
		this.nbArchivedBundles = this.nbArchivedBundles + nbNewBundle;
	}
	/**
	 * Same accumulation for the document total.
	 */
	public void updateArchivedDocuments(int nbNewDocument) {
		this.nbArchivedDocuments = this.nbArchivedDocuments + nbNewDocument;
	}

	public int getNbArchivedDocuments() {
		return nbArchivedDocuments;
	}

	public void setNbArchivedDocuments(int nbArchivedDocuments) {
		this.nbArchivedDocuments = nbArchivedDocuments;
	}
	
	
	
}
