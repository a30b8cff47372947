/*
 * Script parameters that also carry an index unit number and a group index id, filled from a
 * document bean and its context indexes.
 */
package com.drarotro.easycapture.core.accounting.configuration;

import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;

import java.util.List;

public class ScriptIndexParameters extends ScriptParameters{
		private int idUnit;
		private String groupIndexID;
		
		/**
		 * Defaults to unit 1 with no group.
		 */
		public ScriptIndexParameters() {
			this.idUnit = 1;
			this.groupIndexID = null;
		}
		
		/**
		 * Copies the base parameters only; idUnit is left at 0 and groupIndexID at null.
		 */
		public ScriptIndexParameters(final ScriptParameters parameters) {
			super(parameters);
		}
		
		
		/**
		 * Takes the unit, group, indexes, template and document type directly. The buyer, state,
		 * document number, third party, bean id and DMS id come from the bean and stay unset when
		 * it is null.
		 */
		public ScriptIndexParameters(final List<AIndexInfo> pContextIndexes,
		final int pIdUnit, final String pGroupIndexID, final DocumentBean pBean, 
		final Template pTemplate, final DocumentType pDocumentType) {
			this.idUnit = pIdUnit;
			this.groupIndexID = pGroupIndexID;
			this.setIndexInfos(pContextIndexes);
			this.setTemplate(pTemplate);
			this.setDocumentType(pDocumentType);
			if(pBean != null) {
				this.setBuyer(pBean.getBuyer());
				this.setDocumentState(pBean.getState());
				setIdInvoice(pBean.getDocumentNumber());
				this.setThirdPart(pBean.getThirdPart());
				this.setBeanID(pBean.getId());
				this.setIdDMS(pBean.getDocumentOutputs().getIDDMS());
			}
		}

		/**
		 * @return the idUnit
		 */
		public int getIdUnit() {
			return idUnit;
		}

		/**
		 * @param idUnit the idUnit to set
		 */
		public void setIdUnit(int idUnit) {
			this.idUnit = idUnit;
		}

		/**
		 * @return the groupIndexID
		 */
		public String getGroupIndexID() {
			return groupIndexID;
		}

		/**
		 * @param groupIndexID the groupIndexID to set
		 */
		public void setGroupIndexID(String groupIndexID) {
			this.groupIndexID = groupIndexID;
		}
		
		
}
