package com.drarotro.common.utils;

import com.typesafe.config.Config;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.configuration2.MapConfiguration;
import org.apache.commons.configuration2.ex.ConfigurationException;

import play.Environment;
import play.Logger;

/**
 * This class manipulates Play Configuration and allows other global conf to be read at the same level (environment variables,
 * system properties, etc.)
 * 
 *         Purpose is to have a single entry point for all (service/module) developers to access all global parameters,
 *         regardless of where they might come from. It also centralizes references to environment-specific parameters (like file
 *         paths), thus making it easier to switch environments.
 */
public class ConfigurationFactory {
    private static final Logger.ALogger logger = Logger.of(ConfigurationFactory.class);
    /** default Tools configuration filename */
    private static final String toolsFilePath = "tools.conf";
    /** default Tools configuration filename for the output folder */
    private static final String outputFolderFilePath = "OutputFolder.conf";

    private static final String secureFile = "sy.cptr";
    /** Default image displayed on client when a processed document has not image preview */
    private static final String DEFAULT_PREVIEW_PICTURE = "preview_default.png";
    /**
     * Created lazily by getInstance; setEnvironnement must run before any path or configuration
     * getter, since they all read environment and configuration.
     */
    private static ConfigurationFactory instance;

    private Config configuration;
    private Environment environment;

    /**
     * Replaces both values on the shared instance, so later callers resolve paths against the last
     * environment set.
     */
    public void setEnvironnement(Config configuration, Environment environment) {
        this.configuration = configuration;
        this.environment = environment;
    }

    private ConfigurationFactory() {
    }

    /**
     * @return an instance of the current ConfigurationFactory
     */
    public static ConfigurationFactory getInstance() {
        if (instance == null) {
            instance = new ConfigurationFactory();
        }
        return instance;
    }

    /**
     * Returns null when either file cannot be read; the cause is only logged. Later sources
     * override earlier ones: tools.conf, then OutputFolder.conf, then environment variables, then
     * system properties.
     */
    public IOBConfiguration getConfiguration() {
        IOBConfiguration conf = null;

        try {
            conf = getConfWithEnv(getConfFileInClasspath(), getOutputConfFileInClasspath());
        } catch (ConfigurationException | IOException e) {
            logger.error("Cannot load application configuration", e);
        }

        return conf;
    }

    /**
     * Return the filepath of the secure file.
     * In production mode, it is located under APPDATA/Capture/Configuration/,
     * otherwise it is read from the application resources.
     * 
     * @return the discovered file path for secure files
     */
    public String getSecureFileClasspath() throws ConfigurationException {
        String components;
        try {
            // In production this file is looked up under the APPDATA environment variable, not
            // under capture.home as the other files are.
            if (environment.isProd()) {
                components = System.getenv("APPDATA");
                return components + "/Capture/Configuration/" + secureFile;
            } else {
                // %20 = space
                return environment.resource(secureFile).getPath().replace("%20", " ");
            }

        } catch (Exception e) {
            // Error in parsing resource:
            String path = environment.resource("").getPath();
            // A missing resource surfaces here, as dereferencing its absent URL throws; the
            // message adds the resource root and the run mode.
            throw new ConfigurationException("Can't find " + secureFile + " in " + path + " (MODE " + environment.mode() + ")", e);
        }
    }

    /**
     * Definir l'emplacement de la photo d'illustration par defaut d'un resultat d'analyse dans le client
     * Defini simplement le path du fichier
     */
    public String getPreviewDefaultImgPath() throws ConfigurationException {
        return ressourcePath(DEFAULT_PREVIEW_PICTURE);
    }

    /**
     * @return l'adresse webURI du fichier de tools configuration dans le classpath
     */
    public String getConfFileInClasspath() throws ConfigurationException {
        return ressourcePath(toolsFilePath);
    }

    /**
     * @return l'adresse webURI du répertoire de configuration de l'application
     */
    public String getBaseConfigPath() throws ConfigurationException {
        // With an empty name the production result ends in "/conf/", trailing slash included.
        return ressourcePath("");
    }

