/*
 * Holds the accounting settings for one document type: its financial period binding, entry-line
 * switch pairs, displayed columns, an export lock flag, a workflow task and a checking mode.
 * Jackson builds it from JSON through the annotated constructor. The copy constructor gives a copy
 * whose switch list and columns can be changed without touching the source.
 */
package com.drarotro.easycapture.core.accounting.configuration;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.accounting.display.ColumnsToDisplay;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSWorkflowTask;

import java.util.ArrayList;
import java.util.List;

public class AccountingTypeConfig{

	private String documentType;
	private String financialPeriodBinding;
	private List<OBPairValue<String,String>> switchEntryLine;
	private ColumnsToDisplay columnsToDisplay;
	private boolean lockAccountingExport;
	private CheckingType checkingType;

	/**
	 * Jackson maps each JSON property by name; the workflowTask property fills the field declared
	 * further down.
	 */
	@JsonCreator
	public AccountingTypeConfig(@JsonProperty("documentType") String documentType, @JsonProperty("financialPeriodBinding") String financialPeriodBinding,
																@JsonProperty("switchEntryLine") List<OBPairValue<String,String>> switchEntryLine,
																@JsonProperty("columnsToDisplay") ColumnsToDisplay columnsToDisplay,
																@JsonProperty("lockAccountingExport") boolean lockAccountingExport,
																@JsonProperty("workflowTask") DMSWorkflowTask workflowTask,
																@JsonProperty("checkingType") CheckingType pCheckingType){
		this.documentType = documentType;
		this.switchEntryLine = switchEntryLine;
		this.financialPeriodBinding = financialPeriodBinding;
		this.columnsToDisplay = columnsToDisplay;
		this.lockAccountingExport = lockAccountingExport;
		this.workflowTask = workflowTask;
		this.checkingType = pCheckingType;
	}

	/**
	 * Copy constructor: columns are copied through their own copy constructor when present, while
	 * workflowTask and checkingType keep the same references as the source.
	 */
	public AccountingTypeConfig(AccountingTypeConfig acT){
		this(acT.documentType,
				acT.financialPeriodBinding,
				null,
				acT.columnsToDisplay != null ? new ColumnsToDisplay(acT.columnsToDisplay) : null,
				acT.lockAccountingExport,
				acT.workflowTask,
				acT.checkingType
	    		  );
		// Each key/value pair is copied into a new OBPairValue; a null source list still gives an
		// empty list, never null.
		List<OBPairValue<String,String>>  swT = new ArrayList<>();
		if(null != acT.getSwitchEntryLine()){
			acT.getSwitchEntryLine().forEach(s -> swT.add(new OBPairValue<String,String>(s.getKey(),s.getValue())));	
		}
		this.setSwitchEntryLine(swT);
	}

	
	public boolean getLockAccountingExport() {
		return lockAccountingExport;
	}

	public void setLockAccountingExport(boolean lockAccountingExport) {
		this.lockAccountingExport = lockAccountingExport;
	}

	/**
	 * Set by both constructors, like the fields above.
	 */
	private DMSWorkflowTask workflowTask;

	/**
	 * Possible checking modes for this document type; the field stays null when the JSON omits it.
	 */
	public enum CheckingType{
		LOCK, WARNING
	}

	public DMSWorkflowTask getWorkflowTask() {
		return workflowTask;
	}

	public void setWorkflowTask(DMSWorkflowTask workflowTask) {
		this.workflowTask = workflowTask;
	}

	public String getDocumentType() {
		return documentType;
	}

	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}

	public String getFinancialPeriodBinding() {
		return financialPeriodBinding;
	}

	public void setFinancialPeriodBinding(String financialPeriodBinding) {
		this.financialPeriodBinding = financialPeriodBinding;
	}

	

	public List<OBPairValue<String, String>> getSwitchEntryLine() {
		return switchEntryLine;
	}

	public void setSwitchEntryLine(List<OBPairValue<String, String>> pSwitchEntryLine) {
		this.switchEntryLine = pSwitchEntryLine;
	}

	public ColumnsToDisplay getColumnsToDisplay() {
		return columnsToDisplay;
	}

	public void setColumnsToDisplay(ColumnsToDisplay columnsToDisplay) {
		this.columnsToDisplay = columnsToDisplay;
	}

	public CheckingType getCheckingType() {
		return checkingType;
	}

	public void setCheckingType(CheckingType checkingType) {
		this.checkingType = checkingType;
	}


}
