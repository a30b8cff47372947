package com.drarotro.easycapture.core.business.document.builder.rules.helper;

import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.VarcharIndexInfo;

import java.util.List;

public class VarcharRuleHelper {

    private VarcharRuleHelper(){}

    /**
     * get the id indexe value (by the givin id) in the list of indexe  , return an emty string if not present
     * @param indexInfos
     * @param id
     * @return String
     */
    public static String getValue(List<DocumentIndexInfo> indexInfos, String id){
        // Stays empty when no varchar index has the id.
        String result="";

        for(DocumentIndexInfo f : indexInfos){
            if(f.getId().equals(id) && f.getFormattedValue() != null && f instanceof  VarcharIndexInfo){
                // Keeps overwriting, so the last match wins, unlike the date helper, which keeps
                // the first.
                result= ((VarcharIndexInfo) f).getFormattedValue();
            }

        }
        return result;
    }
}
