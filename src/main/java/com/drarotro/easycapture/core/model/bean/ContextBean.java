/*
 * Insertion-ordered map holding at most one data bean for each bean identifier.
 */
package com.drarotro.easycapture.core.model.bean;

import java.util.LinkedHashMap;

public class ContextBean extends LinkedHashMap<DataBeanId, DataBean>{

}
