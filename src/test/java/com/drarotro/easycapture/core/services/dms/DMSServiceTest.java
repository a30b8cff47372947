/*
 * Runs DMSService end to end against a DMS server that the class starts once, together with a Play
 * application that the class builds, and checks configuration, types, filing, document operations,
 * workflow tasks, comments, index refresh and a resend after a failure. Before each test,
 * connect() stores in the config field the configuration that TestDMS.connect returns, and several
 * tests then change that configuration and save it. The helpers build a supplier invoice type,
 * store the drawn invoice PDF as a captured document and send it with sendManually. They then poll
 * the document's state until the asynchronous send leaves SEND_IN_PROGRESS. The application, the
 * services and the PDF bytes are static, set up once before all tests and stopped after them.
 */
package com.drarotro.easycapture.core.services.dms;

import com.drarotro.easycapture.core.TestDMS;
import com.drarotro.easycapture.core.TestParties;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.SimpleDocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.rules.element.VarcharConstantElement;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.dao.bean.DMSConfigDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDao;
import com.drarotro.easycapture.core.dao.user.UserDAO;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFileInfo;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.output.dms.DMSComment;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.model.output.dms.DMSDocument;
import com.drarotro.easycapture.core.model.output.dms.DMSFolder;
import com.drarotro.easycapture.core.model.output.dms.DMSItem;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadata;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadataValue;
import com.drarotro.easycapture.core.model.output.dms.type.DMSType;
import com.drarotro.easycapture.core.model.output.dms.type.DMSTypeBind;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSTask;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSTaskAction;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSTaskValidation;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSWorkflow;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSWorkflowTask;
import com.drarotro.easycapture.core.model.output.dms.workflow.TaskStatus;
import com.drarotro.easycapture.core.model.output.dms.workflow.userAction.UserActionComment;
import com.drarotro.easycapture.core.model.part.ThirdPartType;
import com.drarotro.easycapture.core.model.users.DMSUser;
import com.drarotro.easycapture.core.modelTools.rdocument.DrawnInvoice;
import com.drarotro.easycapture.core.services.document.DocumentBeanService;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.template.TemplateDao;
import com.drarotro.common.SharedVariables;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Year;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import play.Application;
import play.test.Helpers;
import standin.dms.DMSStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DMSServiceTest {

    /**
     * Parent folder for the types and folders the tests create, addressed only by its DMS id.
     */
    private static final DMSFolder ROOT = new DMSFolder("1");
    private static DMSStandIn dms;
    private static Application app;
    private static DMSService service;
    private static DocumentBeanService beans;
    /**
     * Bytes of the drawn invoice, read once. send() uploads them, and one test compares the file
     * read back from the DMS with them byte for byte.
     */
    private static byte[] pdf;
    /**
     * Configuration for one test, replaced in connect() before each test. Tests point it at a
     * closed port or another API key and then save it.
     */
    private DMSConfig config;

    @BeforeClass
    public static void startApp() throws Exception {
        dms = TestDMS.startStandIn();
        app = TestDMS.build();
        // Services come from the application's injector, so they share the DAOs that the helpers
        // also fetch from the injector.
        service = app.injector().instanceOf(DMSService.class);
        beans = app.injector().instanceOf(DocumentBeanService.class);
        pdf = Files.readAllBytes(DrawnInvoice.pdf().toPath());
    }

    @AfterClass
    public static void stopApp() {
        // Stops the application before the DMS, the reverse of the start order.
        Helpers.stop(app);
        dms.stop();
    }

    @Before
    public void connect() {
        config = TestDMS.connect(app, dms);
    }

    /** A supplier invoice type filed under folder/supplier/year, named by its invoice number, made from a mapping of the invoice type's indexes. */
    private static DMSTypeBind newType(DMSFolder folder) {
        // The folder rule is the supplier name, a slash, then the current year. The name rule is
        // the invoice number. When read back, the folder rule gains a slash before and after these
        // three elements.
        DMSType type = new DMSType(null, "Facture fournisseur", null, true, elements("<Fournisseur>", "/", "systemDate<yyyy>"),
                elements("<Numéro de facture>"), folder);
        // Only the invoice number and the date are mapped as indexes. Read back, the type lists
        // four metadata: a buyer field, the supplier from the third-party type, then these two
        // indexes in this order.
        List<DocIndexExtractor> indexes = new ArrayList<>(List.of(new DocIndexExtractorImpl("INVOICE_NUMBER_INDEX", "Numéro de facture", DocIndexType.VARCHAR, true),
                new DocIndexExtractorImpl("DATE_INDEX", "Date de facture", DocIndexType.DATE, true)));
        // The returned bind carries the ids given by the DMS. Callers use it for getIdType and for
        // the metadata ids that metadataId looks up.
        return service.saveType(service.buildDMSTypeBind(indexes, type, new ThirdPartType(null, "Fournisseur", "SupplierAccount"), TestParties.invoiceType(app)));
    }

    /**
     * Wraps each string as a constant rule element and collects the elements into a mutable
     * ArrayList.
     */
    private static List<VarcharConstantElement> elements(String... constants) {
        return Stream.of(constants).map(VarcharConstantElement::new).collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Inverse of elements, so that rules can be compared as plain string lists.
     */
    private static List<String> constants(List<VarcharConstantElement> elements) {
        return elements.stream().map(VarcharConstantElement::getStringConstant).collect(Collectors.toList());
    }

    /** The drawn invoice stored as a captured document and sent manually with its values, once the DMS actor is done. */
    private static DocumentBean send(DMSTypeBind type) throws Exception {
        DocumentFileInfo info = new DocumentFileInfo("facture.pdf", pdf.length);
        info.setContentType("application/pdf");
        DocumentBean bean = new DocumentBean();
        bean.setFileId(app.injector().instanceOf(DocumentFileDao.class).save(info, new ByteArrayInputStream(pdf)));
        // sendManually starts from VIDEOCODAGE_DONE. A failed send leaves the document in this
        // state, as the down-DMS test checks.
        bean.setState(DocumentState.VIDEOCODAGE_DONE);
        beans.saveDocumentBean(bean);
        // Values are looked up by DMS metadata name, so a metadata without an entry here is sent
        // with a null value.
        Map<String, String> values = Map.of("Acheteur", "Capture SA", "Fournisseur", "ACME", "Numéro de facture", "F-2024-0153", "Date de facture", "15/03/2024");
        service.sendManually(type.getIdType(), bean.getId(), type.getMetadatas().stream()
                .map(m -> new DMSMetadataValue(m, values.get(m.getNameDMSMetadata()))).collect(Collectors.toList()), TestParties.USER);
        // The send runs asynchronously. The loop polls up to 200 times at 50 ms, so at most about
        // 10 seconds, while the state is still SEND_IN_PROGRESS. A document that never leaves that
        // state is returned as it is and fails the caller's assertions.
        for (int i = 0; i < 200 && beans.getDocById(bean.getId()).getState() == DocumentState.SEND_IN_PROGRESS; i++) {
            Thread.sleep(50);
        }
        // Reloaded so that the caller sees the state and outputs written by the send rather than
        // the local bean.
        return beans.getDocById(bean.getId());
    }

    private static String metadataId(DMSTypeBind type, String name) {
        return type.getMetadataByDMSName(name).getIdDMSMetadata();
    }

    private static List<String> names(List<? extends DMSItem> items) {
        return items.stream().map(DMSItem::getName).collect(Collectors.toList());
    }

    private static DMSFolder folder(DMSFolder parent, String name) {
        // Finds a direct child by exact name. orElseThrow fails the test when there is no such
        // child, and the cast fails when the item is a document.
        return (DMSFolder) service.getContentOfDMSFolder(parent).stream().filter(i -> name.equals(i.getName())).findFirst().orElseThrow();
    }

    private static DMSUser dmsUser(String idUser, String login, String password) {
        // The password is stored encrypted with the shared data crypto. Tasks and comments are
        // then fetched and acted on as this user.
        DMSUser user = new DMSUser(idUser, login, null);
        user.cryptPassword(SharedVariables.getInstance().getDataCrypto(), password);
        app.injector().instanceOf(UserDAO.class).save(user);
        return user;
    }

    private static DMSTask taskOf(List<DMSTask> tasks, String idDMS) {
        // Returns null when the user has no task on that document, which the assertNull checks
        // rely on.
        return tasks.stream().filter(t -> idDMS.equals(t.getIdDMSDocument())).findFirst().orElse(null);
    }

    private static int closedPort() throws Exception {
        // Binds an ephemeral port and closes it at once, so nothing listens on the returned port.
        // Pointing the configuration at it makes the DMS unreachable.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void theConfigurationIsStoredEncryptedAndConnectsToTheDMS() throws Exception {
        // Reads the stored configuration through the DAO, not the service, to see it in its
        // encrypted form.
        DMSConfig stored = app.injector().instanceOf(DMSConfigDAO.class).getDMSConfig();
        assertTrue(stored.getCrypted());
        assertNotEquals("admin-secret", stored.getPassword());
        // Through the service, the same password comes back decrypted.
        assertEquals("admin-secret", service.getDBDMSConfig().getPassword());
        assertEquals("6.12.0", service.getDBDMSConfig().getDmsVersion().toString());
        assertTrue(service.checkConnexion());

        // After the configuration is saved with a port that has no listener, the connection check
        // fails.
        config.setPort(String.valueOf(closedPort()));
        service.saveDMSConfig(config, true);
        assertFalse(service.checkConnexion());
    }

    @Test
    public void aTypeIsCreatedWithItsMetadataAndReadThroughItsRule() {
        DMSFolder invoices = service.createFolder(ROOT, "Factures", null);
        DMSTypeBind created = newType(invoices);

        DMSType read = service.getDMSType(created.getIdType());
        assertEquals("Facture fournisseur", read.getNameType());
        assertEquals(List.of("Acheteur", "Fournisseur", "Numéro de facture", "Date de facture"),
                read.getMetadatas().stream().map(DMSMetadata::getNameDMSMetadata).collect(Collectors.toList()));
        assertEquals(read.getMetadatas().stream().map(DMSMetadata::getIdDMSMetadata).collect(Collectors.toList()),
                created.getMetadatas().stream().map(DMSMetadata::getIdDMSMetadata).collect(Collectors.toList()));
        assertEquals(DocIndexType.DATE, read.getMetadataByDMSName("Date de facture").getDocIndexType());
        assertTrue(read.getEnableAutoArchive());
        // Read back, the folder rule has a slash added before and after the three stored elements.
        assertEquals(List.of("/", "<Fournisseur>", "/", "systemDate<yyyy>", "/"), constants(read.getFolderPathBuilder()));
        assertEquals(List.of("<Numéro de facture>"), constants(read.getNameBuilder()));
        // Compares the id and the name in one string, so a failure shows both.
        assertEquals(invoices.getIDDMS() + " Factures", read.getDmsSourcePathFolder().getIDDMS() + " " + read.getDmsSourcePathFolder().getName());
        assertTrue(service.getDMSTypes().stream().anyMatch(t -> t.getIdType().equals(created.getIdType())));

        // saved back as it was read, the type keeps its rule
        service.saveType(new DMSTypeBind(read, TestParties.invoiceType(app)));
        assertEquals(constants(read.getFolderPathBuilder()), constants(service.getDMSType(created.getIdType()).getFolderPathBuilder()));
    }

    @Test
    public void aDocumentSentManuallyIsFiledWhereItsTypeRuleSays() throws Exception {
        DMSFolder invoices = service.createFolder(ROOT, "Factures", null);
        DMSTypeBind type = newType(invoices);

        DocumentBean bean = send(type);
        // A successful send moves the document to DOCUMENT_FINAL and its DMS output to SENT.
        assertEquals(DocumentState.DOCUMENT_FINAL, bean.getState());
        assertEquals(DocumentOutput.STATE.SENT, bean.getDocumentOutputs().getDMSOutput().getState());
        String idDMS = bean.getDocumentOutputs().getIDDMS();
        // Folders created by the rule: first the supplier name, then the current year from
        // systemDate<yyyy>. The year comes from the clock, not from the invoice date.
        DMSFolder year = folder(folder(invoices, "ACME"), Year.now().toString());
        List<DMSItem> filed = service.getContentOfDMSFolder(year);
        // Exactly one item is filed there, named by the invoice number rule and carrying the id
        // recorded on the bean.
        assertEquals(List.of("F-2024-0153 " + idDMS), filed.stream().map(i -> i.getName() + " " + i.getIDDMS()).collect(Collectors.toList()));
        // Metadata come back keyed by DMS metadata id, which is why metadataId is used for the
        // lookups.
        Map<String, String> values = service.getDocumentFromID(idDMS, true).getMetadatas();
        assertEquals("ACME", values.get(metadataId(type, "Fournisseur")));
        // The date entered as day/month/year is stored in year-month-day order.
        assertEquals("2024-03-15", values.get(metadataId(type, "Date de facture")));
    }

    @Test
    public void aDocumentIsReadMovedRenamedMovedToErrorsAndDeleted() throws Exception {
        DocumentBean bean = send(newType(ROOT));
        DMSDocument document = service.getDocumentFromID(bean.getDocumentOutputs().getIDDMS(), false);
        assertEquals("pdf", document.getExtension());
        // The file read back from the DMS matches the uploaded PDF byte for byte.
        assertArrayEquals(pdf, Files.readAllBytes(service.getFileFromDMS(document).toPath()));

        DMSFolder archives = service.createFolder(ROOT, "Archives", null);
        assertTrue(service.moveFiles(archives, List.of(document)));
        // The rename happens after the move, so the archive folder lists the document under its
        // new name.
        service.renameDMSItem(document, "Facture ACME", null);
        assertEquals(List.of("Facture ACME"), names(service.getContentOfDMSFolder(archives)));
        // Creates an "Erreurs" subfolder inside the given folder and returns it. The document then
        // sits only there, and the archive folder lists just that subfolder.
        DMSFolder errors = service.moveFileToErrorFolder(document, archives);
        assertEquals(List.of("Erreurs"), names(service.getContentOfDMSFolder(archives)));
        assertEquals(List.of("Facture ACME"), names(service.getContentOfDMSFolder(errors)));

        // The page image is checked only by its aspect ratio, 540/720 = 0.75 within 0.01, so the
        // rendering resolution doesn't affect the result.
        BufferedImage page = ImageIO.read(service.getPageImg(bean, "1").getContent());
        assertEquals(540 / 720.0, page.getWidth() / (double) page.getHeight(), 0.01);
        List<String> users = new ArrayList<>();
        service.getDMSUsers().forEach(u -> users.add(u.getIdDMSUser() + " " + u.getFullName()));
        // The DMS returns two users, with ids 1 and 2, in that order.
        assertEquals(List.of("1 Administrateur GED", "2 Claire Comptable"), users);

        // After deletion, a lookup by that id returns null.
        service.deleteDocument(bean, false);
        assertNull(service.getDocumentFromID(document.getIDDMS(), false));
    }

    @Test
    public void workflowTasksAreListedValidatedAndRefused() throws Exception {
        DocumentBean bean = send(newType(ROOT));
        String idDMS = bean.getDocumentOutputs().getIDDMS();
        // The local users carry DMS user ids 1 and 2, so that tasks are fetched and validated as
        // those DMS users.
        DMSUser accountant = dmsUser("2", "comptable", "comptable-secret");
        DMSUser admin = dmsUser("1", "admin", "admin-secret");
        // The first workflow has two steps. The first step is the check used below, and the second
        // step is the approval.
        DMSWorkflow workflow = service.getWorkflows().get(0);
        assertEquals(List.of("Validation comptable", "Bon à payer"),
                workflow.getWorkflowTasks().stream().map(DMSWorkflowTask::getTaskName).collect(Collectors.toList()));
        DMSWorkflowTask check = workflow.getWorkflowTasks().get(0);

        // A null status filter lists tasks of any status. The accountant's task on this document
        // starts as NotProcessed.
        DMSTask task = taskOf(service.getTasks(accountant, null), idDMS);
        assertEquals(TaskStatus.NotProcessed, task.getTaskStatus());
        assertEquals(List.of(DMSTaskAction.VALIDATE_ACTION, DMSTaskAction.REJECT_ACTION), task.getAvailableActions());
        // Filtering on Validated leaves this task out until it is validated.
        assertNull(taskOf(service.getTasks(accountant, TaskStatus.Validated), idDMS));
        assertEquals("Facture validée", service.getTask(task.getIdTask(), accountant).getMessageOK());
        // The task is recorded on the bean's DMS output and saved, so that filtering by workflow
        // task id can find the bean.
        bean.getDocumentOutputs().getDMSOutput().addTask(task);
        beans.saveDocumentBean(bean);
        assertEquals(1, service.filtrerDocumentBeanFromTaskID(List.of(bean), check.getIdWorkflowTask(), accountant).size());
        // A workflow task id that matches no step keeps no document.
        assertEquals(0, service.filtrerDocumentBeanFromTaskID(List.of(bean), "12", accountant).size());
        // Gives the status of each DMS document id for the given workflow step.
        assertEquals(Map.of(idDMS, TaskStatus.NotProcessed), service.checkIfDocumentsHasValidateTaskOrWorkflow(List.of(idDMS), check));

        // A validation without a comment goes through. Afterwards the reloaded bean holds no
        // external task for the accountant.
        service.handleExternTaskValidation(accountant, new DMSTaskValidation(true, bean.getId(), task.getIdTask(), null));
        assertNull(beans.getDocById(bean.getId()).getDocumentOutputs().getExternalTask(accountant));
        assertEquals(TaskStatus.Validated, taskOf(service.getTasks(accountant, TaskStatus.Validated), idDMS).getTaskStatus());
        assertEquals(Map.of(idDMS, TaskStatus.Validated), service.checkIfDocumentsHasValidateTaskOrWorkflow(List.of(idDMS), check));

        // the administrator's approval asks for a comment, then is refused with it
        DMSTask approval = taskOf(service.getTasks(admin, null), idDMS);
        // Refusing without a comment does not refuse the task. The call returns a validation whose
        // user action asks for a mandatory comment.
        DMSTaskValidation asked = service.handleExternTaskValidation(admin, new DMSTaskValidation(false, bean.getId(), approval.getIdTask(), null));
        assertTrue(((UserActionComment) asked.getDmsTaskUserAction()).getMandatory());
        service.handleExternTaskValidation(admin, new DMSTaskValidation(false, bean.getId(), approval.getIdTask(), new UserActionComment(true, "Montant faux")));
        assertEquals(Map.of(idDMS, TaskStatus.Refused), service.checkIfDocumentsHasValidateTaskOrWorkflow(List.of(idDMS), workflow.getWorkflowTasks().get(1)));
        // With no step given, the status covers the whole workflow: it is refused here because its
        // second step was refused.
        assertEquals(Map.of(idDMS, TaskStatus.Refused), service.checkIfDocumentsHasValidateTaskOrWorkflow(List.of(idDMS), null));
    }

    @Test
    public void commentsAreAddedAnsweredEditedAndDeleted() throws Exception {
        String idDMS = send(newType(ROOT)).getDocumentOutputs().getIDDMS();
        DMSUser accountant = dmsUser("2", "comptable", "comptable-secret");

        // addNewComment returns the HTTP status code, and 201 means the comment was created. Zero
        // as the id and as the parent marks a new top-level comment.
        assertEquals(201, service.addNewComment(idDMS, new DMSComment(0, "Montant à vérifier", 0, null, null), accountant, null));
        DMSComment first = service.getDMSCommentsFromDocument(idDMS).get(0);
        // The author is the user the comment was added as.
        assertEquals("2", first.getAuthor().getIdDMSUser());
        // A reply refers to its parent through the parent's id.
        assertEquals(201, service.addNewComment(idDMS, new DMSComment(0, "Vérifié", first.getId(), null, null), accountant, null));
        assertTrue(service.editComment(new DMSComment(first.getId(), "Montant vérifié", 0, null, null), accountant));
        assertEquals("Montant vérifié", service.getDMSCommentsFromDocument(idDMS).get(0).getContent());

        // Deleting the parent leaves the reply in place, still pointing at the deleted comment's
        // id.
        assertTrue(service.deleteDMSComments(List.of(String.valueOf(first.getId())), accountant));
        assertEquals(List.of("Vérifié " + first.getId()),
                service.getDMSCommentsFromDocument(idDMS).stream().map(c -> c.getContent() + " " + c.getResponseTo()).collect(Collectors.toList()));
    }

    @Test
    public void indexValuesAreRefreshedFromTheDocumentMetadataInTheDMS() throws Exception {
        DMSTypeBind type = newType(ROOT);
        config.addDmsType(type);
        service.saveDMSConfig(config, false);
        DocumentBean bean = send(type);
        // the invoice number corrected in the DMS
        service.sendFileToDMS(null, bean, type.getIdType(), Map.of(metadataId(type, "Numéro de facture"), "F-2024-0154"));

        // The default generic template of the invoice type supplies extractors whose ids match the
        // indexes mapped in the type.
        Template template = app.injector().instanceOf(TemplateDao.class).getDefaultGenericIndexesTemplateByType(TestParties.invoiceType(app).getId());
        FlatDocumentIndexes captured = new FlatDocumentIndexes();
        Map<String, String> values = Map.of("INVOICE_NUMBER_INDEX", "F-2024-0153", "DATE_INDEX", "15/03/2024");
        // Only the two mapped indexes are filled in, with their captured values.
        template.getExtractors().stream().filter(e -> values.containsKey(e.getId())).forEach(e -> {
            DocumentIndexInfo info = ((SimpleDocIndexExtractor) e).buildIndexInfo();
            info.setValue(new DetectionUnitSource(values.get(e.getId())));
            captured.addInfos(info);
        });
        // The refresh replaces captured values with the DMS metadata. The invoice number becomes
        // the corrected F-2024-0154, while the date keeps its captured day/month/year form.
        FlatDocumentIndexes refreshed = service.refreshFlatDocumentIndexes(bean.getDocumentOutputs().getIDDMS(), template, captured);
        assertEquals("F-2024-0154", refreshed.getIndexInfoValueByID("INVOICE_NUMBER_INDEX", 1));
        assertEquals("15/03/2024", refreshed.getIndexInfoValueByID("DATE_INDEX", 1));
    }

    @Test
    public void aConfigurationWithAnApiKeyConnectsWithTheRightKeyOnly() {
        // Points at the DMS port on the local address, with an API key as the last argument.
        DMSConfig byKey = new DMSConfig(config.getId(), "127.0.0.1", "http://", String.valueOf(dms.port()), new ArrayList<>(), null, null,
                false, true, false, null, false, null, "key-1");
        service.saveDMSConfig(byKey, true);
        assertTrue(service.checkConnexion());
        // Changing only the key makes the connection check fail.
        byKey.setApiKey("key-2");
        service.saveDMSConfig(byKey, true);
        assertFalse(service.checkConnexion());
    }

    @Test
    public void aDocumentSentWhileTheDMSIsDownFailsAndIsSentAgainLater() throws Exception {
        DMSTypeBind type = newType(ROOT);
        config.setPort(String.valueOf(closedPort()));
        service.saveDMSConfig(config, true);

        // send() returns once the state leaves SEND_IN_PROGRESS. With no listener on the port, the
        // document stays VIDEOCODAGE_DONE and its DMS output is marked FAILED.
        DocumentBean failed = send(type);
        assertEquals(DocumentState.VIDEOCODAGE_DONE, failed.getState());
        assertEquals(DocumentOutput.STATE.FAILED, failed.getDocumentOutputs().getDMSOutput().getState());

        // Restores a working configuration before the resend.
        connect();
        // Resent with an empty list of metadata values.
        service.sendManually(type.getIdType(), failed.getId(), List.of(), TestParties.USER);
        // Here the poll waits for DOCUMENT_FINAL itself, up to 200 × 50 ms.
        for (int i = 0; i < 200 && beans.getDocById(failed.getId()).getState() != DocumentState.DOCUMENT_FINAL; i++) {
            Thread.sleep(50);
        }
        assertEquals(DocumentOutput.STATE.SENT, beans.getDocById(failed.getId()).getDocumentOutputs().getDMSOutput().getState());
    }

    @Test
    public void aDocumentMovedWhereItsNameIsTakenIsRenamed() throws Exception {
        DMSTypeBind type = newType(ROOT);
        DMSFolder archives = service.createFolder(ROOT, "Archives", null);
        for (int i = 0; i < 2; i++) {
            // Both documents are named by the same invoice number and moved into the same folder.
            service.moveFiles(archives, List.of(service.getDocumentFromID(send(type).getDocumentOutputs().getIDDMS(), false)));
        }
        // The second move finds the name already taken, and " (1)" is appended to the name.
        assertEquals(List.of("F-2024-0153", "F-2024-0153 (1)"), names(service.getContentOfDMSFolder(archives)));
    }
}
