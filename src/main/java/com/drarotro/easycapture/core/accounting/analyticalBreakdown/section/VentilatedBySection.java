/*
 * Holds an analytical breakdown made of several section lines and implements IVentilated over
 * them. merge works on a clone and folds in the other breakdown's lines, summing the amount and
 * coefficient of lines that isSame matches and appending the rest. mergeInPercent then shares a
 * final amount: UNIT lines keep their allocated amount and the remainder goes to the other lines
 * by coefficient share. getAmountGap measures what is left unallocated and feeds both last-line
 * balancing and isValid.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.section;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.ISectionModelValue;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.IVentilated;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.IVentilatedLine;
import com.drarotro.easycapture.core.accounting.configuration.AnalyticalBreakDownValidation;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Serialized with a "type" property holding the type name, so JSON read as IVentilated can resolve
 * to this class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class VentilatedBySection implements IVentilated {

    /**
     * May be null when built from JSON or copied from a breakdown with no list; addLine creates it
     * on demand.
     */
    private List<MultipleVentilatedLine> multipleVentilatedLines;

    @JsonCreator
    public VentilatedBySection(@JsonProperty("multipleVentilatedLines") List<MultipleVentilatedLine> multipleVentilatedLines) {
        this.multipleVentilatedLines = multipleVentilatedLines;
    }

    public VentilatedBySection() {
        this.multipleVentilatedLines = new ArrayList<>();
    }

    /**
     * A null list in the source stays null; otherwise each line goes through the
     * MultipleVentilatedLine constructor that takes a line, and the new list goes to the JSON
     * constructor.
     */
    public VentilatedBySection(VentilatedBySection pVentilatedBySection) {
        this(pVentilatedBySection.getMultipleVentilatedLines() != null
                ? pVentilatedBySection.getMultipleVentilatedLines().stream().map(MultipleVentilatedLine::new).collect(Collectors.toList())
                : null
        );
    }

    public List<MultipleVentilatedLine> getMultipleVentilatedLines() {
        return multipleVentilatedLines;
    }

    public void setMultipleVentilatedLines(List<MultipleVentilatedLine> multipleVentilatedLines) {
        this.multipleVentilatedLines = multipleVentilatedLines;
    }

    /**
     * Returns a fresh list on each call, so adding to it or removing from it leaves this
     * breakdown's list unchanged; the line objects are shared.
     */
    @Override
    @JsonIgnore
    public List<IVentilatedLine> getVentilatedLines() {
        List<IVentilatedLine> lines = new ArrayList<>();
        if (this.multipleVentilatedLines != null) {
            lines.addAll(this.multipleVentilatedLines);
        }
        return lines;
    }

    @Override
    public IVentilated clone() {
        return new VentilatedBySection(this);
    }

    @Override
    public boolean isEmpty() {
        return (this.getMultipleVentilatedLines() == null
                || this.getMultipleVentilatedLines().isEmpty()
                || this.getMultipleVentilatedLines().stream().allMatch(MultipleVentilatedLine::isEmpty)
        );
    }

    /**
     * Returns this itself when the other breakdown is null, empty or of another type; otherwise
     * the result is a clone, so this breakdown's list is not altered.
     */
    @Override
    public IVentilated merge(IVentilated pOtherVentilation) {
        if (pOtherVentilation == null
                || pOtherVentilation.isEmpty()
                || !(pOtherVentilation instanceof VentilatedBySection)) return this;

        VentilatedBySection otherVentilation = (VentilatedBySection) pOtherVentilation;
        VentilatedBySection newVentilation = (VentilatedBySection) this.clone();
        if (otherVentilation.multipleVentilatedLines != null) {
            for (MultipleVentilatedLine line : otherVentilation.multipleVentilatedLines) {
                // A matched line is folded in, for example amounts 40 and 10 become 50 and
                // coefficients 2 and 1 become 3.
                MultipleVentilatedLine alreadyDoneSection = ListOperationUtils.firstOrDefault(newVentilation.multipleVentilatedLines, lineDone -> lineDone.isSame(line));
                if (alreadyDoneSection != null) {
                    alreadyDoneSection.setAllocatedAmount(alreadyDoneSection.getAllocatedAmount() + line.getAllocatedAmount());
                    alreadyDoneSection.setCoefficient(alreadyDoneSection.getCoefficient() + line.getCoefficient());
                    continue;
                }
                newVentilation.addLine(new MultipleVentilatedLine(line));
            }
        }
        return newVentilation;
    }

    @Override
    public IVentilated mergeInPercent(final double amountFinal,
                                      IVentilated pOtherVentilation,
                                      GeneralAccountingConfiguration pConf) {
        // When merge returns this, the lines updated below are this breakdown's own. Example:
        // amountFinal 100, a UNIT line at 30 and two other lines with coefficients 1 and 3 give
        // totalCoef 4 and amountToDivide 70, so those lines get 25% and 75% of 70.
        VentilatedBySection newVentilation = (VentilatedBySection) merge(pOtherVentilation);
        if (newVentilation.multipleVentilatedLines == null || newVentilation.multipleVentilatedLines.isEmpty()) return newVentilation;

        double totalCoef = newVentilation.getTotalCoefficient();
        double amountToDivide = amountFinal - newVentilation.multipleVentilatedLines.stream()
                .filter(l -> l.getTypeValue() == ISectionModelValue.TYPEVALUE.UNIT)
                .mapToDouble(MultipleVentilatedLine::getAllocatedAmount)
                .sum();

        newVentilation.multipleVentilatedLines.stream()
                .filter(l -> l.getTypeValue() != ISectionModelValue.TYPEVALUE.UNIT)
                .forEach(l -> l.setAllocatedAmountPercent(amountToDivide, l.getCoefficient() * 100d / totalCoef));

        // The last line in the list, whatever its type, takes the whole gap so allocated amounts
        // sum to amountFinal, e.g. three lines of 33.33 on 100 leave 0.01 added to the last.
        if (pConf.getAnalyticalBreakDownValidation() == AnalyticalBreakDownValidation.BalancedOnLastLine) {
            MultipleVentilatedLine restLine = newVentilation.multipleVentilatedLines.get(newVentilation.multipleVentilatedLines.size() - 1);
            restLine.setAllocatedAmount(restLine.getAllocatedAmount() + newVentilation.getAmountGap(amountFinal));
        }

        return newVentilation;
    }

    public void addLine(MultipleVentilatedLine pLine) {
        if (pLine == null) return;
        if (this.multipleVentilatedLines == null) {
            this.multipleVentilatedLines = new ArrayList<>();
        }
        this.multipleVentilatedLines.add(pLine);
    }

    /**
     * Subtracts every line's allocated amount, UNIT lines included, then rounds through
     * DataUtil.amountRounded; 0 when there are no lines.
     */
    @JsonIgnore
    public double getAmountGap(double pTotalAmount) {
        if (this.multipleVentilatedLines == null || this.multipleVentilatedLines.isEmpty()) return 0d;
        double gap = pTotalAmount;
        for (MultipleVentilatedLine line : this.multipleVentilatedLines) {
            gap -= line.getAllocatedAmount();
        }
        return DataUtil.amountRounded(gap);
    }

    /**
     * Counts only non-UNIT lines, the same lines mergeInPercent spreads by share.
     */
    private double getTotalCoefficient() {
        if (this.multipleVentilatedLines == null || this.multipleVentilatedLines.isEmpty()) return 0d;
        return this.multipleVentilatedLines.stream()
                .filter(l -> l.getTypeValue() != ISectionModelValue.TYPEVALUE.UNIT)
                .mapToDouble(MultipleVentilatedLine::getCoefficient).sum();
    }

    @Override
    public boolean isValid(Double amount, GeneralAccountingConfiguration config) {
        // The NotFull setting or an empty breakdown always passes; otherwise the gap against
        // amount must be almost zero.
        if (config.getAnalyticalBreakDownValidation() == AnalyticalBreakDownValidation.NotFull
                || this.isEmpty()) return true;
        return DataUtil.almostZero(getAmountGap(amount));
    }

    @Override
    public void generateStringForChecksum(StringBuilder key) {
        if (key == null) return;
        if (this.multipleVentilatedLines != null) {
            // Lines append in list order, so reordering them changes the key.
            for (MultipleVentilatedLine l : this.multipleVentilatedLines) {
                l.generateStringForChecksum(key);
            }
        }
    }

    @Override
    public void reverseAmount() {
        if (this.multipleVentilatedLines == null) return;
        this.multipleVentilatedLines.forEach(MultipleVentilatedLine::reverseAmount);

    }
}
