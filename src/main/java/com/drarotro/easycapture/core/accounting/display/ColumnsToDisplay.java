/*
 * Wraps the list of columns an accounting display can show, bound from JSON under
 * columnToDisplays. The copy constructor clones each ColumnToDisplay, and through it each
 * ColumnProperties, so a copy can be edited without touching the source. A null source list gives
 * an empty one.
 */
package com.drarotro.easycapture.core.accounting.display;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

@Getter @Setter
public class ColumnsToDisplay {
    private List<ColumnToDisplay> columnToDisplays;

    @JsonCreator
    public ColumnsToDisplay(@JsonProperty("columnToDisplays") List<ColumnToDisplay> columnToDisplays)
    {
        this.columnToDisplays = columnToDisplays;
    }

    public ColumnsToDisplay(ColumnsToDisplay cTD)
    {
        this(new ArrayList<ColumnToDisplay>());

        ArrayList<ColumnToDisplay> newCT  = new ArrayList<ColumnToDisplay>();
        if(cTD.getColumnToDisplays() != null)
            cTD.getColumnToDisplays().forEach(c-> newCT.add(new ColumnToDisplay(c)));

        this.setColumnToDisplays(newCT);
    }

    public ColumnsToDisplay()
    {
        this.columnToDisplays = new ArrayList<ColumnToDisplay>();
    }

}
