package com.drarotro.easycapture.core.model.general;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe représentant une version d'un composant logique
 */
public class OBVersion {

	private List<Integer> numbers;
	
	/**
	 * The JSON key is "canValidate", yet it holds the version numbers.
	 */
	@JsonCreator
	public OBVersion(
			@JsonProperty("canValidate")
			List<Integer> numbers
			) {
		super();
		this.numbers = numbers;
	}

	/**
	 * Constructeur à partir d'un texte - extrait les numéros de la version
	 * 
	 * @param pVersion la version sous forme de texte
	 */
	public OBVersion(String pVersion) {
		this.numbers = new ArrayList<>();
		this.parseStringVersion(pVersion);
	}
	
	/**
	 * Constructeur à vide
	 */
	public OBVersion() {
		this(new ArrayList<>());
	}

	/**
	 * getter
	 */
	public List<Integer> getNumbers() {
		return numbers;
	}

	/**
	 * setter
	 */
	public void setNumbers(List<Integer> numbers) {
		this.numbers = numbers;
	}
	
	/**
	 * Parse le texte de <code>pVersion</code> pour en tirer une série de nombres 
	 * de version
	 * 
	 * @param pVersion la version sous forme de texte (ex: '7.7.2')
	 */
	private void parseStringVersion(String pVersion) {
		
		if ( pVersion != null ) {
			// Brackets, braces and double quotes are stripped, then the text is split on dots and
			// hyphens, so "[7.7-2]" gives 7, 7, 2.
			String[] vNumbers = pVersion.replaceAll("(\\[|\\]|\\{|\\}|\")", "").split("(\\.|\\-)");
			
			for (String vNumber : vNumbers) {
				try {
					this.numbers.add(Integer.parseInt(vNumber));
				} 
				catch ( NumberFormatException pException ) {
					// A non-numeric part counts as 0, e.g. "7.x.2" gives 7, 0, 2.
					this.numbers.add(0);
				}
			}
		}
	}
	
	/**
	 * Compares part by part and returns 1 if higher, -1 if lower. On a shared prefix it returns
	 * the length difference, which can exceed 1, so test only the sign. For example, 7.7.2 against
	 * 7.7 gives 1, and 7.7 against 7.7.0 gives -1. A null argument always counts as lower.
	 */
	public int isHigherThan(OBVersion pVersion) {
		if (pVersion == null) {
			return 1;
		}
		else {
			int minNumbers = Math.min(this.numbers.size(),pVersion.getNumbers().size());
			
			for (int i = 0; i < minNumbers; i++) {
				if (this.numbers.get(i) > pVersion.getNumbers().get(i)) {
					return 1;
				}
				else if (this.numbers.get(i) < pVersion.getNumbers().get(i)) {
					return -1;
				}
			}

			return this.numbers.size()-pVersion.getNumbers().size();
		}
	}
	
	/**
	 * Rebuilds a dotted form; stripped characters and hyphens are not restored, so "7.7-2" prints
	 * as 7.7.2.
	 */
	@Override
	public String toString() {
		StringBuilder strB = new StringBuilder();
		boolean first = true;
		for (Integer i : numbers) {
			if (first) {
				first = false;
			}
			else {
				strB.append(".");
			}
			strB.append(i);
		}
		return strB.toString();
	}
}
