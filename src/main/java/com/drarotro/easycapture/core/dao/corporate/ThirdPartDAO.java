package com.drarotro.easycapture.core.dao.corporate;

import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.model.Autocomplete;
import com.drarotro.easycapture.core.model.part.AThirdPart;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.value.DetectedValueInfo;

import java.util.List;

/**
 * DAO for ThirdPart objects stored in Mongo.
 */
public interface ThirdPartDAO extends IGenericMongoDAO<ThirdPart> {

	/**
	 * Get a third part template by its id. Unlike getThirdPartByID, this one declares
	 * DaoDatabaseException.
	 */
	public ThirdPart getThirdPartTemplateById(String id) throws DaoDatabaseException;

	/**
	 * Get all {@link ThirdPart}s that possess the same type and the same account 
	 * as the given account (same type and account number return false)
	 * @param buyer
	 * @param account
	 * @param sharable
	 */
	public Iterable<ThirdPart> getThirdpartsFromAccount(String buyer, Account account, boolean sharable);
	
	/**
	 * Update the sharable flag of a {@link ThirdPart}
	 */
	public int updateThirdPartSharable(String id, boolean sharable);

	/**
	 * Get all thirdParts without any sort
	 * 
	 */
	public Iterable<ThirdPart> getAllThirdPartsWithoutSort();

	/**
	 * Count all third part of a buyer with a given type
	 * 
	 */
	public long countThirdPartsByBuyerIDAndType(String idBuyer, String type);

	/**
	 * Count all third part with a given type
	 * 
	 */
	public long countThirdPartsByType(String type);
	
	/**
	 * Count all third part of a buyer.
	 * 
	 * @param idBuyer
	 */
	public long countThirdPartsByBuyerID(String idBuyer);

	/**
	 * Get all the third part by the buyer ID without Sort
	 * 
	 * 
	 */
	public Iterable<ThirdPart> getAllThirdPartsByBuyerIDWithoutSort(String idBuyer);

	/**
	 * Get all third part from a type<br>
	 * <b>Attention : without connection to a user </b> 
	 *
	 */
	public Iterable<ThirdPart> getThirdPartsByType(String type);
	
	/**
	 * Get all third part from a type<br>
	 * <b>Connected to a user </b> 
	 * @param buyer2
	 */
	public Iterable<ThirdPart> getThirdPartsByBuyerAndType(String buyer2, String type);
	
	/**
	 * Get all {@link ThirdPart}s linked to a {@link Buyer}. <br>
	 * Sorted by Name (default sort <em>{name:1}</em>
	 * @param idBuyer - buyer's id
	 * @param pagingStart - change the begin of the result
	 * @param pageSize - limit the result
	 * @param sortField - sort the result
	 * @return an iterable of {@link ThirdPart}s
	 */
	public Iterable<ThirdPart> getThirdPartsByBuyer(String idBuyer, int pagingStart, int pageSize, final String sortField) throws DaoDatabaseException;
	
	/**
	 * Get all {@link ThirdPart}s linked to a {@link Buyer}. <br>
	 * Sorted by Name (default sort <em>{name:1}</em>
	 * @param idBuyer - buyer's id
	 * @return an iterable of {@link ThirdPart}s
	 */
	public Iterable<ThirdPart> getThirdPartsByBuyer(String idBuyer) throws DaoDatabaseException;

	/**
	 * Get all thirdParts for an autocomplete research
	 * 
	 */
	public Iterable<ThirdPart> getThirdPartsByAutocomplete(String buyer, String request, int limit, Autocomplete.SearchMode searchMode, String additional);

	/**
	 * Get a third part by its id. It declares no checked exception.
	 */
	public ThirdPart getThirdPartByID(String id);	

	/**
	 * Get a third part by his number (vat, foreign vat, SIRET, IBAN)
	 * 
	 */
	public ThirdPart getThirdPartByNumber(String buyer, String number);

	/**
	 * Put the indexes on the third part collection. Failures surface as DaoDatabaseException.
	 */
	public void putIndexOnThirdPartCollection() throws DaoDatabaseException;

	/**
	 * Several third parts of a buyer can share a personal account number, so the result is an
	 * Iterable.
	 */
	public Iterable<ThirdPart> getThirdPartsByPersonalAccountNumber(String buyer, String number);

