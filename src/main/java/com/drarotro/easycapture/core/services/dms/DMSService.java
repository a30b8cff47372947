/*
 * Connects the capture application to a document-management server over its HTTP API. It uploads
 * captured documents with metadata and browses, creates, moves and renames folders. It also reads
 * and defines document types, users, comments and workflow tasks, and rebuilds capture index
 * values from the metadata stored on the server. Every request goes to a base URL built from the
 * current DMSConfig and authenticates with either an API key or basic auth. Each call blocks for
 * up to timeoutSend milliseconds, and most failures force a connection re-check that refreshes the
 * cached connectionStatus. Workflow status lookups use batched calls on servers at or above 6.10.5
 * and fall back to one request per document otherwise.
 */
package com.drarotro.easycapture.core.services.dms;

import akka.actor.ActorRef;
import akka.stream.javadsl.FileIO;
import akka.stream.javadsl.Source;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.drarotro.common.SharedVariables;
import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.common.tools.pictures.PictConvertEngine;
import com.drarotro.common.tools.pictures.PictConvertEngineImpl;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.IOBConfiguration;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.common.utils.OBFileUtil;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.actors.messages.DMSMessage;
import com.drarotro.easycapture.core.business.document.builder.DocIndexArticleLine;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorSimpleGroup;
import com.drarotro.easycapture.core.business.document.builder.DocIndexScriptExtractor;
import com.drarotro.easycapture.core.business.document.builder.SimpleDocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.rules.element.VarcharConstantElement;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.index.ArticleLineInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.dao.bean.DMSConfigDAO;
import com.drarotro.easycapture.core.dao.general.AppInformationDAO;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.DocumentFileInfo;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputDMS;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputs;
import com.drarotro.easycapture.core.model.expirables.ExpirableBool;
import com.drarotro.easycapture.core.model.general.AppInformation;
import com.drarotro.easycapture.core.model.general.OBVersion;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.output.ForbiddenCharProcess;
import com.drarotro.easycapture.core.model.output.OutputType;
import com.drarotro.easycapture.core.model.output.dms.DMSComment;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.model.output.dms.DMSConnectionType;
import com.drarotro.easycapture.core.model.output.dms.DMSDocument;
import com.drarotro.easycapture.core.model.output.dms.DMSFolder;
import com.drarotro.easycapture.core.model.output.dms.DMSItem;
import com.drarotro.easycapture.core.model.output.dms.grammar.DMSParser;
import com.drarotro.easycapture.core.model.output.dms.grammar.ParseException;
import com.drarotro.easycapture.core.model.output.dms.grammar.TokenMgrError;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadata;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadataBind;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadataList;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadataValue;
import com.drarotro.easycapture.core.model.output.dms.type.DMSType;
import com.drarotro.easycapture.core.model.output.dms.type.DMSTypeBind;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSTask;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSTaskAction;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSTaskValidation;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSWorkflow;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSWorkflowTask;
import com.drarotro.easycapture.core.model.output.dms.workflow.TaskStatus;
import com.drarotro.easycapture.core.model.part.ThirdPartType;
import com.drarotro.easycapture.core.model.users.DMSUser;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.document.DocumentBeanService;
import com.drarotro.easycapture.core.services.document.FlatDocumentIndexService;
import com.drarotro.easycapture.core.services.logs.LogService;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import javax.inject.Named;

import org.apache.commons.io.FilenameUtils;
import org.joda.time.Duration;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import play.Logger;
import play.libs.ws.WSClient;
import play.libs.ws.WSRequest;
import play.libs.ws.WSResponse;
import play.mvc.Http;

/**
 * Singleton scope gives the whole injector a single connection-status cache, configuration hash
 * and workflow taxonomy id.
 */
@Singleton
public class DMSService extends IDMSService {

    private static final Logger.ALogger logger = Logger.of(DMSService.class);
    /**
     * Grammar token that opens a type's tree rule as "idFolder<ID>". buildGrammarTreeForDMSType
     * writes it, and getDMSSourcePathFolder strips it to recover the source folder id.
     */
    private static final String GRAMMAR_TOKEN_ID_FOLDER = "idFolder";
    /**
     * Threshold for workflow status checks: a stored server version at or above it selects the
     * batched lookup in checkIfDocumentsHasValidateTaskOrWorkflow.
     */
    private static final OBVersion DMS_VERSION_6_10_5 = new OBVersion("6.10.5");
    /**
     * Threshold for task lookups: below it a task is fetched through the v2 route and retried on
     * v3; at or above it only the v3 route is used.
     */
    private static final OBVersion DMS_VERSION_6_11_3 = new OBVersion("6.11.3");
    /**
     * Default values for the deviceName and deviceID headers added to v3 requests, used only when
     * the tools.dms.device.name and tools.dms.device.ID settings are absent.
     */
    private static final String DMS_DEVICE_NAME = "OB_CAPTURE_ORIGINAL_NAME";
    private static final String DMS_DEVICE_ID = "OB_CAPTURE_ORIGINAL_ID_2A74A";
    /**
     * Computed once at construction. When false, checkConnexion returns false without sending any
     * request, so the cached status stays false.
     */
    private final boolean isDMSActivated;
    private final IOBConfiguration conf;
    private final WSClient wSClient;
    private final MessagesI18n messagesI18n;
    private final LogService logService;
    /**
     * Timeout in milliseconds applied to every blocking wait on a server response (default 40000).
     */
    private final int timeoutSend;
    /**
     * Only exposed through getMaxItemsBulkOperation; no request here splits its items by this
     * limit.
     */
    private final int maxItemsOfBulkOperation;
    private final AppInformationDAO appInformationDAO;
    private final DMSConfigDAO dmsConfigDAO;

    /**
     * Cached outcome of the last connection check. It expires after
     * tools.dms.cache.connection.status milliseconds (default 3600000, one hour), after which
     * checkConnexion asks the server again.
     */
    private final ExpirableBool connectionStatus;

    private final DocumentBeanService documentBeanService;

    private final OBCrypto obCrypto;

    private final FlatDocumentIndexService flatDocumentIndexService;
    /**
     * -1 marks "never initialised". getDMSConfigHashCode returns 0 for a null config, so even a
     * first null config differs from the sentinel and is applied.
     */
    private int hashDMSConfig = -1;
    /**
     * Lazily filled id of the taxonomy named "workflow". It is reused until a failed connection
     * check clears it, which forces a fresh lookup afterwards.
     */
    private String typeWorkflowID;
    /**
     * Receives DMSMessage.SendDocument messages from sendManually, so the actual upload runs
     * outside the caller's thread.
     */
    private ActorRef dmsActor;


    @Inject
    public DMSService(IOBConfiguration configuration, WSClient pWSClient, MessagesI18n pMessagesI18n, LogService pLogService, AppInformationDAO pAppInformationDAO, DMSConfigDAO pDmsConfigDAO, DocumentBeanService documentBeanService, FlatDocumentIndexService flatDocumentIndexService, @Named("DMSActor") ActorRef dmsActor  ) {
        // The status starts as false, so the first non-forced checkConnexion always contacts the
        // server.
        this.connectionStatus = new ExpirableBool(false,new Duration(configuration.getInt("tools.dms.cache.connection.status",3600000)));
        this.conf = configuration;
        this.wSClient = pWSClient;
        this.timeoutSend = this.conf.getInt("app.output.dms.sendDocument.timeout", 40000);
        this.maxItemsOfBulkOperation = this.conf.getInt("app.output.dms.bulkOperations.maxitems", 10);
        // DMS is active only when the tools.output list contains the exact enum name of
        // OutputType.DMS.
        this.isDMSActivated = Arrays.asList(conf.getStringArray("tools.output")).contains(OutputType.DMS.name());
        this.messagesI18n = pMessagesI18n;
        this.logService = pLogService;
        this.appInformationDAO = pAppInformationDAO;
        this.dmsConfigDAO = pDmsConfigDAO;
        this.documentBeanService = documentBeanService;
        this.dmsActor = dmsActor;
        this.flatDocumentIndexService = flatDocumentIndexService;
        // Shared crypto used to decrypt per-user DMS passwords before they are placed in
        // basic-auth headers.
        this.obCrypto = SharedVariables.getInstance().getDataCrypto();
    }

    /**
     * Folder id "1" is the default parent for browsing, for type rule trees and for uploads, which
     * also post idParentFolder "1".
     */
    private DMSFolder getDMSRootFolder() {
        return new DMSFolder("1", "DMS root Folder");
    }


    @Override
    public void initDMSConfig(DMSConfig dmsConfig) {
        int newHashDMSConfig = getDMSConfigHashCode(dmsConfig);
        if (this.hashDMSConfig == -1 || this.hashDMSConfig != newHashDMSConfig) {
            this.hashDMSConfig = newHashDMSConfig;
            this.setDmsConfig(dmsConfig);
            this.checkConnexion(true);
        }
    }

    /**
     * A null config hashes to 0, which keeps it distinct from the -1 sentinel; the later
     * connection test then fails because there is no config.
     */
    private int getDMSConfigHashCode(DMSConfig dmsConfig) {
        int result = 0;
        if (dmsConfig != null) {
            result = dmsConfig.hashCode();
        }
        return result;
    }

    /**
     * Returns the SHA-1 of the whole file read into memory, or "" if the read fails. An empty hash
     * makes sendFileToDMS leave out the checksum headers.
     */
    private String getDocumentHash(File pFile) {
        String result = "";
        try {
            result = DataUtil.generateSHA1FromBytes(Files.readAllBytes(pFile.toPath()));
        } catch (final IOException e) {
            logger.error("cannot generate document hash for DMS", e);
        }
        return result;
    }

    @Override
    public DocumentOutputDMS sendFileToDMS(File fileTemp, DocumentBean bean, final String idDMSType, final Map<String, String> listMetadatasValue) {
        boolean isUpdate = false;
        // Reusing the bean's existing output object means its state and id are changed in place. A
        // freshly built one is only returned and is not attached to the bean here.
        DocumentOutputDMS documentOutputDMS = bean.getDocumentOutputs().getDMSOutput();
        if (documentOutputDMS == null) {
            documentOutputDMS = new DocumentOutputDMS();
        }
        if (documentOutputDMS.getIdDMSDocument() != null && !documentOutputDMS.getIdDMSDocument().isEmpty()) {
            isUpdate = true;
        }
        final DMSConfig dmsConfig = this.getDmsConfig();
        // Without a configuration no request is built and the output is marked FAILED.
        if (dmsConfig == null) {
            logger.error("DMS not configured");
            documentOutputDMS.setState(DocumentOutput.STATE.FAILED);
            return documentOutputDMS;
        }
        try {
            String documentHash = "";
            // Built with the v1 helper, which uses the path as given, so the full /ws/v2 path is
            // written here.
            String server = "/ws/v2/document";
            if (isUpdate) {
                server = server + "/" + documentOutputDMS.getIdDMSDocument();
            }


            final ArrayList<Http.MultipartFormData.Part> parts = new ArrayList<>();
            if (!isUpdate) {
                if (fileTemp != null) {
                    // The file part is labelled text/plain whatever the file holds and is streamed
                    // from disk through FileIO.
                    parts.add(new Http.MultipartFormData.FilePart("file", fileTemp.getName(), "text/plain", FileIO.fromFile(fileTemp)));
                    documentHash = this.getDocumentHash(fileTemp);
                }
                parts.add(new Http.MultipartFormData.DataPart("idParentFolder", "1"));
                parts.add(new Http.MultipartFormData.DataPart("path", ""));
                parts.add(new Http.MultipartFormData.DataPart("name", bean.getId()));
            }
            // Metadata is only sent together with a type id, and listMetadatasValue must then be
            // non-null. Entries with a null key are skipped.
            if (idDMSType != null) {
                parts.add(new Http.MultipartFormData.DataPart("type", idDMSType));
                for (final Map.Entry<String, String> metadata : listMetadatasValue.entrySet()) {
                    if (metadata.getKey() != null) {
                        String keyArray = metadata.getKey();
                        if (isUpdate) {
                            // Example: on update, metadata key "12" is posted as "metadatas[12]".
                            keyArray = "metadatas[" + metadata.getKey() + "]";
                        }
                        parts.add(new Http.MultipartFormData.DataPart(keyArray, metadata.getValue()));
                    }
                }
            }

            final WSRequest dmsRequest = this.getWSV1DMSRequest(server);
            // Checksum headers appear only when a hash was computed, which happens only on
            // creation with a readable file.
            if (!documentHash.isEmpty()) {
                dmsRequest.addHeader("OB-CHECKSUM", documentHash);
                dmsRequest.addHeader("OB-CHECKSUM-ALGO", "sha1");
            }
            final CompletionStage<WSResponse> completionStage = dmsRequest.post(Source.from(parts));
            // Blocks up to timeoutSend ms. A slow server lands in the TimeoutException branch,
            // which logs the configured timeout.
            final WSResponse responsePortal = completionStage.toCompletableFuture().get(this.timeoutSend, TimeUnit.MILLISECONDS);

            // Both 200 and 201 count as success; any other status fails the send and forces a
            // connection re-check.
            if (responsePortal.getStatus() != 200 && responsePortal.getStatus() != 201) {
                logger.error("DMS Send Fail " +" =====> " + responsePortal.getStatus() + " message :" + responsePortal.getBody());
                documentOutputDMS.setState(DocumentOutput.STATE.FAILED);
                this.checkConnexion(true);
            } else {
                logger.info(" DMS Send success =====> " + responsePortal.getBody());
                if (!isUpdate) {
                    // Only creation reads a new id; an update keeps the id the output already had.
                    documentOutputDMS.setIdDMSDocument(this.extractIDDMS(responsePortal));
                }
                documentOutputDMS.setState(DocumentOutput.STATE.SENT);
            }
        } catch (TimeoutException e) {
            logger.error("Timeout when attempting to send document to DMS. Actual Timeout: " + this.timeoutSend + " ms", e);
            documentOutputDMS.setState(DocumentOutput.STATE.FAILED);
            this.checkConnexion(true);
        } catch (final Exception e) {
            logger.error("Error sending document to DMS", e);
            documentOutputDMS.setState(DocumentOutput.STATE.FAILED);
            this.checkConnexion(true);
        }
        return documentOutputDMS;
    }

