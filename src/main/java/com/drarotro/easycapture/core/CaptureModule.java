/*
 * Guice module that Play builds with its Environment and Config. Its configure method first sets
 * up the configuration, the shared values and the MongoDB connection through static singletons,
 * then binds those objects as instances and maps each DAO and service interface to its
 * implementation. OCR goes to Tesseract through the interface, while the ABBYY engine is bound as
 * a concrete class. The actors are created in Play's actor system under fixed names. The last
 * binding is eager, so building the injector also constructs TemplateLoader.
 */
package com.drarotro.easycapture.core;

import com.drarotro.common.SharedVariables;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.common.db.MongoConnectionFactory;
import com.drarotro.common.tools.ocr.OcrEngine;
import com.drarotro.common.tools.ocr.abbyy.AbbyyEngine;
import com.drarotro.common.tools.ocr.tesseract.TesseractEngine;
import com.drarotro.common.utils.ConfigurationFactory;
import com.drarotro.common.utils.IOBConfiguration;
import com.drarotro.common.utils.MongoUtil;
import com.drarotro.common.utils.ProgressionIndicator;
import com.drarotro.easycapture.core.actors.DBActor;
import com.drarotro.easycapture.core.actors.DMSActor;
import com.drarotro.easycapture.core.actors.DocTypeActor;
import com.drarotro.easycapture.core.actors.LogActor;
import com.drarotro.easycapture.core.actors.TemplateActor;
import com.drarotro.easycapture.core.actors.ThirdPartTypeActor;
import com.drarotro.easycapture.core.dao.accounting.AccountDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryBundleDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountTemplateImportDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountingTemplateExportDAO;
import com.drarotro.easycapture.core.dao.accounting.AnalyticalBreakdownDAO;
import com.drarotro.easycapture.core.dao.accounting.GeneralAccountingConfigurationDAO;
import com.drarotro.easycapture.core.dao.accounting.LedgerTypeDAO;
import com.drarotro.easycapture.core.dao.accounting.mongoImpl.AccountDAOMongo;
import com.drarotro.easycapture.core.dao.accounting.mongoImpl.AccountEntryBundleDAOMongo;
import com.drarotro.easycapture.core.dao.accounting.mongoImpl.AccountEntryDAOMongo;
import com.drarotro.easycapture.core.dao.accounting.mongoImpl.AccountTemplateImportDAOMongo;
import com.drarotro.easycapture.core.dao.accounting.mongoImpl.AccountingTemplateExportDAOMongo;
import com.drarotro.easycapture.core.dao.accounting.mongoImpl.AnalyticalBreakdownDAOMongo;
import com.drarotro.easycapture.core.dao.accounting.mongoImpl.GeneralAccountingConfigurationDAOMongo;
import com.drarotro.easycapture.core.dao.accounting.mongoImpl.LedgerTypeDAOMongo;
import com.drarotro.easycapture.core.dao.bean.DMSConfigDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDao;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDao;
import com.drarotro.easycapture.core.dao.bean.DocumentImageDao;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.dao.bean.mongoImpl.DMSConfigMongoImpl;
import com.drarotro.easycapture.core.dao.bean.mongoImpl.DocumentBeanDaoMongo;
import com.drarotro.easycapture.core.dao.bean.mongoImpl.DocumentDetectionDaoMongo;
import com.drarotro.easycapture.core.dao.bean.mongoImpl.DocumentFileDaoMongo;
import com.drarotro.easycapture.core.dao.bean.mongoImpl.DocumentImageDaoMongo;
import com.drarotro.easycapture.core.dao.bean.mongoImpl.DocumentTypeDAOMongo;
import com.drarotro.easycapture.core.dao.connectors.ConnectorDAO;
import com.drarotro.easycapture.core.dao.connectors.mongoImpl.ConnectorDAOMongo;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartTypeDAO;
import com.drarotro.easycapture.core.dao.corporate.keyword.TemplateKeywordDAO;
import com.drarotro.easycapture.core.dao.corporate.keyword.ThirdPartKeywordDAO;
import com.drarotro.easycapture.core.dao.corporate.keyword.mongoImpl.TemplateKeywordDAOMongo;
import com.drarotro.easycapture.core.dao.corporate.keyword.mongoImpl.ThirdPartKeywordDAOMongo;
import com.drarotro.easycapture.core.dao.corporate.mongoImpl.BuyerDAOMongo;
import com.drarotro.easycapture.core.dao.corporate.mongoImpl.ThirdPartDAOMongo;
import com.drarotro.easycapture.core.dao.corporate.mongoImpl.ThirdPartTypeDAOMongo;
import com.drarotro.easycapture.core.dao.general.AppInformationDAO;
import com.drarotro.easycapture.core.dao.general.mongoImpl.AppInformationDAOMongo;
import com.drarotro.easycapture.core.dao.logs.ChecksumNodeDAO;
import com.drarotro.easycapture.core.dao.logs.LogDAO;
import com.drarotro.easycapture.core.dao.logs.mongoImpl.ChecksumNodeDAOMongoImpl;
import com.drarotro.easycapture.core.dao.logs.mongoImpl.LogDAOMongoImpl;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.dao.template.GenericThirdPartTemplateDAO;
import com.drarotro.easycapture.core.dao.template.TypeIndexModelDAO;
import com.drarotro.easycapture.core.dao.template.mongoImpl.AssociatedTemplateDAOMongoImpl;
import com.drarotro.easycapture.core.dao.template.mongoImpl.GenericThirdPartTemplateDAOMongoImpl;
import com.drarotro.easycapture.core.dao.template.mongoImpl.TypeIndexModelDAOMongoImpl;
import com.drarotro.easycapture.core.dao.template.mongoImpl.transcod.OverrideTranscodValueDAOMongo;
import com.drarotro.easycapture.core.dao.template.mongoImpl.transcod.TranscodValueDAOMongo;
import com.drarotro.easycapture.core.dao.template.transcod.OverrideTranscodValueDAO;
import com.drarotro.easycapture.core.dao.template.transcod.TranscodValueDAO;
import com.drarotro.easycapture.core.dao.user.GroupDAO;
import com.drarotro.easycapture.core.dao.user.RightDAO;
import com.drarotro.easycapture.core.dao.user.UserDAO;
import com.drarotro.easycapture.core.dao.user.mongoImpl.GroupDAOmongoImpl;
import com.drarotro.easycapture.core.dao.user.mongoImpl.RightDAOmongoImpl;
import com.drarotro.easycapture.core.dao.user.mongoImpl.UserDAOmongoImpl;
import com.drarotro.easycapture.core.modelTools.rdocument.io.ImageInput;
import com.drarotro.easycapture.core.modelTools.rdocument.io.imageInputImpl.ImageInputHocrImpl;
import com.drarotro.easycapture.core.services.db.DbService;
import com.drarotro.easycapture.core.services.dms.DMSService;
import com.drarotro.easycapture.core.services.dms.IDMSService;
import com.drarotro.easycapture.core.services.logs.LogService;
import com.drarotro.easycapture.core.template.TemplateDao;
import com.drarotro.easycapture.core.template.TemplateDaoMongo;
import com.drarotro.easycapture.core.template.TemplateLoader;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.name.Names;
import com.typesafe.config.Config;

