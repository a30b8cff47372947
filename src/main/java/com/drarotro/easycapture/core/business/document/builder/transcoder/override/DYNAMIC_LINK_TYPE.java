/*
 * Four dynamic link kinds; ArticleValueTranscoder defaults to TRANSCODAGE_ONLY.
 */
package com.drarotro.easycapture.core.business.document.builder.transcoder.override;

public enum DYNAMIC_LINK_TYPE {
    TRANSCODAGE_ONLY, ACCOUNT, ACCOUNT_ANALYTICAL, ANALYTICAL;
}
