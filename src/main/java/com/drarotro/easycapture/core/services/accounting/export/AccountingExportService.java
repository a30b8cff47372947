package com.drarotro.easycapture.core.services.accounting.export;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.drarotro.common.SharedVariables;
import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplate;
import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplateScript;
import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplateTxtCSV;
import com.drarotro.easycapture.core.accounting.template.export.sage.AAccountingExportTemplateSageOM;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryBundleDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountingTemplateExportDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDao;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.logs.LogService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

import play.Logger;

/**
 * This class is responsible to export sorted documents into following stuff :
 *
 * <ul>
 * <li> CSV file </li>
 * <li> SAGE OpenMagicien &copy; DLL </li>
 * </ul>
 *
 **/

public class AccountingExportService {

  public enum EXPORT_TYPE {
    FILE_SERVER_GENERATED, CLIENT_EXPORT, NOT_IMPLEMENTED
  }

  private static final Logger.ALogger logger = Logger.of(AccountingExportService.class);

  private final AccountEntryBundleDAO accountEntryBundleDAO;
  private final DocumentBeanDao documentBeanDao;
  private final DocumentFileDao documentFileDao;
  private final AccountingTemplateExportDAO accountingTemplateExportDAO;
  private final ExportAccountingServiceMustache exportAccountingServiceMustache;

  private final LogService logService;
  private final MessagesI18n messagesI18n;
  private final OBCrypto crypto;
  private final BuyerDAO buyerDAO;

  /**
   * Holds the template chosen by the most recent export call. getExportType reads it, so its
   * answer reflects that call and is NOT_IMPLEMENTED before any export.
   */
  private AccountingExportTemplate exportTemplate;


  /**
   * Class constructor.
   *
   * @param pAccountEntryBundleDAO            the DAO required to export accounting records and get information reated to
   * @param pAccountingTemplateExportDAO      the DAO required to get information about export settings
   * @param pExportAccountingServiceMustache  the Service used to perform corresponding mustache
   * template
   */
  @Inject
  public AccountingExportService(final AccountEntryBundleDAO pAccountEntryBundleDAO,
                                 final AccountingTemplateExportDAO pAccountingTemplateExportDAO,
                                 final ExportAccountingServiceMustache pExportAccountingServiceMustache,
                                 final DocumentBeanDao documentBeanDao,
                                 final DocumentFileDao documentFileDao,
                                 final BuyerDAO pBuyerDAO,
                                 final LogService pLogService,
                                 final MessagesI18n pMessagesI18n) {

    this.accountEntryBundleDAO = pAccountEntryBundleDAO;
    this.accountingTemplateExportDAO = pAccountingTemplateExportDAO;
    this.exportAccountingServiceMustache = pExportAccountingServiceMustache;
    this.documentBeanDao = documentBeanDao;
    this.documentFileDao = documentFileDao;
    this.buyerDAO = pBuyerDAO;
    this.logService = pLogService;
    this.messagesI18n = pMessagesI18n;
    // The cipher comes from the shared singleton when the service is built, not from injection.
    // Every template crypt and unCrypt here uses it.
    this.crypto = SharedVariables.getInstance().getDataCrypto();
  }

  /**
   * This method give information about the type of export that is performed by the system
   * <ul>
   * <li> CLIENT_EXPORT: An appropriate BLOB is build directly into the browser </li>
   * <li> FILE_SERVER_GENERATED: An appropriate file is build regarding corresponding template </li>
   * <li> NOT_IMPLEMENTED: the current implem regarding current account base is not implemented yet
   * </li>
   * </ul>
   *
   * @return a suitable value from the {@link EXPORT_TYPE} enumeration
   */
  public EXPORT_TYPE getExportType() {
    // A null template fails every instanceof check and falls through to NOT_IMPLEMENTED.
    if (this.exportTemplate instanceof AccountingExportTemplateTxtCSV) {
      return EXPORT_TYPE.FILE_SERVER_GENERATED;
    }
    if ((this.exportTemplate instanceof AAccountingExportTemplateSageOM)
        || (this.exportTemplate instanceof AccountingExportTemplateScript)) {
      return EXPORT_TYPE.CLIENT_EXPORT;
    }
    return EXPORT_TYPE.NOT_IMPLEMENTED;
  }

