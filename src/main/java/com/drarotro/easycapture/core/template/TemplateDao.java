package com.drarotro.easycapture.core.template;

import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;

import java.util.List;

/**
 * Dao to store the template in DB.
 */
public interface TemplateDao {

    /**
     * Retrieve the master template stored in database.
     * 
     * @return the master template
     * @throws DaoDatabaseException
     *             if exception occurs during access to data
     */
    public Template getGenericIndexesTemplate()
            throws DaoDatabaseException;

    /**
     * Save the master template into database.
     * 
     * @param template
     *            the template to save in database
     */
    public void saveGenericIndexesTemplate(
            Template template);

    /**
     * Save the buyer template into database.
     * 
     * @param buyerTemplate
     *            the buyer template to save in database
     */
    public void saveGenericBuyerTemplate(BuyerTemplate buyerTemplate);

    /**
     * Count all buyer templates defined in database.
     * 
     * @return the amount of buyer templates
     */
    public long countAllGenericBuyerTemplate();

    /**
     * Retrieve all templates defined in database.
     * 
     * @return the list of templates
     */
    public Iterable<Template> listAllGenericIndexesTemplate();

    /**
     * Permet de renvoyer tous les template qui font parti d'un document
     * comptable
     * 
     * @return un itérateur
     */
    public Iterable<Template> getAllGenericAccountingTemplate();

    /**
     * Returns an Iterable, so any number of templates, including none, can come back for one
     * document type.
     */
    public Iterable<Template> getGenericIndexesTemplateByType(
            String documentType);

    /**
     * Yields a single Template for one type. getDefaultsGenericIndexesTemplateByType does the same
     * for a list of types.
     */
    public Template getDefaultGenericIndexesTemplateByType(String documentType);

    /**
     * Single-template lookup by ID, unlike the Iterable-returning lookups by type.
     */
    public Template getGenericIndexesTemplateByID(String id);

    /**
     * Delete the given template.
     * 
     * @param id
     *            id of the template to remove
     * @return the number of record removed
     */
    public int deleteIndexTemplate(String id);

    /**
     * Create the given template.
     * 
     * @param template
     * @return the number of records
     */
    public int createIndexTemplate(Template template);

    /**
     * Set default value false for all template
     * 
     * @param documentType
     */
    public int setAllTemplateDefaultStateFalse(String documentType);

    /**
     * Get the default template for all document type list given
     * 
     * @param documentType
     * @return
     */
    public Iterable<Template> getDefaultsGenericIndexesTemplateByType(
            List<String> documentType);

    /**
     * Get all templates for all document type list given
     * 
     * @param documentType
     * @return
     */
    public Iterable<Template> getGenericIndexesTemplatesByType(
            List<String> documentType);

    /**
     * @param hashID
     * @param newHashId
     * @return
     */
    int updateValueTranscoderHashID(String hashID, String newHashId);

}
