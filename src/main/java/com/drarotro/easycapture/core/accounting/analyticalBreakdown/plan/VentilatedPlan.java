package com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.ISectionModelValue;
import com.drarotro.easycapture.core.accounting.configuration.AnalyticalBreakDownValidation;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class VentilatedPlan {

    private BasicPlan plan;
    private List<SingleVentilatedLine> lines;

    /**
     * Constructeur par défaut, pour la sérialisation à partir d'une chaine au format json.
     * @param plan Plan de compte.
     * @param lines Liste de lignes de ventilation.
     */
    @JsonCreator
    public VentilatedPlan(@JsonProperty("plan") BasicPlan plan, @JsonProperty("lines") List<SingleVentilatedLine> lines) {
        this.plan = plan;
        this.lines = lines;
    }

    /**
     * Constructeur de copie
     * @param pVentilatedPlan autre ventilation par plan dont on devra copier les valeurs.
     */
    public VentilatedPlan(VentilatedPlan pVentilatedPlan){
        // The plan and each line are copied; null ones stay null.
        this(pVentilatedPlan.getPlan() != null ? new BasicPlan(pVentilatedPlan.getPlan()) : null,
             pVentilatedPlan.getLines() != null ? pVentilatedPlan.getLines().stream().map(SingleVentilatedLine::new).collect(Collectors.toList()) : null);
    }

    /**
     * The plan is copied, so later changes to pPlan do not reach this one.
     */
    public VentilatedPlan(BasicPlan pPlan){
        this(new BasicPlan(pPlan), new ArrayList<>());
    }

    /**
     * Retourne le plan.
     * @return Plan de compte.
     */
    public BasicPlan getPlan() {
        return plan;
    }

    /**
     * Permet de définir un plan de compte.
     * @param plan Plan de compte.
     */
    public void setPlan(BasicPlan plan) {
        this.plan = plan;
    }

    /**
     * Retourne la liste de lignes de ventilations.
     * @return Liste de lignes de ventilation.
     */
    public List<SingleVentilatedLine> getLines() {
        return lines;
    }

    /**
     * Permet de définir la liste des lignes de ventilation.
     * @param lines Liste de lignes de ventilation.
     */
    public void setLines(List<SingleVentilatedLine> lines) {
        this.lines = lines;
    }

    public void addLine(SingleVentilatedLine pLine){
        // Null lines are ignored; the list is created on the first add.
        if(pLine == null) return;
        if(lines == null){
            lines = new ArrayList<>();
        }

        lines.add(pLine);
    }

    /**
     * Retourne l'écart avant totalité de la somme
     * @param pAmount Montant total.
     * @return L'écart avant totalité de la somme
     */
    public double getAmountGap(double pAmount){
        // With no lines the gap is 0, not pAmount.
        double gap = pAmount;
        if (lines != null && !lines.isEmpty()) {
            for (SingleVentilatedLine line : lines)
                gap -= line.getAllocatedAmount();
            return DataUtil.amountRounded(gap);
        }
        return 0;
    }

    private double getTotalAmount(){
        if (lines != null && !lines.isEmpty()) {
            double result = 0.0;
            for (SingleVentilatedLine line : lines)
                result += line.getAllocatedAmount();
            return result;
        }
        return 0;
    }

    public boolean isEmpty(){
        return getLines() == null || getLines().isEmpty() || getLines().stream().allMatch(SingleVentilatedLine::isEmpty);
    }

    public VentilatedPlan merge(VentilatedPlan pVentilatedPlan){

        VentilatedPlan newVentilatedPlan = new VentilatedPlan(this);
        if(pVentilatedPlan == null || pVentilatedPlan.lines == null){
            return newVentilatedPlan;
        }

        // A line with the same type value and an equal section is summed into the existing one,
        // amount and coefficient alike. Any other line is added as a copy. Lines already added
        // from pVentilatedPlan can be matched too.
        for (SingleVentilatedLine line : pVentilatedPlan.lines) {
            // on regarde s'il n'y a pa dejà le meme line d'entrer
            final SingleVentilatedLine alreadyDoneSection = ListOperationUtils.firstOrDefault(newVentilatedPlan.lines,
                    lineDone -> lineDone != null && lineDone.getTypeValue() == line.getTypeValue()
                                && lineDone.getSection() != null && lineDone.getSection().equalsValue(line.getSection()));
            if(alreadyDoneSection != null){
                alreadyDoneSection.setAllocatedAmount(alreadyDoneSection.getAllocatedAmount() + line.getAllocatedAmount());
                alreadyDoneSection.setCoefficient(alreadyDoneSection.getCoefficient() + line.getCoefficient());
            }else{
                newVentilatedPlan.addLine(new SingleVentilatedLine(line));
            }
        }

        return newVentilatedPlan;
    }

    public VentilatedPlan mergeInPercent(final double amountFinal, VentilatedPlan pVentilatedPlan, GeneralAccountingConfiguration pConf){
        // merge works on a copy, so neither this plan nor pVentilatedPlan is changed.
        VentilatedPlan newVentilation = merge(pVentilatedPlan);

        // montant total à répartir
        double amountToDivide = amountFinal - newVentilation.getLines().stream()
                                                        .filter(l -> l.getTypeValue() == ISectionModelValue.TYPEVALUE.UNIT)
                                                        .mapToDouble(SingleVentilatedLine::getAllocatedAmount).sum();

        // total des coeffs des sections divisibles (pours affecter un pourcentage)
        double totalCoeff = newVentilation.getTotalCoefficient();

        // Each non-UNIT line gets coefficient*100/totalCoeff percent of what is left. With
        // amountFinal 1000, a UNIT line of 200 and coefficients 1 and 3, the lines get 25% and 75%
        // of 800, that is 200 and 600.
        newVentilation.lines.stream()
                            .filter(l -> l.getTypeValue() != ISectionModelValue.TYPEVALUE.UNIT)
                            .forEach(l -> l.setAllocatedAmountPercent(amountToDivide, (l.getCoefficient() * 100) / totalCoeff));

        // dans le cas ou la répartitinon doit etre équilibrée, on recupere l'écart sur la derniere ligne
        if (pConf.getAnalyticalBreakDownValidation() == AnalyticalBreakDownValidation.BalancedOnLastLine && !newVentilation.lines.isEmpty()) {
            final SingleVentilatedLine restLine = newVentilation.lines.get(newVentilation.lines.size() -1);
            restLine.setAllocatedAmount(restLine.getAllocatedAmount() + newVentilation.getAmountGap(amountFinal));
        }

        return newVentilation;
    }

    /**
     * UNIT lines are left out, which are the same lines that take no percent share.
     */
    private double getTotalCoefficient(){
        if (lines != null && !lines.isEmpty()) {
            return lines.stream()
                        .filter(l -> l.getTypeValue() != ISectionModelValue.TYPEVALUE.UNIT)
                        .mapToDouble(SingleVentilatedLine::getCoefficient).sum();
        }
        return 0;
    }

    /**
     * CHeck additionnel pour vérifier à la cohérence de plusieur section
     *
     */
    public boolean isValid(Double amount, GeneralAccountingConfiguration config) {

        // A null config fails before the empty check.
        if(config == null) {
            return false;
        }
        if(lines.isEmpty())
            return true;
        // NotFull accepts any total, over or under the amount.
        if (config.getAnalyticalBreakDownValidation() == AnalyticalBreakDownValidation.NotFull){
            return true;
        }

        // Otherwise the unrounded line total must almost equal the amount.
        return DataUtil.amountAlmostEqual(getTotalAmount(), amount);
    }

    public void generateStringForChecksum(StringBuilder key) {
        if(key == null ) return;
        // Code and name are joined with no separator.
        if (plan != null)
            key.append(plan.getCode() + plan.getName());
        if (lines != null) {
            for (SingleVentilatedLine l : lines)
                l.generateStringForChecksum(key);
        }
    }

    public void reversAmount() {
        if(lines == null) return;
        lines.forEach(SingleVentilatedLine::reverseAmount);
    }
}