import play.Environment;
import play.Logger;
import play.libs.akka.AkkaGuiceSupport;

/**
 * The program's start: Play loads this module (application.conf). It sets up the configuration, the shared values
 * and the database, and binds the application's classes.
 */
public class CaptureModule extends AbstractModule implements AkkaGuiceSupport {
    private static final Logger.ALogger logger = Logger.of(CaptureModule.class);

    private final Environment environment;
    private final Config config;

    /**
     * Play calls this constructor itself with the running environment and the raw config, and both
     * are kept for configure.
     */
    public CaptureModule(Environment environment, Config config) {
        this.environment = environment;
        this.config = config;
    }

    /**
     * configure runs once while the injector is being built, so every static setup below happens
     * before any bound object is created.
     */
    @Override
    protected void configure() {
        // The factory gets Play's config and environment before getConfiguration is called on the
        // next line, which returns the configuration that every later step reads.
        ConfigurationFactory.getInstance().setEnvironnement(config, environment);
        IOBConfiguration configuration = ConfigurationFactory.getInstance().getConfiguration();
        // Reads the number of decimals from the configuration, with 2 as the default. If nothing
        // called getInstance earlier, this call creates the singleton together with its computer
        // id and crypto.
        SharedVariables.getInstance().init(configuration);
        // MongoUtil receives the configuration, the config and the environment before the factory
        // is created and before the database name is read for the log line.
        MongoUtil.setConfiguration(configuration);
        MongoUtil.setPlayConfiguration(config);
        MongoUtil.setEnvironment(environment);
        // The MongoConnectionFactory constructor builds the MongoClient from the protocol, host,
        // port and timeout in this configuration.
        MongoConnectionFactory factory = MongoUtil.createMongoFactory(configuration);
        // The database is fetched after the factory exists, and this same object is bound below
        // under two keys.
        AppMongoDatabase database = MongoUtil.getAppMongoDatabase();
        // Logs the Play mode next to the database name resolved for this environment, so a run
        // shows which database it uses.
        logger.info("Capture module loaded (" + environment.mode() + "), database \"" + MongoUtil.getDatabaseName(environment) + "\"");

        // toInstance hands every injection of these keys the exact objects built above, so Guice
        // never builds another configuration, factory or database for them.
        bind(IOBConfiguration.class).toInstance(configuration);
        // The factory can only be reached through @Named("mongo.cnx").
        bind(MongoConnectionFactory.class).annotatedWith(Names.named("mongo.cnx")).toInstance(factory);
        // The database is bound both with @Named("mongo.db") and without a name, so either form of
        // injection receives the same instance.
        bind(AppMongoDatabase.class).annotatedWith(Names.named("mongo.db")).toInstance(database);
        bind(AppMongoDatabase.class).toInstance(database);

        // DAOs
        bind(UserDAO.class).to(UserDAOmongoImpl.class);
        // These bindings carry no scope, so Guice makes a new DAO for each injection unless the
        // implementation class declares its own scope. To change how a DAO stores its data, change
        // the target class here, because callers depend only on the interface.
        bind(GroupDAO.class).to(GroupDAOmongoImpl.class);
        bind(RightDAO.class).to(RightDAOmongoImpl.class);
        bind(DocumentBeanDao.class).to(DocumentBeanDaoMongo.class);
        bind(DocumentDetectionDao.class).to(DocumentDetectionDaoMongo.class);
        bind(DocumentFileDao.class).to(DocumentFileDaoMongo.class);
        bind(DocumentImageDao.class).to(DocumentImageDaoMongo.class);
        bind(DocumentTypeDAO.class).to(DocumentTypeDAOMongo.class);
        bind(DMSConfigDAO.class).to(DMSConfigMongoImpl.class);
        bind(ConnectorDAO.class).to(ConnectorDAOMongo.class);
        bind(BuyerDAO.class).to(BuyerDAOMongo.class);
        bind(ThirdPartDAO.class).to(ThirdPartDAOMongo.class);
        bind(ThirdPartTypeDAO.class).to(ThirdPartTypeDAOMongo.class);
        bind(TemplateKeywordDAO.class).to(TemplateKeywordDAOMongo.class);
        bind(ThirdPartKeywordDAO.class).to(ThirdPartKeywordDAOMongo.class);
        bind(LogDAO.class).to(LogDAOMongoImpl.class);
        bind(ChecksumNodeDAO.class).to(ChecksumNodeDAOMongoImpl.class);
        bind(AssociatedTemplateDAO.class).to(AssociatedTemplateDAOMongoImpl.class);
        bind(GenericThirdPartTemplateDAO.class).to(GenericThirdPartTemplateDAOMongoImpl.class);
        bind(TypeIndexModelDAO.class).to(TypeIndexModelDAOMongoImpl.class);
        bind(TranscodValueDAO.class).to(TranscodValueDAOMongo.class);
        bind(OverrideTranscodValueDAO.class).to(OverrideTranscodValueDAOMongo.class);
        bind(TemplateDao.class).to(TemplateDaoMongo.class);
        bind(AppInformationDAO.class).to(AppInformationDAOMongo.class);
        bind(AccountDAO.class).to(AccountDAOMongo.class);
        bind(AccountEntryDAO.class).to(AccountEntryDAOMongo.class);
        bind(AccountEntryBundleDAO.class).to(AccountEntryBundleDAOMongo.class);
        bind(AccountTemplateImportDAO.class).to(AccountTemplateImportDAOMongo.class);
        bind(AccountingTemplateExportDAO.class).to(AccountingTemplateExportDAOMongo.class);
        bind(AnalyticalBreakdownDAO.class).to(AnalyticalBreakdownDAOMongo.class);
        bind(GeneralAccountingConfigurationDAO.class).to(GeneralAccountingConfigurationDAOMongo.class);
        bind(LedgerTypeDAO.class).to(LedgerTypeDAOMongo.class);

        // OCR
        bind(OcrEngine.class).to(TesseractEngine.class);
        // Code that injects OcrEngine gets Tesseract; ABBYY is reached only by injecting
        // AbbyyEngine directly, as bound on the next line.
        bind(ImageInput.class).to(ImageInputHocrImpl.class);
        // This binding has no target: AbbyyEngine carries Guice's @Singleton, so one engine is
        // shared, and its synchronized openDocument makes concurrent recognitions wait for one
        // another.
        bind(AbbyyEngine.class);

        // Services
        bind(IDMSService.class).to(DMSService.class);
        // The DMS service binding has no scope, while LogService and DbService are each pinned to
        // a single instance for the whole application.
        bind(LogService.class).in(Singleton.class);
        bind(DbService.class).in(Singleton.class);
        // Creates three separate ProgressionIndicator objects, one per name. A service asks for
        // one with @Named and the matching string, and everyone who injects that name shares the
        // same object, so progress written by a job is seen by whoever reads that indicator.
        for (String indicator : new String[]{"TemplateProgressionIndicator", "DocTypeProgressionIndicator", "ThirdPartTypeProgressionIndicator"}) {
            bind(ProgressionIndicator.class).annotatedWith(Names.named(indicator)).toInstance(new ProgressionIndicator());
        }

        // Actors
        bindActor(LogActor.class, "LogActor");
        // Each bindActor starts one actor in Play's actor system under the given name and binds
        // its ActorRef under @Named with that name. The actor class is built through Guice, so its
        // own dependencies are injected.
        bindActor(DBActor.class, "DBActor");
        // The DMS actor uses the mailbox configured as "capture-priority-mailbox" in the Akka
        // settings; if that entry is missing, creating the actor fails.
        bindActor(DMSActor.class, "DMSActor", props -> props.withMailbox("capture-priority-mailbox"));
        bindActor(DocTypeActor.class, "DocTypeActor");
        bindActor(ThirdPartTypeActor.class, "ThirdPartTypeActor");
        bindActor(TemplateActor.class, "TemplateActor");

        // Seeds a new database (ledger types, third-part types, document types, generic templates)
        bind(TemplateLoader.class).asEagerSingleton();
    }
}
