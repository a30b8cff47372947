/*
 * Defines one configurable column of an accounting display and works out the text it shows for an
 * entry line. A column has a key, a title, per-area ColumnProperties, a system flag, a binding id
 * and a display option. Jackson creates it through the annotated constructor, and the copy
 * constructor clones it. getValueFromIndexes reads the binding id to choose the source of the
 * value: the third party's name, an additional information of the line's account, or one of the
 * document index infos passed in.
 */
package com.drarotro.easycapture.core.accounting.display;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.display.options.ColumnDisplayOption;
import com.drarotro.easycapture.core.accounting.entries.AccountEntryLine;
import com.drarotro.easycapture.core.business.document.builder.DocIndexGroupedExtractor;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;
import com.drarotro.easycapture.core.services.accounting.AEBuilderParams;

import java.util.ArrayList;
import java.util.List;

public class ColumnToDisplay {
    public static final String COLUMN_INDEX_ACCOUNT_NUMBER = "COLUMN_INDEX_ACCOUNT_NUMBER";
    public static final String COLUMN_INDEX_LABEL = "COLUMN_INDEX_LABEL";
    public static final String COLUMN_INDEX_MEANING_DEBIT = "COLUMN_INDEX_MEANING_DEBIT";
    public static final String COLUMN_INDEX_MEANING_CREDIT= "COLUMN_INDEX_MEANING_CREDIT";
    public static final String COLUMN_INDEX_ENTRY_DATE= "COLUMN_INDEX_ENTRY_DATE";
    /**
     * Binding prefixes tested with startsWith in getValueFromIndexes. For the account prefix, the
     * text after it is the additional information key.
     */
    public static final String VALUE_THIRDPART_NAME = "%THIRDPART_NAME%";
    public static final String VALUE_ACCOUNT_AD_INFO = "%ACCOUNT_ADDITIONAL_INFO%";

    private String key;
    private String title;
    private ArrayList<ColumnProperties> display;
    private boolean isSystem;
    private String idBinding;
    private ColumnDisplayOption option;

    @JsonCreator
    public ColumnToDisplay(@JsonProperty("key") String key, @JsonProperty("title") String title, @JsonProperty("idBinding") String idBinding, @JsonProperty("display") ArrayList<ColumnProperties> display,
                           @JsonProperty("isSystem") boolean isSystem, @JsonProperty("option") ColumnDisplayOption option) {
        this.title = title;
        this.key = key;
        this.display = display;
        this.idBinding = idBinding;
        this.isSystem = isSystem;
        this.option = option;
    }

    /**
     * Deep-copies the display list so the two columns can change their ColumnProperties
     * separately, while the option object stays shared. A null display list becomes an empty one.
     */
    public ColumnToDisplay(ColumnToDisplay cTD) {
        this(cTD.getKey(), cTD.getTitle(), cTD.getIdBinding(), null, cTD.getIsSystem(), cTD.getOption());

        ArrayList<ColumnProperties> dNew = new ArrayList<ColumnProperties>();
        if(cTD.getDisplay() != null)
            cTD.getDisplay().forEach(c -> dNew.add(new ColumnProperties(c)));

        this.setDisplay(dNew);

    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getIdBinding() {
        return idBinding;
    }

    public void setIdBinding(String idBinding) {
        this.idBinding = idBinding;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<ColumnProperties> getDisplay() {
        return display;
    }

    public void setDisplay(ArrayList<ColumnProperties> display) {
        this.display = display;
    }

    public boolean getIsSystem() {
        return isSystem;
    }

    public void setSystem(boolean system) {
        isSystem = system;
    }

    public String getValueFromIndexes(AccountEntryLine entryLine, AEBuilderParams pAEParam, List<DocumentIndexInfo> infos) {

        if(getIdBinding() == null || getIdBinding().isEmpty())
            return "";

        if(getIdBinding().startsWith(VALUE_THIRDPART_NAME))
            return pAEParam.getThirdPart().getName();
        if(getIdBinding().startsWith(VALUE_ACCOUNT_AD_INFO))
        {
            // The key is the binding with the prefix removed; for example
            // %ACCOUNT_ADDITIONAL_INFO%VAT gives VAT. When the line has no account or the info is
            // missing, the index infos are not consulted and the method returns an empty string.
            AdditionalInformation additionalInformation = entryLine.getAccount()!=null ? entryLine.getAccount().getAdditionnalInfos(getIdBinding().replace(VALUE_ACCOUNT_AD_INFO, "")) : null;
            if(additionalInformation!=null)
                return additionalInformation.getValue();

        }
        else if(infos != null && !infos.isEmpty())
        {
            // Looks up, in the template, the grouped extractor that is the parent of the bound
            // index. A null result sends the line down the simple-index paths below.
            DocIndexGroupedExtractor parentExt = pAEParam.getTemplate().getParentExtractorByID(getIdBinding());
            //CAS remplissage manuelle : on prend la première valeur du index group.
            if(entryLine.isNotAGeneratedLine()) {
                //si c'est un indexsimple OU s'il n'existe pas de générateur stricto sensu (gérés de la façon suivante)
                if(parentExt == null)
                    return infos.get(0).getValue().getText();
            } else {
                //Cas générés - on retrouve le bon IDUnit
                if(parentExt != null) {
                    // A generated line gets a value only when its source index belongs to this
                    // group. The value is then the text of the info whose idUnit matches the unit
                    // the line came from. For example, a line generated from unit 2 shows the text
                    // of the info with idUnit 2, or an empty string if no info has that idUnit.
                    if (parentExt.getExtractorByID(entryLine.getGeneratedFromIndexID()) != null) {
                        DocumentIndexInfo docInfo = ListOperationUtils.firstOrDefault(infos, i -> i.getIdUnit() == entryLine.getGeneratedFromIdUnit());
                        return docInfo != null ? docInfo.getValue().getText() : "";
                    }
                    else
                        return "";
                }
                //S'il ne s'agit pas d'un indexGroup : on prend la première valeur
                else {
                    return infos.get(0).getValue().getText();
                }
            }
        }

        return "";
    }

    public ColumnDisplayOption getOption() {
        return option;
    }

    public void setOption(ColumnDisplayOption option) {
        this.option = option;
    }
}
