package com.drarotro.common.utils;

import org.apache.commons.configuration2.Configuration;

/**
 * Redefines standard Configuration
 * 
 *         Returns the same elements as org.apache.commons.configuration2.Configuration, allowing to change implementation without anything to be seen from the calling objects.
 * 
 *
 */
public interface IOBConfiguration extends Configuration {

}
