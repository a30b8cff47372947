/*
 * Export variable that reformats a date string using its dateFormat, then applies the inherited
 * fixed-width rule.
 */
package com.drarotro.easycapture.core.accounting.template.export;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.DateUtil;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@SuppressWarnings("UnusedDeclaration")
public class ExportVariableDate extends ExportVariable {

	private String dateFormat;

	@JsonCreator
	public ExportVariableDate(@JsonProperty("idVariable") String idVariable, @JsonProperty("name") String name, @JsonProperty("idToBind") String idToBind, @JsonProperty("dateFormat") String dateFormat, @JsonProperty("fillChar") String fillChar, @JsonProperty("fillPosition") String fillPosition, @JsonProperty("isfixLenght") boolean isfixLenght, @JsonProperty("fixLenght") int fixLenght, @JsonProperty("context") CONTEXT_VARIABLE context) {
		super(idVariable, name, idToBind, fillChar, fillPosition, isfixLenght, fixLenght, context );
		this.dateFormat = dateFormat;
	}

	public ExportVariableDate(String idVariable, String name, String idToBind, String dateFormat, CONTEXT_VARIABLE context){
		// Shortcut with no padding: empty fillChar and fillPosition, fixed length off and length
		// 0. format then returns the DateUtil result without any width change.
		this(idVariable,name,idToBind,dateFormat,"", "", false, 0, context );
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	@Override
	public String format(String pdate) {
		// The DateUtil result goes through getValueIfFixed, which turns null into an empty string
		// and then truncates or pads when fixed length is on.
		return getValueIfFixed(DateUtil.format(pdate, dateFormat));
	}
}
