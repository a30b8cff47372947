/*
 * Runs JavaScript snippets held by scripted objects on a Nashorn engine, producing text values for
 * document indexes and labels. evaluateScriptedIndex packs its arguments into index parameters.
 * evaluateSourceCode then screens the code, compiles it once onto the scripted object and runs it
 * through evaluateScript. evaluateScript refills the engine-scope bindings with
 * underscore-prefixed values before each eval. The compiled text is a prelude that copies each
 * bound _NAME into a plain NAME variable and defines lookup helpers, followed by the user code
 * wrapped in a function and called with PARAMETERS. The one engine field is built lazily and
 * reused for every later compilation.
 */
package com.drarotro.easycapture.core.services.scripting;

import com.drarotro.common.utils.DateUtil;
import com.drarotro.easycapture.core.accounting.configuration.ScriptIndexParameters;
import com.drarotro.easycapture.core.accounting.configuration.ScriptLabelParameters;
import com.drarotro.easycapture.core.accounting.configuration.ScriptParameters;
import com.drarotro.easycapture.core.business.document.builder.DocIndexScriptExtractor;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.script.Bindings;
import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

import play.Logger;

public class ScriptService {

	private static final Logger.ALogger logger = Logger.of(ScriptService.class);

	/**
	 * Null until the first compilation; startNewEngine fills it once and every script compiled
	 * here comes from this one engine.
	 */
	private ScriptEngine engine;

	@Inject
	public ScriptService() {
		super();
	}

	/**
	 *
	 * @param pScriptedIndex
	 * @param pContextIndexes The context index is used in the context of validation template to retrieve only
	 *                        indexes used in template and calculate current index value. If we are in pure
	 *                        document scripted index, can be null or empty.
	 * @param idUnit    Work in pair with pContextIndexes param. If pContextIndexes is empty or null, default
	 *                  value can be set (only in validation template scripted index context).
	 */
	public DocumentIndexInfo evaluateScriptedIndex(DocIndexScriptExtractor pScriptedIndex, final List<AIndexInfo> pContextIndexes, final int idUnit,
			final String pGroupIndexID, final DocumentBean bean, final Template pTemplate, final DocumentType pDocumentTYpe) {

		// Index parameters make evaluateScript bind _ID_UNIT and _GROUPED_INDEX_ID on top of the
		// values common to all parameter kinds.
		final ScriptIndexParameters indexParameters = new ScriptIndexParameters(pContextIndexes, idUnit, pGroupIndexID, bean, pTemplate, pDocumentTYpe);

		// Null when the code is blocked, empty, not compilable, failed to compile or threw while
		// running.
		final String result = evaluateSourceCode(pScriptedIndex, indexParameters);

		// Built whether or not the script produced anything, so a failed script still yields an
		// info object whose text comes only from the extractor.
		DocumentIndexInfo indexInfo = pScriptedIndex.buildIndexInfo();
		if (indexInfo != null) {
			// Set result
			if (result != null) {
				// Only a non-null result replaces the text; a null result keeps whatever
				// buildIndexInfo already set.
				indexInfo.getValue().setText(result);
			}
			// set idUnit
			indexInfo.setIdUnit(idUnit);
		}

		// Null when buildIndexInfo gives null, in which case the script's result is dropped.
		return indexInfo;

	}

	/**
	 * Returns false for a null object, for null or empty code, or when the code contains any of
	 * the five marker names. The check is a plain substring match, so code with "JSE_File" even
	 * inside a string literal or a comment is refused.
	 */
	private boolean canExecuteJavascriptCode(final IOBScriptedObj pScriptedObj) {
		if (pScriptedObj == null) {
			return false;
		}

		final String jsCode = pScriptedObj.getJavascriptCode();
		if ((jsCode == null) || jsCode.isEmpty()) {
			return false;
		} else {// security, script can not contain some javascript command
			return !jsCode.contains("JSE_Database") && !jsCode.contains("JSE_File") && !jsCode.contains("JSE_Result") && !jsCode.contains("JSE_UI")
					&& !jsCode.contains("JSE_WebService");
		}

	}

