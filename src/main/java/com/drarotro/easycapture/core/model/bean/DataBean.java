/*
 * Marker interface, with no methods, for values stored in a ContextBean.
 */
package com.drarotro.easycapture.core.model.bean;

public interface DataBean {
}