  /**
   * This method export all the entries of pBundle into a suitable file when exporting option of
   * targeted customer dictate so, then saves the bundle.
   *
   * @param pBundle           the bundle to export
   * @param pStartPieceNumber the starting number to use for pieces numbering
   * @param fileName          The fileName (without extension) use to create the file name
   * @param pExtension        The file extension to use instead of the default "txt"
   * @return the exported bundle with the status of the exportation
   */
  public ExportedBundle export(final AccountEntryBundle pBundle,
      final int pStartPieceNumber,
      final String fileName,
      final String pExtension) {

    // This must run before getExportType, which reads the field set here.
    this.exportTemplate = this.getExportTemplate(pBundle);
    // Starts as not exported. The early returns below hand this back unchanged and skip saving the
    // bundle.
    ExportedBundle eBundle = new ExportedBundle(pBundle, false);
    // by default extensions are handle like this.
    String extension = "txt";

    if (this.exportTemplate == null) {
      return eBundle;
    }

    EXPORT_TYPE typeExport = this.getExportType();

    if (typeExport == EXPORT_TYPE.NOT_IMPLEMENTED) {
      return eBundle;
    }
    
    if (typeExport == EXPORT_TYPE.FILE_SERVER_GENERATED) {
      // The extension starts as "txt". For example, fileName "export" gives "export.txt", or
      // "export.csv" when pExtension is "csv".
      ExportedBundle exportBundleAsFile = this.exportBundleAsFile(pBundle,
          pStartPieceNumber,
          fileName,
          pExtension,
          extension);
      // A null result means the file could not be built. eBundle then stays not exported, yet the
      // bundle is still saved below.
      if (exportBundleAsFile != null) { 
        eBundle = exportBundleAsFile;
      }
    } else {
      // Client exports build nothing on the server, so they are marked exported straight away.
      eBundle.setResult(true);
    }

    // The bundle is saved for both file and client exports, even when file creation failed.
    this.accountEntryBundleDAO.save(pBundle);

    eBundle.setBundle(pBundle);
    return eBundle;

  }

  private ExportedBundle exportBundleAsFile(final AccountEntryBundle pBundle,
      final int pStartPieceNumber, 
      final String fileName,
      final String pExtension,
      String extension) {

    String out;
    InputStream exportedBundleFileInputStream;

    try {
      // Thrown inside the try, so it reaches the caller as a null result rather than an exception.
      if(fileName == null || fileName.isEmpty()){
        throw new IllegalArgumentException("Filename cannot be empty");
      }
      
      if(pExtension != null && !pExtension.isEmpty()){
        extension = pExtension;
      }
      
      // This cast holds because the method is only reached when getExportType returned
      // FILE_SERVER_GENERATED, which requires this class.
      AccountingExportTemplateTxtCSV exportTemplateTxtCSV
          = (AccountingExportTemplateTxtCSV) this.exportTemplate;

      out = this.exportAccountingServiceMustache.export(exportTemplateTxtCSV,
          pBundle,
          pStartPieceNumber);
      
      exportedBundleFileInputStream = this.buildBundleExportFile(out,
          exportTemplateTxtCSV.getEncoding());
      
      if(exportTemplateTxtCSV.getCompactExportOption().isZipFile()) {        
        // In the zip case the archive is named fileName.zip and holds fileName.extension plus the
        // document PDFs.
        return this.prepareZipCompact(exportedBundleFileInputStream, pBundle, fileName, extension);
      }

      ExportedBundleFile bundleFile = new ExportedBundleFile(pBundle, true);
      bundleFile.setContentType("application/octet-stream");
      bundleFile.setFileName(fileName + "." + extension);
      bundleFile.setFile(exportedBundleFileInputStream);

      return bundleFile; 
    } catch (Exception e) {
      // Any failure (cast, template rendering, encoding, IO or duplicate zip entry) is logged and
      // turned into null.
      logger.error("Error on export bundle file creation", e);
      return null;
    }
  }

