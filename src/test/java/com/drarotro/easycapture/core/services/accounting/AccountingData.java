/*
 * Builds a persisted buyer and supplier for the accounting tests, then offers helpers that make
 * invoices and turn them into entries. The constructor must run in order. It finds the purchase
 * ledger type and saves the buyer with its ledger and periods. It reloads the buyer to read the
 * template parent id, then saves the three accounts under the buyer's id. Only then does it save
 * the supplier, whose template part binds those accounts. A test calls invoice before entries,
 * because entries reloads the saved document by its id.
 */
package com.drarotro.easycapture.core.services.accounting;

import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.IndexAccount;
import com.drarotro.easycapture.core.accounting.accounts.SimpleAccount;
import com.drarotro.easycapture.core.accounting.accounts.VATAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.BindingAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.SupplierAccount;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.entries.Meaning;
import com.drarotro.easycapture.core.accounting.entries.TemplateAEPart;
import com.drarotro.easycapture.core.accounting.entries.TemplateAccountEntry;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.index.DateIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DecimalIndexInfo;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDao;
import com.drarotro.easycapture.core.model.accounting.LedgerType;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFileInfo;
import com.drarotro.easycapture.core.model.part.AThirdPart;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.users.CaptureUser;
import com.drarotro.easycapture.core.model.users.Group;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.modelTools.rdocument.DrawnInvoice;
import com.drarotro.easycapture.core.services.corporate.BuyerService;
import com.drarotro.easycapture.core.services.corporate.ThirdPartService;
import com.drarotro.easycapture.core.services.document.DocumentBeanService;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import play.Application;

import static com.drarotro.easycapture.core.TestParties.USER;
import static com.drarotro.easycapture.core.TestParties.invoiceType;
import static com.drarotro.easycapture.core.TestParties.newBuyer;
import static org.junit.Assert.assertNull;

/**
 * What the accounting tests share: a buyer with a purchase ledger and the financial periods 2023 and 2024 (the
 * default), its supplier, charge and VAT accounts, a supplier whose entry template credits the supplier with the
 * total and debits the charge and VAT accounts, and invoices of 100 + 20 VAT with a PDF drawn with PDFBox.
 */
public final class AccountingData {

    /** A user of a group, who may edit the accounts of every buyer that the group does not list. */
    public static final OBUser ACCOUNTANT = new CaptureUser("comptable", "comptable");

    static {
        // Runs once when the class loads, so every instance and every test in the same JVM shares
        // this one user and its group.
        ACCOUNTANT.addGroup(new Group("Comptables", false));
    }

    public final Application app;
    public final Buyer buyer;
    /**
     * These are the objects handed to the buyer before it was saved, not reloaded copies; tests
     * compare them by value with what is read back.
     */
    public final Ledger purchases;
    public final FinancialPeriod year2023;
    public final FinancialPeriod year2024;
    /**
     * These account objects are the ones passed to editAccounts, and part binds these same
     * instances rather than reloaded ones.
     */
    public final SupplierAccount supplierAccount;
    public final SimpleAccount charge;
    public final VATAccount vat;
    /**
     * Holds the object returned by addUpdateThirdPart, not the one passed in.
     */
    public final ThirdPart supplier;
    /** The parent id of the buyer's invoice template, which the supplier's copy shares. */
    public final String parentID;

    public AccountingData(Application app) throws Exception {
        this.app = app;
        String purchaseType = null;
        // Scans every ledger type and keeps the last one whose kind is PURCHASE; if none matches,
        // the ledger is built with a null type id.
        for (LedgerType type : app.injector().instanceOf(LedgerTypeService.class).getAll()) {
            if (type.getLedgertype() == LedgerType.LEDGERTYPE.PURCHASE) {
                purchaseType = type.getId();
            }
        }
        purchases = new Ledger("Achats", "HA", purchaseType, true);
        // date takes a 1-based month, so each period runs from 1 January to 31 December of its
        // year.
        year2023 = new FinancialPeriod(date(2023, 1, 1), date(2023, 12, 31), false);
        year2024 = new FinancialPeriod(date(2024, 1, 1), date(2024, 12, 31), true);
        Buyer created = newBuyer(app, false, "/in/accounting");
        created.getLedgers().add(purchases);
        created.getFinancialPeriods().addAll(Arrays.asList(year2023, year2024));
        app.injector().instanceOf(BuyerService.class).editBuyer(created);
        // The buyer is read back by id after editBuyer so the field holds the stored state,
        // including the details templates used next.
        buyer = app.injector().instanceOf(BuyerService.class).getBuyerByID(created.getId());
        // Takes the first details template; if the stored buyer has none, get(0) throws
        // IndexOutOfBoundsException and setup fails.
        parentID = buyer.getDetailsTemplates().get(0).getParentID();

        supplierAccount = new SupplierAccount(null, "401000", "Martin SA", buyer.getId(), Account.STATUS_ACCOUNT.ACTIVE, null, false, "FMARTIN", null, false, 0);
        charge = simpleAccount("606100", "Fournitures");
        vat = new VATAccount(null, "445660", "TVA déductible", buyer.getId(), Account.STATUS_ACCOUNT.ACTIVE, null, false, 20, null, false);
        // Setup requires editAccounts to return null; any other result stops the constructor with
        // an AssertionError before the supplier is saved.
        assertNull(app.injector().instanceOf(AccountService.class).editAccounts(Arrays.asList(supplierAccount, charge, vat), false, ACCOUNTANT, false));

        // The template holds a single part built on charge, so the supplier's own entries debit
        // 606100.
        TemplateAccountEntry template = new TemplateAccountEntry("Martin", true, new ArrayList<>(Collections.singletonList(part(charge))));
        // The supplier code is "M" followed by the buyer id, and the third part is saved together
        // with the one-template list.
        supplier = app.injector().instanceOf(ThirdPartService.class).addUpdateThirdPart(new ThirdPart(null, "Martin SA", null, invoiceType(app).getThirdPartTypeID(),
                new ArrayList<>(), "M" + buyer.getId(), null, AThirdPart.STATUS_CORPORATE.ACTIVE, null, false), buyer, USER,
                new ArrayList<>(Collections.singletonList(template)));
    }

