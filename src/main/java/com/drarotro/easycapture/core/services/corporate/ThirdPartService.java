/*
 * Manages third parties for a buyer: it mostly passes queries and updates to ThirdPartDAO, and
 * adds logic for creation, merging, removal, keyword syncing and index-zone resets. Creation gives
 * a new third party its own saved copies of the buyer's templates for the document types of its
 * part type, or generic templates when the buyer has none. The third party is saved before its
 * keywords are rebuilt from its full-text value. Removal first deletes keywords and frees personal
 * accounts that no other third party uses, then removes the record. Reset operations act on the
 * templates linked to a third party or a buyer, save them and send a log entry.
 */
package com.drarotro.easycapture.core.services.corporate;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.accounting.entries.TemplateAccountEntry;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorFullText;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.dao.accounting.AccountDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.dao.template.GenericThirdPartTemplateDAO;
import com.drarotro.easycapture.core.model.Autocomplete;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.part.AThirdPart;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.keyword.AKeyword;
import com.drarotro.easycapture.core.model.part.keyword.Keyword;
import com.drarotro.easycapture.core.model.part.keyword.KeywordGroup;
import com.drarotro.easycapture.core.model.part.keyword.ThirdPartKeyword;
import com.drarotro.easycapture.core.model.part.keyword.ThirdPartKeywordGroup;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.IThirdPartKeyword;
import com.drarotro.easycapture.core.model.part.value.AValueInfo;
import com.drarotro.easycapture.core.model.part.value.DetectedValueInfo;
import com.drarotro.easycapture.core.model.part.value.KeywordValueInfo;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.keyword.ThirdPartKeywordService;
import com.drarotro.easycapture.core.services.logs.LogService;
import com.drarotro.easycapture.core.template.CustomType;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.template.TemplateDao;
import com.drarotro.easycapture.core.template.TemplateLoader;
import com.drarotro.easycapture.core.template.ThirdPartTemplate;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Holds no mutable state beyond its injected final collaborators, so each call works only through
 * the DAOs and services.
 */
public class ThirdPartService {

    private final ThirdPartDAO thirdPartDAO;
    private final TemplateDao templateDao;
    private final BuyerDAO buyerDAO;
    private final AssociatedTemplateDAO associatedTemplateDAO;
    private final DocumentBeanDao beanDao;
    private final LogService logService;
    private final ThirdPartKeywordService thirdPartKeywordService;
    private final TemplateLoader templateLoader;
    private final MessagesI18n messagesI18n;
    private final AccountDAO accountDAO;

    private final GenericThirdPartTemplateDAO genericThirdPartTemplateDAO;
    private final DocumentTypeDAO documentTypeDAO;

    /**
     * Guice supplies all twelve collaborators; the parameter order differs from the field order,
     * so check names when adding one.
     */
    @Inject
    public ThirdPartService(
            final ThirdPartDAO thirdPartDAO,
            final LogService logService,
            final MessagesI18n messagesI18n,
            final TemplateLoader templateLoader,
            final AccountDAO accountDAO,
            final DocumentBeanDao beanDao,
            final ThirdPartKeywordService thirdPartKeywordService,
            final BuyerDAO buyerDAO,
            final AssociatedTemplateDAO associatedTemplateDAO,
            final TemplateDao templateDao,
            final GenericThirdPartTemplateDAO pGenericThirdPartTemplateDAO,
            final DocumentTypeDAO documentTypeDAO) {
        this.thirdPartDAO = thirdPartDAO;
        this.accountDAO = accountDAO;
        this.templateLoader = templateLoader;
        this.logService = logService;
        this.beanDao = beanDao;
        this.thirdPartKeywordService = thirdPartKeywordService;
        this.messagesI18n = messagesI18n;
        this.buyerDAO = buyerDAO;
        this.associatedTemplateDAO = associatedTemplateDAO;
        this.templateDao = templateDao;
        this.genericThirdPartTemplateDAO = pGenericThirdPartTemplateDAO;
        this.documentTypeDAO = documentTypeDAO;
    }