    /**
     * Joins all Content-Location header values and keeps the last path segment, e.g.
     * "/ws/v2/document/345" gives "345". Because split drops trailing empty strings, "/x/345/"
     * also gives "345". Returns null when the header is absent.
     */
    private String extractIDDMS(final WSResponse responsePortal) {
        final List<String> headerContentLocation = responsePortal.getHeaderValues("Content-Location");
        if (headerContentLocation != null && !headerContentLocation.isEmpty()) {
            final String[] splitResponseLocation = String.join("", headerContentLocation).split("/");
            return splitResponseLocation[splitResponseLocation.length - 1];
        }
        return null;
    }
    @Override
    public boolean checkConnexion() {
        return this.checkConnexion(false);
    }
    /**
     * Only a cached, unexpired true short-circuits. A cached false always triggers a new request,
     * as does pForceRefresh. The fresh result is stored back into connectionStatus.
     */
    public boolean checkConnexion(final boolean pForceRefresh) {
        if (!this.isDMSActivated) {
            return false;
        }
        if (!pForceRefresh && !this.connectionStatus.isWasted() && this.connectionStatus.getValue()) {
            return true;
        }
        this.connectionStatus.setValue(this.checkConnexionRequest());
        return this.connectionStatus.getValue();
    }

    /**
     * Calls GET /ws/v2/version and treats status 200 as connected. If the reported version
     * compares as different from the stored one, the config is updated and persisted through
     * saveDMSConfig without a forced refresh.
     */
    private boolean checkConnexionRequest() {
        if (this.getDmsConfig() == null) {
            return false;
        }
        try {
            final CompletionStage<WSResponse> home = this.getWSV2DMSRequest("version").get();
            final WSResponse completionStage = home.toCompletableFuture().get(this.timeoutSend, TimeUnit.MILLISECONDS);
            if (completionStage.getStatus() == 200) {
                // findValues collects every "version" under the first "app" node, and the list's
                // text form is what OBVersion receives.
                final OBVersion obversion =  new OBVersion(completionStage.asJson().findPath("app").findValues("version").toString());
                if (obversion.isHigherThan(this.getDmsConfig().getDmsVersion()) != 0) {
                    this.getDmsConfig().setDmsVersion(obversion);
                    this.saveDMSConfig(this.getDmsConfig(),false);
                    logger.info("Get newest dms version : " + this.getDmsConfig().getDmsVersion());
                }
                return true;
            }
        } catch (final Exception e) {
            logger.error("DMS check connection error", e);
        }
        // Reached on any failure or non-200 status: clearing the cached workflow taxonomy id makes
        // getTypeIDWorkflow fetch it again once the server answers.
        this.typeWorkflowID = null;
        return false;
    }

    @Override
    public DocumentFile getPageImg(final DocumentBean bean, String page) throws Exception {
        File pdf = null;
        DocumentFile docFile = null;
        InputStream in = null;
        File pngImage = null;
        try {
            int pagei = Integer.parseInt(page);
            final DocumentOutputs outputs = bean.getDocumentOutputs();
            // A missing output, a null id or an empty id all yield null without contacting the
            // server.
            if ((outputs.getDMSOutput() == null || outputs.getIDDMS() == null) || (outputs.getIDDMS().equals(""))) {
                return docFile;
            }
            // The temp name joins bean id and page, e.g. bean "A7" page "2" gives "A72.pdf". The
            // file is deleted below once the page is rendered.
            pdf = this.getFileFromDMS(outputs.getDMSOutput().getIdDMSDocument(), bean.getId() + page + ".pdf");
            if (pdf != null) {
                final PictConvertEngine pictConverter = new PictConvertEngineImpl(this.conf);
                // Render resolution comes from tools.pdfToImage.tiffDpi, defaulting to 200 DPI.
                final float imgDPI = this.conf.getFloat("tools.pdfToImage.tiffDpi", 200);
                pngImage = pictConverter.pdfToImagePage(pdf, imgDPI, true, pagei);
                if (pngImage != null) {
                    final DocumentFileInfo docFileInfo = new DocumentFileInfo(pngImage.getName(), pngImage.length());
                    // Set ContentType
                    docFileInfo.setContentType("image/png");

                    in = new FileInputStream(pngImage);
                    // The stream is copied before the PNG is deleted on the next lines, so the
                    // returned DocumentFile does not depend on the temp file.
                    docFile = new DocumentFile("", DataUtil.cloneInputStream(in), docFileInfo);

                    in.close();
                    pngImage.delete();
                }
                pdf.delete();
            } else {
                return null;
            }
        } catch (final Exception e) {
            // On supprime les fichiers temporaires puisqu'il y a une exception
            if (pngImage != null && pngImage.exists()) {
                pngImage.delete();
            }
            if (in != null) {
                in.close();
            }
            if (pdf != null) {
                pdf.delete();
            }
            logger.error("Error in Image File Conversion: " + e.getMessage(), e);
            // The exception is rethrown after cleanup, so callers see the original failure rather
            // than a null result.
            throw e;
        }
        return docFile;
    }


    /**
     * Plain concatenation of protocol, address, ":" and port. The protocol value must therefore
     * carry its own scheme separator, since nothing is inserted between it and the address.
     */
    private String getDMSURL() {
        return this.getDmsConfig().getProtocol() + this.getDmsConfig().getAddress() + ":" + this.getDmsConfig().getPort();
    }

    /**
     * Basic authentication with explicit credentials; used for config credentials and for per-user
     * calls.
     */
    private WSRequest getRequestBasicAuth(final String url, final String pLogin, final String pMdp) {
        return this.getUrlRequest(url).setAuth(pLogin, pMdp);
    }
    /**
     * API-key mode sends the header "Authorization: Key <apiKey>" instead of basic auth.
     */
    private WSRequest getRequestAPIKeyAuth(final String url, final String pAPIKey) {
        return this.getUrlRequest(url).addHeader("Authorization", "Key " + pAPIKey);
    }

    /**
     * The path is appended directly to the base URL, so callers pass paths starting with "/".
     */
    private WSRequest getUrlRequest(String url) {
        return this.wSClient.url(this.getDMSURL() + url);
    }

    /**
     * Explicit credentials always mean basic auth, whatever the configured connection type.
     */
    private WSRequest getWSV1DMSRequest(final String url, final String pLogin, final String pMdp) {
        return this.getRequestBasicAuth(url, pLogin, pMdp);
    }
    /**
     * Chooses the API key or the configured login and password according to the config's
     * connection type.
     */
    private WSRequest getWSV1DMSRequest(final String url) {
        if (this.getDmsConfig().getDmsConnectionType() == DMSConnectionType.API_Key) {
            return this.getRequestAPIKeyAuth(url, this.getDmsConfig().getApiKey());
        }
        return this.getRequestBasicAuth(url, this.getDmsConfig().getLogin(), this.getDmsConfig().getPassword());
    }

    /**
     * Example: "version" becomes "/ws/v2/version".
     */
    private String prefixAPI_V2(final String url) {
        return "/ws/v2/" + url;
    }
    private WSRequest getWSV2DMSRequest(final String url, final String pLogin, final String pMdp) {
        return this.getRequestBasicAuth(this.prefixAPI_V2(url), pLogin, pMdp);
    }
    private WSRequest getWSV2DMSRequest(final String url) {
        if (this.getDmsConfig().getDmsConnectionType() == DMSConnectionType.API_Key) {
            return this.getRequestAPIKeyAuth(this.prefixAPI_V2(url), this.getDmsConfig().getApiKey());
        }
        return this.getRequestBasicAuth(this.prefixAPI_V2(url), this.getDmsConfig().getLogin(), this.getDmsConfig().getPassword());
    }

    /**
     * Per-user variant: decrypts the user's stored password with obCrypto and uses that user's
     * basic-auth credentials instead of the service account.
     */
    private WSRequest getWSV2DMSRequest(final String url, final DMSUser pOBUser) {
        return this.getWSV2DMSRequest(url, pOBUser.getLogin(), pOBUser.unCryptPassword(this.obCrypto));
    }
    /**
     * v3 routes are absolute paths such as "/tasks/ws/..." and are not prefixed; they also carry
     * the device headers.
     */
    private WSRequest getWSV3DMSRequest(final String url, final DMSUser pOBUser) {
        return this.getWSV3DMSRequest(url, pOBUser.getLogin(), pOBUser.unCryptPassword(this.obCrypto));
    }

    private WSRequest getWSV3DMSRequest(final String url, final String pLogin, final String pMdp) {
        return this.addOptionnalHeader(this.getRequestBasicAuth(url, pLogin, pMdp));
    }

    /**
     * Service-account v3 request: uses the configured auth mode, then adds the device headers.
     */
    private WSRequest getWSV3DMSRequest(final String url) {
        return this.addOptionnalHeader(this.getWSV1DMSRequest(url));
    }

    /**
     * Adds the headers to the request it receives and returns that same request, so the v3
     * builders rely on the request being changed in place.
     */
    private WSRequest addOptionnalHeader(WSRequest pWsRequest){
        pWsRequest.addHeader("deviceName",this.conf.getString("tools.dms.device.name", DMSService.DMS_DEVICE_NAME));
        pWsRequest.addHeader("deviceID",this.conf.getString("tools.dms.device.ID", DMSService.DMS_DEVICE_ID));
        return pWsRequest;
    }

    /**
     * Fetches document/types and gathers every "type" object under the first "types" node. The
     * gathered list's text form is a JSON array, which is parsed again into one node per type.
     * Returns null on a non-200 status or on an error, and an error also forces a connection
     * re-check.
     */
    private Iterator<JsonNode> getDMSTypesAndMetadata() {
        try {
            final CompletionStage<WSResponse> home = this.getWSV2DMSRequest("document/types").get();
            final WSResponse response = home.toCompletableFuture().get(this.timeoutSend, TimeUnit.MILLISECONDS);
            if (response == null) {
                return null;
            }
            if (response.getStatus() != 200) {
                this.logDMSErrorResponse(response,"Unable to getDMSTypesAndMetadata");
                return null;
            }
            final String dmsTypes = response.asJson().findPath("types").findValues("type").toString();
            final ObjectMapper mapper = new ObjectMapper();
            return mapper.readTree(dmsTypes).iterator();

        } catch (final Exception e2) {
            logger.error("Unable to get DMS types and metadata", e2);
            this.checkConnexion(true);
        }
        return null;
    }
    @Override
    public DMSType getDMSType(final String idType) {
        final List<DMSType> dmsTypes = this.getDMSTypes(idType);
        return !dmsTypes.isEmpty() ? dmsTypes.get(0) : null;
    }

    @Override
    public List<DMSType> getDMSTypes() {
        return this.getDMSTypes(null);
    }

    /**
     * A null id returns every type. Otherwise ids are matched case-insensitively. A failed fetch
     * yields an empty list, not null.
     */
    public List<DMSType> getDMSTypes(final String idDMSType){

        final Iterator<JsonNode> jsoniterator = this.getDMSTypesAndMetadata();
        if (jsoniterator == null) {
            return Collections.emptyList();
        }
        final List<DMSType> dmsTypeList = new ArrayList<>();

        while (jsoniterator.hasNext()) {
            final JsonNode jsonnode = jsoniterator.next();
            final String id = jsonnode.get("id").asText();
            if (idDMSType != null && !idDMSType.equalsIgnoreCase(id)) {
                continue;
            }
            dmsTypeList.add(this.unparseDMSType(jsonnode, id));
        }
        return dmsTypeList;
    }

    /**
     * Turns one type node into a DMSType. Rule fields (active flag, tree, name) are read only when
     * the config allows rule editing and "rule" is an object or array; findValue searches nested
     * nodes too.
     */
    private DMSType unparseDMSType(JsonNode jsonnode, String id) {
        final String name = jsonnode.get("name").asText();

        final JsonNode jsonMetada = jsonnode.get("metadatas");
        boolean ruleActiveB = false;
        List<VarcharConstantElement> treeL = new ArrayList<>();
        List<VarcharConstantElement> nameBuilderL = new ArrayList<>();
        if (this.getDmsConfig() != null && this.getDmsConfig().canConfigDMSRules() && (jsonnode.get("rule") != null && jsonnode.get("rule").isContainerNode())) {
            final JsonNode ruleActive = jsonnode.get("rule").findValue("active");
            final JsonNode tree = jsonnode.get("rule").findValue("tree");
            final JsonNode nameBuilder = jsonnode.get("rule").findValue("name");
            if (ruleActive != null && ruleActive.isBoolean()) {
                ruleActiveB = ruleActive.asBoolean();
            }
            if (tree != null && tree.asText() != null) {
                treeL = this.dmsPathToCaptureList(tree.asText());
            }
            if (nameBuilder != null && nameBuilder.asText() != null) {
                nameBuilderL = this.dmsPathToCaptureList(nameBuilder.asText());
            }

        }
        // If the tree's first element resolves to a server folder, that element becomes the source
        // folder and is removed from the path. Otherwise the root folder "1" is used and the tree
        // is left as parsed.
        DMSFolder dmsSourcePathFolder = getDMSSourcePathFolder(treeL);
        if (dmsSourcePathFolder != null) {
            treeL.remove(0);
        } else {
            dmsSourcePathFolder = this.getDMSRootFolder();
        }
        return new DMSType(id, name, this.getMetadatas(jsonMetada), ruleActiveB, treeL, nameBuilderL, dmsSourcePathFolder);
    }

