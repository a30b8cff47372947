/*
 * A GenericTemplate that adds a thirdPartType string and is rebuilt by Jackson from its stored
 * fields. Its helpers narrow the inherited extractors to DocIndexExtractorImpl instances, and then
 * to those of KEYWORD type. getValueInfoFromMap walks those implementation extractors, looks each
 * one up by id in a map of value/flag pairs, and builds keyword or plain value infos that keep the
 * map's Boolean.
 */
package com.drarotro.easycapture.core.template;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.part.keyword.ThirdPartKeyword;
import com.drarotro.easycapture.core.model.part.value.AValueInfo;
import com.drarotro.easycapture.core.model.part.value.KeywordValueInfo;
import com.drarotro.easycapture.core.model.part.value.ValueInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Template that holds third part specific data and related methods.
 */
public class ThirdPartTemplate extends GenericTemplate
{
    private String thirdPartType;

    /**
     * Jackson binds _id, extractors, isDefault and maxPageToInterpret to the parent constructor
     * and keeps thirdPartType here.
     */
    @JsonCreator
    public ThirdPartTemplate(@JsonProperty("_id") String id, @JsonProperty("extractors") List<DocIndexExtractor> extractors, @JsonProperty("isDefault") boolean isDefault, @JsonProperty("thirdPartType") String thirdPartType, @JsonProperty("maxPageToInterpret") int maxPageToInterpret)
    {
        super(id, extractors, isDefault, maxPageToInterpret);

        this.thirdPartType = thirdPartType;
    }

    public String getThirdPartType()
    {
        return thirdPartType;
    }

    public void setThirdPartType(String thirdPartType)
    {
        this.thirdPartType = thirdPartType;
    }


    public List<DocIndexExtractorImpl>    getExtractorsImpl()
    {
        return getExtractorByClass(DocIndexExtractorImpl.class);
    }

    public List<DocIndexExtractorImpl> getKeywords()
    {
        // When no implementation list is available, an empty immutable list is returned instead of
        // null.
        if(getExtractorsImpl() != null)
        {
            return getExtractorsImpl().stream().filter(e -> e.getDocIndexType() ==  DocIndexType.KEYWORD).collect(Collectors.toList());
        }

        return Collections.emptyList();
    }

    /**
     * Returns the different extractors contained in the template completed with the informations
     * from the given hash map (key : extractor id, value: index).
     *
     * @return List of value info.
     */
    public List<OBPairValue<AValueInfo,Boolean>>    getValueInfoFromMap(HashMap<String, OBPairValue<String, Boolean>> infosMap)
    {
        // A null extractor list or a null map yields a new empty mutable list.
        if(this.getExtractors() == null || infosMap == null) return new ArrayList<>();

        List<OBPairValue<AValueInfo,Boolean>> result = new ArrayList<>();

        this.getExtractorsImpl().forEach(ext ->
        {
            // Extractors without an entry in the map are skipped, and the output follows extractor
            // order.
            OBPairValue<String,Boolean> valuePair = infosMap.get(ext.getId());

            if(valuePair != null)
            {
                String value = valuePair.getKey();

                // Specific process in case of keywords
                if(ext.getDocIndexType()==DocIndexType.KEYWORD)
                {
                    KeywordValueInfo kwV = new KeywordValueInfo(ext.getId());

                    // Split values contained in a single values.
                    String[]    splitted = value != null ? value.split(";") : new String[0];

                    for(String s: splitted)
                        kwV.getValue().add(new ThirdPartKeyword(s, null, null, null, false));

                    // The map's Boolean is carried unchanged into the result pair.
                    result.add(new OBPairValue<>(kwV, valuePair.getValue()));
                }
                else
                {
                    // Non-keyword extractors get a plain ValueInfo, with the raw value passed as
                    // both string arguments.
                    ValueInfo stringV = new ValueInfo(ext.getId(), value, value);
                    result.add(new OBPairValue<>(stringV, valuePair.getValue()));
                }
            }

        });

        return result;
    }

}
