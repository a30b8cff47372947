/*
 * Holds the script source, the compiled-script cache and the compilability flag that the scripting
 * contract (IOBScriptedObj) reads and writes, and builds an empty, typed DocumentIndexInfo for the
 * configured index type. Jackson builds it through the annotated constructor, which replaces a
 * missing or non-positive timeout with 60000. Changes arrive either by copying another script
 * extractor or through update messages for the script, the timeout and the lock flag. Each message
 * is offered to the parent first.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ARuleIndexExpression;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.AValueTranscoder;
import com.drarotro.easycapture.core.business.document.builder.type.DisplayState;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.IndexInfoSource;
import com.drarotro.easycapture.core.business.flatDetections.index.DateIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DecimalIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.NumericIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.TextIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.VarcharIndexInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.services.scripting.IOBScriptedObj;

import java.util.List;
import java.util.Objects;

import javax.script.CompiledScript;

/**
 * The type id is read from an existing "type" property rather than written as an extra one.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
public class DocIndexScriptExtractor extends SimpleDocIndexExtractor implements IOBScriptedObj {
	private String javascriptCode;
	/**
	 * Filled by the scripting side through setCompiledScript and null until then. Its accessors
	 * are marked JsonIgnore, so it is not part of the JSON form.
	 */
	private CompiledScript compiledScript = null;
	/**
	 * Starts true and is changed only through setIsCompilable, which is also excluded from JSON.
	 */
	private boolean isCompilable = true;
	/**
	 * Never null after construction, because the constructor normalizes it. getTimeout relies on
	 * this when it unboxes.
	 */
	private Long timeout;
	
	private boolean allowLock = true;
	
	
	/**
	 * Does nothing, so a call here leaves every field as it is.
	 */
	@Override
	public void resetCustomizedIndexZone(){
		
	}
	
	/**
	 * Does nothing, so any info held by the parent is left untouched by this override.
	 */
	@Override
	public void cleanInfos() {
		
	}
	
	 @Override
	 public void updateFromOtherExtractor(DocIndexExtractor other){
	    	// When the other extractor is not a script extractor, nothing is copied, not even the
	    	// parent's fields. The timeout and the compiled script are not copied either.
	    	if(other != null && other instanceof DocIndexScriptExtractor) {
	    		super.updateFromOtherExtractor(other);
	    		this.javascriptCode = ((DocIndexScriptExtractor)other).javascriptCode;
	    		this.allowLock = ((DocIndexScriptExtractor)other).allowLock;
	    	}
	    }
	
	@Override
	public String getJavascriptCode() {
		return javascriptCode;
	}

	public void setJavascriptCode(String javascriptCode) {
		this.javascriptCode = javascriptCode;
	}
	
	@Override
	public DocumentIndexInfo buildIndexInfo() {
		// Uses page -1, source NONE and empty marker and value units, which gives an index info
		// that carries no detection.
		return this.buildIndexInfo(-1, IndexInfoSource.NONE,new DetectionUnitSource(),new DetectionUnitSource());
	}
	
	@JsonCreator
	public DocIndexScriptExtractor(@JsonProperty("id") String id,
				@JsonProperty("docIndexName") String docIndexName, 
				@JsonProperty("isActivated") boolean isActivated, 
				@JsonProperty("isMandatory") boolean isMandatory, 
				@JsonProperty("docIndexType") DocIndexType docIndexType, 
				@JsonProperty("javascriptCode") String javascriptCode, 
				@JsonProperty("valueTranscoder") AValueTranscoder valueTranscoder,
				@JsonProperty("ruleIndexExpressionList") List<ARuleIndexExpression> ruleIndexExpressionList,
				@JsonProperty("displayState") DisplayState displayState,
				@JsonProperty("timeout")Long timeout,
				@JsonProperty("allowLock") boolean allowLock) {
		// The parent always receives false and the fixed name "DocIndexScriptExtractor", whatever
		// the JSON holds.
		super(id, docIndexName, isActivated, isMandatory, docIndexType, false, valueTranscoder, ruleIndexExpressionList, "DocIndexScriptExtractor", displayState);
		this.javascriptCode = javascriptCode;
		this.allowLock = allowLock;
		// A null, zero or negative timeout becomes 60000. For example, -5 gives 60000 and 30000
		// stays 30000.
		this.timeout = (timeout != null && timeout > 0L)?timeout:60000L;
	}
	
	public long getTimeout() {
		return timeout;
	}

	/**
	 * Stores the value as given, without the constructor's check for non-positive values.
	 */
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	@Override
	public DocumentIndexInfo buildIndexInfo(int numPage, IndexInfoSource pSource, DetectionUnitSource pMarker, DetectionUnitSource pValue) {
		// Only following DocIndexType is supported: NUMERIC, TEXT, VARCHAR, DECIMAL, DATE
		switch(this.getDocIndexType()){
			case NUMERIC:
				return new NumericIndexInfo(this.getId(), 1, this.getDocIndexName(), numPage, pMarker, pValue, this.getDocIndexType(), false, pSource);
			case VARCHAR:
				return new VarcharIndexInfo(this.getId(), 1, this.getDocIndexName(), numPage, pMarker, pValue, this.getDocIndexType(), false, pSource);
			case TEXT:
				return new TextIndexInfo(this.getId(), 1, this.getDocIndexName(), numPage, pMarker, pValue, this.getDocIndexType(), false, pSource);
			case DECIMAL:
				return new DecimalIndexInfo(this.getId(), 1, this.getDocIndexName(), numPage, pMarker, pValue, this.getDocIndexType(), false, pSource);
			case DATE:
				return new DateIndexInfo(this.getId(), 1, this.getDocIndexName(), numPage, pMarker, pValue, this.getDocIndexType(), false, pSource);
			// Any other index type gives null, so callers must be ready for a null result.
			default:
				return null;
		}
	}

	@JsonIgnore
	@Override
	public CompiledScript getCompiledScript() {
		return compiledScript;
	}

	@JsonIgnore
	@Override
	public void setCompiledScript(CompiledScript compiledScript) {
		this.compiledScript = compiledScript;
	}

	@JsonIgnore
	@Override
	public boolean getIsCompilable() {
		return isCompilable;
	}

	@JsonIgnore
	@Override
	public void setIsCompilable(boolean compilable) {
		this.isCompilable = compilable;
	}

	@JsonIgnore
	@Override
	public String getScriptName() {
		// For an index named "Total", this gives "Index :Total".
		return "Index :" + getDocIndexName();
	}
	
	public boolean getAllowLock() {
		return allowLock;
	}
	
	public void setAllowLock(boolean allowLock) {
		this.allowLock = allowLock;
	}
	
	@Override
	protected boolean updateMe(IndexUpdateMessage pMessage, DocIndexGroupedExtractor parent) {
		// The parent handles the message first. If it consumed the message, the keys below are not
		// checked.
		if(super.updateMe(pMessage, parent)) {
			return true;
		}
		// Each branch returns true only when the stored value actually changes. Sending the
		// current value gives false, and so does an unrecognized key.
		if(pMessage.isAbout(IndexUpdateMessageKey.UPDATE_SCRIPT, String.class)) {
			if(Objects.equals(this.javascriptCode, pMessage.value)) {
				return false;
			}
			this.javascriptCode = (String)pMessage.value;
			return true;
		}
		if(pMessage.isAbout(IndexUpdateMessageKey.UPDATE_SCRIPT_TIMEOUT, Long.class)) {
			// The boxed Long is compared with Objects.equals, so equal numbers count as unchanged.
			if(Objects.equals(this.timeout, pMessage.value)) {
				return false;
			}
			this.timeout = (Long) pMessage.value;
			return true;
		}
		if(pMessage.isAbout(IndexUpdateMessageKey.CHANGE_ALLOW_LOCK, Boolean.class)) {
			if(Objects.equals(this.allowLock, pMessage.value)) {
				return false;
			}
			this.allowLock = (Boolean) pMessage.value;
			return true;
		}
		return false;
	}
}
