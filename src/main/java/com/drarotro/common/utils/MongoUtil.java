/*
 * Keeps lazily built MongoDB access in static fields: setters inject the application
 * configuration, the Play configuration and the environment, createMongoFactory builds the
 * connection factory once, and getAppMongoDatabase then builds the shared database object from
 * that factory and a cached name. getAppMongoDatabase only reads the factory, so
 * createMongoFactory and setEnvironment have to run before it.
 */
package com.drarotro.common.utils;

import com.drarotro.common.MongoDBStatus;
import com.drarotro.common.SharedVariables;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.common.db.MongoConnectionFactory;
import com.typesafe.config.Config;

import java.net.UnknownHostException;

import play.Environment;
import play.Logger;

public class MongoUtil {

	private static final Logger.ALogger				logger					= Logger.of( MongoUtil.class );
	// database name: is the same for all Mongo DB for the same environment.
	// Example: "doc-bean" or "doc-bean-TEST"
	private static String									databaseName			= "";

	private static MongoConnectionFactory			mongoConnectionFactory	= null;

	/** Mongo classes */
	private static AppMongoDatabase					appMongoDatabase		= null;

	private static IOBConfiguration								configuration			= null;

	private static Config playConfiguration		= null;

	private static Environment						environment				= null;

	private static synchronized MongoConnectionFactory getMongoFactory ()
	{
		return mongoConnectionFactory;
	}

	public static void setConfiguration (final IOBConfiguration pConfiguration)
	{
		configuration = pConfiguration;
	}

	public static void setPlayConfiguration (final Config pPlayConfiguration)
	{
		playConfiguration = pPlayConfiguration;
	}

	public static void setEnvironment (final Environment penvironment)
	{
		environment = penvironment;
	}

	public static synchronized MongoConnectionFactory createMongoFactory (final IOBConfiguration conf)
	{
		// Only the first call builds the factory; later calls return it and ignore their argument.
		if (mongoConnectionFactory == null)
		{
			mongoConnectionFactory = new MongoConnectionFactory( conf );
		}
		return mongoConnectionFactory;
	}

	public static synchronized AppMongoDatabase getAppMongoDatabase ()
	{
		if (appMongoDatabase == null)
		{
			// When Mongo is marked unavailable nothing is built and null is returned; the field
			// stays null, so a later call tries again, as it also does after an
			// UnknownHostException.
			if (SharedVariables.getInstance().getMongodbStatus() != MongoDBStatus.NOT_AVAILABLE)
			{
				final MongoConnectionFactory factory = getMongoFactory();
				final String databaseName = getDatabaseName( environment );
				try
				{
					logger.info( "Init appMongoDatabase \"" + databaseName + "\"" );
					if (factory == null)
					{
						logger.error( "Factory is null" );
					}
					if (databaseName == null)
					{
						logger.error( "DatabaseName is null" );
					}
					if (configuration == null)
					{
						logger.error( "configuration is null" );
					}
					appMongoDatabase = new AppMongoDatabase( factory, databaseName );
				}
				catch (final UnknownHostException e)
				{
					logger.error( "Could not get appMongoDatabase", e );
				}
			}
			else
			{
				logger.error( "Mongo DB not available." );
			}
		}
		return appMongoDatabase;
	}

	public static synchronized String getDatabaseName (final Environment environment)
	{
		// Once set, the name no longer depends on the argument: a first call with a test
		// environment fixes doc-bean-TEST for the rest of the run.
		if (databaseName.isEmpty())
		{
			databaseName = "doc-bean";
			if ((environment != null) && environment.isTest())
			{
				databaseName += "-TEST";
			}
		}
		return databaseName;
	}

	public static String getMongoBinPath ()
	{
		String binPath = configuration.getString( OBConfigurationKey.KEY_MONGODB_BIN_ALTERNATIVE_PATH );
		// An empty or missing alternative path falls back to capture.home plus /mongoDB/bin/ in
		// production and to an empty string elsewhere.
		if ((binPath == null) || binPath.isEmpty())
		{
			if (environment.isProd())
			{
				binPath = playConfiguration.getString( "capture.home" ) + "/mongoDB/bin/";
			}
			else
			{
				// Outside production: Mongod is expected to be in the PATH.
				binPath = "";
			}
		}

		// Adds a slash unless the path already ends with either kind: /opt/mongo/bin becomes
		// /opt/mongo/bin/, while an empty path stays empty.
		if (!binPath.isEmpty() && !(binPath.endsWith( "\\" ) || binPath.endsWith( "/" )))
		{
			binPath += "/";
		}
		return binPath;
	}
}
