/*
 * Lists the two object kinds used as keys of a validation's locked-object map.
 */
package com.drarotro.easycapture.core.model.bean;

public enum LockableObject {
	TEMPLATE,
	THIRDPART;
}
