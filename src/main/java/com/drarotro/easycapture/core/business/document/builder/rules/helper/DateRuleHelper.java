package com.drarotro.easycapture.core.business.document.builder.rules.helper;

import com.drarotro.easycapture.core.business.flatDetections.index.DateIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;

import java.util.List;

import org.joda.time.DateTime;

public class DateRuleHelper {

    private DateRuleHelper(){}

    /**
     * get the id indexe value (by the givin id) in the list of indexe  , return now() if not present
     * @param indexInfos
     * @param id
     * @return DateTime
     */
    public static DateTime getValue(List<DocumentIndexInfo> indexInfos, String id){
        try {
            for(DocumentIndexInfo f : indexInfos){
                // The first matching date index wins, and later ones are ignored.
                if(f.getId().equals(id) && f.getFormattedValue() != null && f instanceof  DateIndexInfo){
                    return new DateTime(((DateIndexInfo)f).getFormattedValue());
                }
            }
        } catch (Exception ignored) {
            //do nothing
        }
        // Reached both when nothing matches and after any exception, so callers cannot tell a
        // missing date from today's date.
        return DateTime.now();
    }
}
