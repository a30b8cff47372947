/*
 * Stores, looks up, removes and applies transcoding values and their overrides for template
 * extractors, delegating persistence to the two transcoding DAOs. Lookups walk a chain from a
 * third party to its buyer, then to the application level under "APPLICATION_SOURCE". A level's
 * own results always win, and a set TranscodExist flag other than MYPARENT stops the walk early.
 * fillTranscodOnTemplate uses that chain to attach TranscodTransport lists to each simple
 * extractor's value transcoder, and applyTranscoding later reads those transports to turn
 * extracted text into the indexed value. The flag methods report whether results come from the
 * source itself, a parent or nobody.
 */
package com.drarotro.easycapture.core.services.template.transcod;

import com.drarotro.easycapture.core.business.document.builder.DocIndexArticleLine;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.DocIndexGroupedExtractor;
import com.drarotro.easycapture.core.business.document.builder.SimpleDocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.transcoder.ATranscodValue;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodTransport;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodValue;
import com.drarotro.easycapture.core.business.document.builder.transcoder.ValueTranscoder;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.ArticleValueTranscoder;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.OverrideTranscodValue;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.template.transcod.OverrideTranscodValueDAO;
import com.drarotro.easycapture.core.dao.template.transcod.TranscodValueDAO;
import com.drarotro.easycapture.core.model.docData.DocIndexes;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.template.TemplateDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

/**
 * Holds no state besides the injected DAOs, so every result is read from or written through them
 * at call time.
 */
public class TranscodValueService {

    /**
     * Base transcoding values; several remove methods below clear these together with the
     * overrides held by overrideTranscodValueDAO.
     */
    private final TranscodValueDAO transcodValueDAO;
    private final OverrideTranscodValueDAO overrideTranscodValueDAO;
    /**
     * Used only by the loop searches, to read a buyer's TranscodExist flags once the walk has
     * moved up from a third party.
     */
    private final BuyerDAO buyerDAO;
    /**
     * Used only by the loop searches, to read a third party's flags and find its buyer ID for the
     * next level.
     */
    private final ThirdPartDAO thirdPartDAO;
    /**
     * Used only by createTranscodFor to find the default generic template of a document type.
     */
    private final TemplateDao templateDao;

    @Inject
    public TranscodValueService(TranscodValueDAO transcodValueDAO, BuyerDAO buyerDAO, ThirdPartDAO thirdPartDAO, OverrideTranscodValueDAO overrideTranscodValueDAO, TemplateDao templateDao) {
        this.buyerDAO = buyerDAO;
        this.thirdPartDAO = thirdPartDAO;
        this.transcodValueDAO = transcodValueDAO;
        this.overrideTranscodValueDAO = overrideTranscodValueDAO;
        this.templateDao = templateDao;
    }

    public void save(TranscodValue transcodValue) {
        transcodValueDAO.save(transcodValue);
    }

    public void saveOverride(OverrideTranscodValue overrideTranscodValue) {
        overrideTranscodValueDAO.save(overrideTranscodValue);
    }

    /**
     * Paged lookup for one extractor, used by getTranscodValuesLoopSearch; the public overload
     * below has no extractor or paging and returns every value of a template and source.
     */
    private Iterable<TranscodValue> getTranscodValues(String parentIDTemplate, String idSource, String idExtractor, int page, int limit) {
        return transcodValueDAO.getTranscodValues(parentIDTemplate, idSource, idExtractor, page, limit);
    }

    public Iterable<TranscodValue> getTranscodValues(String parentIDTemplate, String idSource) {
        return transcodValueDAO.getTranscodValues(parentIDTemplate, idSource);
    }

