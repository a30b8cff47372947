package com.drarotro.easycapture.core.dao.corporate;

import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.model.part.Buyer;

import java.net.UnknownHostException;
import java.util.List;

/**
 * 
 * DAO for {@link Buyer}
 *
 */
public interface BuyerDAO extends IGenericMongoDAO<Buyer>{
	
	/**
	 * Get all buyer who match their id
	 * 
	 */
	public Iterable<Buyer> getAllBuyers(List<String> ids) throws DaoDatabaseException;
	
	
	/**
	 * Get all the shareable buyers
	 * 
	 */
	public Iterable<Buyer> getShareableBuyers();

	/**
	 * remove the buyer (inactive it)
	 * 
	 */
	public void removeBuyer(final Buyer buyer) throws DaoDatabaseException;

	/**
	 * create a new buyer
	 * 
	 */
	public void saveBuyer(final Buyer buyer) throws DaoDatabaseException;

	/**
	 * Get a buyer by its name. Unlike getAllBuyers, removeBuyer and saveBuyer, it declares no
	 * DaoDatabaseException.
	 */
	public Buyer getBuyerByName(String name);
	
	/**
	 * Get the first buyer in collection. If none exist, create one
	 */
	public Buyer getOneBuyer() throws UnknownHostException;
	
	/**
	 * Update the additionalInfos of the buyer from {@link ThirdPartType}
	 * and {@link DocumentType}
	 * 
	 * @param buyer
	 */
	public void updateAddditionalInfosFromValidationBean(Buyer buyer);
	
	/**
	 * Remove a {@link ThirdPartTemplate} from all the {@link Buyer} using the
	 * id of the template.
	 * 
	 * @param id - The id of the {@link ThirdPartTemplate} to remove
	 */
	public int deleteAssociatedTemplate(String id,String buyerID);
	
	/**
	 * Remove all the {@link DocumentType}s of the {@link ThirdPartTemplate}s
	 * they contain from the list of docTypes of every {@link Buyer}s of the database.
	 * 
	 * @param id - The id of the {@link ThirdPartTemplate} to remove
	 */
	public int removeDocTypes(String id);
	
	/**
	 * Remove all the {@link AccountingType}s of the {@link DocumentType}s
	 * from the marked imported and standard exported
	 * 
	 * @param id - The id of the {@link DocumentType} to remove
	 */
	public int removeLedgersFromType(String id);
	
	/**
	 * Remove all the {@link Buyer}s that
	 * are marked as inactive
	 * 
	 */
	public int removeInactive();
	
	/**
	 * Count all the {@link Buyer}s that have specialized {@link ThirdPartTemplate}s
	 * 
	 */
	public int countSharedBuyerTemplate(String id);
	
	/**
	 * Get all the {@link Buyer}s that have specialized {@link ThirdPartTemplate}s
	 * 
	 * @param id
	 */
	public Iterable<Buyer> getSharedBuyerTemplate(String id);
	
	/**
	 * Replace the matching ledger(oldLedger) by the ledger chosen to import documents, in {@link DocumentType}'s buyers' imported accountings.
	 * @param templateToImport
	 * @param id
	 */
	public int updateAccountingImportTemplate(String templateToImport, String id);

	/**
	 * Replace the matching ledger(oldLedger) by the ledger chosen to generate the export file containing documents, in {@link DocumentType}'s buyers' generated accountings.
	 * @param templateToGenerate
	 * @param id
	 */
	public int updateAccountingExportTemplate(String templateToGenerate, String id);	
	
	
}
