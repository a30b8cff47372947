/*
 * Fixed set of keys under which data beans are placed in a ContextBean.
 */
package com.drarotro.easycapture.core.model.bean;

public enum  DataBeanId {
    Buyer,
    ThirdPart,
    DetectedThirdPart,
    FlatDocumentIndexes
}