    /**
     * Any first element is tried as a folder id after removing "idFolder<" and every ">", e.g.
     * "idFolder<42>" gives "42". getDMSFolderInfos then returns null for an id the server does not
     * know.
     */
    private DMSFolder getDMSSourcePathFolder(List<VarcharConstantElement> pPath) {
        if (pPath != null && !pPath.isEmpty()) {
            final String folderID = (String)(pPath.get(0).getStringConstant().replace(DMSService.GRAMMAR_TOKEN_ID_FOLDER + "<", "").replace(">",""));
            return this.getDMSFolderInfos(folderID);
        }
        return null;
    }

    /**
     * Null, empty and literal "null" (any case) paths yield an empty list. Parser errors are
     * logged and also give an empty list, so a broken rule reads as no rule.
     */
    private List<VarcharConstantElement> dmsPathToCaptureList(final String path) {
        if (path != null && !path.isEmpty() && !"null".equalsIgnoreCase(path)) {
            try {
                final DMSParser parser = new DMSParser(new StringReader(path));
                return parser.parse().stream().map(VarcharConstantElement::new).collect(Collectors.toList());
            } catch (TokenMgrError | ParseException e) {
                logger.error("Cannot parse DMS Path : " + path, e);
            }
        }
        return Collections.emptyList();
    }

    /**
     * Reads each element's nested "metadata" object into DMSMetadata. LIST and SUBLIST become
     * VARCHAR and INT becomes NUMERIC. A VARCHAR that has a "list" node becomes a DMSMetadataList
     * with its values. Type names that DocIndexType.valueOf rejects become UNKNOWN.
     */
    public List<DMSMetadata> getMetadatas(final JsonNode pMetadataList) {
        final List<DMSMetadata> dmsTypeList = new ArrayList<>();
        if (pMetadataList != null && pMetadataList.isArray()) {
            for (final JsonNode temp : pMetadataList) {
                final String ObItemFolder = temp.findPath("metadata").get("name").asText();
                final String idPortal = temp.findPath("metadata").get("id").asText();
                String type = temp.findPath("metadata").get("type").asText();
                final boolean mandatory = temp.findPath("metadata").get("mandatory").asBoolean();

                try {
                    if ("LIST".equalsIgnoreCase(type) || "SUBLIST".equalsIgnoreCase(type)) {
                        type = "VARCHAR";
                    }
                    if ("INT".equalsIgnoreCase(type)) {
                        type = "NUMERIC";
                    }
                    // The comparison is case-sensitive, so only a type that is exactly "VARCHAR"
                    // at this point, including converted LIST and SUBLIST types, is checked for a
                    // value list.
                    if (type != null && "VARCHAR".equals(type) && temp.findPath("metadata").get("list") != null) {
                        final JsonNode listNode = temp.findPath("metadata").get("list");
                        final DMSMetadataList metadataList = new DMSMetadataList(idPortal, ObItemFolder, DocIndexType.valueOf(type), mandatory, null);
                        if(listNode.get("values") != null && listNode.get("values").isArray()){
                            listNode.get("values").forEach(v -> metadataList.addValue(v.asText()));
                        }
                        dmsTypeList.add(metadataList);
                    } else {
                        // valueOf needs an exact enum name. A type such as "Date" throws
                        // IllegalArgumentException and is stored as UNKNOWN by the catch below.
                        dmsTypeList.add(new DMSMetadata(idPortal, ObItemFolder, DocIndexType.valueOf(type), mandatory));
                    }

                } catch (final IllegalArgumentException iae) {
                    logger.warn("Can't add element of type:" + type);
                    dmsTypeList.add(new DMSMetadata(idPortal, ObItemFolder, DocIndexType.UNKNOWN, mandatory));
                }

            }
        }
        return dmsTypeList;
    }

    @Override
    public DMSTypeBind saveType(final DMSTypeBind pDMSTypeBind) {
        try {
            final boolean isNew = pDMSTypeBind.getIdType() == null || pDMSTypeBind.getIdType().isEmpty();
            final String url;
            if (pDMSTypeBind.getIdType() != null && !pDMSTypeBind.getIdType().isEmpty()) {
                url = "document/type/" + pDMSTypeBind.getIdType();
            } else {
                url = "document/types";
            }
            WSRequest requestType = this.getWSV2DMSRequest(url).addQueryParameter("name", pDMSTypeBind.getNameType());
            if (this.getDmsConfig() != null && this.getDmsConfig().canConfigDMSRules()) {
                String newGrammarTree = this.buildGrammarTreeForDMSType(pDMSTypeBind);
                // The name rule is the plain concatenation of the name-builder constants with no
                // separator.
                String newGrammarName = pDMSTypeBind.getNameBuilder().stream()
                        .map(VarcharConstantElement::getStringConstant)
                        .collect(Collectors.joining(""));
                // The active flag is sent as "1" when enabled and the text "false" otherwise.
                requestType = requestType
                    .addQueryParameter("rule-active", pDMSTypeBind.getEnableAutoArchive() ? "1" : "false")
                    .addQueryParameter("grammar-tree", newGrammarTree)
                    .addQueryParameter("grammar-name", newGrammarName);

            }
            final CompletionStage<WSResponse> home = requestType.post("");
            final WSResponse wsResponse = home.toCompletableFuture().get(this.timeoutSend, TimeUnit.MILLISECONDS);
            if (wsResponse.getStatus() == 200 || wsResponse.getStatus() == 201) {
                final JsonNode typeJSON = wsResponse.asJson().findPath("type");
                // findPath gives a missing node rather than null when "type" is absent, so only
                // the get("id") check decides whether an id is stored.
                if (typeJSON != null && typeJSON.get("id") != null) {
                    pDMSTypeBind.setIdType(typeJSON.get("id").asText());
                }
                // Metadata is created only for new types. An update sends the name and rules but
                // leaves the server's metadata untouched.
                if (isNew) {
                    for (final DMSMetadataBind dmsMetadataBind : pDMSTypeBind.getMetadatas()) {
                        // pushSingleMetadata throws on timeout or transport errors. One failure
                        // skips the remaining metadata and the mapping step, and saveType then
                        // returns null.
                        this.pushSingleMetadata(pDMSTypeBind, dmsMetadataBind);
                    }
                    this.createMappingInDMSType(pDMSTypeBind);
                }
                return pDMSTypeBind;
            }
            this.logDMSErrorResponse(wsResponse,"Unable to getDMSTypesAndMetadata");
        } catch (final Exception e2) {
            logger.error("Unable to create \"" + pDMSTypeBind.getNameType() + "\" type", e2);
            this.checkConnexion(true);
        }
        return null;
    }

    /**
     * Builds the tree rule as "idFolder<ID>", then "/" if the first path element does not already
     * start with one, then every path element, and finally ensures a trailing "/". Example: folder
     * 42 with elements "Invoices" and "/Supplier" gives "idFolder<42>/Invoices/Supplier/". With no
     * elements it gives "idFolder<42>/", and without a source folder the root id 1 is used.
     */
    private String buildGrammarTreeForDMSType(final DMSTypeBind pDMSTypeBind) {
        if (pDMSTypeBind == null) {
            return "";
        }
        final StringBuilder strB = new StringBuilder();
        final DMSFolder folder = pDMSTypeBind.getDmsSourcePathFolder() != null ? pDMSTypeBind.getDmsSourcePathFolder() : this.getDMSRootFolder();
        strB.append(DMSService.GRAMMAR_TOKEN_ID_FOLDER).append("<").append(folder.getIDDMS()).append(">");
        if (pDMSTypeBind.getFolderPathBuilder() != null && !pDMSTypeBind.getFolderPathBuilder().isEmpty()) {
            final VarcharConstantElement firstElementPath =  (VarcharConstantElement) pDMSTypeBind.getFolderPathBuilder().get(0);
            if (firstElementPath != null && firstElementPath.getStringConstant() != null && !firstElementPath.getStringConstant().startsWith("/")) {
                strB.append("/");
            }
            pDMSTypeBind.getFolderPathBuilder().forEach(p-> {
                strB.append(p.getStringConstant());
            });
        }
        String path = strB.toString();
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        return path;
    }


    /**
     * Prepares a binding between server metadata and capture extractors. The caller's list is
     * changed: a third-party extractor and then a buyer extractor are inserted at index 0, so the
     * final order is BUYER_INDEX, THIRDPART_INDEX, then the template's extractors. Returns null
     * when pDMSType is null or on any error.
     */
    @Override
    public DMSTypeBind buildDMSTypeBind(List<DocIndexExtractor> docIndexExtractors, final DMSType pDMSType, final ThirdPartType pThirdPartType, final DocumentType pDocumentType) {
        try {
            if (pDMSType == null) {
                return null;
            }
            if (docIndexExtractors == null) {
                docIndexExtractors = new ArrayList<>();
            }
            if (pThirdPartType != null && pThirdPartType.getName() != null) {
                docIndexExtractors.add(0, new DocIndexExtractorImpl("THIRDPART_INDEX", pThirdPartType.getName(), DocIndexType.VARCHAR, true));
            }
            docIndexExtractors.add(0, new DocIndexExtractorImpl("BUYER_INDEX", this.messagesI18n.getMessage("mapping.buyer.name"), DocIndexType.VARCHAR, true));


            final DMSTypeBind dmsTypeBind = new DMSTypeBind(pDMSType, pDocumentType);
            // For a type that exists on the server, each server metadata is bound to the extractor
            // whose index name matches case-insensitively. The loop does not stop at a match, so
            // the last matching extractor wins; with none, the extractor id stays null.
            if (pDMSType.getIdType() != null && !pDMSType.getIdType().isEmpty()) {
                for (final DMSMetadata dmsMetadata : pDMSType.getMetadatas()) {
                    String mappedExtractorId = null;

                    for (final DocIndexExtractor extractor : docIndexExtractors) {
                        // for each DMS metadata try to find its corresponding extractor
                        if (extractor.getDocIndexName() != null && extractor.getDocIndexName().equalsIgnoreCase(dmsMetadata.getNameDMSMetadata())) {
                            mappedExtractorId = extractor.getId();
                        }
                    }
                    dmsTypeBind.addMetadata(new DMSMetadataBind(dmsMetadata, mappedExtractorId));
                }
            } else {
                // For a type not yet on the server, each extractor becomes a proposed metadata
                // with its own name, type and mandatory flag.
                for (final DocIndexExtractor extractor : docIndexExtractors) {
                    dmsTypeBind.addMetadata(new DMSMetadataBind(null, extractor.getDocIndexName(), extractor.getDocIndexType(), extractor.getIsMandatory(), extractor.getId()));
                }
            }

            return dmsTypeBind;
        } catch (final Exception e) {
            logger.error("Error building DMSTypeBind", e);
            this.checkConnexion(true);
        }
        return null;
    }

    /**
     * Re-reads the saved type and rebuilds the binding list in the server's metadata order.
     * Bindings matched by name receive the server metadata id. Server metadata with no binding
     * gets one with an empty extractor id. Bindings the server does not list are dropped. If the
     * type cannot be read, the bindings stay unchanged.
     */
    private void createMappingInDMSType(final DMSTypeBind dmsType) {

        final DMSType currentDMStype = this.getDMSType(dmsType.getIdType());

        DMSMetadataBind actualDMSMetadataBind;
        List<DMSMetadataBind> dmsMetadataBinds = new ArrayList<>();

        if (currentDMStype != null) {
            for (final DMSMetadata captureToDMS : currentDMStype.getMetadatas()) {
                actualDMSMetadataBind = dmsType.getMetadataByDMSName(captureToDMS.getNameDMSMetadata());
                if (actualDMSMetadataBind != null) {
                    actualDMSMetadataBind.setIdDMSMetadata(captureToDMS.getIdDMSMetadata());
                } else {
                    actualDMSMetadataBind = new DMSMetadataBind(captureToDMS, "");
                }
                dmsMetadataBinds.add(actualDMSMetadataBind);
            }
            dmsType.setMetadatas(dmsMetadataBinds);
        }
    }

    /**
     * Declares one metadata on the server type. TEXT is sent as VARCHAR and NUMERIC as DECIMAL,
     * and other types use their own enum name. A non-2xx status is only logged, while transport
     * errors and timeouts propagate to saveType.
     */
    private void pushSingleMetadata(final DMSTypeBind dmsType, final DMSMetadataBind pDMSMetadataBind) throws InterruptedException, ExecutionException, TimeoutException {
        final String name = pDMSMetadataBind.getNameDMSMetadata();
        final String type;
        if (pDMSMetadataBind.getDocIndexType() == DocIndexType.TEXT) {
            type = DocIndexType.VARCHAR.name();
        } else if (pDMSMetadataBind.getDocIndexType() == DocIndexType.NUMERIC) {
            type = DocIndexType.DECIMAL.name();
        } else {
            type = pDMSMetadataBind.getDocIndexType().name();
        }

        final WSResponse wsResponse = this.getWSV2DMSRequest("document/type/" + dmsType.getIdType() + "/metadata")
                .addQueryParameter("name", name)
                .addQueryParameter("type", type)
                .addQueryParameter("mandatory", Boolean.toString(pDMSMetadataBind.getMandatory()))
                .post("").toCompletableFuture().get(this.timeoutSend, TimeUnit.MILLISECONDS);
        if (wsResponse.getStatus() != 200 && wsResponse.getStatus() != 201) {
            this.logDMSErrorResponse(wsResponse,"Unable to pushSingleMetadata" + name);
        }
    }

