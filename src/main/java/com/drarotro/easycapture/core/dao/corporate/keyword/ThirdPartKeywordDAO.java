/*
 * Binds the generic keyword contract to third-party keywords and adds no operations of its own.
 */
package com.drarotro.easycapture.core.dao.corporate.keyword;

import com.drarotro.easycapture.core.model.part.keyword.ThirdPartKeywords;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.IThirdPartKeyword;

public interface ThirdPartKeywordDAO extends KeywordDAO<IThirdPartKeyword, ThirdPartKeywords> {

}
