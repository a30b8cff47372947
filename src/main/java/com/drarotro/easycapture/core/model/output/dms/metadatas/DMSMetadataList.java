/*
 * Metadata field restricted to a set of allowed string values, which it turns into
 * case-insensitive regex patterns. buildRegexManager wraps them for extraction and
 * buildTranscodValue wraps them as transcoding entries; both share transformValueToRegexPattern
 * and skip null or empty values, so those never produce a pattern.
 */
package com.drarotro.easycapture.core.model.output.dms.metadatas;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.AOBRegex;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegex;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegexManager;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodValue;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodValueVarchar;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class DMSMetadataList extends DMSMetadata {
	
	private static final String TYPE = "DMSMetadataList";

	private List<String> values;
	
	@JsonCreator
	public DMSMetadataList(
			@JsonProperty("idDMSMetadata") String idDMSMetadata,
			@JsonProperty("nameDMSMetadata") String nameDMSMetadata,
			@JsonProperty("docIndexType") DocIndexType docIndexType,
			@JsonProperty("mandatory") boolean mandatory,
			@JsonProperty("values") List<String> values){
		super(idDMSMetadata, nameDMSMetadata, docIndexType, mandatory, TYPE);
		this.values = values;
	}
	
	public List<String> getValues() {
		return values;
	}
	
	public void setValues(List<String> values) {
		this.values = values;
	}

	/**
	 * Ignores null, creates the list on first use, and skips a value already present by equals, so
	 * "Paid" and "paid" are both kept.
	 */
	public void addValue(final String v){
		if(v == null) return;
		if(this.values == null) this.values = new ArrayList<>();
		if(!this.values.contains(v)) this.values.add(v);
	}
	
	@JsonIgnore
	public OBRegexManager buildRegexManager(){
		List<AOBRegex> obRegexes = new ArrayList<>();
		// With no values the manager is built over an empty list rather than returning null.
		if(this.values != null){
			obRegexes = this.values.stream().filter(Objects::nonNull).filter(v -> !v.isEmpty())
				.map(v -> new OBRegex(transformValueToRegexPattern(v))).collect(Collectors.toList());
		}
		return new OBRegexManager(obRegexes);
	}
	
	/**
	 * Wraps the value so it matches only as a whole word run: start of text or whitespace before
	 * it, end of text or whitespace after it, any letter case. Between DataUtil's substitution and
	 * the wrap, each ".*" + one or two letters + ".*" collapses to one ".*", so "A.*de.*B" becomes
	 * "A.*B". The replacement is one non-overlapping pass: "x.*a.*b.*y" becomes "x.*b.*y", leaving
	 * "b" in place.
	 */
	private String transformValueToRegexPattern(final String pValue){
		return "(?i)((^|\\s)" + DataUtil.replaceAllNonAlphanum(pValue, ".*").replaceAll("\\.\\*[a-zA-Z]{1,2}\\.\\*", ".*") + "($|\\s))";
	}
	
	@JsonIgnore
	public List<TranscodValue> buildTranscodValue(){
		// Returns an immutable empty list when values was never set.
		if(this.values == null) return Collections.emptyList();
		// Each surviving value becomes one entry holding the raw value, its pattern and the single
		// tag "APPLICATION_SOURCE", in list order.
		return this.values.stream().filter(Objects::nonNull).filter(v -> !v.isEmpty())
				.map(v -> new TranscodValueVarchar(null, null, null, v, transformValueToRegexPattern(v), Collections.singletonList("APPLICATION_SOURCE"), null))
				.collect(Collectors.toList());
	}
}