    /**
     * Does nothing on a null template or source, or when the template has no simple extractors, so
     * callers can pass partly built templates.
     */
    public void fillTranscodOnTemplate(Template pTemplateToFill, String idSource, ATranscodValue.CONTEXT_SOURCE source) {
        if ((pTemplateToFill == null) || idSource == null) {
            return;
        }
        List<SimpleDocIndexExtractor> extractors = pTemplateToFill.getAllSimpleDocIndexExtractor();
        if (extractors.isEmpty()) {
            return;
        }
        // For each extractor, gathers the values found along the source chain and pairs each with
        // the override matching its transcoded value, also found along the chain.
        extractors.forEach(e -> {
            DocIndexGroupedExtractor parent = pTemplateToFill.getParentExtractorByID(e.getId());

            // Page 1 and limit -1 are passed unchanged to the DAO; the flag methods below use 0
            // and 1 instead.
            Iterable<TranscodValue> transccodValue = getTranscodValuesLoopSearch(source, idSource, pTemplateToFill.getParentID(), e.getId(), 1, -1);
            List<TranscodTransport> tTList = new ArrayList<>();
            transccodValue.forEach(t ->
                    tTList.add(new TranscodTransport(t,
                            getOverrrideLoopSearch(source, idSource, pTemplateToFill.getParentID(), e.getId(), t.getTranscodedValue()))
                    )
            );

            // An extractor with no values keeps its current transcoder, or none; a transcoder is
            // created only when there are transports to attach.
            if (!tTList.isEmpty()) {
                if (e.getValueTranscoder() == null) {
                    // Extractors grouped under an article line get the article-specific
                    // transcoder; all others get the plain one.
                    if (parent instanceof DocIndexArticleLine) {
                        e.setValueTranscoder(new ArticleValueTranscoder());
                    } else {
                        e.setValueTranscoder(new ValueTranscoder());
                    }
                }
                // Replaces any transports already set on the transcoder, so a second call leaves
                // only the latest lookup.
                e.getValueTranscoder().setTranscodTransports(tTList);
            }
        });
    }

    private Iterable<OverrideTranscodValue> getOverrrideTranscodValues(String idSource, String parentIDTemplate, String idExtractor, int page, int limit) {
        return overrideTranscodValueDAO.getOverrrideTranscodValues(idSource, parentIDTemplate, idExtractor, page, limit);
    }

    /**
     * A null value is looked up as the empty string, so a null transcoded value finds an override
     * stored under "".
     */
    private OverrideTranscodValue getOverrrideTranscodValue(String idSource, String parentIDTemplate, String idExtractor, String value) {
        if (value == null) {
            value = "";
        }
        return overrideTranscodValueDAO.getOverrrideTranscodValue(idSource, parentIDTemplate, idExtractor, value);
    }

    public void removeOverrideByParentAndSource(String parentID, String idSource) {
        overrideTranscodValueDAO.removeByParentTemplateAndSource(parentID, idSource);
    }

    public void removeByParentTemplate(String parentTemplate, String idExtractor) {
        transcodValueDAO.removeByParentTemplate(parentTemplate, idExtractor);
        overrideTranscodValueDAO.removeByParentTemplate(parentTemplate, idExtractor);
    }

    public void removeByParentTemplateSourceAndID(String parentTemplate, Iterable<String> idSource, String idExtractor) {
        transcodValueDAO.removeByParentTemplateAndSource(parentTemplate, idSource, idExtractor);
        overrideTranscodValueDAO.removeByParentTemplateAndSource(parentTemplate, idSource, idExtractor);
    }

    /**
     * Removes only base values; overrides for the same value are left in place and need
     * removeOverrideByParentTemplateAndSource.
     */
    public void removeValueByParentTemplateAndSource(String parentTemplate, Iterable<String> idSources, String idExtractor, String transcodedValue, boolean cleanTranscods) {
        transcodValueDAO.removeByParentTemplateAndSource(parentTemplate, idSources, idExtractor, transcodedValue, cleanTranscods);
    }

    /**
     * Same as the overload above with cleanTranscods set to false.
     */
    public void removeValueByParentTemplateAndSource(String parentTemplate, Iterable<String> idSources, String idExtractor, String transcodedValue) {
        transcodValueDAO.removeByParentTemplateAndSource(parentTemplate, idSources, idExtractor, transcodedValue, false);
    }

