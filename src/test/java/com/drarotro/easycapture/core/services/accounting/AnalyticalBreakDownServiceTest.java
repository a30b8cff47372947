/*
 * Exercises one buyer's analytical breakdown. It adds two plans, one with a grid that gives the
 * workshop section 60 % and the office the rest. It reads them back, applies the grid through an
 * account in an entry build, and finally deletes the breakdown. The grid reaches the build only by
 * being set on a saved account that the template part then binds as the charge.
 */
package com.drarotro.easycapture.core.services.accounting;

import com.drarotro.easycapture.core.TestApplication;
import com.drarotro.easycapture.core.accounting.accounts.SimpleAccount;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.ISectionModelValue;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.PlanModel;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.SectionModel;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.SingleVentilatedLine;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.VentilateGridPlan;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.VentilatedByPlan;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.VentilatedPlan;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.VentilationByPlan;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.model.bean.DocumentBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import play.Application;
import play.test.Helpers;

import static com.drarotro.easycapture.core.TestParties.USER;
import static com.drarotro.easycapture.core.services.accounting.AccountingData.ACCOUNTANT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AnalyticalBreakDownServiceTest {

    private Application app;
    private AccountingData data;

    @Before
    public void startApp() throws Exception {
        app = TestApplication.build();
        data = new AccountingData(app);
    }

    @After
    public void stopApp() {
        Helpers.stop(app);
    }

    @Test
    public void aBuyersPlansAreAddedReadAndDeletedAndABuildSpreadsTheChargeLineOverTheSectionsByTheirPercentages() throws Exception {
        AnalyticalBreakDownService service = app.injector().instanceOf(AnalyticalBreakDownService.class);
        // PERCENT 60 plus REST 0: on a charge of 100,00, AT receives 60 and BU the remaining 40,
        // which is the spread asserted below.
        VentilateGridPlan grid = new VentilateGridPlan("Atelier 60 %", Collections.singletonList(new PlanModel(List.of(
                new SectionModel("Atelier", "AT", ISectionModelValue.TYPEVALUE.PERCENT, 60), new SectionModel("Bureau", "BU", ISectionModelValue.TYPEVALUE.REST, 0)),
                "ACT", "Activités")));
        // "VentilationByPlan" selects the breakdown kind. ACT is added with true, and the test
        // then expects it to be mandatory; PRJ is added with false and no grid.
        service.addAnalyticalBreakdownPartToBuyer(data.buyer.getId(), "VentilationByPlan", "Activités", "ACT", true, null,
                new Section[]{new Section("Atelier", "AT"), new Section("Bureau", "BU")}, grid);
        service.addAnalyticalBreakdownPartToBuyer(data.buyer.getId(), "VentilationByPlan", "Projets", "PRJ", false, null, new Section[]{new Section("Projet A", "PA")}, null);
        VentilationByPlan breakdown = (VentilationByPlan) service.getAnalyticalBreakDownByBuyer(data.buyer.getId());
        assertEquals(2, breakdown.getPlans().size());
        assertEquals(2, breakdown.getPlan("ACT", "Activités").getSections().size());
        assertTrue(breakdown.getPlan("ACT", "Activités").getMandatoryPlan());
        assertEquals("Atelier 60 %", breakdown.getGrids().get(0).getName());

        SimpleAccount equipment = data.simpleAccount("606300", "Petit équipement");
        equipment.setVentilateGrid(grid);
        // The account gets the grid and is saved before the build, because part(equipment) binds
        // it as the charge account.
        assertNull(app.injector().instanceOf(AccountService.class).editAccounts(Collections.singletonList(equipment), false, ACCOUNTANT, false));
        DocumentBean invoice = data.invoice(42, "15/03/2024");
        AccountEntryBuilderService builder = app.injector().instanceOf(AccountEntryBuilderService.class);
        // This build overload takes the ids, indexes and parts directly, so the supplier's stored
        // template (606100) is bypassed and 606300 is debited. get(0) takes the first generated
        // entry.
        AccountEntry entry = builder.generateAccountEntry(builder.build(invoice.getId(), invoice.getFlatDocumentIndexes(), data.buyer.getId(), data.supplier.getId(),
                data.parentID, Collections.singletonList(data.part(equipment)), USER)).get(0);
        assertNull("the supplier line is not spread", entry.getLineAccountEntries().get(0).getAnalyticalBreakdown());
        List<String> spread = new ArrayList<>();
        // Flattens each ventilated plan into "plan section amount" strings, keeping both plan and
        // line order so the list can be compared exactly.
        for (VentilatedPlan plan : ((VentilatedByPlan) entry.getLineAccountEntries().get(1).getAnalyticalBreakdown()).getVentilatedPlanList()) {
            for (SingleVentilatedLine line : plan.getLines()) {
                spread.add(plan.getPlan().getCode() + " " + line.getSection().getCode() + " " + line.getAllocatedAmount());
            }
        }
        assertEquals(List.of("ACT AT 60.0", "ACT BU 40.0"), spread);
        // Validity is checked against the default configuration and the breakdown read earlier,
        // which still lists both plans.
        assertTrue(entry.isValid(app.injector().instanceOf(AccountingConfigurationService.class).getDefaultConfig(), breakdown));

        // The delete is expected to report 1 although two plans were added, and the buyer is then
        // left with no breakdown at all.
        assertEquals(1, service.deleteAnalyticalBreakDownForBuyer(data.buyer.getId()));
        assertNull(service.getAnalyticalBreakDownByBuyer(data.buyer.getId()));
    }
}
