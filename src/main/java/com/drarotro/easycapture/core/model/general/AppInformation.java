/*
 * Holds the application-wide settings document stored through Jongo: authentication and
 * keep-connection flags, versions, archive counters, forbidden-character handling, default
 * document type, output destinations and engine switches. Jackson rebuilds it from stored JSON
 * through the annotated constructor, while the no-argument constructor gives first-run defaults.
 * reInitStandardOutput aligns the output list with the configured output methods, and
 * getStandardOutputFromUsage then picks outputs by the phase they run after.
 */
package com.drarotro.easycapture.core.model.general;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.ConfigurationFactory;
import com.drarotro.common.utils.IOBConfiguration;
import com.drarotro.easycapture.core.model.output.ForbiddenCharProcess;
import com.drarotro.easycapture.core.model.output.OutputType;
import com.drarotro.easycapture.core.model.output.StandardOutput;
import com.drarotro.easycapture.core.model.output.dms.StandardOutputDMS;
import com.drarotro.easycapture.core.model.output.folder.StandardOutputFolder;
import com.drarotro.easycapture.core.model.output.script.StandardOutputScript;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

public class AppInformation {
	/**
	 * Phase after which a standard output runs; outputs are matched on getWhenUseOutput, and
	 * defaults created by reInitStandardOutput use AFTER_VIDEOCODAGE.
	 */
	public enum OUTPUT {
		AFTER_VIDEOCODAGE,
		AFTER_ACCOUNTS_ENTRY,
		AFTER_EXPORT
	}
	
	/**
	 * The keep-connection and authentication states share the same two string values, so a state
	 * string alone does not say which setting it belongs to.
	 */
	public final static String KEEP_CONNEXION_STATE_ACTIVATED = "ACTIVATE";
	public final static String KEEP_CONNEXION_STATE_DEACTIVATED = "DEACTIVATE";
	public final static String AUTHENTICATION_STATE_ACTIVATED = "ACTIVATE";
	public final static String AUTHENTICATION_STATE_DEACTIVATED = "DEACTIVATE";
	/**
	 * Mapped to the Mongo _id as an ObjectId; with no setter, it is only filled by the JSON
	 * constructor and stays null on a default-built instance.
	 */
	@MongoObjectId
	@MongoId
	private String id;
	private String databaseVersion;
	private Date updateDate;
	private String captureVersion;
	private boolean checkAuthentification;
	private boolean enableKeepConnexion;
	private List<StandardOutput> standardOutputs;
	private ForbiddenCharProcess forbiddenCharProcess;
	private String defaultDocumentType;
	private ArchivedObject archivedObject;
	private EngineConfiguration engineConfiguration;
	
	/**
	 * Property names must match the stored keys exactly and mix capitalised and camel-case forms,
	 * so renaming one stops existing documents from loading. A missing StandardOutputs key leaves
	 * the list null, which the output methods below handle.
	 */
	@JsonCreator
	public AppInformation(
			@JsonProperty("CheckAuthentification")
			boolean checkAuthentification,
			@JsonProperty("EnableKeepConnexion")
			boolean enableKeepConnexion,
			@JsonProperty("Id")
			String id,
			@JsonProperty("DatabaseVersion")
			String databaseVersion,
			@JsonProperty("UpdateDate")
			Date updateDate,
			@JsonProperty("StandardOutputs")
			List<StandardOutput> standardOutputs,
			@JsonProperty("defaultDocumentType")
			String defaultDocumentType,
			@JsonProperty("forbiddenCharProcess")
			ForbiddenCharProcess forbiddenCharProcess,
			@JsonProperty("captureVersion")
			String captureVersion,
			@JsonProperty("archivedObject")
			ArchivedObject archivedObject,
			@JsonProperty("engineConfiguration")
			EngineConfiguration engineConfiguration) {
		super();
		this.checkAuthentification = checkAuthentification;
		this.id = id;
		this.enableKeepConnexion = enableKeepConnexion;
		this.databaseVersion = databaseVersion;
		this.updateDate = updateDate;
		this.forbiddenCharProcess = forbiddenCharProcess;
		this.captureVersion = captureVersion;
		this.archivedObject = archivedObject;
		this.defaultDocumentType = defaultDocumentType;
		this.engineConfiguration = engineConfiguration;
		if (standardOutputs != null) {
			this.standardOutputs = standardOutputs;
		}
	}
	
	/**
	 * First-run defaults: no id, outputs, archive counters or engine configuration, so
	 * reinterpretation is allowed everywhere, and the authentication flag comes from the branding
	 * setting.
	 */
	public AppInformation() {
		// default
		this.enableKeepConnexion = false;
		this.databaseVersion = "Update20190801";
		this.updateDate = new Date();
		this.standardOutputs = null;
		this.forbiddenCharProcess = null;
		this.setInitialParams();
	}
	
	/**
	 * Set all params for the first use of the app
	 */
	public void setInitialParams() {
		// l'authentification browser est active sauf pour la marque partenaire
		this.checkAuthentification = !ConfigurationFactory.getInstance().getConfiguration().getString("app.application.branding").equals("Berger-Levrault");
	}
	
