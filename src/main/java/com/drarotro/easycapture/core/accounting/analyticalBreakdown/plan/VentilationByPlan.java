/*
 * Configures analytical breakdown by plans: a list of BasicPlan, each holding sections and a
 * mandatory flag, with the id, grids and buyerID kept by the superclass. addSection creates or
 * updates a plan found by code and name. createVentilateGridFromIndexValue turns a section code
 * into a grid with one plan that allocates 100 percent to that section. checkAnalyticalBreakDown
 * requires that an entry line on a ventilable account carries a non-empty VentilatedByPlan entry
 * for every mandatory plan.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.ISectionModelValue;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;
import com.drarotro.easycapture.core.accounting.entries.AccountEntryLine;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The JSON carries a "type" property so that the subclass can be chosen when reading.
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.PROPERTY,
    property = "type"
)
public class VentilationByPlan extends AAnalyticalBreakdown {

    /**
     * Can be null when it comes from JSON or the setter; addSection creates the list on first use.
     */
    private List<BasicPlan> plans;

    @JsonCreator
    public VentilationByPlan(@JsonProperty("Id") String id,
                             @JsonProperty("plans") List<BasicPlan> plans,
                             @JsonProperty("buyerID") String buyerID,
                             @JsonProperty("grids") List<AVentilateGrid> grids) {
        super(id, grids, buyerID);
        this.plans = plans;
    }

    /**
     * Creates a configuration with no id, no grids and no plans for the given buyer.
     */
    public VentilationByPlan(String buyerID) {
        super(null, new ArrayList<>(), buyerID);
        this.plans = new ArrayList<>();
    }

    public List<BasicPlan> getPlans() {
        return plans;
    }

    public void setPlans(List<BasicPlan> plans) {
        this.plans = plans;
    }

    /**
     * Retourne le plan a partir du nom et du code.
     * @param planCode Code du plan.
     * @param planName Nom du plan.
     * @return Plan.
     */
    public BasicPlan getPlan(String planCode, String planName) {
        // Both code and name must match with equals; a null argument or a null list returns null,
        // and the first match in list order is returned.
        if (plans != null && planCode != null && planName != null) {
            for (BasicPlan basicPlan : plans) {
                if (planCode.equals(basicPlan.getCode()) && planName.equals(basicPlan.getName()))
                    return basicPlan;
            }
        }

        return null;
    }

    /**
     * Ajoute une section à un plan.
     * @param planName Nom du plan.
     * @param planCode Code du plan.
     * @param mandatory Indique si le plan est obligatoire.
     * @param sections Sections composant le plan.
     */
    public void addSection(String planName, String planCode, boolean mandatory, Section[] sections) {
        // A null array changes nothing, not even plan creation; an empty array still creates the
        // plan and sets its flag.
        if (sections == null)
            return;

        if (plans == null)
            plans = new ArrayList<>();

        // An existing plan is reused; its mandatory flag is overwritten on each call and the
        // sections are appended through BasicPlan.addSection.
        BasicPlan basicPlan = getPlan(planCode, planName);
        if (basicPlan == null) {
            basicPlan = new BasicPlan(planCode, planName);
            plans.add(basicPlan);
        }
        basicPlan.setMandatoryPlan(mandatory);
        for (Section section : sections)
                basicPlan.addSection(section);
    }

    @Override
    public AVentilateGrid createVentilateGridFromIndexValue(String txt) {

        // txt is compared with equals against each section code; plans are searched in list order
        // and the first matching section wins.
        if(plans == null || plans.isEmpty()) return null;

        for (BasicPlan p : plans) {
            if(p.getSections() != null) {
                final Section section = ListOperationUtils.firstOrDefault(p.getSections(), s -> s.getCode() != null && s.getCode().equals(txt));
                if(section != null){
                    VentilateGridPlan resultGrid = new VentilateGridPlan();
                    // Example: txt "X" matching section X of plan P gives a grid holding only P,
                    // with one PERCENT section X at 100.0.
                    final PlanModel planModel = new PlanModel(new ArrayList<>(), p.getCode(), p.getName());
                    planModel.setSections(new ArrayList<>());
                    planModel.getSections().add(new SectionModel(section.getName(), section.getCode(), ISectionModelValue.TYPEVALUE.PERCENT, 100.0));
                    resultGrid.setPlans(new ArrayList<>());
                    resultGrid.getPlans().add(planModel);
                    return resultGrid;
                }
            }
        }
        // No section code matched, so there is no grid.
        return null;
    }

    /**
     * check si analytique est valide par rapport aux plans obligatoire
     *
     */
    @JsonIgnore
    public boolean checkAnalyticalBreakDown(AccountEntryLine line) {
        // Nothing to check, so the line passes: null plans, a null line, no account, or an account
        // that is not ventilable.
        if(plans == null || line == null || line.getAccount() == null || !line.getAccount().getIsVentilable()) return true;

        // plan obligatoire
        final List<BasicPlan> mandatoryPlans = plans.stream().filter(BasicPlan::getMandatoryPlan).collect(Collectors.toList());

        if(mandatoryPlans.isEmpty()) return true;

        // When mandatory plans exist, any breakdown that is not a VentilatedByPlan fails.
        if(line.getAnalyticalBreakdown() == null || !(line.getAnalyticalBreakdown() instanceof VentilatedByPlan)) return false;

        final VentilatedByPlan vByPlan = (VentilatedByPlan) line.getAnalyticalBreakdown();

        if(vByPlan.getVentilatedPlanList() == null) return false;

        // Every mandatory plan needs at least one entry whose plan isSame and which is not empty.
        // Example: mandatory plans A and B against a breakdown that fills only A gives false.
        // Amounts are not checked here.
        return mandatoryPlans.stream()
                             .allMatch(mP ->
                                        vByPlan.getVentilatedPlanList()
                                                .stream()
                                                .anyMatch(v -> v.getPlan() != null && v.getPlan().isSame(mP) && !v.isEmpty())
                             );
    }
}