    /**
     * Returns an unsaved account with a null id for this buyer; callers save it through
     * editAccounts, as the breakdown test does.
     */
    public SimpleAccount simpleAccount(String number, String label) {
        return new SimpleAccount(null, number, label, buyer.getId(), Account.STATUS_ACCOUNT.ACTIVE, null, false, null, true, false);
    }

    /** The entry template part: the supplier credited with the total, the charge and the VAT debited. */
    public TemplateAEPart part(Account chargeAccount) {
        // The bindings are numbered 0 to 2 and each reads one document index. invoice fills these
        // indexes with 120,00, 100,00 and 20,00, so the credit of 120 equals the debits 100 + 20.
        // The supplier binding carries a rate of -1, the other two carry 20.
        return new TemplateAEPart(0, Arrays.asList(
                new BindingAccount(0, null, supplierAccount, index("AMOUNT_INCLUDING_VAT_INDEX", -1), Meaning.CREDIT),
                new BindingAccount(1, null, chargeAccount, index("AMOUNT_EX_VAT_INDEX", 20), Meaning.DEBIT),
                new BindingAccount(2, null, vat, index("VAT_AMOUNT_INDEX", 20), Meaning.DEBIT)), null, true, false);
    }

    private static List<IndexAccount> index(String indexID, double vatRate) {
        // Wraps a single IndexAccount with the given id and rate in an immutable one-element list.
        return Collections.singletonList(new IndexAccount(indexID, 1, vatRate, false, null));
    }

    /** An invoice of the supplier, 100 + 20 VAT at 20 %, dated dd/MM/yyyy, saved with its PDF. */
    public DocumentBean invoice(long number, String date) throws Exception {
        DocumentBean bean = new DocumentBean(null, number, 1, 0);
        bean.setBuyer(buyer);
        bean.setThirdPart(supplier);
        // The document takes the parentID read from the buyer's first details template.
        bean.setTemplateID(parentID);
        bean.setDocumentType(invoiceType(app).getId());
        // Amounts are raw text with a comma decimal separator. The date string goes into its
        // DetectionUnitSource unchanged, so callers must already pass it as dd/MM/yyyy.
        bean.setFlatDocumentIndexes(new FlatDocumentIndexes(new ArrayList<>(Arrays.asList(amount("AMOUNT_INCLUDING_VAT_INDEX", "120,00"),
                amount("AMOUNT_EX_VAT_INDEX", "100,00"), amount("VAT_AMOUNT_INDEX", "20,00"), amount("VAT_RATE_INDEX", "20"),
                new DateIndexInfo("DATE_INDEX", 1, "Date", 1, null, new DetectionUnitSource(date), DocIndexType.DATE, false, null)))));
        // The PDF is stored before the bean, so the file id can be set on the bean first. Its
        // stored name is the number plus ".pdf", for example 42.pdf. try-with-resources closes the
        // stream even if save throws.
        File pdf = DrawnInvoice.pdf();
        try (InputStream in = new FileInputStream(pdf)) {
            bean.setFileId(app.injector().instanceOf(DocumentFileDao.class).save(new DocumentFileInfo(number + ".pdf", pdf.length()), in));
        }
        // entries later reads bean.getId(), so tests pass the bean returned here.
        app.injector().instanceOf(DocumentBeanService.class).saveDocumentBean(bean);
        return bean;
    }

    /** The entries that the builder makes for the document with the supplier's template. */
    public List<AccountEntry> entries(DocumentBean bean) {
        AccountEntryBuilderService builder = app.injector().instanceOf(AccountEntryBuilderService.class);
        // Reloads the stored document by id instead of using the passed bean, then hands build's
        // result straight to generateAccountEntry.
        return builder.generateAccountEntry(builder.build(app.injector().instanceOf(DocumentBeanService.class).getDocById(bean.getId()), USER));
    }

    /** The lines of an entry as "account meaning amount". */
    public static List<String> lines(AccountEntry entry) {
        List<String> lines = new ArrayList<>();
        // Keeps the order of getLineAccountEntries, so tests can compare against a fixed list.
        entry.getLineAccountEntries().forEach(line -> lines.add(line.getAccountNumber() + " " + line.getMeaning() + " " + line.getAmount()));
        return lines;
    }

    public static DecimalIndexInfo amount(String id, String value) {
        // The id also serves as the label, and value is raw detected text such as "120,00".
        return new DecimalIndexInfo(id, 1, id, 1, null, new DetectionUnitSource(value), DocIndexType.DECIMAL, false, null);
    }

    public static Date date(int year, int month, int day) {
        // GregorianCalendar counts months from 0, hence month - 1: date(2023, 12, 31) passes 11,
        // December. The time is midnight in the default time zone.
        return new GregorianCalendar(year, month - 1, day).getTime();
    }
}