	/**
	 * Remove a third part by its id. The boolean reports the outcome.
	 */
	public boolean removeThirdPart(String idThirdPart);

	/**
	 * Set the given status on the third parts of a buyer. The result is an int count.
	 */
	public int updateThirdPartStatusByBuyer(String buyer, AThirdPart.STATUS_CORPORATE published);

	/**
	 * Save the given third part. Failures surface as DaoDatabaseException.
	 */
	public void saveThirdPart(ThirdPart newValue) throws DaoDatabaseException;

	/**
	 * Replace oldAccount by newAccount in third parts. The result is an int count.
	 */
	public int updateAccountTemplate(Account oldAccount, Account newAccount);
	
	/**
	 * Third parts of a buyer and of a type, selected against the given detected values.
	 */
	public Iterable<ThirdPart> getThirdPartsByBuyerAndDifferentValue(String buyerId, List<DetectedValueInfo> otherValues,String typeId) throws DaoDatabaseException;
	
	/**
	 * Same selection as above, without a buyer and limited to sharable third parts.
	 */
	public Iterable<ThirdPart> getSharableThirdPartsByBuyerAndDifferentValue(List<DetectedValueInfo> otherValues,String typeId) throws DaoDatabaseException;
	
	/**
	 * Remove the inactive third parts. The result is an int count, like BuyerDAO.removeInactive.
	 */
	public int removeInactive();
	
	/**
	 * Remove the third parts that are orphans with respect to the given buyer ids. The result is
	 * an int count.
	 */
	public int removeOrphan(List<String> idBuyerList);
	
	/**
	 * Same signature as BuyerDAO.deleteAssociatedTemplate, with the template id first and the
	 * buyer id second.
	 */
	public int deleteAssociatedTemplate(String idTemplate,String idBuyer);
	
	/**
	 * Get the list of thirdparts associated with the template since this template was saved
	 * @param idTemplate
	 * @return List of thirdparts associated to the template
	 */
	public Iterable<ThirdPart> getThirdPartAssociatedToTemplate(String idTemplate);
	
	/**
	 * Check if a template is associated to at least one thirdpart
	 * @param idTemplate
	 * @return true if the template is shared to at least one thirdpart, false otherwise
	 */
	public boolean isSharedAssociatedTemplate(String idTemplate);
	
	
	
	/**
	 * Getter for thirdParts that :<br>
	 * - have a similar name <br>
	 * - share the given {@link ThirdPartType} <br>
	 * - are from the given {@link Buyer}'s country <br>
	 * ...and who <em>are not linked to it's creator</em><br>
	 * Result is sorted by name (from A to Z)<br>
	 * @param thirdPartNameByInputHandler - The typed string
	 * @param buyerID - The creator of the thirdpart
	 * @param thirdPartType
	 * @param buyerCountry
	 * @see {@link AutoCompleteProvider} 
	 */
	public Iterable<ThirdPart> getAllSharableThirdPartsBySimilarName(String thirdPartNameByInputHandler, String buyerID, String thirdPartType, String buyerCountry);
	
	/**
	 * Getter for thirdParts that :<br>
	 * - have a similar name (similarity score of at least minScore) <br>
	 * - share the given {@link ThirdPartType} <br>
	 * - are from the given {@link Buyer}'s country <br>
	 * ...and who <em>are not linked to it's creator</em><br>
	 * Result is sorted by name (from A to Z)<br>
	 * @param thirdPartNameByInputHandler - The typed string
	 * @param buyerID - The creator of the thirdpart
	 * @param thirdPartType
	 * @param buyerCountry
	 * @param minScore
	 * @see {@link AutoCompleteProvider} 
	 */
	public Iterable<ThirdPart> getAllSharableThirdPartsBySimilarName(String thirdPartNameByInputHandler, String buyerID, String thirdPartType, String buyerCountry, double minScore);
	
	/**
	 * Remove an account from the ITF of a buyer's third part
	 * @param id			ID of the third part template
	 * @param account		ITF account
	 */
	public void deleteAccountFromTemplate(String id, String account);
	
	/**
	 * Update any third part with the basePropertyID
	 * @param basePropertyID
	 * @param value
	 */
	public void updateDiscountRateGeneration(List<String> basePropertyID, boolean value);

}