    @Override
    public Iterable<DMSUser> getDMSUsers() {
        try {
            final List<DMSUser> users = new ArrayList<>();
            final CompletionStage<WSResponse> home = this.getWSV2DMSRequest("users").get();
            final WSResponse wsResponse = home.toCompletableFuture().get(this.timeoutSend, TimeUnit.MILLISECONDS);
            if (wsResponse.getStatus() == 200) {
                final JsonNode response = wsResponse.asJson().get("users");
                final Iterator<JsonNode> jsonUsers = response.iterator();
                while (jsonUsers.hasNext()) {
                    final JsonNode temp = jsonUsers.next();
                    final String userDMSName = temp.findPath("user").get("name").asText();
                    final String userDMSEmail = temp.findPath("user").get("email").asText();
                    final String idUser = temp.findPath("user").get("idUser").asText();
                    if (userDMSName != null && !userDMSName.isEmpty() && idUser != null && !idUser.isEmpty()) {
                        users.add(new DMSUser(idUser, "", null, userDMSName, userDMSEmail));
                    }
                }
            } else {
                this.logDMSErrorResponse(wsResponse,"Unable to getDMSUsers");
            }
            return users;
        } catch (final Exception j) {
            logger.error("Get DMS Users : ", j);
            this.checkConnexion(true);
        }
        return null;
    }

    @Override
    public DMSUser checkUserAuthentification(final String pLogin, final String pMdp) {
        final CompletionStage<WSResponse> home = this.getWSV1DMSRequest("/browse/authentication/", pLogin, pMdp).get();
        try {
            final Document response = home.toCompletableFuture().get(this.timeoutSend, TimeUnit.MILLISECONDS).asXml();
            final NodeList userXML = response.getElementsByTagName("user");
            if (userXML.getLength() <= 0) {
                return null;
            }
            final DMSUser result = new DMSUser("", "", "");
            for (int i = 0; i < userXML.item(0).getChildNodes().getLength(); i++) {
                final Node nodeChild = userXML.item(0).getChildNodes().item(i);
                if (nodeChild != null && nodeChild.getLocalName() != null) {
                    switch (nodeChild.getLocalName()) {
                        case "fullName":
                            result.setFullName(nodeChild.getTextContent());
                            break;
                        case "userName":
                            result.setLogin(nodeChild.getTextContent());
                            break;
                        case "idUser":
                            result.setIdDMSUser(nodeChild.getTextContent());
                            break;
                        default:
                            break;
                    }
                }
            }
            return result;
        } catch (final Exception e) {
            logger.error("Unable to authenticate user " + pLogin);
        }
        return null;
    }

    @Override
    public List<DMSItem> getContentOfDMSFolder(DMSFolder pIDFolder) {
        List<DMSItem> dmsItems = new ArrayList<>();
        if (this.getDmsConfig() == null) {
            return dmsItems;
        }
        try {
            DMSFolder folder = pIDFolder != null ? pIDFolder : this.getDMSRootFolder();
            final String idDMS = folder.getIDDMS();
            final String dmsFolderNam = folder.getName();
            logger.info(" getContentOfDMSFolder : " + dmsFolderNam + "(" + idDMS + ")");
            WSResponse response = this.getWSV2DMSRequest("folder/" + idDMS).get().toCompletableFuture().get(this.timeoutSend, TimeUnit.MILLISECONDS);
            if (response != null) {
                if (response.getStatus() == 200) {
                    dmsItems = this.handleContentOfDMSResponse(response);
                } else {
                    this.logDMSErrorResponse(response,"Unable to getContentOfDMSFolder");
                }
            }
        } catch (final Exception e3) {
            logger.error("Unable to getContentOfDMSFolder error : " + this.getDmsConfig().getLogin(), e3);
            this.checkConnexion(true);
        }
        return dmsItems;
    }

    @Override
    public DMSFolder getDMSFolderInfos(String pIdFolder) {
        if (pIdFolder == null || pIdFolder.isEmpty()) {
            return null;
        }
        DMSFolder dmsFolder = null;
        try {
            final WSResponse response = this.getWSV2DMSRequest("folder/" + pIdFolder + "/info").get().toCompletableFuture().get(this.timeoutSend, TimeUnit.MILLISECONDS);
            if (response == null) {
                return null;
            }
            if (response.getStatus() != 200) {
                logger.error("Unable to getDMSFolderInformation : " + response.getBody());
                return null;
            }
            dmsFolder = this.extractDMSFolder(response.asJson());
        } catch (final Exception e3) {
            logger.error("Unable to getDMSFolderInformation error : " + this.getDmsConfig().getLogin(), e3);
            this.checkConnexion(true);
        }
        return dmsFolder;
    }

    @Override
    public DMSTask getTask(final String pIDTask, final DMSUser pUser) {
        return this.getTask(pIDTask, pUser, false);
    }

    /**
     * Route choice by stored server version: below 6.11.3, the v2 route is tried and then v3 if v2
     * does not answer 200. At or above 6.11.3, only v3 is tried. With no stored version, only v2
     * is tried. Example: version 6.10.5 and v2 answering 404 leads to one v3 retry.
     */
    private DMSTask getTask(final String pIDTask, final DMSUser pUser, boolean forcev3) {
        if (pIDTask == null || pIDTask.isEmpty() || pUser == null) {
            return null;
        }
        try {
            final WSResponse response = this.getTaskWsRequest(pIDTask, pUser, forcev3).get().toCompletableFuture().get(this.timeoutSend, TimeUnit.MILLISECONDS);
            if (response == null) {
                return null;
            }
            if (response.getStatus() == 200) { //OK
                // A single-task response is built in full mode, which reads msgOk and msgKo and
                // ignores availableActions.
                return this.buildDmsTask(response.asJson(), true, pUser);
            }
            if (!forcev3 && this.getDmsConfig() != null && this.getDmsConfig().getDmsVersion() != null && this.getDmsConfig().getDmsVersion().isHigherThan(DMSService.DMS_VERSION_6_11_3) < 0) {
                return this.getTask(pIDTask, pUser, true);
            } else {
                logger.error("Unable to getTask : " + pIDTask + " " + response.getBody());
            }
            return null;

        } catch (final Exception e3) {
            logger.error("Unable to getTask error : " + pIDTask + " " + this.getDmsConfig().getLogin(), e3);
            this.checkConnexion(true);
        }
        return null;

    }

    /**
     * forceV3 skips the version test. A missing config or version counts as "old" and selects the
     * v2 route.
     */
    private WSRequest getTaskWsRequest(final String pIDTask, final DMSUser pUser, boolean forceV3) {
        // /wf/task/{{id_wf_task}}
        if (!forceV3 && (this.getDmsConfig() == null || this.getDmsConfig().getDmsVersion() == null  || this.getDmsConfig().getDmsVersion().isHigherThan(DMSService.DMS_VERSION_6_11_3) < 0)) {
            return this.getWSV2DMSRequest("wf/task/" + pIDTask,pUser);
        } else {
            return this.getWSV3DMSRequest("/tasks/ws/task/" + pIDTask,pUser);
        }
    }

    /**
     * Documents are added before folders. Entries without the required fields are skipped, and
     * documents are read without their metadata.
     */
    private List<DMSItem> handleContentOfDMSResponse(final WSResponse response) {
        final List<DMSItem> dmsItems = new ArrayList<>();
        final JsonNode json = response.asJson();
        if (json != null && json.get("documents") != null && json.get("documents").elements() != null) {
            json.get("documents").elements().forEachRemaining(documentNode -> {
                final DMSDocument doc = this.extractDocument(documentNode,false);
                if (doc != null) {
                    dmsItems.add(doc);
                }
            });
        }
        if (json != null && json.get("folders") != null && json.get("folders").elements() != null) {
            json.get("folders").elements().forEachRemaining(documentNode -> {
                final DMSFolder dmsFolder = this.extractDMSFolder(documentNode);
                if (dmsFolder != null) {
                    dmsItems.add(dmsFolder);
                }
            });
        }

        return dmsItems;
    }

    /**
     * Expects a wrapper of the form {"folder":{"idFolder":..,"name":..}} and returns null when
     * either field is missing.
     */
    private DMSFolder extractDMSFolder(JsonNode documentNode) {
        if (documentNode == null) {
            return null;
        }
        final JsonNode folder = documentNode.get("folder");
        if (folder != null && folder.get("idFolder") != null && folder.get("name") != null) {
            return new DMSFolder(folder.get("idFolder").asText(), folder.get("name").asText());
        }
        return null;
    }

    /**
     * Expects {"document":{idDocument,name,extension}} and returns null if any of the three is
     * missing. With withMetadata, the sibling "metadatas" array must be present; each
     * {"metadata":{idMetadata,value}} entry becomes a map entry keyed by idMetadata, and a
     * repeated id keeps its last value.
     */
    private DMSDocument extractDocument(final JsonNode documentNode, boolean withMetadata) {
        final JsonNode document = documentNode.get("document");
        if (document != null && document.get("idDocument") != null && document.get("name") != null && document.get("extension") != null) {
           final DMSDocument dmsDocument = new DMSDocument(document.get("idDocument").asText(), document.get("name").asText(), document.get("extension").asText());
           if (withMetadata) {

               final HashMap<String,String> metas = new HashMap<>();
               final JsonNode metadatas = documentNode.get("metadatas");

                    metadatas.elements().forEachRemaining(m -> {
                         final JsonNode metadata = m.get("metadata");
                         if (metadata != null) {
                             final String value = metadata.get("value").asText();
                             final String id = metadata.get("idMetadata").asText();
                             metas.put(id, value);
                         }
                    });
               dmsDocument.setMetadatas(metas);
           }
            return dmsDocument;
       }
        return null;
    }

    @Override
    public File getFileFromDMS(final DMSDocument pDmsDocument) {
        // The temp name is "name.extension", so the downloaded copy keeps the document's
        // extension.
        return getFileFromDMS(pDmsDocument.getIDDMS(), pDmsDocument.getName() + "." + pDmsDocument.getExtension());

    }

    @Override
    public File getFileFromDMS(final String pDmsFile, final String tempFileName) {
        OutputStream outputStream = null;
        final String extension = FilenameUtils.getExtension(tempFileName);
        try {
            final File pdf = OBFileUtil.createFileInTempFolder(tempFileName + "_", "." + extension);
            outputStream = new FileOutputStream(pdf);
            final CompletionStage<WSResponse> home = this.getWSV1DMSRequest("/ws/v2/file/" + pDmsFile).get();
            final WSResponse response = home.toCompletableFuture().get(this.timeoutSend, TimeUnit.MILLISECONDS);
            if (response.getStatus() == 200) {
                outputStream.write(response.getBodyAsBytes().toArray());
                outputStream.flush();
                outputStream.close();
                return pdf;
            }
            outputStream.close();
            logger.warn("Fail to retrieve document from DMS : " + pDmsFile + " Status(" + response.getStatus() + ") : " + response.getBody());
        } catch (final Exception e) {
            logger.error("getFileFromDMS throw exception", e);
            if (outputStream != null) {
                try {
                    outputStream.flush();
                } catch (final IOException e1) {
                    logger.error("getFileFromDMS unable to flush outputStream", e1);
                }
                try {
                    outputStream.close();
                } catch (final IOException e1) {
                    logger.error("getFileFromDMS unable to close outputStream", e1);
                }

            }
            this.checkConnexion(true);
        }
        return null;
    }

    @Override
    public DMSFolder createFolder(final DMSFolder pParentFolder, final String pName, final OBUser pUser) {
        try {
            String folderName = this.checkForbiddenChar(pName);
            final ArrayList<Http.MultipartFormData.Part> requestParts = new ArrayList<>();
            requestParts.add(new Http.MultipartFormData.DataPart("idParentFolder", pParentFolder.getIDDMS()));
            requestParts.add(new Http.MultipartFormData.DataPart("name",folderName));
            requestParts.add(new Http.MultipartFormData.DataPart("description", ""));

            final WSResponse response = this.getWSV2DMSRequest("folder").post(Source.from(requestParts)).toCompletableFuture().get(this.timeoutSend, TimeUnit.MILLISECONDS);

            if (response != null && (response.getStatus() == 200 || response.getStatus() == 201)) {
                final String dmsID = this.extractIDDMS(response);
                final String userLogin = pUser != null ? pUser.getLogin() : "CAPTURE_SYSTEM";
                this.logService.sendAddLog(new Log(this.messagesI18n.getMessage("log.message.dms.folder.created") + " " + folderName, Log.ACTION.ADD, Log.TOPIC.DMS, dmsID, userLogin));
                return new DMSFolder(dmsID, folderName);
            }
            if (response != null) {
                logger.error("Unable to create DMS Folder: " + pName + " Status: " + response.getStatus() + " Error: " + response.getBody());
            } else {
                logger.error("Unable to create DMS Folder");
            }
        } catch (final Exception e4) {
            logger.error("Unable to createFolder error ", e4);
            this.checkConnexion(true);
        }
        return null;
    }

    /**
     * Lists the destination once and renames incoming documents whose names already exist there,
     * so the move does not collide.
     */
    private void prepareMoveAction(final DMSFolder pDestination, final List<DMSItem> pItems) {
        if (pItems == null) {
            return ;
        }
        final List<DMSItem> itemInDestination = this.getContentOfDMSFolder(pDestination);
        if (itemInDestination != null) {
            for (final DMSItem item : pItems) {
                this.prepareMoveActionRenameDocument(itemInDestination, item);
            }
        }
    }
    /**
     * Only documents are renamed; folders move with their names unchanged. Suffixes count up
     * against the single snapshot of the destination. Example: "scan" into a folder holding "scan"
     * and "scan (1)" becomes "scan (1)", still collides, and ends as "scan (2)".
     */
    private void prepareMoveActionRenameDocument(final List<DMSItem> itemInDestination, final DMSItem item) {
        if (!(item instanceof DMSDocument)) {
            return ;
        }
        final DMSDocument document = (DMSDocument) item;
        if (document.getName() == null) {
            return ;
        }
        final String originalName = document.getName();
        int nameSuffix = 1;
        while (itemInDestination.stream().anyMatch(i -> document.getName().equals(i.getName()))) {
            // renameDMSItem updates the document's name on success, which is what lets the loop
            // condition see the new name. Stopping on a failed rename avoids looping forever.
            if (this.renameDMSItem(document, originalName + " (" + nameSuffix + ")", null) == null) {
                break;
            }
            nameSuffix++;
        }
    }