  /**
   * Return the AccountingExportTemplate of the bundle's buyer, or the default one if the buyer
   * has none
   * @param bundle the bundle whose buyer defines the template
   * @return null if no bundle or buyer found, suitable template in other cases
   */
  private AccountingExportTemplate getExportTemplate(AccountEntryBundle bundle){
    
    if(bundle == null){
      return null;
    }
    
    // The buyer's own template is used when its id is set and found. Otherwise the default is
    // used, and null is returned if there is no default either.
    Buyer buyer = buyerDAO.getByID(bundle.getBuyerID());
    
    if(buyer == null){
      return null;
    }
    
    AccountingExportTemplate exportTemplateTemp = null;
    
    String idExportTemplate = buyer.getAccountingExportTemplate();
    if(idExportTemplate != null && !idExportTemplate.isEmpty()){
      exportTemplateTemp = this.accountingTemplateExportDAO.getByID(idExportTemplate);
    }
    
    if(exportTemplateTemp == null){
      exportTemplateTemp = this.accountingTemplateExportDAO.getDefault();
    }
        
    return exportTemplateTemp; 
  }

  /**
   * this method generate the InputStream for the generated file
   *
   * @param pfileContent the string of the file content
   * @param encoding     the definition of encoding to apply to the file while building corresponding
   * InputStream
   * @return the InputStream associated with the file content it's encoded with suitable encoding
   * @throws IOException a possible IOException that can occurs during the process
   */
  private InputStream buildBundleExportFile(String pfileContent,
      String encoding) throws IOException {
    
    // Every LF becomes CRLF. Content that already has "\r\n" ends up with "\r\r\n".
    String fileContent = pfileContent.replaceAll("\n", "\r\n");

    // A blank or unsupported encoding falls back to the JVM default charset. A syntactically
    // illegal name makes Charset.isSupported throw IllegalCharsetNameException instead, which ends
    // the export with a null result.
    if ((encoding == null) || encoding.isEmpty() || !Charset.isSupported(encoding)) {
      return IOUtils.toInputStream(fileContent,
          Charset.defaultCharset());
    }

    return IOUtils.toInputStream(fileContent,
        Charset.forName(encoding));
  }

  /**
   * when export lead to compact zip archive this method is responsible to gather all relative files
   * and provide an input stream to provide to the client
   *
   * @param exportedBundleFile the properly generated bundle that will be inserted into the
   * according archive
   * @param pBundle the bundle that will be exported
   * @param finalName the file name of the bundle file
   * @param fileExtension the file extension
   * @return an ExportedBundleFile that will provide all the data required to save the zip archive
   * @throws IOException an IO exception that can appears while processing data
   */
  private ExportedBundleFile prepareZipCompact(final InputStream exportedBundleFile,
      final AccountEntryBundle pBundle,
      String finalName, 
      String fileExtension) throws IOException {

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ZipOutputStream zipOut = new ZipOutputStream(out);

    // The accounting file is always the first entry. The PDFs follow in the order of the account
    // entries.
    this.putDocumentEntry(zipOut, exportedBundleFile, finalName + "." + fileExtension);

    DocumentFile file;
    if (pBundle.getListAccountEntries() != null) {
      for (AccountEntry accountEntry : pBundle.getListAccountEntries()) {
        // Entries whose document or file is missing are skipped without notice.
        DocumentBean doc = this.documentBeanDao.getByIdWithoutRPages(accountEntry.getDocumentBeanId());
        
        file = null;
        if(doc != null){
          file = this.documentFileDao.getById(doc.getFileId());
        }

        if (file != null) {
          // Entries are named by document number. Two account entries pointing at the same number
          // make putNextEntry throw ZipException for a duplicate entry, which fails the whole
          // export.
          this.putDocumentEntry(zipOut, file.getContent(),doc.getDocumentNumber() + ".pdf");
        }
      }
    }

    // close writes the zip central directory, so it must happen before toByteArray or the archive
    // is incomplete.
    zipOut.closeEntry();
    zipOut.close();

    ExportedBundleFile bundleFile = new ExportedBundleFile(pBundle, true);
    bundleFile.setContentType("application/zip");
    bundleFile.setFileName(finalName + ".zip");
    bundleFile.setFile(new ByteArrayInputStream(out.toByteArray()));

    out.close();

    return bundleFile;
  }

