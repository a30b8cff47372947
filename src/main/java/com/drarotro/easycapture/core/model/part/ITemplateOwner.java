/*
 * Contract for objects that own DetailTemplate records. It lets callers change an extractor's
 * transcod flags either on a given DetailTemplate or on the one found by parent id, and look that
 * template up.
 */
package com.drarotro.easycapture.core.model.part;

import com.drarotro.easycapture.core.services.template.transcod.TranscodExist;

public interface ITemplateOwner {


    boolean changeTranscodExist(DetailTemplate orCreateDetailTemplate, String idExtractor, TranscodExist.FLAG_SOURCE transcodExist, TranscodExist.FLAG_SOURCE overrideExist);
    boolean changeTranscodExist(String parentID, String idExtractor, TranscodExist.FLAG_SOURCE transcodExist, TranscodExist.FLAG_SOURCE overrideExist);

    DetailTemplate getDetailTemplateFromParentID(String parentID);

}