    @Override
    public boolean moveFiles(final DMSFolder pDestination, final List<DMSItem> pItems) {
        try {
            this.prepareMoveAction(pDestination, pItems);
            final ArrayList<Http.MultipartFormData.Part> requestParts = new ArrayList<>();
            requestParts.add(new Http.MultipartFormData.DataPart("destinationFolder", pDestination.getIDDMS()));

            for (final DMSItem dmsItem : pItems) {
                if (dmsItem instanceof DMSFolder) {
                    requestParts.add(new Http.MultipartFormData.DataPart("folders[]", dmsItem.getIDDMS()));
                }
                if (dmsItem instanceof DMSDocument) {
                    requestParts.add(new Http.MultipartFormData.DataPart("documents[]", dmsItem.getIDDMS()));
                }
            }

            final WSResponse response = this.getWSV2DMSRequest("move").post(Source.from(requestParts)).toCompletableFuture().get(this.timeoutSend, TimeUnit.MILLISECONDS);

            if (response == null) {
                logger.error("Can't move DMS Documents");
            } else if (response.getStatus() != 200) {
                this.logDMSErrorResponse(response,"Can't move DMS Documents");
            }
            return response != null && response.getStatus() == 200;
        } catch (final Exception e5) {
            logger.error("Unable to moveFiles error ", e5);
            this.checkConnexion(true);
        }
        return false;
    }

    @Override
    public DMSItem renameDMSItem(DMSItem pDMSItem, String pNewName, OBUser pUser) {
        try {
            String newName = this.checkForbiddenChar(pNewName);
            final ArrayList<Http.MultipartFormData.Part> requestParts = new ArrayList<>();
            requestParts.add(new Http.MultipartFormData.DataPart("name", newName));

            final String url = (pDMSItem instanceof DMSDocument) ? "document" : "folder";
            final WSResponse response = this.getWSV2DMSRequest(url + "/" + pDMSItem.getIDDMS()).post(Source.from(requestParts)).toCompletableFuture().get(this.timeoutSend, TimeUnit.MILLISECONDS);
            if (response == null || response.getStatus() != 200) {
                return null;
            } else if (pDMSItem instanceof DMSFolder && pUser != null) {
                this.logService.sendAddLog(new Log(this.messagesI18n.getMessage("log.message.dms.folder.renamed") + " " + newName, Log.ACTION.UPDATE, Log.TOPIC.DMS, pDMSItem.getIDDMS(), pUser.getLogin()));
                logger.info("DMS Documents renamed: " + newName);
            }
            pDMSItem.setName(newName);
            return pDMSItem;
        } catch (final Exception e5) {
            logger.error("Unable to rename DMS Document error ", e5);
            this.checkConnexion(true);
        }
        return null;
    }


    @Override
    public void saveDMSConfig(final DMSConfig pDmsConfig, final boolean pForceRefreshStatus) {
        if (pDmsConfig == null) {
            return;
        }
        pDmsConfig.crypt(this.getDataCrypto());
        this.dmsConfigDAO.save(pDmsConfig);
        pDmsConfig.unCrypt(this.getDataCrypto());
       this.initDMSConfig(pDmsConfig);
       this.checkConnexion(pForceRefreshStatus);
    }

    @Override
    public DMSConfig getDBDMSConfig() {
        DMSConfig dmsConfig = this.dmsConfigDAO.getDMSConfig();
        if (dmsConfig != null) {
            dmsConfig.unCrypt(this.getDataCrypto());
        }
        return dmsConfig;
    }

    @Override
    public void deleteDocument(final DocumentBean bean, final boolean pForceDelete) {
        if (this.getDmsConfig() == null ||  bean == null  ||  bean.getDocumentOutputs().getDMSOutput() == null) {
            return;
        }
        if ((bean.getDocumentOutputs().getDMSOutput().getIdDMSDocument() != null && !bean.getDocumentOutputs().getDMSOutput().getIdDMSDocument().isEmpty()) && (this.getDmsConfig().getDeleteDMS() || pForceDelete)) {
            final String idDMS = bean.getDocumentOutputs().getDMSOutput().getIdDMSDocument();
            this.deleteFromID(idDMS);
        }
    }

    @Override
    public int getMaxItemsBulkOperation() {
        return this.maxItemsOfBulkOperation;
    }

    @Override
    public void cleanDocType(final String idDocType) {
        this.dmsConfigDAO.cleanDocType(idDocType);
    }

    /**
     * Queues a manual send. It returns silently for a missing type, an unknown document or a
     * document already sent to DMS.
     */
    @Override
    public void sendManually(final String idDMSType, final String idDocument, final List<DMSMetadataValue> pValues, final OBUser user) {
        final DocumentBean docBean = this.documentBeanService.getDocById(idDocument);
        if (idDMSType == null || idDMSType.isEmpty() || docBean == null || docBean.getDocumentOutputs().isSentSuccess(OutputType.DMS)) {
            return;
        }
        // The in-progress state is saved before the message is sent to the actor, so the state can
        // be seen by others while the send is pending.
        docBean.setState(DocumentState.SEND_IN_PROGRESS);
        this.documentBeanService.saveDocumentBean(docBean);
        this.dmsActor.tell(new DMSMessage.SendDocument(idDMSType, docBean, pValues, user), this.dmsActor);
    }

    /**
     * Prepares one metadata value for upload. DATE values are parsed strictly as dd/MM/yyyy and
     * written as MM/dd/yyyy; a day of 32, a month of 13 or any other pattern yields "". VARCHAR
     * values have forbidden characters replaced. Other types, or a null metadata, pass through
     * unchanged.
     */
    private String handleValue(final ForbiddenCharProcess forbiddenCharProcess, final DMSMetadata dmsMetadata, final String valueSource) {
        final SimpleDateFormat fromFormat = new SimpleDateFormat("dd/MM/yyyy");
        fromFormat.setLenient(false);
        final SimpleDateFormat toFormat = new SimpleDateFormat("MM/dd/yyyy");
        toFormat.setLenient(false);
        if (dmsMetadata != null) {
            if (dmsMetadata.getDocIndexType() == DocIndexType.DATE) {
                try {
                    return toFormat.format(fromFormat.parse(valueSource));
                } catch (final Exception e) {
                    logger.debug("Failed to fill DMS metada : " + dmsMetadata.getNameDMSMetadata(), e);
                    return "";
                }
            } else if (dmsMetadata.getDocIndexType() == DocIndexType.VARCHAR) {
                return forbiddenCharProcess.replaceForbiddenCharDMS(valueSource);
            }
        }
        return valueSource;
    }

    @Override
    public void sendDocumentAsync(String idDMSType, DocumentBean documentBean, List<DMSMetadataValue> values, OBUser user) {
        if (documentBean != null) {
            final File file = this.documentBeanService.getFileById(documentBean.getFileId());
            final AppInformation appInfo = this.appInformationDAO.getAppInformation();
            final ForbiddenCharProcess forbiddenCharProcess = appInfo == null ? new ForbiddenCharProcess() : appInfo.getForbiddenCharProcess();
            // The map is keyed by metadata id. Two values with the same id make Collectors.toMap
            // throw IllegalStateException before anything is sent, and values must be non-null.
            final Map<String, String> formattedValue = values.stream().collect(Collectors
                    .toMap(entry -> entry.getMetadata().getIdDMSMetadata(), entry -> this.handleValue(forbiddenCharProcess, entry.getMetadata(), entry.getValue())));
            final DocumentOutputDMS outputDMS = sendFileToDMS(file, documentBean, idDMSType, formattedValue);
            if (outputDMS.getState() == DocumentOutput.STATE.SENT) {
                documentBean.setState(DocumentState.DOCUMENT_FINAL);
                documentBean.setFlatDocumentIndexes(null);
                documentBean.setThirdPart(null);
                logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.document.send.unknown.manually.dms"), Log.ACTION.SEND, Log.TOPIC.DOCUMENTS, documentBean.getId(), user.getLogin()));
            } else {
                documentBean.setState(DocumentState.VIDEOCODAGE_DONE);
            }
            documentBean.getDocumentOutputs().setOutput(outputDMS);
            this.documentBeanService.saveDocumentBean(documentBean);
            if (file != null) {
                file.delete();
            }
            this.documentBeanService.removeUnnecessaryDataAroundBean(documentBean);
        }
    }

    /**
     * Executes a workflow task as the given user by posting the validation as JSON to the v3
     * execute route. A non-200 answer or an error gives null. When no user action is set, a log
     * entry records "validated" or "rejected". On success, a new validation is built from the
     * request and the response body.
     */
    private DMSTaskValidation validateTaskForDocument(final DMSTaskValidation dmsTaskValidation, final DMSUser pUser) {
        final WSRequest resWsRequest = this.getWSV3DMSRequest("/tasks/ws/task/" + dmsTaskValidation.getIdTask() + "/execute", pUser);
        try {
            final CompletionStage<WSResponse> home = resWsRequest.setContentType("application/json").post(dmsTaskValidation.buildJsonObject());
            final WSResponse response = home.toCompletableFuture().get(this.timeoutSend, TimeUnit.MILLISECONDS);
            if (response == null) {
                return null;
            }
            if (response.getStatus() != 200) {
                this.logDMSErrorResponse(response,"Can not validate workflow task");
                return null;
            }
            if (dmsTaskValidation.getDmsTaskUserAction() == null) {
                final String taskMessageValidation = this.messagesI18n.getMessage(dmsTaskValidation.getValidateTask() ? "validated" : "rejected");
                this.logService.sendAddLog(new Log(String.format(this.messagesI18n.getMessage("log.task.execute"), dmsTaskValidation.getIdTask(), taskMessageValidation), Log.ACTION.SEND, Log.TOPIC.DOCUMENTS, dmsTaskValidation.getIdBean(), pUser.getLogin()));
            }
            return new DMSTaskValidation(dmsTaskValidation, response.asJson());
        } catch (final Exception e) {
            logger.error("Can not validate workflow task", e);
            this.checkConnexion(true);
        }
        return null;
    }

    /**
     * Reads a document's workflow state from wf/document/{id}. Refused and Validated at workflow
     * level are final and returned as is. Otherwise the status of the given workflow task in the
     * history takes precedence, and failing that the workflow status is returned. An empty id or
     * any failure gives NotProcessed.
     */
    public TaskStatus checkIfDocumentHasValidateTaskOrWorkflow(final String idDMS, final String idWorkflowTask) {
        if (idDMS != null && !idDMS.isEmpty()) {
            try {
                final CompletionStage<WSResponse> home = this.getWSV2DMSRequest("wf/document/" + idDMS).get();
                final WSResponse wsResponse = home.toCompletableFuture().get(this.timeoutSend, TimeUnit.MILLISECONDS);
                if (wsResponse.getStatus() == 200) {
                    final JsonNode responseDocument = wsResponse.asJson();
                    final TaskStatus workflowStatus = TaskStatus.getFromIntValue(responseDocument.findValue("wfStatus").asInt());
                    if (workflowStatus == TaskStatus.Refused || workflowStatus == TaskStatus.Validated) {
                        return workflowStatus;
                    }
                    final TaskStatus workflowTaskStatus = this.getWorkflowTaskStatus(idWorkflowTask, responseDocument);
                    if (workflowTaskStatus != null) {
                        return workflowTaskStatus;
                    }
                    return workflowStatus;
                }
                this.logDMSErrorResponse(wsResponse,"Unable to get Document task for " + idDMS);
            } catch (final Exception e) {
                logger.error("Unable to get Document task", e);
            }
            return TaskStatus.NotProcessed;
        }
        return TaskStatus.NotProcessed;
    }

    /**
     * Collects every "tasksHistory" under the first "wfDocument" and parses the list text back
     * into an array of arrays. Returns the status of the first history entry whose idWorkflowTask
     * equals the given id, or null when the id is empty or not found.
     */
    private TaskStatus getWorkflowTaskStatus(final String idWorkflowTask, final JsonNode responseDocument) throws IOException {
        if (idWorkflowTask == null || idWorkflowTask.isEmpty()) {
            return null;
        }
        final String responseWFHistory = responseDocument.findPath("wfDocument").findValues("tasksHistory").toString();
        final ObjectMapper mapper = new ObjectMapper();
        for (final JsonNode jsTask : mapper.readTree(responseWFHistory)) {
            if (jsTask == null || !jsTask.isArray()) {
                continue;
            }
            final ArrayNode jsArray = (ArrayNode) jsTask;
            for (final JsonNode jsonChild : jsArray) {
                if (jsonChild != null && jsonChild.findValue("idWorkflowTask") != null && jsonChild.findValue("taskStatus") != null) {
                    final String jsonIDWFTask = jsonChild.findValue("idWorkflowTask").asText();
                    if (jsonIDWFTask != null && jsonIDWFTask.equals(idWorkflowTask)) {
                        return TaskStatus.getFromValue(jsonChild.findValue("taskStatus").asText());
                    }
                }
            }
        }
        return null;
    }

