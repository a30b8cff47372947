package com.drarotro.easycapture.core.business.document.builder.rules.helper;

import com.drarotro.easycapture.core.business.flatDetections.index.DecimalIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.NumericIndexInfo;

import java.util.List;

public class DecimalRuleHelper {

    private DecimalRuleHelper(){}

    /**
     * Get the double value , the sum of indexes which has the the given id
     * @param indexInfos list of flat plate
     * @param id indexes id
     * @return double
     */
    public static double getValue(List<DocumentIndexInfo> indexInfos, String id){
       // -1 turns off the unit filter, so every index with the id is summed.
       return getValue(indexInfos,id,-1);
    }

    /**
     * Get the double value , the sum of indexes which has the the given id
     * @param indexInfos list of flat plate
     * @param id indexes id
     * @param idUnit index unit id , -1 for no constrainte
     * @return double
     */
    public static double getValue(List<DocumentIndexInfo> indexInfos, String id, int idUnit){
        double total = 0;
        for(DocumentIndexInfo f : indexInfos){
            // Any idUnit of zero or less disables the unit filter.
            if(f.getId().equals(id) && f.getFormattedValue() != null && (idUnit <=0  ||  idUnit ==f.getIdUnit() )){
                if (f instanceof DecimalIndexInfo){
                    // All matching indexes are added together, so values 10.5 and 2 give 12.5.
                    total += ((DecimalIndexInfo) f).getFormattedValue().doubleValue();
                }
                if (f instanceof NumericIndexInfo){
                    // Numeric values are read as a long, then widened to double.
                    total += (double) ((NumericIndexInfo) f).getFormattedValue().longValue();
                }
            }
        }
        // Returns 0 when no index matches.
        return total;
    }

}