	/**
	 * Shared entry for every ScriptParameters subtype; returns the script's value as text, or null
	 * when the script cannot run or fails.
	 */
	public String evaluateSourceCode(final IOBScriptedObj pScriptedIndex, ScriptParameters pParameters) {
		if (!canExecuteJavascriptCode(pScriptedIndex)) {
			return null;
		}

		// Compilation si nécessaire, uniquement si compilé est à true
		if ((pScriptedIndex.getCompiledScript() == null) && pScriptedIndex.getIsCompilable()) {
			// Compiles only once per object. A failed compile sets isCompilable to false, so later
			// calls skip compilation, find no compiled script and return null.
			compileSourceCode(pScriptedIndex);
		}

		// Si compilation ok
		if (pScriptedIndex.getCompiledScript() != null) {
			// A ScriptException or AssertionError raised while running is logged with the script
			// name and full source, then swallowed so the method falls through to return null.
			try {
				// Exécution du script
				Object result = evaluateScript(pScriptedIndex, pParameters);

				// The text is whatever toString gives for the object the engine returns from the
				// last expression of the wrapped script.
				return (result == null) ? null : result.toString();
			} catch (ScriptException | AssertionError e) {
				logger.error("Can not execute script " + pScriptedIndex.getScriptName() + " script => " + pScriptedIndex.getJavascriptCode(), e);
			}
		}

		return null;
	}

	/**
	 * Binds the parameters into the compiling engine's engine-scope bindings and evaluates the
	 * compiled script against them. The prelude then reads the _NAME keys set here.
	 */
	private Object evaluateScript(final IOBScriptedObj pScriptedIndex, ScriptParameters pParameters) throws ScriptException {

		// On force le moteur à utiliser le contexte par défaut
		// On n'ajoute pas de nouveau contexte de Binding dans les précédents, sinon le précédent n'est
		// plus accessible (un peu contre-intuitif je l'avoue...)
		final Bindings params = pScriptedIndex.getCompiledScript().getEngine().getBindings(ScriptContext.ENGINE_SCOPE);
		// Ajout de paramètres pour le script si nécessaire
		params.clear();

		// The bindings were just cleared, so only keys put below exist for this run; a key left
		// out shows up in the prelude as typeof 'undefined'.
		params.put("_PARAMETERS", pParameters.getIndexInfos());
		// A null user becomes a default structure with id and login "CAPTURE_SYSTEM" and type
		// "CaptureUser".
		params.put("_USER", getCaptureUserStructure(pParameters.getUser()));
		params.put("_FOLDER", getBuyerStructure(pParameters.getBuyer()));
		params.put("_THIRDPART", getThirdPartStructure(pParameters.getThirdPart()));
		params.put("_ID_INVOICE", pParameters.getIdInvoice());
		params.put("_DOCUMENT_STATE", pParameters.getDocumentStateName());
		params.put("_INTERNAL_DOCUMENT_ID", pParameters.getBeanID());
		params.put("_ID_DMS", pParameters.getIdDMS());
		// Always bound as an empty list, so COMMENTS is never null inside scripts.
		params.put("_COMMENTS", Collections.emptyList());
		params.put("_DOCUMENT_TEMPLATE", getTemplateStructure(pParameters.getTemplate()));
		params.put("_DOCUMENT_TYPE", getDocumentTypeStructure(pParameters.getDocumentType()));

		// Keys specific to each subtype. Any other subtype gets only the common keys, and the
		// prelude leaves the other variables at null.
		if (pParameters instanceof ScriptIndexParameters) {
			ScriptIndexParameters scriptIndexParameters = (ScriptIndexParameters) pParameters;
			params.put("_ID_UNIT", scriptIndexParameters.getIdUnit());
			params.put("_GROUPED_INDEX_ID", scriptIndexParameters.getGroupIndexID());
		} else if (pParameters instanceof ScriptLabelParameters) {
			ScriptLabelParameters scriptLabelParameters = (ScriptLabelParameters) pParameters;
			params.put("_IS_ARTICLE", scriptLabelParameters.isArticle());
			params.put("_IS_REPARTITION", scriptLabelParameters.isRepartition());
			
			params.put("_ID_GENERATION_DIVISION", scriptLabelParameters.getIdGenerationDivision());
			params.put("_IS_DISCOUNT_RATE_GENERATION", scriptLabelParameters.isDiscountRateGeneration());
			// The date keys are bound only when a date exists; otherwise
			// DATE_START_PERIOD_DIVISION and DATE_END_PERIOD_DIVISION stay null in the prelude.
			if(scriptLabelParameters.getDateStartPeriodDivision() != null) 
				params.put("_DATE_START_PERIOD_DIVISION", DateUtil.format(scriptLabelParameters.getDateStartPeriodDivision()));
				
			if(scriptLabelParameters.getDateEndPeriodDivision() != null) 
				params.put("_DATE_END_PERIOD_DIVISION", DateUtil.format(scriptLabelParameters.getDateEndPeriodDivision()));
			// For label runs, _ID_UNIT is taken from the current index rather than from a
			// parameter, and it is bound only when that index is present.
			if(scriptLabelParameters.getCurrentIndex() != null) {
				params.put("_ID_CURRENT_INDEX", scriptLabelParameters.getCurrentIndex().getId());
				params.put("_ID_UNIT", scriptLabelParameters.getCurrentIndex().getIdUnit());
			}
		}

		// Exécution du script
		return pScriptedIndex.getCompiledScript().eval(params);
		
	}
	