    @Override
    public Map<String, TaskStatus> checkIfDocumentsHasValidateTaskOrWorkflow(final List<String> idDMSs, final DMSWorkflowTask task) {
        if (idDMSs.isEmpty()) {
            return new HashMap<>();
        }
        Map<String, TaskStatus> resultStatus = null;
        if (this.getDmsConfig() != null && this.getDmsConfig().getDmsVersion() != null && this.getDmsConfig().getDmsVersion().isHigherThan(DMS_VERSION_6_10_5) >= 0) {
            resultStatus = this.checkIfDocumentsHasValidateTaskOrWorkflow6105(idDMSs, task);
        }
        if (resultStatus == null) {
            resultStatus = this.checkIfDocumentsHasValidateTaskOrWorkflowOld(idDMSs, task != null ? task.getIdWorkflowTask() : null);
        }
        return resultStatus;
    }

    /**
     * Sends one request per non-empty id. A repeated id overwrites its earlier entry with the same
     * result.
     */
    private Map<String, TaskStatus> checkIfDocumentsHasValidateTaskOrWorkflowOld(final List<String> idDMSs, String idWorkflowTask) {
        final HashMap<String, TaskStatus> status = new HashMap<>();
        for (final String idDMS : idDMSs) {
            if (idDMS != null && !idDMS.isEmpty()) {
                status.put(idDMS, this.checkIfDocumentHasValidateTaskOrWorkflow(idDMS, idWorkflowTask));
            }
        }
        return status;
    }

    /**
     * Looks up the taxonomy named "workflow" (any case) once and caches its idTaxonomy. A failed
     * lookup returns null without caching, so the next call tries again.
     */
    private String getTypeIDWorkflow() {
        if (this.typeWorkflowID != null) {
            return this.typeWorkflowID;
        }
        try {
            final CompletionStage<WSResponse> home = this.getWSV3DMSRequest("/tasks/ws/taxonomies").get();
            final WSResponse wsResponse = home.toCompletableFuture().get(this.timeoutSend, TimeUnit.MILLISECONDS);
            if (wsResponse.getStatus() == 200) {
                final JsonNode responseJson = wsResponse.asJson();
                if (responseJson != null && responseJson.isArray()) {
                    final ArrayNode jsonTaxonomies = (ArrayNode) responseJson;
                    for (final JsonNode jsonTaxonomy : jsonTaxonomies) {
                        final String name = jsonTaxonomy.findValue("name").asText();
                        if ("workflow".equalsIgnoreCase(name)) {
                            this.typeWorkflowID = jsonTaxonomy.findValue("idTaxonomy").asText();
                            return this.typeWorkflowID;
                        }
                    }
                }
            } else {
                this.logDMSErrorResponse(wsResponse,"Unable to getTypeIDWorkflow");
            }
        } catch (final Exception e) {
            logger.error("Unable to getTypeIDWorkflow", e);
        }
        return null;
    }

    /**
     * Returns null when the task has no workflow id, which tells the caller to use the
     * per-document path. Otherwise it resolves workflow-level statuses first and queries
     * task-level statuses only for documents still NotProcessed.
     */
    private Map<String, TaskStatus> checkIfDocumentsHasValidateTaskOrWorkflow6105(final List<String> pIDDMSs, final DMSWorkflowTask workflowTask) { // FOR DMS >= 6.10.5
        if (workflowTask == null || workflowTask.getIdWorkflow() == null || workflowTask.getIdWorkflow().isEmpty()) {
            return null;
        }
        // Duplicates are removed because the final Collectors.toMap would throw on a repeated key.
        final List<String> idDMSs = pIDDMSs.stream().distinct().collect(Collectors.toList());
        final Map<String, TaskStatus> statusFromWF = this.checkIfDocumentsHasValidateTaskOrWorkflow6105FromWF(idDMSs, workflowTask.getIdWorkflow());

        final List<String> iDDMSsInsideWorkflow = idDMSs.stream().filter(idDMS -> {
            // Documents absent from the workflow answer default to Waiting here, so only documents
            // the server reported as NotProcessed are sent to the task query.
            final TaskStatus result = statusFromWF.getOrDefault(idDMS, TaskStatus.Waiting);
            return result == TaskStatus.NotProcessed;
        }).collect(Collectors.toList());

        final Map<String, TaskStatus> statusFromTasks = this.checkIfDocumentsHasValidateTaskOrWorkflow6105FromTask(iDDMSsInsideWorkflow, workflowTask.getIdWorkflowTask());

        // Example: workflow answer {A: Validated, B: NotProcessed}, with C absent. Only B is
        // queried at task level. The result is A Validated, B its task status (or NotProcessed if
        // none), and C NotProcessed.
        return idDMSs.stream().collect(Collectors.toMap(idDMS -> idDMS, idDMS -> {
            TaskStatus status = statusFromWF.getOrDefault(idDMS, TaskStatus.NotProcessed);
            if (status == TaskStatus.NotProcessed) {
                status = statusFromTasks.getOrDefault(idDMS, status);
            }
            return status;
        }));
    }

    /**
     * The request is only sent when the workflow taxonomy id resolves, even though that id is not
     * part of this URL. Ids are joined with commas into the query string as given. Several rows
     * for one document are merged with TaskStatus.getBestStatus. Errors leave the map empty or
     * partly filled.
     */
    private Map<String,TaskStatus> checkIfDocumentsHasValidateTaskOrWorkflow6105FromWF(final List<String> idDMSs, final String idWorkflow) { // FOR DMS >= 6.10.5
        final HashMap<String, TaskStatus> status = new HashMap<>();
        final String idWorkflowType = this.getTypeIDWorkflow();
        if (idDMSs == null || idDMSs.isEmpty() || idWorkflow == null || idWorkflow.isEmpty() || idWorkflowType == null || idWorkflowType.isEmpty()) {
            return status;
        }
        try {
            final CompletionStage<WSResponse> home = this.getWSV3DMSRequest("/workflow/ws/workflowDocument?idWorkflow=" + idWorkflow + "&idDocument=" + String.join(",", idDMSs)).get();
            final WSResponse wsResponse = home.toCompletableFuture().get(this.timeoutSend, TimeUnit.MILLISECONDS);
            if (wsResponse.getStatus() == 200) {
                final JsonNode responseJson = wsResponse.asJson();
                if (responseJson != null && responseJson.isArray()) {
                    final ArrayNode jsonTasks = (ArrayNode) responseJson;
                    for (final JsonNode jsonTask : jsonTasks) {
                        final TaskStatus workflowStatus = TaskStatus.getFromValue(jsonTask.findValue("statusWorkflow").asText());
                        final String idDMS = jsonTask.findValue("idDocument").asText();
                        if (idDMS == null || idDMS.isEmpty()) {
                            continue;
                        }
                        status.put(idDMS, TaskStatus.getBestStatus(workflowStatus, status.get(idDMS)));
                    }
                }
            } else {
                this.logDMSErrorResponse(wsResponse,"Unable to get Document tasks status in checkIfDocumentsHasValidateTaskOrWorkflow6104FromWF");
            }
        } catch (final Exception e) {
            logger.error("Unable to get Document tasks status in checkIfDocumentsHasValidateTaskOrWorkflow6104FromWF", e);
        }
        return status;
    }

    /**
     * Queries the tasks of one workflow task for the listed documents, ignoring the actor filter.
     * Rows without a document or id are skipped, and a later row for the same document replaces an
     * earlier one.
     */
    private Map<String,TaskStatus> checkIfDocumentsHasValidateTaskOrWorkflow6105FromTask(final List<String> idDMSs, final String idWorkflowTask) { // FOR DMS >= 6.10.5
        final HashMap<String, TaskStatus> status = new HashMap<>();
        final String idWorkflowType = this.getTypeIDWorkflow();
        if (idDMSs == null || idDMSs.isEmpty() || idWorkflowTask == null || idWorkflowTask.isEmpty() ||  idWorkflowType == null || idWorkflowType.isEmpty()) {
            return status;
        }
        try {
            final CompletionStage<WSResponse> home = this.getWSV3DMSRequest("/tasks/ws/tasks?ignoreActor=1&idTaxonomy=" + idWorkflowType + "&idWorkflowTasks=" + idWorkflowTask + "&idDocument=" + String.join(",", idDMSs)).get();
            final WSResponse wsResponse = home.toCompletableFuture().get(this.timeoutSend, TimeUnit.MILLISECONDS);
            if (wsResponse.getStatus() == 200) {
                final JsonNode responseJson = wsResponse.asJson();
                if (responseJson != null && responseJson.isArray()) {
                    final ArrayNode jsonTasks = (ArrayNode) responseJson;
                    for (final JsonNode jsonTask : jsonTasks) {
                        final JsonNode document = jsonTask.findValue("document");
                        if (document == null) {
                            continue;
                        }
                        final TaskStatus workflowStatus = TaskStatus.getFromValue(jsonTask.findValue("status").asText());
                        final String idDMS = document.findValue("idDocument").asText();
                        if (idDMS == null || idDMS.isEmpty()) {
                            continue;
                        }
                        status.put(idDMS, workflowStatus);
                    }
                }
            } else {
                this.logDMSErrorResponse(wsResponse,"Unable to get Document tasks status in checkIfDocumentsHasValidateTaskOrWorkflow6104FromTask");
            }
        } catch (final Exception e) {
            logger.error("Unable to get Document tasks status in checkIfDocumentsHasValidateTaskOrWorkflow6104FromTask", e);
        }
        return status;
    }
    @Override
    public DMSFolder moveFileToErrorFolder(final DMSDocument pDocument, final DMSFolder pFolderSource) {
        if (pDocument == null || pFolderSource == null || pDocument.getIDDMS() == null || pDocument.getIDDMS().isEmpty()) {
            return pFolderSource;
        }
        final DMSFolder dmsErrorFolder = this.getDocumentErrorFolder(pFolderSource);
        if (dmsErrorFolder != null) {
            this.moveFiles(dmsErrorFolder, Collections.singletonList(pDocument));
            return dmsErrorFolder;
        } else {
            return pFolderSource;
        }
    }

    @Override
    public DMSFolder getDocumentErrorFolder(final DMSFolder pSourceFolder) {
        return this.getDocumentFolder(pSourceFolder, this.messagesI18n.getMessage("folder.error"));
    }

    @Override
    public DMSFolder getDocumentProcessFolder(final DMSFolder pSourceFolder) {
        return this.getDocumentFolder(pSourceFolder, this.messagesI18n.getMessage("folder.process"));
    }
    @Override
    public DMSDocument getDocumentFromID(final String pID, boolean withMetadata) {

        if (pID == null || pID.isEmpty()) {
            return null;
        }
        DMSDocument dmsDocument = null;
        try {
            final WSResponse response = this.getWSV2DMSRequest("document/" + pID).get().toCompletableFuture().get(this.timeoutSend, TimeUnit.MILLISECONDS);
            if (response == null) {
                return null;
            }
            if (response.getStatus() != 200) {
                logger.error("Unable to getDMSDocument : " + response.getBody());
                return null;
            }
            final JsonNode json = response.asJson();
            dmsDocument = this.extractDocument(json,withMetadata);
        } catch (final Exception e3) {
            logger.error("Unable to getDMSDocument error : " + this.getDmsConfig().getLogin(), e3);
            this.checkConnexion(true);
        }
        return dmsDocument;
    }

    @Override
    public List<DMSWorkflow> getWorkflows() {
        if (this.getDmsConfig() == null) {
            return Collections.emptyList();
        }
        final List<DMSWorkflow> workflows = new ArrayList<>();
        try {
            final CompletionStage<WSResponse> home = this.getWSV3DMSRequest("/workflow/ws/workflows").get();
            final WSResponse wsResponse = home.toCompletableFuture().get(this.timeoutSend, TimeUnit.MILLISECONDS);
            if (wsResponse.getStatus() == 200) {
                final JsonNode response = wsResponse.asJson();
                if (response != null && response.isArray()) {
                    for (final JsonNode jsWorkflow : response) {
                        if (jsWorkflow != null) {
                            final String idWorkflow = DataUtil.getValueFromJson(jsWorkflow, "idWorkflow");
                            final String workflowName = DataUtil.getValueFromJson(jsWorkflow, "workflow");
                            final List<DMSWorkflowTask> tasks = new ArrayList<>();
                            final JsonNode jsTasks =  jsWorkflow.findValue("workflowTasks");
                            if (jsTasks != null && jsTasks.isArray()) {
                                for (final JsonNode jsTask : jsTasks) {
                                    final String idTask = DataUtil.getValueFromJson(jsTask, "idWorkflowTask");
                                    final String taskName = DataUtil.getValueFromJson(jsTask, "taskName");
                                    tasks.add(new DMSWorkflowTask(idTask,taskName,idWorkflow));
                                }
                            }
                            workflows.add(new DMSWorkflow(idWorkflow,workflowName,tasks));
                        }
                    }
                }
            } else {
                this.logDMSErrorResponse(wsResponse,"Unable to get Workflow");
            }
        } catch (final Exception e) {
            logger.error("Unable to get Workflow", e);
        }
        return workflows;
    }

    /**
     * Lists the source folder, then finds or creates the named subfolder inside it.
     */
    private DMSFolder getDocumentFolder(final DMSFolder pSourceFolder, final String pFolderName) {
        if (pSourceFolder == null) {
            return null;
        }
        final List<DMSItem> items = this.getContentOfDMSFolder(pSourceFolder);
        return this.getFolderByName(pSourceFolder, items, pFolderName);
    }

    @Override
    public DMSFolder getFolderByName(final DMSFolder pSourceFolder, final List<DMSItem> pDmsFiles, final String pFolderName) {
        DMSFolder folder = null;
        for (final DMSItem dmsItem : pDmsFiles) {
            if (dmsItem instanceof DMSFolder) {
                if (dmsItem.getName() != null && dmsItem.getName().equalsIgnoreCase(pFolderName)) {
                    folder = (DMSFolder) dmsItem;
                    logger.info("DMS Process Folder found");
                    break;
                }
            }
        }
        if (folder == null) {
            folder = this.createFolder(pSourceFolder, pFolderName, null);
        }

        return folder;
    }

