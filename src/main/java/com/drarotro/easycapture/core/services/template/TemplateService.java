/*
 * Injectable service with no state and no behaviour beyond its Guice-annotated constructor.
 */
package com.drarotro.easycapture.core.services.template;

import com.google.inject.Inject;

public class TemplateService {

    @Inject
    public TemplateService() {
    }
}