    public void removeOverrideByParentTemplateAndSource(String parentTemplate, String idSource, String idExtractor, String transcodedValue, boolean cleanTranscods) {
        overrideTranscodValueDAO.removeByParentTemplateAndSource(parentTemplate, idSource, idExtractor, transcodedValue, cleanTranscods);
    }

    /**
     * Same as the overload above with cleanTranscods set to false.
     */
    public void removeOverrideByParentTemplateAndSource(String parentTemplate, String idSource, String idExtractor, String transcodedValue) {
        overrideTranscodValueDAO.removeByParentTemplateAndSource(parentTemplate, idSource, idExtractor, transcodedValue, false);
    }

    /**
     * Clears both base values and overrides of the source for the template, across all extractors.
     */
    public void removeByParentTemplateAndSource(String parentTemplate, String idSource) {
        transcodValueDAO.removeByParentTemplateAndSource(parentTemplate, idSource);
        overrideTranscodValueDAO.removeByParentTemplateAndSource(parentTemplate, idSource);
    }

    public boolean isTranscodExist(String idSource, String parentID, String idExtractor) {
        return transcodValueDAO.isTranscodExist(idSource, parentID, idExtractor);
    }

    public void addSharedSourceToTranscod(String parentID, String idSource, List<String> newIDs) {
        transcodValueDAO.addSharedSourceToTranscod(parentID, idSource, newIDs);
    }

    /**
     * Gives idSource its own copies of every value it currently reads through getTranscodValues.
     * Each value first has idSource removed from its shared source list and is saved. It is then
     * saved again with a null id and a source list holding only idSource. The first save must come
     * before the id is cleared, or the removal would never reach the record the other sources
     * still use.
     */
    public void unSharedTranscodFor(String idSource, String parentID) {
        List<String> idList = Collections.singletonList(idSource);

        getTranscodValues(parentID, idSource).forEach(t -> {
            if (t.getIdSources() != null) {
                t.getIdSources().remove(idSource);
            }
            save(t);
            t.setId(null);
            t.setIdSources(idList);
            save(t);
        });
    }

    /**
     * Own results at the current level are returned whatever the flags say. Otherwise a third
     * party defers to its buyer, and a buyer defers to the application level. For example, third
     * party T with no values and no flag moves to buyer B. If B has none and its flag is MYPARENT,
     * the search moves to "APPLICATION_SOURCE", whose context hits the default case and ends with
     * an empty list.
     */
    public Iterable<TranscodValue> getTranscodValuesLoopSearch(ATranscodValue.CONTEXT_SOURCE cSource, String idSource, String parentID, String idExtractor, int pPage, int pLimit) {

        Iterable<TranscodValue> transcodValues = getTranscodValues(parentID, idSource, idExtractor, pPage, pLimit);

        if (transcodValues.iterator().hasNext()) {
            return transcodValues;
        }

        switch (cSource) {
            case THIRDPART:
                ThirdPart source = thirdPartDAO.getByID(idSource);
                if (source != null) {
                    TranscodExist tE = source.getExtractorTranscodExist(parentID, idExtractor);
                    // A flag set to anything but MYPARENT means this source owns its transcoding,
                    // so the empty result is returned instead of a parent's values.
                    if (tE != null && tE.getTranscodExist() != TranscodExist.FLAG_SOURCE.MYPARENT) {
                        return transcodValues;
                    }
                    return getTranscodValuesLoopSearch(ATranscodValue.CONTEXT_SOURCE.BUYER, source.getBuyerID(), parentID, idExtractor, pPage, pLimit);
                }
                // An unknown third party ID stops the walk and falls through to the empty list.
                break;
            case BUYER:
                Buyer sourceB = buyerDAO.getByID(idSource);
                if (sourceB != null) {
                    TranscodExist tE = sourceB.getExtractorTranscodExist(parentID, idExtractor);
                    if (tE != null && tE.getTranscodExist() != TranscodExist.FLAG_SOURCE.MYPARENT) {
                        return transcodValues;
                    }
                    return getTranscodValuesLoopSearch(ATranscodValue.CONTEXT_SOURCE.APPLICATION, "APPLICATION_SOURCE", parentID, idExtractor, pPage, pLimit);
                }
                break;
            default:
                break;
        }
        return Collections.emptyList();
    }