    @Override
    public List<DMSTask> getTasks(DMSUser pUser, TaskStatus pTaskStatus) {
        final List<DMSTask> dmsTasks = new ArrayList<>();
        if (pUser == null) {
            return dmsTasks;
        }
        String statusParam = "?limit=999999";
        statusParam = statusParam + (pTaskStatus != null ? ("&status=" + pTaskStatus.toStringValue()) : "");
        try {
            final CompletionStage<WSResponse> home = this.getWSV3DMSRequest("/tasks/ws/tasks" + statusParam, pUser.getLogin(), pUser.unCryptPassword(this.obCrypto)).get();
            final WSResponse wsResponse = home.toCompletableFuture().get(this.timeoutSend, TimeUnit.MILLISECONDS);
            if (wsResponse.getStatus() == 200) {
                final Iterator<JsonNode> jsonIterator = wsResponse.asJson().elements();
                while (jsonIterator.hasNext()) {
                    final JsonNode jsTask = jsonIterator.next();
                    dmsTasks.add(this.buildDmsTask(jsTask, false, pUser));
                }

            } else {
                this.logDMSErrorResponse(wsResponse,"Unable to get tasks for user " + pUser.getLogin());
            }
        } catch (final Exception e) {
            logger.error("Unable to get tasks for user " + pUser.getLogin(), e);
            this.checkConnexion(true);
        }

        return dmsTasks;
    }

    @Override
    public List<DMSTask> buildTaskFilter(List<DocumentBean> filteredDocumentBeans, DMSUser user) {
        if (filteredDocumentBeans == null) {
            return Collections.emptyList();
        }
        return filteredDocumentBeans.stream()
                .filter(f->f.getDocumentOutputs()!= null)
                .map(f-> f.getDocumentOutputs().getExternalTask(user))
                .filter(Objects::nonNull)
                .filter(t-> t.getIdWorkflowTask() != null)
                .filter(ListOperationUtils.distinctByKey(DMSWorkflowTask::getIdWorkflowTask))
        .collect(Collectors.toList());
    }

    /**
     * Several candidate keys are passed for some fields, such as "id_workflow" and "idWorkflow".
     * The workflow name is filled with the workflow id. Unrecognised action strings, for which
     * fromDMSValue returns null, are dropped.
     */
    private DMSTask buildDmsTask(JsonNode jsTask, boolean isFullVersion, DMSUser pDMSUser) {
        final List<DMSTaskAction> availableActions = new ArrayList<>();
        final String taskName = DataUtil.getValueFromJson(jsTask,"actionName","action","name");
        final String idTask = DataUtil.getValueFromJson(jsTask, "idTask");
        final String workflowID = DataUtil.getValueFromJson(jsTask, "id_workflow","idWorkflow");
        final String workflowIDTask = DataUtil.getValueFromJson(jsTask, "id_workflow_task","idWorkflowTask");
        final String workflowName = workflowID;
        final String taskStatusValue = DataUtil.getValueFromJson(jsTask, "status");
        final String idDocument = DataUtil.getValueFromJson(jsTask, "idDocument");
        final String messageOK = isFullVersion ? DataUtil.getValueFromJson(jsTask, "msgOk") : null;
        final String messageKO = isFullVersion ? DataUtil.getValueFromJson(jsTask, "msgKo") : null;
        final JsonNode jsAvailableActionList = jsTask.findValue("availableActions");
        if (!isFullVersion && jsAvailableActionList != null && jsAvailableActionList.isArray()) {
            final Iterator<JsonNode> jsonIterator = jsAvailableActionList.elements();
            while (jsonIterator.hasNext()) {
                final JsonNode jsAvailableAction = jsonIterator.next();
                DMSTaskAction action = DMSTaskAction.fromDMSValue(jsAvailableAction.asText());
                if (action != null) {
                    availableActions.add(action);
                }
            }
        }
        return new DMSTask(workflowIDTask, workflowName, workflowID,
        taskName, TaskStatus.getFromValue(taskStatusValue),
                idDocument, messageOK, messageKO, idTask,pDMSUser.getId(), availableActions);
    }

    /**
     * Uses the application's forbidden-character settings, or a default ForbiddenCharProcess when
     * no application info is stored.
     */
    private String checkForbiddenChar(String pString) {
        AppInformation appInfo = this.appInformationDAO.getAppInformation();
        ForbiddenCharProcess forbiddenCharProcess = new ForbiddenCharProcess();
        if (appInfo != null) {
            forbiddenCharProcess = appInfo.getForbiddenCharProcess();
        }
        return forbiddenCharProcess.replaceForbiddenCharDMS(pString);
    }


