/*
 * Turns a configured label template into the text of an accounting entry. A label is either plain
 * text with angle-bracket placeholders, or a script handed to the script service. Placeholders are
 * filled from fixed variables or from document index values. For scripts, the service uses this
 * object as an IOBScriptedObj to read the code and cache its compiled form.
 */
package com.drarotro.easycapture.core.accounting.configuration;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.ArticleLineInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.services.scripting.IOBScriptedObj;
import com.drarotro.easycapture.core.services.scripting.ScriptService;

import javax.script.CompiledScript;

import org.joda.time.DateTime;

public class LabelLine implements IOBScriptedObj{

	private String label;
	/** True when the label is a script evaluated by the script service */
	private boolean isScripted = false;
	/**
	 * Compiled form of the label script, held in memory only and never written to JSON.
	 */
	@JsonIgnore
	private CompiledScript compiledScript;

	/**
	 * Starts true on every instance; Jackson ignores its accessors.
	 */
	private boolean isCompilable = true;

	@JsonCreator
	public LabelLine(@JsonProperty("label") final String pLabel, @JsonProperty("isScripted") final boolean pIsScripted) {
		this.isScripted = pIsScripted;
		this.label = pLabel;
	}
/**
 * Constructor of non scripted Label Line
 * @param pLabel
 */
	public LabelLine(final String pLabel) {
		this(pLabel,false);
	}
	
	/**
	 * Copies only the label text and the scripted flag; the copy has no compiled script and is
	 * compilable again.
	 */
	public LabelLine(final LabelLine l) {
		this(l.getLabel(), l.getIsScripted());
	}
	
	public String getLabel() {
		return label;
	}

	public void setLabel(final String label) {
		this.label = label;
	}
	
	public boolean getIsScripted() {
	    return isScripted;
	  }

	  public void setIsScripted(final boolean scripted) {
	    this.isScripted = scripted;
	  }

	  /**
	   * A scripted label is evaluated only when a service is given; without one, its script text
	   * goes through placeholder substitution instead.
	   */
	  public String generateLabel(final ScriptLabelParameters parameters, ScriptService pScriptService) {
		  if(this.isScripted && pScriptService != null){
			  return pScriptService.evaluateSourceCode(this, parameters);
		  }
		  return generateNonScriptLabel(parameters);
	  }
	/**
	 * Generate Label by replacing each &lt;ID&gt; with its value
	 * @param parameters
	 * @return the generated label
	 */
	private String generateNonScriptLabel(final ScriptLabelParameters parameters) {
		// Single pass: text outside brackets is copied, and text between '<' and '>' is collected
		// and replaced at the '>', e.g. "Inv <ID_INVOICE_VARIABLE>" with idInvoice 42 gives "Inv
		// 42". An unclosed '<' drops the rest of the label.
		StringBuilder finalString = new StringBuilder();
		StringBuilder idToReplace = new StringBuilder();
		boolean replace = false;

		for (int i = 0; i < label.length(); i++) {
			if (label.charAt(i) == '<') {
				replace = true;
			} else if (label.charAt(i) == '>') {
				replace = false;
				finalString.append(getValueIDForLabel(idToReplace.toString(), parameters));
				idToReplace = new StringBuilder();
			} else if (replace) {
				idToReplace.append(label.charAt(i));
			} else {
				finalString.append(label.charAt(i));
			}
		}
		return finalString.toString();
	}
	 /**
	   * 
	   * @param id
	   * @param parameters
	   * @return the value to put in place of the id
	   */
	  private String getValueIDForLabel(final String id, final ScriptLabelParameters parameters) {
	    // Fixed variables are resolved from the parameters, and a missing buyer or third party
	    // gives an empty string. The current date uses the ddMMyyyy pattern, and any other id is
	    // looked up among the index values.
	    switch (id) {
	      case AccountingConfigVariable.BUYER_VARIABLE:
	        return parameters.getBuyer() != null ? parameters.getBuyer().getName() : "";
	      case AccountingConfigVariable.THIRDPART_VARIABLE:
	        return parameters.getThirdPart() != null ? parameters.getThirdPart().getName() : "";
	      case AccountingConfigVariable.ID_INVOICE_VARIABLE:
	        return Long.toString(parameters.getIdInvoice());
	      case AccountingConfigVariable.CURRENT_DATE_VARIABLE:
	        return DateTime.now().toString("ddMMyyyy");
	      default:
	    	  return getOtherValueIdForLabel(id, parameters);
	    }
	  }
	  
	  private String getOtherValueIdForLabel(final String id, final ScriptLabelParameters parameters) {
		 // Unit of the current index, or 1 when there is none.
		 int idUnit = 1; 
		 if(parameters.getCurrentIndex() != null) {
			 idUnit = parameters.getCurrentIndex().getIdUnit();
		 }
		  if(parameters.getIndexInfos() != null && parameters.getTemplate() != null) {
			 for (final AIndexInfo info : parameters.getIndexInfos()) {
				 // Skips infos whose parent extractor the template knows but that belong to
				 // another unit.
				 if(parameters.getTemplate().getParentExtractorByID(info.getId()) != null 
						 && info.getIdUnit() != idUnit) {
					 continue;
				 }
				 DocumentIndexInfo infoF = null;
				 // An article line is searched for a nested index with the id, while a document
				 // index must carry the id itself.
				 if(info instanceof ArticleLineInfo) {
					 infoF = ((ArticleLineInfo)info).getIndexDocumentIndexInfoByID(id);
				 }else if(info.getId().equals(id) && info instanceof DocumentIndexInfo){
					 infoF = (DocumentIndexInfo)info;
				 }
				// The first match with a value wins; without one the loop continues, and an empty
				// string is returned when nothing matches.
				if(infoF != null && infoF.getValue() != null) {
					return infoF.getValue().getText();
				}
			}
			 return "";
		  }
		  return "";
	  }

  @Override
	public String getJavascriptCode() {
		return label;
	}

	@Override
	public CompiledScript getCompiledScript() {
		return compiledScript;
	}

	@Override
	public void setCompiledScript(final CompiledScript pCompiledScript) {
		this.compiledScript = pCompiledScript;

	}

	@JsonIgnore
	@Override
	public boolean getIsCompilable() {
		return this.isCompilable;
	}

	@JsonIgnore
	@Override
	public void setIsCompilable(boolean pIsCompilable) {
		this.isCompilable = pIsCompilable;

	}

	@Override
	public String getScriptName() {
		return " Label ";
	}

}
