/*
 * A keyword linked to an external party, which ThirdPartKeywords filters by third-party type.
 */
package com.drarotro.easycapture.core.model.part.keyword.interfaces;

public interface IThirdPartKeyword extends IKeyword {
    String getThirdPartID();

    void setThirdPartID(String thirdPartID);

    String getThirdPartType();

    void setThirdPartType(String thirdPartType);
}