	/**
	 * A null type yields empty strings for both id and name, so scripts can read DOCUMENT_TYPE.id
	 * without a null check.
	 */
	private Map<String, String> getDocumentTypeStructure(DocumentType pDocumentType){
		HashMap<String, String> result = new HashMap<>();
		
		result.put("id", (pDocumentType != null) ? pDocumentType.getId() : "");
		result.put("name", (pDocumentType != null) ? pDocumentType.getName() : "");
		
		return result;
	}

	/**
	 * Builds the USER map; each field falls back to a fixed system value when no user is given.
	 */
	private Map<String, String> getCaptureUserStructure(OBUser pUser) {
		HashMap<String, String> result = new HashMap<>();

		result.put("id", (pUser != null) ? pUser.getId() : "CAPTURE_SYSTEM");
		result.put("login", (pUser != null) ? pUser.getLogin() : "CAPTURE_SYSTEM");
		result.put("type", (pUser != null) ? pUser.getType() : "CaptureUser");
		return result;
	}

	/**
	 * A null third party gives name "", sharable false and an empty values list. A present third
	 * party with null values also gets the empty list.
	 */
	private Map<String, Object> getThirdPartStructure(ThirdPart pThirdPart) {
		HashMap<String, Object> struct = new HashMap<String, Object>();
		struct.put("name", (pThirdPart != null) ? pThirdPart.getName() : "");
		struct.put("sharable", (pThirdPart != null) ?  pThirdPart.getSharable() : false);
		struct.put("values", (pThirdPart != null && pThirdPart.getValues() != null) ? pThirdPart.getValues() : Collections.emptyList());
		return struct;
	}

	/**
	 * Same fallback scheme for the buyer bound as _FOLDER: empty name, and an empty list when
	 * additional informations are missing.
	 */
	private Map<String, Object> getBuyerStructure(Buyer pBuyer) {
		HashMap<String, Object> struct = new HashMap<String, Object>();
		struct.put("name", (pBuyer != null) ? pBuyer.getName() : "");
		struct.put("additionalInformations", (pBuyer != null && pBuyer.getAdditionalInformations() != null) ? pBuyer.getAdditionalInformations() : Collections.emptyList());
		return struct;
	}
	
	/**
	 * Public, but built the same way as the private structures: name, id and parentID fall back to
	 * "" and accountingEnable to false when no template is given.
	 */
	public HashMap<String, Object> getTemplateStructure(Template pTemplate) {
		HashMap<String, Object> struct = new HashMap<String, Object>();
		struct.put("name", (pTemplate != null) ? pTemplate.getName() : "");
		struct.put("id", (pTemplate != null) ? pTemplate.getId() : "");
		struct.put("accountingEnable", (pTemplate != null) ? pTemplate.getAccountingEnable() : false);
		struct.put("parentID", (pTemplate != null) ? pTemplate.getParentID() : "");
		return struct;
	}

