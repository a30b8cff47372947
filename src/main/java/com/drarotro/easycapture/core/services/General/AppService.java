/*
 * Exposes the application mode from the injected configuration, and holds branding name constants
 * that services such as AccountingConfigurationService compare against the configured branding.
 */
package com.drarotro.easycapture.core.services.General;

import com.google.inject.Inject;
import com.drarotro.common.utils.IOBConfiguration;

/**
 * Class used to have general information about the Application
 *
 */
public class AppService {


    public static final String DRAROTRO_BRANDING = "DraroTro";
    public static final String SAGE_BRANDING = "Sage";
    public static final String BL_BRANDING = "Berger-Levrault";
    public static final String KM_BRANDING = "Konica Minolta";

    private final IOBConfiguration conf;

    @Inject
    public AppService(IOBConfiguration pConf){
        this.conf = pConf;
    }

    /**
     * The second argument is the fallback used when "tools.application.mode" is not set.
     */
    public String getApplicationMode(){
       return conf.getString("tools.application.mode","VIDEOCODAGE");
    }
}