	/**
	 * Works in two passes over the "tools.output" array. First it drops each existing output whose
	 * type name matches no configured method, ignoring case, and the outputs that remain keep
	 * their settings. Then each configured method with no output of exactly that type name gets a
	 * new default DMS, FOLDER or SCRIPT output, and any other name adds nothing. Example:
	 * configured [FOLDER, SCRIPT] with existing [DMS, FOLDER] gives the kept FOLDER plus a new
	 * SCRIPT. A method listed twice is added once, because its second check sees the output
	 * already added.
	 */
	public void reInitStandardOutput(IOBConfiguration conf) {
		List<String> outputMethods = Arrays.asList(conf.getStringArray("tools.output"));
		
		// A null list, as left by a document without StandardOutputs, is replaced so the filter
		// below has a list to stream.
		if (this.standardOutputs == null) {
			this.standardOutputs = new ArrayList<>();
		}		
		
		this.standardOutputs = this.standardOutputs.stream().filter(s -> outputMethods.stream().anyMatch(o -> o.equalsIgnoreCase(s.getOutputType().name()))).collect(Collectors.toList());	
		outputMethods.forEach(outputMethod -> {
			if (this.standardOutputs.stream().noneMatch(f -> f.getOutputType().name().equals(outputMethod))) {
				if (outputMethod.equals(OutputType.DMS.name())) {
					this.standardOutputs.add(new StandardOutputDMS(OUTPUT.AFTER_VIDEOCODAGE));
				}
				else if (outputMethod.equals(OutputType.FOLDER.name())) {
					this.standardOutputs.add(new StandardOutputFolder(OUTPUT.AFTER_VIDEOCODAGE));
				}
				else if (outputMethod.equals(OutputType.SCRIPT.name())) {
					this.standardOutputs.add(new StandardOutputScript(OUTPUT.AFTER_VIDEOCODAGE));
				}
			}
		});
	}

	public ArchivedObject getArchivedObject() {
		return archivedObject;
	}

	public void setArchivedObject(ArchivedObject archivedObject) {
		this.archivedObject = archivedObject;
	}

	public String getCaptureVersion() {
		return captureVersion;
	}

	public void setCaptureVersion(String captureVersion) {
		this.captureVersion = captureVersion;
	}

	/**
	 * Lazily creates and stores a default instance, so this getter never returns null and later
	 * calls share the same object.
	 */
	public ForbiddenCharProcess getForbiddenCharProcess() {
		if (this.forbiddenCharProcess == null) {
			this.forbiddenCharProcess = new ForbiddenCharProcess();
		}
		return forbiddenCharProcess;
	}

	public void setForbiddenCharProcess(ForbiddenCharProcess forbiddenCharProcess) {
		this.forbiddenCharProcess = forbiddenCharProcess;
	}

	public List<StandardOutput> getStandardOutputs() {
		return standardOutputs;
	}
	
	/**
	 * Returns a new list holding the outputs whose phase equals usage, or an empty one when no
	 * outputs are set; changing it leaves the stored list untouched.
	 */
	public List<StandardOutput> getStandardOutputFromUsage(OUTPUT usage) {
		if (this.standardOutputs == null || this.standardOutputs.isEmpty()) {
			return new ArrayList<>();
		}
		else {
			return this.standardOutputs.stream().filter(s -> s.getWhenUseOutput() == usage).collect(Collectors.toList());
		}
	}

	public void setStandardOutputs(List<StandardOutput> standardOutputs) {
		this.standardOutputs = standardOutputs;
	}
	
	public boolean getCheckAuthentification() {
		return checkAuthentification;
	}
	
	public void setCheckAuthentification(boolean checkAuthentification) {
		this.checkAuthentification = checkAuthentification;
	}
	
	public boolean getEnableKeepConnexion() {
		return enableKeepConnexion;
	}
	
	public void setEnableKeepConnexion(boolean enableKeepConnexion) {
		this.enableKeepConnexion = enableKeepConnexion;
	}
	
	public String getId() {
		return id;
	}

	public String getDefaultDocumentType() {
		return defaultDocumentType;
	}

	public void setDefaultDocumentType(String defaultDocumentType) {
		this.defaultDocumentType = defaultDocumentType;
	}

	public String getDatabaseVersion() {
		return databaseVersion;
	}

	public void setDatabaseVersion(String databaseVersion) {
		this.databaseVersion = databaseVersion;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public EngineConfiguration getEngineConfiguration() {
		return engineConfiguration;
	}

	public void setEngineConfiguration(EngineConfiguration engineConfiguration) {
		this.engineConfiguration = engineConfiguration;
	}
	
	/**
	 * With no engine configuration every application part may reinterpret; otherwise the decision
	 * goes to EngineConfiguration.
	 */
	public boolean canReinterpretFromContext(APPLICATION_PART context) {
		if (this.engineConfiguration == null) {
			return true;
		}
		return this.engineConfiguration.canReinterpretFromContext(context);
	}
}