    @Override
    public void deleteFromID(String idDMS) {
        if (idDMS == null) {
            return;
        }
        try {
            this.getWSV2DMSRequest("document/" + idDMS).delete().toCompletableFuture().get(this.timeoutSend, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            logger.error("Unable to delete DMS Document error " , e);
            this.checkConnexion(true);
        }
    }

    @Override
    public int addNewComment(final String idDocument, final DMSComment dmsComment, final DMSUser user, final String pIdTask) {
        if (dmsComment == null || idDocument == null) {
            return 500;
        }
        try {
            final ArrayList<Http.MultipartFormData.Part> parts = new ArrayList<>();
            parts.add(new Http.MultipartFormData.DataPart("content", dmsComment.getContent()));
            if (dmsComment.getResponseTo() > 0) {
                parts.add(new Http.MultipartFormData.DataPart("responseTo", Long.toString(dmsComment.getResponseTo())));
            }

            if (pIdTask != null && !pIdTask.isEmpty()) {
                parts.add(new Http.MultipartFormData.DataPart("idTask", pIdTask));
            }
            final WSRequest resWsRequest = this.getWSV2DMSRequest("document/" + idDocument + "/comments", user);
            final CompletionStage<WSResponse> home = resWsRequest.post(Source.from(parts));
            final WSResponse response = home.toCompletableFuture().get(this.timeoutSend, TimeUnit.MILLISECONDS);
            if (response == null) {
                return 500;
            }
            if (response.getStatus() != 200 && response.getStatus() != 201) {
                this.logDMSErrorResponse(response,"Can not add new comment");
            }
            return response.getStatus();
        } catch (final Exception e) {
            logger.error("Can not add new comment", e);
            return 500;
        }
    }
    @Override
    public boolean editComment(final DMSComment dmsComment, final DMSUser user) {
        if (dmsComment == null || dmsComment.getId() <= 0) {
            return false;
        }
        try {
            final ArrayList<Http.MultipartFormData.Part> parts = new ArrayList<>();
            parts.add(new Http.MultipartFormData.DataPart("content", dmsComment.getContent()));
            final WSRequest resWsRequest = this.getWSV2DMSRequest("comment/" + dmsComment.getId(), user);
            final CompletionStage<WSResponse> home = resWsRequest.post(Source.from(parts));
            final WSResponse response = home.toCompletableFuture().get(this.timeoutSend, TimeUnit.MILLISECONDS);
            if (response == null) {
                return false;
            }
            if (response.getStatus() != 200) {
                this.logDMSErrorResponse(response,"Can not edit comment");
                return false;
            }
            return true;
        } catch (final Exception e) {
            logger.error("Can not edit comment", e);
            return false;
        }
    }

    @Override
    public boolean deleteDMSComments(List<String> ids, DMSUser user) {
        if (ids == null) {
            return true;
        }
        try {
            final WSRequest request = this.getWSV2DMSRequest("comments",user);
                // Each id is added as a repeated idComments[] query parameter. The returned
                // request is discarded, so this relies on addQueryParameter changing the request
                // it is called on.
                ids.forEach(id->request.addQueryParameter("idComments[]", id));
            final WSResponse response = request.post("").toCompletableFuture().get(this.timeoutSend, TimeUnit.MILLISECONDS);

            if (response == null) {
                logger.error("Can't delete comments");
                return false;
            } else if (response.getStatus() != 200) {
                this.logDMSErrorResponse(response,"Can't delete documents");
                return false;
            }
            return true;

        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            logger.error("Unable to delete comment error ", e);
            return false;
        }
    }

    @Override
    public List<DMSComment> getDMSCommentsFromDocument(final String pID) {
        if (pID == null) {
            return new ArrayList<>();
        }
        try {
            final WSResponse response = this.getWSV2DMSRequest("document/" + pID + "/comments").get().toCompletableFuture().get(this.timeoutSend, TimeUnit.MILLISECONDS);
            if (response != null) {
                if (response.getStatus() == 200) {
                    final JsonNode json = response.asJson();
                    return this.extractComments(json);
                }
                this.logDMSErrorResponse(response,"Unable to getDMSComments");
            }
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            logger.error("Unable to get DMS comments error ", e);
        }
        return new ArrayList<>();
    }

    /**
     * An absent id or responseTo becomes -1. A malformed number or date ends the loop: comments
     * parsed before it are returned and later ones are left out.
     */
    private List<DMSComment> extractComments(final JsonNode json) {
        if (json == null) {
            return new ArrayList<>();
        }
        final List<DMSComment> dmsComments = new ArrayList<>();
        try {
            final JsonNode commentsJson = json.get("comments");
            if (commentsJson != null && commentsJson.isArray()) {
                for (final JsonNode jsComment : commentsJson) {
                    final String idS = DataUtil.getValueFromJson(jsComment, "id");
                    final long id = idS == null || idS.isEmpty() ?  -1 : Long.parseLong(idS);
                    final String responseToS = DataUtil.getValueFromJson(jsComment, "responseTo");
                    final long responseTo  = responseToS == null || responseToS.isEmpty() ? -1 : Long.parseLong(responseToS);
                    final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    // The formatter expects "yyyy-MM-dd'T'HH:mm:ss"; DateFormat.parse ignores any
                    // text after the seconds.
                    final Date creationDate = formatter.parse(DataUtil.getValueFromJson(jsComment, "creationDate"));
                    final String content = DataUtil.getValueFromJson(jsComment, "content");
                    final String name = DataUtil.getValueFromJson(jsComment, "name");
                    final String idUser = DataUtil.getValueFromJson(jsComment, "idUser");
                    dmsComments.add(new DMSComment(id, content, responseTo, new DMSUser(idUser, name, null), creationDate));
                }
            }
        } catch (NumberFormatException | java.text.ParseException nE) {
            logger.error("Can't format id or responseTo when parse DMS Comment", nE);
        }
        return dmsComments;
    }


    @Override
    public boolean refreshDocumentIndexFromDMS() {
        final DMSConfig dmsConfig = this.getDBDMSConfig();
        return dmsConfig != null && dmsConfig.getRefreshDocumentIndexFromDMS();
    }

    @Override
    public FlatDocumentIndexes refreshFlatDocumentIndexes(final String pidDMS, final Template pTemplate, final FlatDocumentIndexes pOldFlatDocumentIndexes) {
        if (pidDMS == null ||  pidDMS.isEmpty() || pTemplate ==  null  || pOldFlatDocumentIndexes == null) {
            return null;
        }
        final DMSConfig dmsConfig =  this.getDBDMSConfig();
        if (dmsConfig == null) {
            return null;
        }
        final DMSTypeBind dmsTypeBind = dmsConfig.getDmsTypeByType(pTemplate.getDocumentType());
        if (dmsTypeBind == null) {
            return null;
        }
        final FlatDocumentIndexes flatDocumentIndexes = new FlatDocumentIndexes();
        final DMSDocument dmsDocument = this.getDocumentFromID(pidDMS,true);
        if (dmsDocument == null) {
            return null;
        }
        final HashMap<String,String> metas = dmsDocument.getMetadatas();

        List<DocIndexExtractor> extractors = pTemplate.getExtractors();
        // just fill the "refreshable data in the indexes
        this.builldNewFlatDocumentIndexesFromDMS(pOldFlatDocumentIndexes, dmsTypeBind, flatDocumentIndexes, metas, extractors);
        this.flatDocumentIndexService.addMissingAndManualFields(pTemplate,flatDocumentIndexes,pOldFlatDocumentIndexes);
        this.cleanDefaultValueFromDMS(flatDocumentIndexes, pTemplate);
        flatDocumentIndexes.formatIndexes();
        flatDocumentIndexes.trimValues();
        return flatDocumentIndexes;
    }

    @Override
    public List<DocumentBean> filtrerDocumentBeanFromTaskID(List<DocumentBean> filteredDocument,String taskID,DMSUser dmsUser) {
        if (filteredDocument == null || taskID == null || taskID.equals("") || taskID.equals("_")) {
            return filteredDocument;
        }
        return filteredDocument.stream().filter(f->f.getDocumentOutputs()!= null).filter(f-> {
            final DMSTask tempTask = f.getDocumentOutputs().getExternalTask(dmsUser);
            return tempTask != null && taskID.equals(tempTask.getIdWorkflowTask());
        }).collect(Collectors.toList());
    }

    /**
     * Walks activated extractors recursively. Article lines are handled as tables, simple groups
     * recurse into their children, and simple extractors are refilled from DMS. A simple extractor
     * with no metadata binding keeps its old values unchanged, and other extractor kinds
     * contribute nothing.
     */
    private void builldNewFlatDocumentIndexesFromDMS(FlatDocumentIndexes pOldFlatDocumentIndexes, DMSTypeBind dmsTypeBind, FlatDocumentIndexes flatDocumentIndexes, HashMap<String, String> metas, List<DocIndexExtractor> extractors) {
        if (extractors == null) {
            return ;
        }
        extractors.forEach(e-> {
            if (e.getIsActivated()) {
                if (e instanceof DocIndexArticleLine) {
                    this.handleNewFlatArticleLineInfos(pOldFlatDocumentIndexes, metas, dmsTypeBind, flatDocumentIndexes, (DocIndexArticleLine)e);
                } else {
                    // builld all unit columns
                    if (e instanceof DocIndexExtractorSimpleGroup) {
                        final DocIndexExtractorSimpleGroup docIndexExtractorSimpleGroup = (DocIndexExtractorSimpleGroup)e;
                        final List<DocIndexExtractor> docIndexExtractors = docIndexExtractorSimpleGroup.getDocIndexExtractors().stream().map(i->(DocIndexExtractor) i).collect(Collectors.toList());
                        this.builldNewFlatDocumentIndexesFromDMS(pOldFlatDocumentIndexes, dmsTypeBind, flatDocumentIndexes, metas, docIndexExtractors);
                    } else if (e instanceof SimpleDocIndexExtractor) {
                        final List<DMSMetadataBind> dmsMetadataBinds = dmsTypeBind.getMetadatas(e.getId());
                        if (dmsMetadataBinds.isEmpty()) {
                            flatDocumentIndexes.addAllInfos(pOldFlatDocumentIndexes.getIndexInfosByID(e.getId()));
                        } else {
                            this.buildIndexInfoFromDMSSource(flatDocumentIndexes, metas, e, dmsMetadataBinds, pOldFlatDocumentIndexes.getIndexInfosByID(e.getId()));
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds article lines from bound metadata. Each value is split on ";" into one entry per line
     * and keyed by its capture field id without "_MULTI"; a missing value gives an empty list.
     * With no bindings at all, the old lines are kept.
     */
    private void handleNewFlatArticleLineInfos(FlatDocumentIndexes pOldFlatDocumentIndexes, HashMap<String, String> metas, DMSTypeBind dmsTypeBind, FlatDocumentIndexes flatDocumentIndexes, DocIndexArticleLine article) {
        if (article.getDocIndexExtractorImpls() != null) {
            final List<DMSMetadataBind> dmsMetadataBinds = article.getDocIndexExtractorImpls().stream().flatMap(e -> dmsTypeBind.getMetadatas(e.getId()).stream()).collect(Collectors.toList());
            if (dmsMetadataBinds.isEmpty()) {
                // no DMS binding: keep the old article lines
                flatDocumentIndexes.addAllInfos(pOldFlatDocumentIndexes.getArticleLines(article.getId()));
            } else {
                final List<OBPairValue<String, List<String>>> _listBindingValues = dmsMetadataBinds.stream().map(d-> {
                    String value = metas.get(d.getIdDMSMetadata());
                    if (value != null) {
                        return new OBPairValue<String, List<String>>(d.getIdCaptureField().replace("_MULTI",""), Lists.newArrayList(value.split(";")));
                    }
                    return new OBPairValue<String, List<String>>("", new ArrayList<>());
                }).collect(Collectors.toList());
                // get the biggest
                final OBPairValue<String, List<String>> bigestListBinding = _listBindingValues.stream().reduce((a, b) -> a.getValue().size() >= b.getValue().size() ? a : b).orElse(new OBPairValue<String, List<String>>("", new ArrayList<>()));
                _listBindingValues.remove(bigestListBinding);
                final List<ArticleLineInfo> oldArticleLines = pOldFlatDocumentIndexes.getArticleLines(article.getId());
                flatDocumentIndexes.addAllInfos(this.buildArtilineLineIndexInfoFromOld(article, _listBindingValues, bigestListBinding,oldArticleLines));
            }
        }
    }

    /**
     * Line i reuses the old line at position i, or a new template line when there are fewer old
     * lines; old lines beyond the longest list are dropped. A line with no positive unit gets i+1.
     * Shorter lists supply "" for missing positions, and the line is completed from the template
     * afterwards.
     */
    private List<ArticleLineInfo> buildArtilineLineIndexInfoFromOld(DocIndexArticleLine article, List<OBPairValue<String, List<String>>> _listBindingValues,OBPairValue<String, List<String>> bigestListBinding, List<ArticleLineInfo> oldArticleLines) {
        final List<ArticleLineInfo> result = new ArrayList<>();
        String value;
        for (int i = 0; i< bigestListBinding.getValue().size() ; i++) {
            final ArticleLineInfo oldArticleLineInfo = oldArticleLines.size() > i ? oldArticleLines.get(i) : article.toArticleLineInfo(-1);
            if (oldArticleLineInfo.getIdUnit() <= 0) {
                oldArticleLineInfo.setIdUnit(i+1);
            }
            this.changeOrAddIndexInfoInArticleLine(oldArticleLineInfo, article, bigestListBinding.getKey(), bigestListBinding.getValue().get(i));
            for (final OBPairValue<String, List<String>> in :  _listBindingValues) {
                value = in.getValue().size() > i ? in.getValue().get(i) : "";
                this.changeOrAddIndexInfoInArticleLine(oldArticleLineInfo, article, in.getKey(), value);
            }
            oldArticleLineInfo.completeIndexInfosFromTemplate(article);
            result.add(oldArticleLineInfo);
        }
        return result;
    }

    /**
     * Updates the column on the line, creating it from the article's extractor when the line lacks
     * it. Ids the article does not know are ignored. Article-line values are always written
     * locked.
     */
    private void changeOrAddIndexInfoInArticleLine(ArticleLineInfo oldArticleLineInfo,DocIndexArticleLine article, String indexID, String value) {
        DocumentIndexInfo indexInfo = oldArticleLineInfo.getIndexDocumentIndexInfoByID(indexID);
        if (indexInfo == null) {
            SimpleDocIndexExtractor indexExtractor = article.getExtractorByID(indexID);
            if (indexExtractor != null) {
                indexInfo = indexExtractor.buildIndexInfo();
                oldArticleLineInfo.addIndexInfo(indexInfo);
            }
        }
        if (indexInfo != null) {
            indexInfo.changeIndexInfoPropertiesFromDMS(value, oldArticleLineInfo.getIdUnit(), this.conf,true);
        }
    }
    /**
     * Writes DMS values into index units according to the binding's capture field id. An exact
     * match fills unit 1. "<id>_MULTI" splits the value on ";" into units 1..n, trimming each
     * part. Any other id has the extractor id and underscores removed, and the digits left plus
     * one give the unit.
     */
    private void buildIndexInfoFromDMSSource(FlatDocumentIndexes flatDocumentIndexes, HashMap<String, String> metas, DocIndexExtractor e, List<DMSMetadataBind> dmsMetadataBinds, List<DocumentIndexInfo> documentIndexInfos) {
        final SimpleDocIndexExtractor simpleDocIndexExtractor = (SimpleDocIndexExtractor) e;
        // Values are locked unless the extractor is a script extractor that disallows locking.
        final boolean lockValue = !(e instanceof DocIndexScriptExtractor) || ((DocIndexScriptExtractor) e).getAllowLock();
        dmsMetadataBinds.forEach(m-> {
                final String value = metas.get(m.getIdDMSMetadata());
                if (value != null) {
                    if (!m.getIdCaptureField().equals(e.getId())) {
                        if (m.getIdCaptureField().endsWith("_MULTI")) {
                            final String idToSearch = m.getIdCaptureField().replace("_MULTI", "");
                            if (idToSearch.equals(e.getId())) {
                                final String[] values = value.split(";");
                                for (int i = 0; i < values.length; i++) {
                                    final int idUnit = i + 1;
                                    DocumentIndexInfo newIndexInfo = this.getOrBuildDocumentIndexInfo(documentIndexInfos, idUnit,simpleDocIndexExtractor);
                                    // Each multi-value unit gets a clone, so several units never
                                    // share one info object. The other branches modify the
                                    // existing old info in place.
                                    this.changeIndexInfoPropertiesAndAdd(flatDocumentIndexes, newIndexInfo.cloneIndex(), values[i].trim(), idUnit,lockValue);
                                }
                            }
                        } else {
                            // Example: extractor "AMOUNT" with binding "AMOUNT_2" leaves "2",
                            // which gives unit 3. The remainder must be digits for parseInt to
                            // succeed.
                            final String sIDUnit = m.getIdCaptureField().replace(e.getId(), "").replace("_", "");
                            if (!sIDUnit.isEmpty()) {
                                final int idUnit = Integer.parseInt(sIDUnit) + 1;
                                DocumentIndexInfo newIndexInfo = this.getOrBuildDocumentIndexInfo(documentIndexInfos, idUnit,simpleDocIndexExtractor);
                                this.changeIndexInfoPropertiesAndAdd(flatDocumentIndexes, newIndexInfo, value, idUnit,lockValue);
                            }
                        }
                    } else {
                        DocumentIndexInfo newIndexInfo = this.getOrBuildDocumentIndexInfo(documentIndexInfos, 1,simpleDocIndexExtractor);
                        this.changeIndexInfoPropertiesAndAdd(flatDocumentIndexes, newIndexInfo, value, 1,lockValue);
                    }
                }
        });
    }

    /**
     * Picks the old info with the same unit number, or builds a fresh one from the extractor.
     */
    private DocumentIndexInfo getOrBuildDocumentIndexInfo(List<DocumentIndexInfo> documentIndexInfos, int idUnit,SimpleDocIndexExtractor simpleDocIndexExtractor) {
        for (DocumentIndexInfo oldInfo : documentIndexInfos) {
            if (oldInfo.getIdUnit() == idUnit) {
                return oldInfo;
            }
        }
        return simpleDocIndexExtractor.buildIndexInfo();
    }

    /**
     * The info is updated first but added only if the result has nothing for that id and unit yet.
     * When two bindings target the same unit, the info added first is the one kept in the result.
     */
    private void changeIndexInfoPropertiesAndAdd(FlatDocumentIndexes flat, DocumentIndexInfo newIndexInfo, String value, int idUnit, boolean pLock) {
        newIndexInfo.changeIndexInfoPropertiesFromDMS(value, idUnit, this.conf,pLock);
        if (flat.getIndexInfoByID(newIndexInfo.getId(),newIndexInfo.getIdUnit()) == null) {
            flat.addInfos(newIndexInfo);
        }
    }



    /**
     * For each activated simple group, groups its infos by unit and removes units whose infos all
     * hold default DMS values, then renumbers the remaining units from 1. The loops assume units
     * are numbered 1..n without gaps.
     */
    private void cleanDefaultValueFromDMS(FlatDocumentIndexes flatDocumentIndexes, Template pTemplate) {
        if (flatDocumentIndexes == null || pTemplate == null  || pTemplate.getExtractors() == null) {
            return ;
        }
        pTemplate.getExtractors().forEach(e-> {
            if (e.getIsActivated() && e instanceof DocIndexExtractorSimpleGroup) {
                final DocIndexExtractorSimpleGroup simpleGroup = (DocIndexExtractorSimpleGroup) e;
                final HashMap<Integer,List<DocumentIndexInfo>> indexInfoByUnit = new HashMap<>();
                simpleGroup.getDocIndexExtractorsActivated().forEach( se-> flatDocumentIndexes.getIndexInfosByID(se.getId()).forEach(i-> {
                    if (!indexInfoByUnit.containsKey(i.getIdUnit())) {
                        final List<DocumentIndexInfo> nList = new ArrayList<>();
                        indexInfoByUnit.put(i.getIdUnit(), nList);
                    }
                    indexInfoByUnit.get(i.getIdUnit()).add(i);
                }));
                final List<Integer> infosToKeep = new ArrayList<>();
                for (int i=1; i<= indexInfoByUnit.size(); i++) {
                    // If no earlier unit was kept, the last unit is kept even when it only holds
                    // defaults, so the group never loses every unit. Example: units 1 and 2 both
                    // default leaves only unit 2, which becomes unit 1.
                    if (i == indexInfoByUnit.size() && infosToKeep.isEmpty()) {
                        infosToKeep.add(i);
                    } else {
                        if(!indexInfoByUnit.get(i).stream().allMatch(DocumentIndexInfo::isDMSBaseValue)) {
                            infosToKeep.add(i);
                        }
                    }
                }
                // Example: units 1 (defaults), 2 (real value) and 3 (defaults) leave unit 2,
                // renumbered to unit 1, while units 1 and 3 are removed.
                int idUnit = 1;
                for (int i=1; i<= indexInfoByUnit.size(); i++) {
                    if (!infosToKeep.contains(i)) {
                        flatDocumentIndexes.removeIndexes(indexInfoByUnit.get(i));
                    } else {
                        for (final DocumentIndexInfo info : indexInfoByUnit.get(i)) {
                            info.setIdUnit(idUnit);
                        }
                        idUnit++;
                    }
                }
            }
        });
    }

    /**
     * Logs the message together with the response status and raw body.
     */
    private void logDMSErrorResponse(WSResponse wsResponse, String firstMessage) {
        logger.error(firstMessage + " Status(" + wsResponse.getStatus() + ") : " + wsResponse.getBody());
    }

    @Override
    public DMSTaskValidation handleExternTaskValidation(OBUser user, DMSTaskValidation dmsTaskValidation) {
        DMSTaskValidation result = null;
        if (dmsTaskValidation != null && dmsTaskValidation.getIdTask() != null && user instanceof DMSUser) {
            DMSUser dmsUser = (DMSUser) user;
            result = this.validateTaskForDocument(dmsTaskValidation, dmsUser);
            if (result != null && result.getDmsTaskUserAction() == null) {
                DocumentBean bean = this.documentBeanService.getDocById(result.getIdBean());
                if (bean != null) {
                    bean.getDocumentOutputs().resetExternalTask();
                    this.documentBeanService.saveDocumentBean(bean);
                }
            }
        }
        return result;
    }

}
