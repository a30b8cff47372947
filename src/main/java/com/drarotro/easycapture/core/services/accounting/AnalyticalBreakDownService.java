/*
 * Keeps one analytical breakdown per buyer and adds grids and sections to it. To add a part, the
 * service loads the buyer's breakdown or creates one whose kind is picked by a class name string.
 * It adds the grid, then adds sections in the way that breakdown's subtype expects, and saves. The
 * reads and the delete pass straight through to the DAO.
 */
package com.drarotro.easycapture.core.services.accounting;

import com.google.inject.Inject;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.VentilationByPlan;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.GroupSectionDetails;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.VentilationBySection;
import com.drarotro.easycapture.core.dao.accounting.AnalyticalBreakdownDAO;

public class AnalyticalBreakDownService {

	private final AnalyticalBreakdownDAO analyticalBreakdownDAO;

	@Inject
	private AnalyticalBreakDownService(AnalyticalBreakdownDAO analyticalBreakdownDAO) {
		this.analyticalBreakdownDAO = analyticalBreakdownDAO;
	}

	public AAnalyticalBreakdown getAnalyticalBreakDownByBuyer(String buyerID) {
		return analyticalBreakdownDAO.getAnalyticalBreakDownByBuyer(buyerID);
	}

	public long deleteAnalyticalBreakDownForBuyer(String buyerId) {
		return analyticalBreakdownDAO.deleteAnalyticalBreakDownForBuyer(buyerId);
	}

	public void addAnalyticalBreakdownPartToBuyer(String buyerID,
			String ventilationClass, 
			String planName, 
			String planCode, 
			boolean mandatory, 
			GroupSectionDetails groupSectionDetails,
			Section[] sections, 
			AVentilateGrid ventilatedGrid) {
		
		AAnalyticalBreakdown foundAnalyticalBreakdown = analyticalBreakdownDAO.getAnalyticalBreakDownByBuyer(buyerID);
		// The breakdown already stored decides its own kind, so ventilationClass only matters when
		// the buyer has none yet.
		if (foundAnalyticalBreakdown == null) {
			foundAnalyticalBreakdown = createNewAnalyticalBreakdown(ventilationClass, buyerID);
		}

		// An unrecognised ventilationClass leaves nothing to update, so the call returns without
		// saving or raising an error.
		if (foundAnalyticalBreakdown == null)
			return;

		// The grid is added for every subtype before any section is added.
		foundAnalyticalBreakdown.addGrid(ventilatedGrid);

		// A plan breakdown uses planName, planCode and mandatory, and a section breakdown uses
		// groupSectionDetails, so the arguments the other subtype needs are ignored.
		if (foundAnalyticalBreakdown instanceof VentilationByPlan) {
			((VentilationByPlan) foundAnalyticalBreakdown).addSection(planName, planCode, mandatory, sections);
		} else if (foundAnalyticalBreakdown instanceof VentilationBySection) {
			((VentilationBySection) foundAnalyticalBreakdown).addSection(groupSectionDetails, sections);
		}

		analyticalBreakdownDAO.save(foundAnalyticalBreakdown);
	}

	/**
	 * The match is exact and case sensitive on the simple class names, so "ventilationByPlan"
	 * yields null.
	 */
	private AAnalyticalBreakdown createNewAnalyticalBreakdown(String ventilationClass, String pBuyerID) {
		if ("VentilationByPlan".equals(ventilationClass)) {
			return new VentilationByPlan(pBuyerID);
		}
		if ("VentilationBySection".equals(ventilationClass)) {
			return new VentilationBySection(pBuyerID);
		}

		return null;
	}

}