	/***
	 * Compilation du script si l'indexScripté est de type compilable et non encore compilé
	 *
	 * @param pScriptedIndex
	 */
	private void compileSourceCode(final IOBScriptedObj pScriptedIndex) {

		// Démarrage d'un nouveau moteur si nécessaire
		startNewEngine();

		// Si le moteur est compilable
		if ((engine != null) && (engine instanceof Compilable)) {
			// On success the compiled script is stored on the object and reused by every later
			// evaluation. On failure nothing is stored and the object is marked not compilable.
			try {
				final Compilable moteurCompilable = (Compilable) engine;
				// L'évaluation du script rend une méthode évaluable
				final CompiledScript scriptCompile = moteurCompilable.compile(getEvaluableScript(pScriptedIndex));
				// On l'attache à l'objet scripté
				pScriptedIndex.setCompiledScript(scriptCompile);

			} catch (final ScriptException e) {
				// Prevents the same failing source from being compiled again on every call.
				pScriptedIndex.setIsCompilable(false);
				logger.error("Can not compile script " + pScriptedIndex.getScriptName(), e);
			}
		}
	}

	/**
	 * Creates the engine only on first use and never replaces it afterwards.
	 */
	private void startNewEngine() {
		// Instanciation si nécessaire du factory de moteur de script
		if (engine == null) {
			final NashornScriptEngineFactory factory = new NashornScriptEngineFactory();
			// Scripts reach no Java class: no Java, Packages or java.* objects, and no class by its name
			engine = factory.getScriptEngine(new String[] {"--no-java"}, ScriptService.class.getClassLoader(), className -> false);
		}
	}

	/***
	 * Renvoie la version "attachable" du script à compiler. En l'occurence, on ajoute l'utilisation de la méthode évaluable du script
	 *
	 * @param pIOBScriptedObj
	 * @return
	 */
	private String getEvaluableScript(final IOBScriptedObj pIOBScriptedObj) {
		// Places the prelude first, then the user code as the body of a function taking
		// pParameters, then a call with PARAMETERS. The value of that final call is the script's
		// result, so the user code must use return. For example, a body of "return 'A';" makes
		// evaluateSourceCode return "A".
		return "\n\n" + getImplementedMethod() + "\n" + "var javascriptCode = function(pParameters) {\n" + pIOBScriptedObj.getJavascriptCode() + "\n};\n\n" + "\n" + "javascriptCode(PARAMETERS);";
	}