    /**
     * Same walk as getTranscodValuesLoopSearch but over overrides, and the stop decision reads the
     * account flag rather than the transcoding flag.
     */
    public Iterable<OverrideTranscodValue> getOverrridesLoopSearch(ATranscodValue.CONTEXT_SOURCE cSource, String idSource, String parentID, String idExtractor, int pPage, int pLimit) {

        Iterable<OverrideTranscodValue> transcodValues = getOverrrideTranscodValues(idSource, parentID, idExtractor, pPage, pLimit);

        if (transcodValues.iterator().hasNext()) {
            return transcodValues;
        }
        switch (cSource) {
            case THIRDPART:
                ThirdPart source = thirdPartDAO.getByID(idSource);
                if (source != null) {
                    TranscodExist tE = source.getExtractorTranscodExist(parentID, idExtractor);
                    if (tE != null && tE.getAccountTranscodExist() != TranscodExist.FLAG_SOURCE.MYPARENT) {
                        return transcodValues;
                    }
                    return getOverrridesLoopSearch(ATranscodValue.CONTEXT_SOURCE.BUYER, source.getBuyerID(), parentID, idExtractor, pPage, pLimit);
                }
                break;
            case BUYER:
                Buyer sourceB = buyerDAO.getByID(idSource);
                if (sourceB != null) {
                    TranscodExist tE = sourceB.getExtractorTranscodExist(parentID, idExtractor);
                    if (tE != null && tE.getAccountTranscodExist() != TranscodExist.FLAG_SOURCE.MYPARENT) {
                        return transcodValues;
                    }
                    return getOverrridesLoopSearch(ATranscodValue.CONTEXT_SOURCE.APPLICATION, "APPLICATION_SOURCE", parentID, idExtractor, pPage, pLimit);
                }
                break;
            default:
                break;
        }
        return Collections.emptyList();
    }

