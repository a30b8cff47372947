package com.drarotro.common.services;

import com.drarotro.common.utils.ProgressionIndicator;

/**
 * A service whose long jobs report their progress through a progression indicator.
 */
public abstract class ProgressionIndicatorService {

    private final ProgressionIndicator progressionIndicator;

    protected ProgressionIndicatorService(ProgressionIndicator progressionIndicator) {
        this.progressionIndicator = progressionIndicator;
    }

    public ProgressionIndicator getProgressionIndicator() {
        return progressionIndicator;
    }
}
