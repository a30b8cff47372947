/*
 * Holds an analytical breakdown as a list of VentilatedPlan entries, each pairing a plan with the
 * lines allocated to it. The copy constructor and clone copy every plan deeply through the
 * VentilatedPlan copy constructor. merge and mergeInPercent build a new list in this object's plan
 * order. Each of this object's plans is replaced by its merge with the matching plan of the other
 * breakdown, or kept as it is when there is no match. Plans found only in the other breakdown are
 * not carried over. Emptiness, validity, checksum text and amount reversal are delegated to each
 * plan in list order.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.IVentilated;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.IVentilatedLine;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * When serialized, the JSON carries a "type" property holding a logical name, so a field typed as
 * IVentilated can be read back as this class.
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.PROPERTY,
    property = "type"
)
public class VentilatedByPlan implements IVentilated {

    /**
     * Can be null when it comes from JSON or the setter; the reading methods treat null as having
     * no plans.
     */
    private List<VentilatedPlan> ventilatedPlanList;

    /**
     * Constructeur par défaut, pour la sérialisation à partir d'une chaine au format json.
     * @param ventilatedPlanList Liste de plans avec les lignes ventilées.
     *
     */
    @JsonCreator
    public VentilatedByPlan(@JsonProperty("ventilatedPlanList") List<VentilatedPlan> ventilatedPlanList) {
        this.ventilatedPlanList = ventilatedPlanList;
    }

    /**
     * Constructeur de copie
     * @param pVentilatedByPlan autre ventilation par plan dont on devra copier les valeurs.
     */
    public VentilatedByPlan(VentilatedByPlan pVentilatedByPlan){
        // Each plan is deep-copied, including its BasicPlan and its lines, so editing the copy
        // leaves this instance unchanged; a null list stays null.
        this(pVentilatedByPlan.getVentilatedPlanList() != null ? pVentilatedByPlan.getVentilatedPlanList().stream().map(VentilatedPlan::new).collect(Collectors.toList()) : null);
    }

    /** constructeur vide et sans json */
    public VentilatedByPlan() {
        // Starts with an empty mutable list so that plans can be added right away.
        this(new ArrayList<>());
    }

    /**
     * Liste de plans ventilées.
     * @return liste de plans ventilées.
     */
    public List<VentilatedPlan> getVentilatedPlanList() {
        return ventilatedPlanList;
    }

    public void setVentilatedPlanList(List<VentilatedPlan> ventilatedPlanList) {
        this.ventilatedPlanList = ventilatedPlanList;
    }

    @Override
    public List<IVentilatedLine> getVentilatedLines() {
        // Builds a new list each time, with the lines in plan order and plans that have null lines
        // skipped. The list is never null, but it holds the same line objects, so changing a line
        // changes this breakdown.
        List<IVentilatedLine> lines = new ArrayList<>();
        if (ventilatedPlanList != null) {
            for (VentilatedPlan plan : ventilatedPlanList) {
                if (plan.getLines() != null) {
                    lines.addAll(plan.getLines());
                }
            }
        }
        return lines;
    }

    @Override
    public IVentilated clone() {
        return new VentilatedByPlan(this);
    }

    @Override
    public boolean isEmpty() {
        // Returns true when there is no list, the list has no plans, or every plan is empty (it
        // has no lines, or all of its lines are empty).
        return getVentilatedPlanList() == null || getVentilatedPlanList().isEmpty() || getVentilatedPlanList().stream().allMatch(VentilatedPlan::isEmpty);
    }

    @Override
    public IVentilated merge(IVentilated pOtherVentilation) {
        // A null, empty or differently typed other breakdown returns this same instance rather
        // than a copy.
        if(pOtherVentilation == null || pOtherVentilation.isEmpty() || !(pOtherVentilation instanceof VentilatedByPlan)){
            return this;
        }

        VentilatedByPlan newVentilation = new VentilatedByPlan();
        newVentilation.ventilatedPlanList = new ArrayList<>();

        // Example: this object has plans [A, B] and the other has [A', C], where A' isSame A. The
        // result is [A'.merge(A), B]; C is dropped.
        for(VentilatedPlan thisVentilatedPlan : ventilatedPlanList){
            // on regarde s'il n'y a pas un autre plan ayant depuis la dernière forcé le même plan
            VentilatedPlan planToKeep = mergeGetVentilatedPlanToKeep((VentilatedByPlan) pOtherVentilation, thisVentilatedPlan);
            if(planToKeep != null){
                newVentilation.ventilatedPlanList.add(planToKeep);
            }
        }

        return newVentilation;
    }

    @Override
    public IVentilated mergeInPercent(double amountFinal, IVentilated pOtherVentilation, GeneralAccountingConfiguration pConf) {
        if(pOtherVentilation == null || pOtherVentilation.isEmpty() || !(pOtherVentilation instanceof VentilatedByPlan)){
            return this;
        }

        VentilatedByPlan newVentilation = new VentilatedByPlan();
        newVentilation.ventilatedPlanList = new ArrayList<>();

        for(VentilatedPlan thisVentilatedPlan : ventilatedPlanList){
            // on regarde s'il n'y a pas un autre plan ayant depuis la dernière forcé le même plan
            VentilatedPlan planToKeep = mergeInPercentGetVentilatedPlanToKeep((VentilatedByPlan) pOtherVentilation, thisVentilatedPlan, amountFinal, pConf);
            if(planToKeep != null){
                newVentilation.ventilatedPlanList.add(planToKeep);
            }
        }

        return newVentilation;
    }


    /**
     * The first plan in the other breakdown that matches wins; both plans must be non-null to
     * match. The other plan's merge starts from a copy of its own lines and adds this plan's
     * lines. When nothing matches, this plan object is returned uncopied, so the new breakdown
     * shares it with this one.
     */
    private static VentilatedPlan mergeInPercentGetVentilatedPlanToKeep(VentilatedByPlan otherVentilation, VentilatedPlan thisVentilatedPlan, final double amountFinal, GeneralAccountingConfiguration pConf){
        for(VentilatedPlan otherVentilatedPlan : otherVentilation.ventilatedPlanList){
            if(otherVentilatedPlan.getPlan() != null && thisVentilatedPlan.getPlan() != null && otherVentilatedPlan.getPlan().isSame(thisVentilatedPlan.getPlan())){
                return otherVentilatedPlan.mergeInPercent(amountFinal, thisVentilatedPlan, pConf);
            }
        }

        return thisVentilatedPlan;
    }

    private static VentilatedPlan mergeGetVentilatedPlanToKeep(VentilatedByPlan otherVentilation, VentilatedPlan thisVentilatedPlan){
        for(VentilatedPlan otherVentilatedPlan : otherVentilation.ventilatedPlanList){
            if(otherVentilatedPlan.getPlan() != null && thisVentilatedPlan.getPlan() != null && otherVentilatedPlan.getPlan().isSame(thisVentilatedPlan.getPlan())){
                return otherVentilatedPlan.merge(thisVentilatedPlan);
            }
        }

        return thisVentilatedPlan;
    }

    /**
     * Finds the owning plan by reference (==), not equals, so only the exact line instance
     * matches; returns null when no plan holds it.
     */
    public VentilatedPlan getVentilatedPlanFromLine(SingleVentilatedLine pLine){
        if(ventilatedPlanList != null){
            for(VentilatedPlan plan : ventilatedPlanList){
                if(plan.getLines() != null){
                    for(SingleVentilatedLine line : plan.getLines()){
                        if(pLine == line){
                            return plan;
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    @JsonIgnore
    /**
     * check si pas d'erreur dans la ventilation, soit elle est vide,
     * soit chaque ventilation du plan doit etre valide
     *
     */
    public boolean isValid(Double pAmount, GeneralAccountingConfiguration pAccountingConfiguration) {
        // A null list is valid. Each non-empty plan must pass VentilatedPlan.isValid, which fails
        // on a null configuration, accepts any total in NotFull mode, and otherwise needs its line
        // total to nearly equal pAmount.
        return getVentilatedPlanList() == null || getVentilatedPlanList().stream().allMatch(v -> v.isEmpty() || v.isValid(pAmount, pAccountingConfiguration));
    }

    @Override
    public void generateStringForChecksum(StringBuilder key) {
        // Appends the key of each plan in list order, so reordering the plans changes the checksum
        // text.
        if(key == null ) return;
        if (ventilatedPlanList != null) {
            for (VentilatedPlan l : ventilatedPlanList)
                l.generateStringForChecksum(key);
        }
    }

    @Override
    public void reverseAmount() {
        // Reverses the line amounts in place; a null list is a no-op.
        if(ventilatedPlanList == null) return;
        ventilatedPlanList.forEach(VentilatedPlan::reversAmount);
    }
}