	/**
	 * Builds the JavaScript prelude that comes before every user script.
	 */
	private String getImplementedMethod() {

		final StringBuilder builder = new StringBuilder();

		// Each variable is declared as null first, so user code can refer to any of them even when
		// this run binds no matching _NAME key.
		builder.append("var ID_UNIT = null;\n");
		builder.append("var GROUPED_INDEX_ID = null;\n");
		builder.append("var PARAMETERS = null;\n");
		builder.append("var FOLDER = null;\n");
		builder.append("var THIRDPART = null;\n");
		builder.append("var ID_INVOICE = null;\n");
		builder.append("var USER = null;\n");
		builder.append("var DOCUMENT_STATE = null;\n");
		builder.append("var IS_ARTICLE = null;\n");
		builder.append("var IS_REPARTITION = null;\n");
		builder.append("var DATE_START_PERIOD_DIVISION = null;\n");
		builder.append("var DATE_END_PERIOD_DIVISION = null;\n");
		builder.append("var ID_GENERATION_DIVISION = null;\n");		
		builder.append("var IS_DISCOUNT_RATE_GENERATION = null;\n");
		builder.append("var ID_CURRENT_INDEX = null;\n");
		builder.append("var ID_UNIT = null;\n");

		builder.append("var INTERNAL_DOCUMENT_ID = null;\n");
		builder.append("var ID_DMS = null;\n");
		builder.append("var COMMENTS = null;\n");
		builder.append("var DOCUMENT_TEMPLATE = null;\n");
		builder.append("var DOCUMENT_TYPE = null;\n");
		builder.append("\n");
		// The typeof guard avoids a ReferenceError for keys not bound in this run, such as
		// _IS_ARTICLE during an index evaluation.
		builder.append("if(typeof _ID_UNIT !== 'undefined')\n");
		builder.append("  ID_UNIT = _ID_UNIT;\n");
		builder.append("if(typeof _GROUPED_INDEX_ID !== 'undefined')\n");
		builder.append("  GROUPED_INDEX_ID = _GROUPED_INDEX_ID;\n");
		builder.append("if(typeof _PARAMETERS !== 'undefined')\n");
		builder.append("  PARAMETERS = _PARAMETERS;\n");
		builder.append("if(typeof _FOLDER !== 'undefined')\n");
		builder.append("  FOLDER = _FOLDER;\n");
		builder.append("if(typeof _THIRDPART !== 'undefined')\n");
		builder.append("  THIRDPART = _THIRDPART;\n");
		builder.append("\n");
		builder.append("if(typeof _ID_INVOICE !== 'undefined')\n");
		builder.append("  ID_INVOICE = _ID_INVOICE;\n");
		builder.append("\n");
		builder.append("if(typeof _USER !== 'undefined')\n");
		builder.append("  USER = _USER;\n");
		builder.append("\n");
		builder.append("if(typeof _DOCUMENT_STATE !== 'undefined')\n");
		builder.append("  DOCUMENT_STATE = _DOCUMENT_STATE;\n");
		builder.append("\n");
		builder.append("if(typeof _IS_ARTICLE !== 'undefined')\n");
		builder.append("  IS_ARTICLE = _IS_ARTICLE;\n");
		builder.append("\n");
		builder.append("if(typeof _IS_REPARTITION !== 'undefined')\n");
		builder.append("  IS_REPARTITION = _IS_REPARTITION;\n");
		builder.append("\n");
		builder.append("if(typeof _DATE_START_PERIOD_DIVISION !== 'undefined')\n");
		builder.append("  DATE_START_PERIOD_DIVISION = _DATE_START_PERIOD_DIVISION;\n");
		builder.append("\n");
		builder.append("if(typeof _DATE_END_PERIOD_DIVISION !== 'undefined')\n");
		builder.append("  DATE_END_PERIOD_DIVISION = _DATE_END_PERIOD_DIVISION;\n");
		builder.append("\n");
		builder.append("if(typeof _ID_GENERATION_DIVISION !== 'undefined')\n");
		builder.append("  ID_GENERATION_DIVISION = _ID_GENERATION_DIVISION;\n");
		builder.append("\n");		
		builder.append("if(typeof _IS_DISCOUNT_RATE_GENERATION !== 'undefined')\n");
		builder.append("  IS_DISCOUNT_RATE_GENERATION = _IS_DISCOUNT_RATE_GENERATION;\n");
		builder.append("\n");
		builder.append("if(typeof _ID_CURRENT_INDEX !== 'undefined')\n");
		builder.append("  ID_CURRENT_INDEX = _ID_CURRENT_INDEX;\n");
		builder.append("\n");
		builder.append("if(typeof _ID_UNIT !== 'undefined')\n");
		builder.append("  ID_UNIT = _ID_UNIT;\n");
		builder.append("\n");
		builder.append("if(typeof _INTERNAL_DOCUMENT_ID !== 'undefined')\n");
		builder.append("  INTERNAL_DOCUMENT_ID = _INTERNAL_DOCUMENT_ID;\n");
		builder.append("\n");
		builder.append("if(typeof _ID_DMS !== 'undefined')\n");
		builder.append("  ID_DMS = _ID_DMS;\n");
		builder.append("\n");
		builder.append("if(typeof _COMMENTS !== 'undefined')\n");
		builder.append("  COMMENTS = _COMMENTS;\n");
		builder.append("\n");
		builder.append("if(typeof _DOCUMENT_TEMPLATE !== 'undefined')\n");
		builder.append("  DOCUMENT_TEMPLATE = _DOCUMENT_TEMPLATE;\n");
		builder.append("\n");
		builder.append("if(typeof _DOCUMENT_TYPE !== 'undefined')\n");
		builder.append("  DOCUMENT_TYPE = _DOCUMENT_TYPE;\n");
		builder.append("\n");
		builder.append("\n");
		// Collects every entry whose id loosely equals (==) the given id, looping over parameters
		// with for-in; no match gives an empty array.
		builder.append("var getIndexesFromID = function(parameters, id) {\n");
		builder.append("  var indexes = [];\n");
		builder.append("  \n");
		builder.append("  for(var index in parameters) { \n");
		builder.append("    var idx = parameters[index]; \n");
		builder.append("    \n");
		builder.append("    if(idx.id == id)\n");
		builder.append("      indexes.push(idx);\n");
		builder.append("  }\n");
		builder.append("\n");
		builder.append("  return indexes;\n");
		builder.append("};\n");
		builder.append("\n");
		// Returns the first entry with a matching id, or null when none matches.
		builder.append("var getFirstIndexFromID = function(parameters, id) {\n");
		builder.append("  for(var index in parameters) { \n");
		builder.append("    var idx = parameters[index]; \n");
		builder.append("    \n");
		builder.append("    if(idx.id == id)\n");
		builder.append("      return idx;\n");
		builder.append("  }\n");
		builder.append("\n");
		builder.append("  return null;\n");
		builder.append("};\n");
		builder.append("\n");
		// Returns value.text when the info and its value are present, and "" when the info or its
		// value is undefined or null.
		builder.append("var getTextFromIndexInfo = function(pIndexInfo) {\n");
		builder.append("  \n");
		builder.append("  if(typeof pIndexInfo !==\"undefined\" && pIndexInfo !== null && typeof pIndexInfo.value !==\"undefined\" && pIndexInfo.value !== null && pIndexInfo.value.text !== null)\n");
		builder.append("    return pIndexInfo.value.text;\n");
		builder.append("\n");
		builder.append("  return \"\";\n");
		builder.append("};\n");
		builder.append("\n");
		// Keeps only entries whose id matches pIDLine and whose type is "ArticleLineInfo"; a null
		// pParameters gives an empty array.
		builder.append("var getArticleLines = function(pParameters, pIDLine) {\n");
		builder.append("  \n");
		builder.append("  var lines = [];\n");
		builder.append("  \n");
		builder.append("  if(pParameters !== null)\n");
		builder.append("  {\n");
		builder.append("    for(var index in pParameters) { \n");
		builder.append("      var idx = pParameters[index]; \n");
		builder.append("      \n");
		builder.append("      if(idx.id == pIDLine && idx.type == \"ArticleLineInfo\")\n");
		builder.append("        lines.push(idx);\n");
		builder.append("    }\n");
		builder.append("  }\n");
		builder.append("\n");
		builder.append("  return lines;\n");
		builder.append("};\n");
		builder.append("\n");
		// Like getArticleLines but also matches idUnit, and returns the first hit or null.
		builder.append("var getArticleLine = function(pParameters, pIDLine, pIdUnit) {\n");
		builder.append("  \n");
		builder.append("  if(pParameters !== null)\n");
		builder.append("  {\n");
		builder.append("    for(var index in pParameters) { \n");
		builder.append("      var idx = pParameters[index]; \n");
		builder.append("      \n");
		builder.append("      if(idx.id == pIDLine && idx.type == \"ArticleLineInfo\"  && idx.idUnit == pIdUnit)\n");
		builder.append("        return idx;\n");
		builder.append("    }\n");
		builder.append("  }\n");
		builder.append("\n");
		builder.append("  return null;\n");
		builder.append("};\n");
		builder.append("\n");
		// Searches a line's own indexInfos, so index ids are looked up inside that line rather
		// than across all parameters.
		builder.append("var getIndexFromArticleLine = function(pArticleLine, pIDIndex) {\n");
		builder.append("  \n");
		builder.append("  if(pArticleLine !== null)\n");
		builder.append("  {\n");
		builder.append("    return getFirstIndexFromID(pArticleLine.indexInfos, pIDIndex);\n");
		builder.append("  }\n");
		builder.append("\n");
		builder.append("  return null;\n");
		builder.append("};\n");
		builder.append("\n");
		// Relies on GROUPED_INDEX_ID, which is set only when _GROUPED_INDEX_ID is bound; during
		// label runs it stays null.
		builder.append("var getCurrentArticleLines = function(pParameters) {\n");
		builder.append("  return getArticleLines(pParameters, GROUPED_INDEX_ID);\n");
		builder.append("};\n");
		builder.append("\n");
		// Narrows to the line of the current group and ID_UNIT, giving null when either does not
		// match.
		builder.append("var getCurrentArticleLine = function(pParameters) {\n");
		builder.append("  return getArticleLine(pParameters, GROUPED_INDEX_ID, ID_UNIT);\n");
		builder.append("};\n");

		// The prelude text is the same on every call and is rebuilt each time a script is
		// compiled.
		return builder.toString();
	}

}
