/*
 * Page positions that PageConstantElement.belongToPage checks against.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.element;

public enum PageConstants {
	LastPage,
	FirstPage
	
}