    /**
     * @return l'adresse webURI du fichier de sortie de tools configuration dans le classpath
     */
    public String getOutputConfFileInClasspath() throws ConfigurationException {
        return ressourcePath(outputFolderFilePath);
    }

    private String ressourcePath(String pResource) throws ConfigurationException {
        
        try {
            if (environment.isProd()) {
                String baseProdPathConf = configuration.getString("capture.home");
                if (baseProdPathConf != null) {
                    // The regex matches a single backslash: C:\capture becomes C:/capture, giving
                    // C:/capture/conf/tools.conf.
                    baseProdPathConf = baseProdPathConf.replaceAll("\\\\", "/");
                }
                return baseProdPathConf + "/conf/" + pResource;
            } else {
                // getPath keeps URL percent-escapes; only %20 is turned back into a space, other
                // escaped characters stay encoded.
                return environment.resource(pResource).getPath().replace("%20", " ");
            }

        } catch (Exception e) {
            // Error in parsing resource:
            String path = environment.resource("").getPath();
            // Also reached when capture.home is absent, since Config.getString throws for a
            // missing path.
            throw new ConfigurationException("Can't find " + pResource + " in " + path + " (MODE " + environment.mode() + ")", e);
        }
    }

    /**
     * Returns the configuration (tools.conf) augmented with OS environment variables and JVM System properties
     * 
     * @param confFilePath
     * @return the augmented configuration
     * @throws ConfigurationException
     * @throws IOException
     */
    public IOBConfiguration getConfWithEnv(String confFilePath) throws ConfigurationException, IOException {
        // Precedence, lowest to highest: the file, environment variables, system properties.
        Map<String, String> envProp = System.getenv();
        Properties sysProp = System.getProperties();

        OBPropertiesConfiguration toolsConf = new OBPropertiesConfiguration(confFilePath);
        MapConfiguration envConf = new MapConfiguration(envProp);
        MapConfiguration sysConf = new MapConfiguration(sysProp);

        // First add environment to tools configuration, then add system properties to overwrite any same value
        for (Map.Entry<String, Object> entry : envConf.getMap().entrySet()) {
            // setProperty replaces any value already stored under the same key.
            toolsConf.setProperty(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, Object> entry : sysConf.getMap().entrySet()) {
            toolsConf.setProperty(entry.getKey(), entry.getValue());
        }
        return toolsConf;
    }

    /**
     * Returns the configuration (tools.conf) augmented with OS environment variables, JVM System properties and Output Folder
     * (OutputFolder.conf) parameters
     * 
     * @param confFilePath
     * @return the augmented configuration
     * @throws ConfigurationException
     * @throws IOException
     */
    private IOBConfiguration getConfWithEnv(String confFilePath, String outputConfFilePath) throws ConfigurationException, IOException {
        Map<String, String> envProp = System.getenv();
        Properties sysProp = System.getProperties();

        OBPropertiesConfiguration toolsConf = new OBPropertiesConfiguration(confFilePath);
        
        OBPropertiesConfiguration outputConf = new OBPropertiesConfiguration(outputConfFilePath);
        
        // Output folder keys override tools.conf keys of the same name; environment variables and
        // system properties then override both.
        Iterator iter = outputConf.getKeys();
        while (iter.hasNext()) {
            String obj = iter.next().toString();
            // Every key and value of the output file is logged at info level.
            logger.info(obj + ":" + outputConf.getString(obj));

            toolsConf.setProperty(obj, outputConf.getString(obj));
        }
        
        MapConfiguration envConf = new MapConfiguration(envProp);
        MapConfiguration sysConf = new MapConfiguration(sysProp);

        // First add environment to tools configuration, then add system properties to overwrite any same value
        for (Map.Entry<String, Object> entry : envConf.getMap().entrySet()) {
            toolsConf.setProperty(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, Object> entry : sysConf.getMap().entrySet()) {
            toolsConf.setProperty(entry.getKey(), entry.getValue());
        }
        return toolsConf;
    }
}