    /**
     * Single-value variant of the override walk that matches on pValue and yields null rather than
     * an empty result wherever the list version returns nothing.
     */
    public OverrideTranscodValue getOverrrideLoopSearch(ATranscodValue.CONTEXT_SOURCE cSource, String idSource, String parentID, String idExtractor, String pValue) {

        OverrideTranscodValue value = getOverrrideTranscodValue(idSource, parentID, idExtractor, pValue);

        if (value != null) {
            return value;
        }

        switch (cSource) {
            case THIRDPART:
                ThirdPart source = thirdPartDAO.getByID(idSource);
                if (source != null) {
                    TranscodExist tE = source.getExtractorTranscodExist(parentID, idExtractor);
                    if (tE != null && tE.getAccountTranscodExist() != TranscodExist.FLAG_SOURCE.MYPARENT) {
                        return null;
                    }
                    return getOverrrideLoopSearch(ATranscodValue.CONTEXT_SOURCE.BUYER, source.getBuyerID(), parentID, idExtractor, pValue);
                }
                break;
            case BUYER:
                Buyer sourceB = buyerDAO.getByID(idSource);
                if (sourceB != null) {
                    TranscodExist tE = sourceB.getExtractorTranscodExist(parentID, idExtractor);
                    if (tE != null && tE.getAccountTranscodExist() != TranscodExist.FLAG_SOURCE.MYPARENT) {
                        return null;
                    }
                    return getOverrrideLoopSearch(ATranscodValue.CONTEXT_SOURCE.APPLICATION, "APPLICATION_SOURCE", parentID, idExtractor, pValue);
                }
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Reassigns each value to newIds; a value sharing no source with newIds gets a null id before
     * saving. For example, sources [A] with newIds [B,C] gives a null id and sources [B,C].
     * Sources [A,B] with newIds [B,C] keeps the id, so A loses access to that record.
     */
    public void copyTranscodFor(Iterable<TranscodValue> listToCopy, List<String> newIds) {

        if ((listToCopy == null) || !listToCopy.iterator().hasNext()) {
            return;
        }
        listToCopy.forEach(t -> {
            if (t.getIdSources().stream().noneMatch(newIds::contains)) {
                t.setId(null);
            }
            t.setIdSources(newIds);
            save(t);
        });
    }

    /**
     * Donne la valeur réellement indexé par le docIndex
     *
     * @param pValueToTranscod     Valeur brute à transcoder
     * @param pDocIndexExtractor transcodeur qui va servir à transcoder
     * @param parentID           Le template
     * @return la valeur décidé par le docIndex en fonction de l'extracteur ainsi que du
     * texte extrait par l'OCR
     */
    public String applyTranscoding(String pValueToTranscod, DocIndexExtractorImpl pDocIndexExtractor, String parentID) {
        // Without an extractor, a transcoder or a value to transcode, the raw text passes through
        // unchanged.
        if ((pDocIndexExtractor == null) || (pDocIndexExtractor.getValueTranscoder() == null) || pValueToTranscod == null) {
            return pValueToTranscod;
        }

        boolean allowFreeValue = pDocIndexExtractor.getValueTranscoder().getAllowFreeValue();

        // With no template parent ID, the transports are skipped and only the free-value setting
        // decides between the raw text and "".
        if (parentID == null || parentID.isEmpty()) {
            return allowFreeValue ? pValueToTranscod : "";
        }

        // Transports are tried in list order and the first valid one wins, so the order built by
        // fillTranscodOnTemplate decides between overlapping matches.
        if (pDocIndexExtractor.getValueTranscoder().getTranscodTransports() != null) {
            for (TranscodTransport transcodTransport : pDocIndexExtractor.getValueTranscoder().getTranscodTransports()) {
                if (transcodTransport.getTranscodValue() != null && transcodTransport.getTranscodValue().isTranscodeValid(pValueToTranscod)) {
                    return transcodTransport.getTranscodValue().getTranscodedValue();
                }
            }
        }
        // Empty text that matched nothing takes the transcoder's default value instead of being
        // treated as a free value.
        if (pValueToTranscod.isEmpty()) {
            return pDocIndexExtractor.getValueTranscoder().getDefaultValue();
        }

        // For example, "XYZ" matching no transport returns "XYZ" when free values are allowed and
        // "" otherwise.
        return allowFreeValue ? pValueToTranscod : "";
    }

    /**
     * Removes spaces from the text as configured on the DocIndexes, then transcodes with its
     * extractor and parent ID.
     */
    public String applyTranscoding(DocIndexes pDocIndexes, String text){
        return applyTranscoding(pDocIndexes.applyRemoveSpaces(text),pDocIndexes.getExtractor(),pDocIndexes.getParentID());
    }

    /**
     * Reports only extractors that already carry a value transcoder, so fillTranscodOnTemplate, or
     * another setter, must run first for extractors to appear.
     */
    public List<TranscodExist> generateTranscodExistList(Template pTemplate, String idSource, ATranscodValue.CONTEXT_SOURCE contextSource) {
        if (pTemplate == null) {
            return Collections.emptyList();
        }
        return pTemplate.getAllSimpleDocIndexExtractor().stream().filter(e -> e.getValueTranscoder() != null)
                .map(e -> {
                    TranscodExist.FLAG_SOURCE flagSource = getFlagSourceTrancodValue(contextSource, idSource, pTemplate.getParentID(), e.getId());
                    TranscodExist.FLAG_SOURCE flagSourceOverride = getFlagSourceOverrideValue(contextSource, idSource, pTemplate.getParentID(), e.getId());
                    return new TranscodExist(e.getId(), flagSource, flagSourceOverride);
                }).collect(Collectors.toList());
    }

    /**
     * Returns NOBODY for any null or empty argument, or when the walk finds nothing. Only the
     * first result is read, hence page 0 and limit 1. It is ME when that result lists idSource
     * among its sources and MYPARENT otherwise. For example, a third party whose values come from
     * its buyer, with sources [buyerId], gets MYPARENT.
     */
    public TranscodExist.FLAG_SOURCE getFlagSourceTrancodValue(ATranscodValue.CONTEXT_SOURCE contextSource, String idSource, String pParentId, String pExtractorID) {
        if (idSource == null || idSource.isEmpty() || pParentId == null || pParentId.isEmpty() || pExtractorID == null || pExtractorID.isEmpty()) {
            return TranscodExist.FLAG_SOURCE.NOBODY;
        }
        Iterable<TranscodValue> transcodValues = getTranscodValuesLoopSearch(contextSource, idSource, pParentId, pExtractorID, 0, 1);
        if (transcodValues.iterator().hasNext()) {
            TranscodValue transcodValue = transcodValues.iterator().next();
            if (transcodValue != null) {
                return transcodValue.getIdSources().contains(idSource) ? TranscodExist.FLAG_SOURCE.ME : TranscodExist.FLAG_SOURCE.MYPARENT;
            }
        }
        return TranscodExist.FLAG_SOURCE.NOBODY;
    }

    /**
     * Same decision as getFlagSourceTrancodValue but over the override walk, which follows the
     * account flag.
     */
    public TranscodExist.FLAG_SOURCE getFlagSourceOverrideValue(ATranscodValue.CONTEXT_SOURCE contextSource, String idSource, String pParentId, String pExtractorID) {
        if (idSource == null || idSource.isEmpty() || pParentId == null || pParentId.isEmpty() || pExtractorID == null || pExtractorID.isEmpty()) {
            return TranscodExist.FLAG_SOURCE.NOBODY;
        }
        Iterable<OverrideTranscodValue> transcodValues = getOverrridesLoopSearch(contextSource, idSource, pParentId, pExtractorID, 0, 1);
        if (transcodValues.iterator().hasNext()) {
            OverrideTranscodValue transcodValue = transcodValues.iterator().next();
            if (transcodValue != null) {
                return transcodValue.getIdSources().contains(idSource) ? TranscodExist.FLAG_SOURCE.ME : TranscodExist.FLAG_SOURCE.MYPARENT;
            }
        }
        return TranscodExist.FLAG_SOURCE.NOBODY;
    }

    /**
     * Copies the application-level values of the default generic template for the document type
     * onto this template's parent ID. Overrides are not copied.
     */
    public void createTranscodFor(Template pTemplate, String idSource) {

        if (pTemplate == null || idSource == null || idSource.isEmpty()) {
            return;
        }

        // Without a default template for the type there is nothing to copy, so the method returns
        // without saving.
        Template defaultTemplate = templateDao.getDefaultGenericIndexesTemplateByType(pTemplate.getDocumentType());

        if (defaultTemplate == null) {
            return;
        }

        // The generic constant source is stored as "APPLICATION_SOURCE", so its copies land at the
        // application level of the chain.
        List<String> idSources = ("CAPTURE_GENERIC_CONSTANT".equals(idSource)) ? Collections.singletonList("APPLICATION_SOURCE") : Collections.singletonList(idSource);

        getTranscodValues(defaultTemplate.getParentID(), "APPLICATION_SOURCE").forEach(t -> {
            t.setParentIDTemplate(pTemplate.getParentID());
            t.setIdSources(idSources);
            // The id is cleared so each copy is saved as its own record instead of overwriting the
            // default template's value, which keeps its parent ID.
            t.setId(null);
            transcodValueDAO.save(t);
        });
    }

    /**
     * Delegates the cleanup of unused base values and unused overrides to their respective DAOs,
     * base values first.
     */
    public void removeUnusedTranscods() {
        transcodValueDAO.removeUnusedTranscods();
        overrideTranscodValueDAO.removeUnusedOverrideTranscods();
    }
}