  /**
   * Adding an input stream entry to pZipOutputStream zip output stream
   *
   * @param pZipOutputStream zip output stream
   * @param pFileToExport file input stream to add to zip output stream
   * @param pFileName name of the file to add to zip output stream
   * @throws IOException an IO exception that can appears while processing data
   */
  private void putDocumentEntry(ZipOutputStream pZipOutputStream,
      InputStream pFileToExport,
      String pFileName) throws IOException {
    ZipEntry zipEntry = new ZipEntry(pFileName);
    // putNextEntry closes the previous entry, so this method never closes its own entry.
    pZipOutputStream.putNextEntry(zipEntry);

    byte[] bytes = new byte[1024];
    int length;
    // read returns -1 at end of stream. With a non-empty buffer it never returns 0, so the loop
    // copies everything.
    while ((length = pFileToExport.read(bytes)) > 0) {
      pZipOutputStream.write(bytes, 0, length);
    }

    // This method takes ownership of the input stream and closes it after copying.
    pFileToExport.close();
  }

  /**
   * Return the current default account export template, decrypted.
   *
   * @return null if no template found into database, suitable object in other cases
   */
  public AccountingExportTemplate getDefaultExportTemplate() {
    // Returns the decrypted form. Callers get readable settings, unlike the raw template used by
    // export.
    AccountingExportTemplate templates = this.accountingTemplateExportDAO.getDefault();
    if (templates != null) {
      templates.unCrypt(this.crypto);
    }
    return templates;
  }

  /**
   * Encrypts and saves the provided export template in the DB, then assigns it to the buyer
   *
   * @param accountingExportTemplate this is the export template entity to save into database
   * @param buyerID the buyer to which the template is assigned
   * @param pUser the user that will be use to track actions to logs
   */
  public void save(final AccountingExportTemplate accountingExportTemplate,
      final String buyerID,
      final OBUser pUser) {

    // A null template leaves storage, the buyer link and the log untouched.
    if (accountingExportTemplate == null) {
      return;
    }

    // Encrypted before persisting; the getters above decrypt on the way back out.
    accountingExportTemplate.crypt(this.crypto);
    this.accountingTemplateExportDAO.save(accountingExportTemplate);
    
    // getId is read after the DAO save, so the buyer is linked to the id of the stored template.
    this.buyerDAO.updateAccountingExportTemplate(accountingExportTemplate.getId(), 
        buyerID);

    // pUser must not be null. A null user fails here after the template and buyer link are already
    // stored.
    this.logService.
        sendAddLog(new Log(this.messagesI18n.getMessage("log.message.update.export.accounts"),
            Log.ACTION.UPDATE,
            Log.TOPIC.ACCOUNTS,
            accountingExportTemplate.getId(),
            pUser.getLogin()));
  }

  /**
   * @return all the corresponding accounting template export
   */
  public Iterable<AccountingExportTemplate> getAll() {
    return this.accountingTemplateExportDAO.getAll();
  }
  
  /**
   * @param  pID the id related to AccountingExportTemplate to get
   * @return the AccountingExportTemplate related to pID
   */
  public AccountingExportTemplate getByID(String pID) {
    
    // A null or empty id returns null without querying the DAO.
    if(pID == null || pID.isEmpty()){
      return null;
    }
    
    AccountingExportTemplate template = this.accountingTemplateExportDAO.getByID(pID);
    
    if(template != null){
      template.unCrypt(this.crypto);
    }
    
    return template;
  }

  /**
   * Returns a decrypted list of every template of the given type. A null result from the DAO
   * becomes an empty list.
   */
  public <T extends AccountingExportTemplate> Iterable<T> getByType(Class<T> type) {

    Iterable<T> allTemplates = this.accountingTemplateExportDAO.getByType(type);

    List<T> allTemplatesList = new ArrayList<>();
    if (allTemplates != null) {
      allTemplatesList = Lists.newArrayList(allTemplates);
      allTemplatesList.forEach(t -> t.unCrypt(this.crypto));
    }

    return allTemplatesList;
  }
}
