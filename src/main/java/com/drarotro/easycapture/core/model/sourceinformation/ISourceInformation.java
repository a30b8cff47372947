/*
 * Counts a source's numbered parts and the cached ones, and returns one part by index.
 */
package com.drarotro.easycapture.core.model.sourceinformation;

public interface ISourceInformation {

    int getNbInformationPart();

    int getNbInformationPartInCache();

    ISourceInformationPart getInformationPart(int index);
}
