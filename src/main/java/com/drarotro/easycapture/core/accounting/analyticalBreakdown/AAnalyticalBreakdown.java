/*
 * Stores one buyer's analytical breakdown: an id, a buyer reference and a list of ventilation
 * grids, with at most one grid per name. Subclasses define how a grid is built from an index
 * value.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.VentilationByPlan;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.VentilationBySection;

import java.util.ArrayList;
import java.util.List;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

/**
 * Serialized JSON carries a "type" property naming VentilationByPlan or VentilationBySection, so
 * reading a stored document builds the right subclass.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
    @JsonSubTypes.Type(value = VentilationByPlan.class, name = "VentilationByPlan"),
    @JsonSubTypes.Type(value = VentilationBySection.class, name = "VentilationBySection")})
public abstract class AAnalyticalBreakdown {

	@MongoObjectId
	@MongoId
    public String id;
    private List<AVentilateGrid> grids;
    private String buyerID;
    
    // The id comes from the JSON property "Id", and the grid list is kept as given, not copied.
    @JsonCreator
    public AAnalyticalBreakdown(
    		@JsonProperty("Id") String id, @JsonProperty("grids") List<AVentilateGrid> grids,
    		@JsonProperty("buyerID") String buyerID) {
        this.id = id;
        this.grids = grids;
        this.buyerID = buyerID;
    }

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBuyerID() {
		return buyerID;
	}

	public void setBuyerID(String buyerID) {
		this.buyerID = buyerID;
	}

	public List<AVentilateGrid> getGrids() {
		return grids;
	}

	public void setGrids(List<AVentilateGrid> grids) {
		this.grids = grids;
	}
	
	// A null grid is ignored, and the list is created on first add, so a breakdown read with no
	// grids can still take one.
	public void addGrid(AVentilateGrid ventilateGrid) {
		
		if(ventilateGrid == null) {
			return;
		}
		
		if(grids == null) {
			grids = new ArrayList<AVentilateGrid>();
		}
		
		// replaces any grid with the same name (and drops unnamed ones)
		grids.removeIf(p -> (p.getName() == null || p.getName().equals(ventilateGrid.getName())));
		grids.add(ventilateGrid);
		
	}
	
	
	// Each subclass builds its own kind of grid from an index value.
	public abstract AVentilateGrid createVentilateGridFromIndexValue(String indexValue);
	
}