    public void deleteAccountFromTemplate(String buyerID, String idAccount) {
        thirdPartDAO.deleteAccountFromTemplate(buyerID, idAccount);
    }

    /**
     * Passes the DAO's return value straight through to the caller.
     */
    public int updateAccountTemplate(Account pOldAccount, Account pNewAccount) {
        return thirdPartDAO.updateAccountTemplate(pOldAccount, pNewAccount);
    }

    public Iterable<ThirdPart> getThirdPartByBuyer(final String buyerId, final int limit, final int page, final String thirdPartType) {
        return thirdPartDAO.getThirdPartsByBuyer(buyerId, limit, page, thirdPartType);
    }

    public Iterable<ThirdPart> getThirdPartsByAutocomplete(final String buyerId, final String textToSearch, final String nbMax, final Autocomplete.SearchMode searchMode, final String pThirdPartType) {
        // parseInt runs before the text check, so a null or non-numeric nbMax throws
        // NumberFormatException even when the search text is empty.
        final int nbMaxI = Integer.parseInt(nbMax);

        // Null or empty search text returns a new empty list without querying the DAO.
        if (textToSearch != null && !textToSearch.isEmpty()) {
            return thirdPartDAO.getThirdPartsByAutocomplete(buyerId, textToSearch, nbMaxI, searchMode, pThirdPartType);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * @return all the thirdparts that one person can modify
     */
    public Iterable<ThirdPart> getThirdPartsByBuyerAndDifferentValue(final String buyerId, final List<DetectedValueInfo> pIndexes, final String partType) {
        return thirdPartDAO.getThirdPartsByBuyerAndDifferentValue(buyerId, pIndexes, partType);
    }

    /**
     * @return all the sharable thirdparts that one person can modify
     */
    public Iterable<ThirdPart> getSharableThirdPartsByBuyerAndDifferentValue(final List<DetectedValueInfo> pIndexes, final String partType) {
        return thirdPartDAO.getSharableThirdPartsByBuyerAndDifferentValue(pIndexes, partType);
    }

    /**
     * Cleanup of keywords and accounts only happens when the third party is found and has a buyer
     * ID; bean removal and deletion below run in every case.
     */
    public boolean removeThirdPart(final String pThirdPartID, final boolean deletePermanently) throws UnknownHostException {
        final ThirdPart thirdPart = thirdPartDAO.getThirdPartTemplateById(pThirdPartID);
        if (thirdPart != null && thirdPart.getBuyerID() != null) {
            //Remove keyword associated with thirdparts
            thirdPartKeywordService.deleteKeywords(thirdPart.getBuyerID(), thirdPart.getId());
            if (thirdPart.getTemplateAccountEntry() != null) {
                thirdPart.getTemplateAccountEntry().forEach(templateAccountEntry -> {
                    templateAccountEntry.getAccounts(PersonalAccount.class).forEach(personalAccount -> {
                        // Finds the third parties of this buyer that use the personal account; a
                        // count of exactly one means no other third party uses it.
                        final List<ThirdPart> thirdParts = Lists.newArrayList(thirdPartDAO.getThirdpartsFromAccount(thirdPart.getBuyerID(), personalAccount, true).iterator());

                        if (thirdParts != null && thirdParts.size() == 1) {
                            //set the account to free
                            personalAccount.setStatus(Account.STATUS_ACCOUNT.STANDBY);
                            // The STANDBY status is set in three places: on the in-memory account,
                            // in the account store by its number, and in the stored templates,
                            // where the same account is passed as both old and new.
                            accountDAO.updateAccountStatusByPersonalNumber(personalAccount.getPersonalAccountNumber(), Account.STATUS_ACCOUNT.STANDBY);
                            thirdPartDAO.updateAccountTemplate(personalAccount, personalAccount);
                        }
                    });
                });
            }
        }
        // Runs even when the lookup returned null, so beans are detached for any ID given.
        beanDao.removeThirdPart(pThirdPartID);
        // deletePermanently selects DAO delete; otherwise the DAO's removeThirdPart is used, and
        // either result is returned.
        if (deletePermanently) {
            return thirdPartDAO.delete(pThirdPartID);
        }
        return thirdPartDAO.removeThirdPart(pThirdPartID);
    }

    public void saveThirdPart(final ThirdPart thirdPart) {
        thirdPartDAO.saveThirdPart(thirdPart);
    }

    /**
     * There are three paths. With an ID, the detail templates are taken from the stored copy,
     * replacing those sent in. Without an ID, template copies are built when the part type has
     * document types. Without an ID or document types, no templates are added. Every path then
     * cleans values, sets the status to ACTIVE, saves and syncs keywords.
     */
    public ThirdPart addThirdPart(final ThirdPart thirdPart) {
        final Iterable<DocumentType> documentTypes = documentTypeDAO.getByThirdPartType(thirdPart.getPartType());
        if (thirdPart.getId() != null) {
            // If no stored record has this ID, the incoming detail templates are kept as sent.
            ThirdPart temp = thirdPartDAO.getThirdPartTemplateById(thirdPart.getId());
            if (temp != null) {
                thirdPart.setDetailsTemplates(temp.getDetailsTemplates());
            }
        } else if (documentTypes.iterator().hasNext()) {
            final List<String> listDocTypes = new ArrayList<>();

            for (DocumentType docT : documentTypes) {
                listDocTypes.add(docT.getId());
            }
            // With no buyer, sharable stays as sent and the check at the template loop skips
            // adding templates, even if defaults were loaded.
            final Buyer buyer = buyerDAO.getByID(thirdPart.getBuyerID());
            final List<Template> templatesBuyer = new ArrayList<>();
            if (buyer != null) {
                final Iterable<Template> templateBuyer = associatedTemplateDAO.getBuyerTemplatesByDocumentType(buyer, listDocTypes);
                if (templateBuyer != null) {
                    templateBuyer.iterator().forEachRemaining(templatesBuyer::add);
                }
                thirdPart.setSharable(buyer.getThirdPartSharable());
            }
            // Falls back to the loader's default generic templates for the listed document types
            // when the buyer lookup yields no templates.
            if (templatesBuyer.isEmpty()) {
                for (Template t : templateLoader.loadDefaultsIndexesGenericTemplateByType(listDocTypes)) {
                    templatesBuyer.add(t);
                }
            }
            if (!templatesBuyer.isEmpty() && buyer != null) {
                templatesBuyer.forEach(template -> {
                    //add the parent template
                    if (thirdPart.getTemplateID(template.getParentID()) == null) {
                        // Clearing the ID before saving stores this template as the third party's
                        // own copy, not an update to the source; the DetailTemplate also carries
                        // whether the buyer has a transcod for that parent.
                        template.setId(null);
                        associatedTemplateDAO.save(template);
                        final DetailTemplate detailTemplate = new DetailTemplate(template, buyer.getTranscodExistForChild(template.getParentID()));
                        thirdPart.addAssociatedTemplate(detailTemplate);
                    }
                });
            }
        }
        thirdPart.cleanValues();
        thirdPart.setStatus(AThirdPart.STATUS_CORPORATE.ACTIVE);
        // updateKeyword reads thirdPart.getId(), so the save must come first.
        thirdPartDAO.saveThirdPart(thirdPart);
        updateKeyword(thirdPart);
        return thirdPart;
    }

    public ThirdPart addUpdateThirdPart(final ThirdPart corporateInfo, final Buyer pBuyer, final OBUser user,
                                        List<TemplateAccountEntry> templateAccountEntry) {
        // Defaults acceptEmptyValues to true, so blank names and values may overwrite stored ones.
        return addUpdateThirdPart(corporateInfo, pBuyer, user, templateAccountEntry, true);
    }

    /**
     * Matches on corporate number within the buyer. When no match exists, the passed corporateInfo
     * object itself is changed and saved as the new record. A null buyer or buyer ID returns null
     * and saves nothing.
     */
    public ThirdPart addUpdateThirdPart(final ThirdPart corporateInfo, final Buyer pBuyer, final OBUser user,
                                        List<TemplateAccountEntry> templateAccountEntry, boolean acceptEmptyValues) {
        if (pBuyer != null && pBuyer.getId() != null) {
            ThirdPart thirdPart = thirdPartDAO.getThirdPartByNumber(corporateInfo.getCorporateNumber(), pBuyer.getId());
            if (thirdPart == null) {
                thirdPart = corporateInfo;
                thirdPart.setId(null);
                final Iterable<DocumentType> documentTypes = documentTypeDAO.getByThirdPartType(corporateInfo.getPartType());
                final List<String> listDocTypes = new ArrayList<>();

                for (DocumentType docT : documentTypes) {
                    listDocTypes.add(docT.getId());
                }
                Iterable<Template> templatesBuyer = associatedTemplateDAO.getBuyerTemplatesByDocumentType(pBuyer, listDocTypes);
                // If the buyer has no templates for these document types, the single generic
                // indexes template is used, when one exists.
                if (!templatesBuyer.iterator().hasNext()) {
                    final Template genericTemplate = templateDao.getGenericIndexesTemplate();
                    if (genericTemplate != null) {
                        templatesBuyer = Collections.singletonList(genericTemplate);
                    }
                }
                if (templatesBuyer.iterator().hasNext()) {
                    // Copy of the template of buyers
                    for (Template template : templatesBuyer) {
                        // Each template is copied as in addThirdPart, but without the check for an
                        // already-linked parent.
                        template.setId(null);
                        associatedTemplateDAO.save(template);
                        thirdPart.addAssociatedTemplate(new DetailTemplate(template, pBuyer.getTranscodExistForChild(template.getParentID())));
                    }
                }

                thirdPart.setBuyerID(pBuyer.getId());
                thirdPart.cleanValues();
                thirdPart.setStatus(AThirdPart.STATUS_CORPORATE.ACTIVE);

                thirdPart.setTemplateAccountEntry(templateAccountEntry);
                saveThirdPart(thirdPart);
                // user.getLogin() is read after the save, so a null user fails only after the
                // record is stored.
                logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.thirdPart.add") + " " + thirdPart.getName(), Log.ACTION.ADD,
                        Log.TOPIC.THIRDPART, thirdPart.getId(), user.getLogin()));
            } else {
                // If not, it's an update of value
                if (corporateInfo.getName() != null && (!corporateInfo.getName().trim().isEmpty() || acceptEmptyValues)) {
                    thirdPart.setName(corporateInfo.getName());
                }
                thirdPart.addValues(corporateInfo.getValues(), acceptEmptyValues);
                // Sometimes the thirdpart doesn't contain corportiveAccount
                if (templateAccountEntry != null && thirdPart.thereIsNoRelevantTemplateAccountEntry()) {
                    thirdPart.setTemplateAccountEntry(templateAccountEntry);
                }
                thirdPart.cleanValues();
                thirdPart.setStatus(AThirdPart.STATUS_CORPORATE.ACTIVE);

                // The part type is always overwritten from the input, even when the input's part
                // type is null.
                thirdPart.setPartType(corporateInfo.getPartType());

                saveThirdPart(thirdPart);
                logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.thirdPart.update") + " " + thirdPart.getName(), Log.ACTION.UPDATE,
                        Log.TOPIC.THIRDPART, thirdPart.getId(), user.getLogin()));
            }
            return thirdPart;
        } else {
            return null;
        }
    }

    /**
     * Looks up the generic template for the part type and reads the value whose ID matches the
     * first full-text extractor. Each Keyword becomes a ThirdPartKeyword with its text, zone and
     * favorite flag, and each KeywordGroup becomes a ThirdPartKeywordGroup; any other kind is
     * dropped. If the template, extractor or a keyword value is missing, no keyword update is
     * made.
     */
    private void updateKeyword(final ThirdPart thirdPart) {
        ThirdPartTemplate templateThirdPart = genericThirdPartTemplateDAO.getByThirdPartType(thirdPart.getPartType());
        if(templateThirdPart != null) {
            List<DocIndexExtractor> extractor = templateThirdPart.getExtractorByValueClass(ElementExtractorFullText.class);
            if(extractor != null && extractor.size() > 0) {
                AValueInfo valueInfo = thirdPart.getValueInfo(extractor.get(0).getId());
                if(valueInfo != null && valueInfo.getValue() != null && valueInfo instanceof KeywordValueInfo) {
                    // The unchecked cast assumes the KeywordValueInfo value is a List of AKeyword;
                    // any other content throws ClassCastException inside the stream.
                    List<IThirdPartKeyword> linkedValues = ((List<AKeyword>) ((KeywordValueInfo) valueInfo).getValue()).stream().map(k -> {
                        if(k instanceof Keyword) {
                            Keyword kKeyword = (Keyword) k;
                            return new ThirdPartKeyword(kKeyword.getKeyword(), thirdPart.getId(), thirdPart.getPartType(), kKeyword.getConcreteZone(), kKeyword.getFavorite());
                        }
                        else if(k instanceof KeywordGroup) {
                            KeywordGroup kKeywordG = (KeywordGroup) k;
                            return new ThirdPartKeywordGroup(thirdPart.getId(), thirdPart.getPartType(),kKeywordG.getKeywords());
                        }
                        else return null;
                    }).filter(Objects::nonNull).collect(Collectors.toList());
                    // The mapped list is handed to the keyword service together with the buyer and
                    // third-party IDs.
                    thirdPartKeywordService.updateKeyword(thirdPart.getBuyerID(), thirdPart.getId(), linkedValues);
                }
            }
        }
    }


    public ThirdPart getThirdPartById(final String id) {
        // A null or empty ID returns null without querying the DAO.
        if (id != null && !id.isEmpty()) {
            return thirdPartDAO.getThirdPartByID(id);
        } else {
            return null;
        }
    }

    public int updateThirdPartStatusByBuyer(final String pBuyerId, final AThirdPart.STATUS_CORPORATE status_corporate) {
        return thirdPartDAO.updateThirdPartStatusByBuyer(pBuyerId, status_corporate);
    }

    public ThirdPart getThirdPartByBuyerIdAndCorporateAccountNumber(final String buyerID, final String pThirdPartName) {
        // The second argument is passed to the DAO as the corporate number, despite its parameter
        // name.
        return thirdPartDAO.getThirdPartByNumber(pThirdPartName, buyerID);
    }

    public Iterable<ThirdPart> getThirdPartsByBuyerIdAndPersonalAccountNumber(final String buyerID, final String pPersonalAccountNumber) {
        return thirdPartDAO.getThirdPartsByPersonalAccountNumber(pPersonalAccountNumber, buyerID);
    }

    /**
     * The ID is tried first as a third-party ID and then as a buyer ID. The result is true
     * whenever the owner is found, even if it has no template for parentID; false means neither
     * exists.
     */
    public boolean resetCustomizedIndexZone(final String parentID, final OBUser pUser, final String id) {
        final ThirdPart thirdPart = getThirdPartById(id);
        if (thirdPart != null) {
            // Resolves this third party's own template copy for the given parent template ID.
            final Template template = associatedTemplateDAO.getByID(thirdPart.getTemplateID(parentID));
            if (template != null) {
                template.resetCustomizedIndexZone();
                associatedTemplateDAO.save(template);
                logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.thirdPart.index.zone.reset"), Log.ACTION.UPDATE,
                        Log.TOPIC.THIRDPART, thirdPart.getId(), pUser.getLogin()));
            }
            return true;
        } else {
            final Buyer buyer = buyerDAO.getByID(id);
            if (buyer != null) {
                final Template buyerTemplate = associatedTemplateDAO.getByID(buyer.getTemplateID(parentID));
                if (buyerTemplate != null) {
                    buyerTemplate.resetCustomizedIndexZone();
                    associatedTemplateDAO.save(buyerTemplate);
                    logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.buyer.index.zone.reset"), Log.ACTION.UPDATE,
                            Log.TOPIC.BUYERS, buyer.getId(), pUser.getLogin()));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike resetCustomizedIndexZone, the ID is never tried as a buyer ID, so a buyer ID returns
     * false.
     */
    public boolean resetOneCustomizedIndexZone(final String parentID, final OBUser pUser, final String id, final String pIndexID) {
        final ThirdPart thirdPart = getThirdPartById(id);
        if (thirdPart != null) {
            final Template template = associatedTemplateDAO.getByID(thirdPart.getTemplateID(parentID));
            if (template != null) {
                template.resetOneCustomizedIndexZone(pIndexID);
                associatedTemplateDAO.save(template);
                logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.thirdPart.one.index.zone.reset") + " " + pIndexID, Log.ACTION.UPDATE,
                        Log.TOPIC.THIRDPART, thirdPart.getId(), pUser.getLogin()));
            }
            //reset buyer parameters
            final Buyer buyer = buyerDAO.getByID(thirdPart.getBuyerID());
            if (buyer != null) {
                final Template buyerTemplate = associatedTemplateDAO.getByID(buyer.getTemplateID(parentID));
                if (buyerTemplate != null && buyerTemplate.getCustomType().equals(CustomType.BUYER)) {
                    buyerTemplate.resetOneCustomizedIndexZone(pIndexID);
                    logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.buyer.one.index.zone.reset") + " " + pIndexID, Log.ACTION.UPDATE,
                            Log.TOPIC.BUYERS, buyer.getId(), pUser.getLogin()));
                    // Here the log is sent before the save, unlike the third-party branch above.
                    associatedTemplateDAO.save(buyerTemplate);
                }
            }
            return true;
        }
        return false;
    }

    public ThirdPart getBestSimilarThirdPart(final String thirdpartname, final String idParentTemplate, final String buyerID) {
        // Searches the buyer's sharable third parties with a 0.85 similarity threshold; the first
        // result is taken as the best, so the ranking is the DAO's result order.
        final Iterable<ThirdPart> thirdParts = thirdPartDAO.getAllSharableThirdPartsBySimilarName(thirdpartname, idParentTemplate, null, buyerID, 0.85);
        final Iterator<ThirdPart> itThirdparts = thirdParts.iterator();
        if (itThirdparts.hasNext()) {
            return itThirdparts.next();
        } else {
            return null;
        }
    }

    public Iterable<ThirdPart> getAllThirdPartLinksTogether(final ThirdPart thirdPart, final String parentTemplateID) {
        if (thirdPart != null) {
            // Finds every third party linked to the same template copy that this third party uses
            // for parentTemplateID; a null third party gives an empty list.
            return thirdPartDAO.getThirdPartAssociatedToTemplate(thirdPart.getTemplateID(parentTemplateID));
        }
        return Collections.emptyList();
    }

    /**
     * Applies one boolean to the listed buyers in a single DAO call.
     */
    public void updateDiscountRateGeneration(List<String> pBuyerID, boolean pValue) {
        thirdPartDAO.updateDiscountRateGeneration(pBuyerID, pValue);
    }
}
