package com.drarotro.common.utils;

import java.io.FileReader;
import java.io.IOException;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.convert.DefaultListDelimiterHandler;
import org.apache.commons.configuration2.ex.ConfigurationException;

// Configuration read from a properties file at a given path
public class OBPropertiesConfiguration extends PropertiesConfiguration implements IOBConfiguration {

	/**
	 * @param pUrl
	 *            Path to the properties file to read
	 *
	 * @throws IOException
	 * @throws ConfigurationException
	 */
	public OBPropertiesConfiguration ( final String pUrl ) throws IOException, ConfigurationException
	{
		// Must be set before read() so comma-separated values become lists, e.g. "a,b" gives two
		// items.
		setListDelimiterHandler( new DefaultListDelimiterHandler( ',' ) );
		try (final FileReader reader = new FileReader( pUrl ))
		{
			read( reader );
		}
	}
}
