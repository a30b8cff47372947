/*
 * Builds, on every call, a fresh list of the built-in account import templates: two
 * semicolon-delimited text templates, one XML template and four database templates. The text
 * templates bind an ordered list of column names to logical fields and attach account-number
 * prefix ranges. The XML template fills a map from logical keys to element names. Each database
 * template carries a connection string and an ordered list of pairs, each pairing a request key
 * with a SQL query. Nothing is shared between calls, so callers may edit the returned objects and
 * list without affecting later calls.
 */
package com.drarotro.easycapture.core.accounting.template.imports;

import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.accounting.template.imports.txtcsv.ATxtCSVColumn;
import com.drarotro.easycapture.core.accounting.template.imports.txtcsv.AccountsTemplateImportTxtCSV;
import com.drarotro.easycapture.core.accounting.template.imports.txtcsv.TxtCSVColumn;
import com.drarotro.easycapture.core.accounting.template.imports.txtcsv.TxtCSVMapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds only the static factory below and keeps no state.
 */
public class AccountsTemplateImportDefault {
	
	/**
	 * Templates are created in one order and appended in another. The returned list starts with
	 * the second text template, then the first, then the four database templates, and ends with
	 * the XML template. Every template is built with a null id.
	 */
	public static ArrayList<AccountsTemplateImport> getDefaultImportTemplates(){
		//CREATION DU TRIEUR DE TEXTE POUR LE TEMPLATE CEGID
		ArrayList<AccountsTemplateImport> templates = new ArrayList<>();
		// The ";" here is the delimiter. The column mapping and the prefix ranges are installed
		// afterwards by setMapping and setRangeAccount, not through the empty lists passed here.
		AccountsTemplateImportTxtCSV CEGID = new AccountsTemplateImportTxtCSV(null, "CEGID", false, false, ";", new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), false, AccountsTemplateImport.VENTILATION_MODE.PLAN, AccountsTemplateImportTxtCSV.TXT_IMPORT_TYPE.Account);
		List<ATxtCSVColumn> mappingCEGIDAccount = new ArrayList<>();
		// Compared with the next template, this list has one extra leading entry named
		// "_____________". The same three fields therefore each sit one place later in the list.
		mappingCEGIDAccount.add(new TxtCSVColumn("_____________"));
		mappingCEGIDAccount.add(new TxtCSVColumn("SIMPLE_ACCOUNT_LABEL"));
		mappingCEGIDAccount.add(new TxtCSVColumn("SIMPLE_ACCOUNT_ACCOUNT_NUMBER"));
		mappingCEGIDAccount.add(new TxtCSVColumn("PERSONAL_ACCOUNT_SUPPLIER_PERSONAL_ACCOUNT_NUMBER"));
		List<OBPairValue<String,String>> rangeCEGID = new ArrayList<>();
		// Each range pair joins a key from the same vocabulary as the XML template's keys with the
		// account-number prefix for that kind of account. Here supplier accounts start with "401",
		// client accounts with "411" and VAT accounts with "445".
		rangeCEGID.add(new OBPairValue<String,String>("PERSONAL_ACCOUNT_SUPPLIER_NUMBER_STARTWITH","401"));
		rangeCEGID.add(new OBPairValue<String,String>("PERSONAL_ACCOUNT_CLIENT_NUMBER_STARTWITH","411"));
		rangeCEGID.add(new OBPairValue<String,String>("VAT_ACCOUNT_NUMBER_STARTWITH","445"));
		// Several prefixes share one value, separated by semicolons. "6;7;2" lists three prefixes
		// for simple accounts, the same set the XML template writes as "2;6;7".
		rangeCEGID.add(new OBPairValue<String,String>("SIMPLE_ACCOUNT_NUMBER_STARTWITH","6;7;2"));
		List<TxtCSVMapping> mappingCEGID = new ArrayList<>();
		// The columns are wrapped together with the Account import type, the same type given to
		// the constructor.
		mappingCEGID.add(new TxtCSVMapping(mappingCEGIDAccount, AccountsTemplateImportTxtCSV.TXT_IMPORT_TYPE.Account));
		CEGID.setBeginAt(1);
		CEGID.setMapping(mappingCEGID);
		CEGID.setRangeAccount(rangeCEGID);
		
		
		//CREATION DU TRIEUR DE TEXTE POUR LE TEMPLATE EBP
		AccountsTemplateImportTxtCSV EBP = new AccountsTemplateImportTxtCSV(null, "EBP", false, false, ";", new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), false, AccountsTemplateImport.VENTILATION_MODE.PLAN, AccountsTemplateImportTxtCSV.TXT_IMPORT_TYPE.Account);
		// Same field names as the previous template, without the leading "_____________" entry, so
		// the label comes first in this list.
		List<ATxtCSVColumn> mappingEBPAccount = new ArrayList<>();
		mappingEBPAccount.add(new TxtCSVColumn("SIMPLE_ACCOUNT_LABEL"));
		mappingEBPAccount.add(new TxtCSVColumn("SIMPLE_ACCOUNT_ACCOUNT_NUMBER"));
		mappingEBPAccount.add(new TxtCSVColumn("PERSONAL_ACCOUNT_SUPPLIER_PERSONAL_ACCOUNT_NUMBER"));
		List<OBPairValue<String,String>> rangeEBP = new ArrayList<>();
		// These ranges match the previous template's. Each template builds its own list, so
		// changing the prefixes of one does not change the other.
		rangeEBP.add(new OBPairValue<String,String>("PERSONAL_ACCOUNT_SUPPLIER_NUMBER_STARTWITH","401"));
		rangeEBP.add(new OBPairValue<String,String>("PERSONAL_ACCOUNT_CLIENT_NUMBER_STARTWITH","411"));
		rangeEBP.add(new OBPairValue<String,String>("VAT_ACCOUNT_NUMBER_STARTWITH","445"));
		rangeEBP.add(new OBPairValue<String,String>("SIMPLE_ACCOUNT_NUMBER_STARTWITH","6;7;2"));
		List<TxtCSVMapping> mappingEBP = new ArrayList<>();
		mappingEBP.add(new TxtCSVMapping(mappingEBPAccount, AccountsTemplateImportTxtCSV.TXT_IMPORT_TYPE.Account));
		EBP.setBeginAt(1);
		EBP.setMapping(mappingEBP);
		EBP.setRangeAccount(rangeEBP);
		
		
		//CREATION DU TRIEUR DE XML POUR LE TEMPLATE COALA
		
		/*
		 <PERSONAL_ACCOUNT_CLIENT_ACCOUNT_NUMBER>
		 <PERSONAL_ACCOUNT_CLIENT_LABEL>
		 <PERSONAL_ACCOUNT_CLIENT_PERSONAL_ACCOUNT_NUMBER>
		 <PERSONAL_ACCOUNT_CLIENT_NUMBER_STARTWITH>
		 <PERSONAL_ACCOUNT_CLIENT_NODE_NAME>

		 <PERSONAL_ACCOUNT_SUPPLIER_ACCOUNT_NUMBER>
		 <PERSONAL_ACCOUNT_SUPPLIER_LABEL>
		 <PERSONAL_ACCOUNT_SUPPLIER_PERSONAL_ACCOUNT_NUMBER>
		 <PERSONAL_ACCOUNT_SUPPLIER_NUMBER_STARTWITH>
		 <PERSONAL_ACCOUNT_SUPPLIER_NODE_NAME>

		 <VAT_ACCOUNT_NODE_NAME>
		 <VAT_ACCOUNT_ACCOUNT_NUMBER>
		 <VAT_ACCOUNT_LABEL>
		 <VAT_ACCOUNT_NUMBER_STARTWITH>

		 <SIMPLE_ACCOUNT_NODE_NAME>
		 <SIMPLE_ACCOUNT_ACCOUNT_NUMBER>
		 <SIMPLE_ACCOUNT_LABEL>
		 <SIMPLE_ACCOUNT_NUMBER_STARTWITH>
		 * */
		
		AccountsTemplateImportXML coala = new AccountsTemplateImportXML(null, "Sage Generation Experts", false, new HashMap<>(), false, false, AccountsTemplateImport.VENTILATION_MODE.PLAN);

		//Comptes fournisseurs et clients
		coala.getXmlValues().put("PERSONAL_ACCOUNT_SUPPLIER_ACCOUNT_NUMBER", "COMPTE_NUMERO");
		// Supplier and client keys point at the same element names. Both kinds of personal account
		// therefore read number, label and personal number from the same elements; only the keys
		// differ.
		coala.getXmlValues().put("PERSONAL_ACCOUNT_CLIENT_ACCOUNT_NUMBER", "COMPTE_NUMERO");
		coala.getXmlValues().put("PERSONAL_ACCOUNT_SUPPLIER_LABEL", "TIERS_INTITULE");
		coala.getXmlValues().put("PERSONAL_ACCOUNT_CLIENT_LABEL", "TIERS_INTITULE");
		coala.getXmlValues().put("PERSONAL_ACCOUNT_SUPPLIER_PERSONAL_ACCOUNT_NUMBER", "TIERS_NUMERO");
		coala.getXmlValues().put("PERSONAL_ACCOUNT_CLIENT_PERSONAL_ACCOUNT_NUMBER", "TIERS_NUMERO");
		coala.getXmlValues().put("PERSONAL_ACCOUNT_SUPPLIER_NUMBER_STARTWITH", "");
		coala.getXmlValues().put("PERSONAL_ACCOUNT_CLIENT_NUMBER_STARTWITH", "");

		//Compte Collectifs
		coala.getXmlValues().put("PERSONAL_ACCOUNT_SUPPLIER_NODE_NAME", "TIERS");
		// Both personal kinds share the node "TIERS", while VAT and simple accounts share "COMPTE"
		// and the same number and label elements. Among the VAT and simple keys, only the prefix
		// entries below ("445" against "2;6;7") hold different values.
		coala.getXmlValues().put("PERSONAL_ACCOUNT_CLIENT_NODE_NAME", "TIERS");

		coala.getXmlValues().put("VAT_ACCOUNT_NODE_NAME", "COMPTE");
		coala.getXmlValues().put("SIMPLE_ACCOUNT_NODE_NAME", "COMPTE");
		coala.getXmlValues().put("VAT_ACCOUNT_ACCOUNT_NUMBER", "COMPTE_NUMERO");
		coala.getXmlValues().put("SIMPLE_ACCOUNT_ACCOUNT_NUMBER", "COMPTE_NUMERO");
		coala.getXmlValues().put("VAT_ACCOUNT_LABEL", "COMPTE_INTITULE");
		coala.getXmlValues().put("SIMPLE_ACCOUNT_LABEL", "COMPTE_INTITULE");
		coala.getXmlValues().put("SIMPLE_ACCOUNT_NUMBER_STARTWITH", "2;6;7");
		coala.getXmlValues().put("VAT_ACCOUNT_NUMBER_STARTWITH", "445");
		
		//Exercices comptables
		coala.getXmlValues().put("ACCOUNTING_EXERCICE_NODE_NAME", "EXERCICE");
		// Financial years are described in the same map: a node name plus the element names
		// holding the start and end dates.
		coala.getXmlValues().put("ACCOUNTING_EXERCICE_START_DATE", "DEBUT_EXERCICE");
		coala.getXmlValues().put("ACCOUNTING_EXERCICE_END_DATE", "FIN_EXERCICE");
		
		
		//CREATION DU SQL QUADRATUS
		String connexionStringQuadratus = "Driver={Microsoft Access Driver (*.mdb)};Dbq=C:\\[PATH_QUADRATUS]\\Quadratus\\CPTA\\DC\\[BDD_FOLDER]\\QCompta.mdb;";
		// This is the only template here built with VENTILATION_MODE.SECTION, and the only one
		// registering a "Section" request; every other template uses PLAN.
		AccountsTemplateImportBDDSQL quadratusSQL = new AccountsTemplateImportBDDSQL(null, "Quadratus", connexionStringQuadratus, false, false, null, new ArrayList<>(), false, AccountsTemplateImport.VENTILATION_MODE.SECTION);
		// Request keys repeat across the database templates. For simple and VAT accounts, every
		// query under these keys returns the account number first and the label second. This one
		// keeps only accounts starting with 6 or 7.
		quadratusSQL.getSqlRequests().add(new OBPairValue<String,String>("SimpleAccount", 
				"SELECT Numero, Intitule FROM Comptes WHERE CompteInactif=false AND Type='G' AND (Numero LIKE '6%' OR Numero LIKE '7%')"));
		quadratusSQL.getSqlRequests().add(new OBPairValue<String,String>("SupplierAccount", 
				"SELECT Collectif, Intitule, Numero FROM Comptes WHERE CompteInactif=false AND Type='F'"));
		quadratusSQL.getSqlRequests().add(new OBPairValue<String,String>("VATAccount", 
				"SELECT Numero, Intitule FROM Comptes WHERE CompteInactif=false AND Type='G' AND Numero LIKE '445%'"));
		// switch yields 0 for TypeJournal 'A' and 1 for 'V'. With no WHERE clause, a journal of
		// any other type comes back with a Null first column.
		quadratusSQL.getSqlRequests().add(new OBPairValue<String,String>("LEDGER", 
				"SELECT switch(TypeJournal = 'A', 0, TypeJournal = 'V', 1), Libelle, Code FROM Journaux"));
		// UNION drops duplicate rows. A Dossier1 row with two distinct years gives two rows, but
		// if both years hold the same dates only one row comes back.
		quadratusSQL.getSqlRequests().add(new OBPairValue<String,String>("FINANCIAL_PERIOD", 
				"SELECT DebutExercice as start, FinExercice as end FROM Dossier1 \nUNION \nSELECT DebutExercice_1 as start, FinExercice_1 as end  FROM Dossier1"));
		// Each row carries the literal table name, 'Centres' or 'Natures', as its first column, so
		// rows from the two tables stay distinguishable after the UNION.
		quadratusSQL.getSqlRequests().add(new OBPairValue<String,String>("Section", 
				"SELECT 'Centres', Code, Intitule FROM Centres "
				+ "\nUNION \nSELECT 'Natures', Code, Intitule FROM Natures"));

		//CREATION DU SQL SAGE_PETITE_ENTREPRISE
		String connexionStringSagePE = "Driver={Microsoft Access Driver (*.mdb, *.accdb)};Dbq=[MDB_OR_ACCDB_FILE_PATH];";
		AccountsTemplateImportBDDSQL sagePESQL = new AccountsTemplateImportBDDSQL(null, "Sage Petites Entreprises", connexionStringSagePE, false, false, null, new ArrayList<>(), false, AccountsTemplateImport.VENTILATION_MODE.PLAN);
		sagePESQL.getSqlRequests().add(new OBPairValue<String,String>("SimpleAccount", 
				"SELECT Compte, Nom, 1 FROM PlanCp WHERE Compte LIKE '6%' OR Compte LIKE '7%' OR Compte LIKE '2%'"));
		sagePESQL.getSqlRequests().add(new OBPairValue<String,String>("SupplierAccount", 
				"SELECT Compte, Nom, Compte FROM PlanCp WHERE Compte LIKE '401%'"));
		sagePESQL.getSqlRequests().add(new OBPairValue<String,String>("ClientAccount", 
				"SELECT Compte, Nom, Compte FROM PlanCp WHERE Compte LIKE '411%'"));
		sagePESQL.getSqlRequests().add(new OBPairValue<String,String>("VATAccount", 
				"SELECT Compte, Nom FROM PlanCp WHERE Compte LIKE '445%'"));
		sagePESQL.getSqlRequests().add(new OBPairValue<String,String>("LEDGER", 
				"SELECT switch(Type = 'A', 0, Type = 'V', 1), Nom, Code FROM Journaux WHERE Type = 'A' OR Type = 'V'"));
		sagePESQL.getSqlRequests().add(new OBPairValue<String,String>("FINANCIAL_PERIOD", 
				"SELECT DateDeb, DateFin FROM Exercices"));
		
		
		//CREATION DU SQL SAGE100
		String connexionStringSage100 = "Dsn=[DATA SOURCE];";
		AccountsTemplateImportBDDSQL Sage100SQL = new AccountsTemplateImportBDDSQL(null, "Sage100", connexionStringSage100, false, false, null, new ArrayList<>(), false, AccountsTemplateImport.VENTILATION_MODE.PLAN);
		Sage100SQL.getSqlRequests().add(new OBPairValue<String,String>("SimpleAccount", 
				"SELECT CG_Num, CG_Intitule, CG_Analytique FROM F_COMPTEG WHERE CG_Type<>1 AND CG_Sommeil=0 AND (CG_Num LIKE '6%' OR CG_Num LIKE '7%')"));
		Sage100SQL.getSqlRequests().add(new OBPairValue<String,String>("SupplierAccount", 
				"SELECT CG_NumPrinc, CT_Intitule, FC.CT_Num FROM F_Comptet FC WHERE FC.CT_Type=1 and FC.CT_Sommeil=0"));
		Sage100SQL.getSqlRequests().add(new OBPairValue<String,String>("ClientAccount", 
				"SELECT CG_NumPrinc, CT_Intitule, FC.CT_Num FROM F_Comptet FC WHERE FC.CT_Type=0 and FC.CT_Sommeil=0"));
		Sage100SQL.getSqlRequests().add(new OBPairValue<String,String>("VATAccount", 
				"SELECT CG_Num, TA_Intitule, TA_Taux FROM F_TAXE"));
		// JO_TYPE is returned as stored and restricted to 0 or 1, giving a 0/1 first column like
		// the other LEDGER queries, which compute theirs with switch or CASE.
		Sage100SQL.getSqlRequests().add(new OBPairValue<String,String>("LEDGER", 
				"SELECT JO_TYPE, JO_INTITULE, JO_NUM FROM F_JOURNAUX WHERE JO_TYPE=0 OR JO_TYPE=1"));
		// Each of the five UNION branches reads one numbered pair of start and end columns from
		// P_DOSSIER and keeps it only when both dates are set. Example: with years 1 and 2 filled
		// and 3 to 5 empty, a single dossier row yields two rows.
		Sage100SQL.getSqlRequests().add(new OBPairValue<String,String>("FINANCIAL_PERIOD", 
				"SELECT exo1.D_DEBUTEXO01 as debut, exo1.D_FINEXO01 as fin\n" + 
				"FROM P_DOSSIER exo1\n" + 
				"WHERE exo1.D_DEBUTEXO01 IS NOT NULL AND exo1.D_FINEXO01 IS NOT NULL \n" + 
				"UNION\n" + 
				"SELECT exo2.D_DEBUTEXO02 as debut, exo2.D_FINEXO02 as fin\n" + 
				"FROM P_DOSSIER exo2\n" + 
				"WHERE exo2.D_DEBUTEXO02 IS NOT NULL AND exo2.D_FINEXO02 IS NOT NULL \n" + 
				"UNION\n" + 
				"SELECT exo3.D_DEBUTEXO03 as debut, exo3.D_FINEXO03 as fin\n" + 
				"FROM P_DOSSIER exo3\n" + 
				"WHERE exo3.D_DEBUTEXO03 IS NOT NULL AND exo3.D_FINEXO03 IS NOT NULL  \n" + 
				"UNION\n" + 
				"SELECT exo4.D_DEBUTEXO04 as debut, exo4.D_FINEXO04 as fin\n" + 
				"FROM P_DOSSIER exo4\n" + 
				"WHERE exo4.D_DEBUTEXO04 IS NOT NULL AND exo4.D_FINEXO04 IS NOT NULL  \n" + 
				"UNION\n" + 
				"SELECT exo5.D_DEBUTEXO05 as debut, exo5.D_FINEXO05 as fin\n" + 
				"FROM P_DOSSIER exo5\n" + 
				"WHERE exo5.D_DEBUTEXO05 IS NOT NULL AND exo5.D_FINEXO05 IS NOT NULL  "));
		// ORDER BY fga.CG_NUM keeps the rows of one general account together. A row whose fa join
		// finds nothing has a NULL CA_INTITULE, which fails NOT LIKE '**%', so the WHERE clause
		// drops it despite the outer join. Rows with an empty CG_NUM are excluded too.
		Sage100SQL.getSqlRequests().add(new OBPairValue<String,String>("GRID_ANALYTICAL_BREAKDOWN", 
				"SELECT fga.CG_NUM, fga.N_ANALYTIQUE, pa.A_Intitule, fga.CA_NUM, fa.CA_INTITULE, fga.CG_ATREPART, fga.CG_AVREPART\n" + 
				"FROM F_COMPTEGA fga LEFT OUTER JOIN F_COMPTEA fa ON fa.CA_NUM = fga.CA_NUM\n" + 
				"LEFT OUTER JOIN P_ANALYTIQUE pa ON fa.N_ANALYTIQUE = pa.CbIndice \n" + 
				"WHERE fga .CG_NUM <> '' AND fa.CA_INTITULE NOT LIKE '**%'\n" + 
				"ORDER BY fga.CG_NUM"));
		// There is no WHERE clause, so every F_EMODELEG row is returned, with a NULL MG_INTITULE
		// when no F_MODELEG row matches its MG_NO.
		Sage100SQL.getSqlRequests().add(new OBPairValue<String,String>("VentilateGridPlan", 
				"SELECT fm.MG_INTITULE, fe.N_ANALYTIQUE, fe.CX_NUM, fe.EG_TREPART, fe.EG_VREPART\n" + 
				"FROM F_EMODELEG fe\n" + 
				"LEFT OUTER JOIN F_MODELEG fm ON fe.MG_NO = fm.MG_NO\n"));
		// Only accounts with CA_SOMMEIL=0 are read. The outer join adds A_Intitule, which is NULL
		// when no P_ANALYTIQUE row matches.
		Sage100SQL.getSqlRequests().add(new OBPairValue<String,String>("BasicPlan", 
				"SELECT fa.N_ANALYTIQUE, pa.A_Intitule, fa.CA_NUM, fa.CA_INTITULE\n" + 
				"FROM F_COMPTEA fa LEFT OUTER JOIN P_ANALYTIQUE pa ON pa.CbIndice = fa.N_ANALYTIQUE\n" + 
				"WHERE fa.CA_SOMMEIL=0"));
		
		
		//CREATION DU SQL SAGE1000
		String connexionStringSage1000 = "Driver={SQL Server};Server=[ServerAddress];Database=[BDDName];Uid=[Login];Pwd=[Passwword];";
		AccountsTemplateImportBDDSQL sage1000SQL = new AccountsTemplateImportBDDSQL(null, "sage1000 v6.5", connexionStringSage1000, false, false, null, new ArrayList<>(), false, AccountsTemplateImport.VENTILATION_MODE.PLAN);
		// Only accounts with enActivite=1 whose code starts with 6 or 7.
		sage1000SQL.getSqlRequests().add(new OBPairValue<String,String>("SimpleAccount", 
				"SELECT codeCompte, Caption FROM "
				+ "dbo.TCOMPTEGENERAL WHERE enActivite=1"
				+ " AND (codeCompte LIKE '6%' OR codeCompte LIKE '7%' )"));
		// The inner query pairs each role of the 'TFournisseur' class with the code of its
		// privileged general account, and DISTINCT removes repeated pairs. The outer query joins
		// these back to the role and its tiers, keeps active roles with a non-null account code
		// and orders them by caption. Both sysOTPs subqueries are compared with =, so each must
		// return a single row.
		sage1000SQL.getSqlRequests().add(new OBPairValue<String,String>("SupplierAccount", 
				"SELECT AX.codeCompte,\n"
				+ "\t   TR.Caption,\n"
				+ "\t   T.code\n"
				+ "FROM dbo.TROLETIERS TR\n"
				+ "\tRIGHT JOIN dbo.TTIERS T ON TR.oidTiers=T.oid\n"
				+ "\tJOIN (\n"
				+ "\t\tSELECT distinct G.codeCompte, TR.oid \n"
				+ "\t\tFROM dbo.TROLETIERS TR \n"
				+ "\t\t\tRIGHT OUTER JOIN dbo.TROLETIERS_SI TRSI ON TRSI.oidOwner=TR.oid\n"
				+ "\t\t\tLEFT JOIN dbo.TCOMPTEGENERAL G ON TRSI.oidcomptePrivilegie=G.oid\n"
				+ "        \t\tWHERE TR.idOTP = (\n"
				+ "\t\t\t\tSELECT oidOTP \n"
				+ "\t\t\t\tFROM dbo.sysOTPs \n"
				+ "\t\t\t\tWHERE oClass='TFournisseur'\n"
				+ "\t\t)\n"
				+ "\t) AX ON TR.oid=AX.oid\n"
				+ "WHERE TR.idOTP = (\n"
				+ "\t\tSELECT oidOTP \n"
				+ "\t\tFROM dbo.sysOTPs \n"
				+ "\t\tWHERE oClass='TFournisseur'\n"
				+ ")\n"
				+ "AND TR.enActivite=1\n"
				+ "AND AX.codeCompte IS NOT NULL\n"
				+ "\t  \n"
				+ "ORDER BY TR.Caption;"));
		sage1000SQL.getSqlRequests().add(new OBPairValue<String,String>("VATAccount", 
				"SELECT codeCompte, Caption FROM "
				+ "dbo.TCOMPTEGENERAL WHERE codeCompte LIKE '445%'  AND enActivite=1"));
		// CASE swaps the values: natureJournal 0 becomes 1 and 1 becomes 0. Any other value gives
		// NULL, since there is no ELSE and no WHERE clause.
		sage1000SQL.getSqlRequests().add(new OBPairValue<String,String>("LEDGER", 
				"SELECT CASE WHEN natureJournal = 0 THEN 1 WHEN natureJournal = 1 THEN 0 END, Caption, code FROM "
				+ "dbo.TJOURNAL"));
		// Returns every TEXERCICE row, with no filter on status or dates.
		sage1000SQL.getSqlRequests().add(new OBPairValue<String,String>("FINANCIAL_PERIOD", 
				"SELECT dateDebut, dateFin FROM "
				+ "dbo.TEXERCICE"));
		// The left joins keep every TVENTILATIONSECTION row. The model, space and section codes
		// come back NULL when the related row is absent.
		sage1000SQL.getSqlRequests().add(new OBPairValue<String,String>("VentilateGridPlan", 
				"SELECT MA.code, TP.code, S.code, MA.typeVentilation, GA.pourcentage\n"
				+ "FROM TVENTILATIONSECTION GA\n"
				+ "left join  TMODELEVENTILATION MA on MA.oid=GA.oidModeleVentilation\n"
				+ "left join  TSECTIONANALYTIQUE S on S.oid=GA.oidSectionAnalytique\n"
				+ "left join  TESPACEANALYTIQUE TP on S.oidEspaceAnalytique=TP.oid"));
		// This is an inner join, so a section with no matching TESPACEANALYTIQUE row is left out.
		sage1000SQL.getSqlRequests().add(new OBPairValue<String,String>("BasicPlan", 
				"select TP.code, TP.Caption, TS.code, TS.Caption\n"
				+ "from TSECTIONANALYTIQUE TS \n"
				+ "JOIN TESPACEANALYTIQUE TP on TS.oidEspaceAnalytique=TP.oid"));
		

		//on ajoute les templates
		templates.add(EBP);
		// Only templates appended here are returned; building one above without adding it has no
		// effect.
		templates.add(CEGID);
		templates.add(quadratusSQL);
		templates.add(sage1000SQL);
		templates.add(Sage100SQL);
		templates.add(sagePESQL);
		templates.add(coala);
		return templates;
	}

}
