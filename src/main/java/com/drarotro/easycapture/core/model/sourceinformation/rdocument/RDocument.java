/*
 * Models a document numbered from page 1, held in a bounded page list backed by a DAO. Added pages
 * are tagged with the document's bean ID, saved and listed, and pages missing from the list are
 * fetched by bean ID and page number. After each add or fetch, once the list reaches the DAO's
 * maximum, the oldest entry is dropped. Whole-document text and word queries stop at that maximum.
 */
package com.drarotro.easycapture.core.model.sourceinformation.rdocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.beehive.model.IZonedWord;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDao;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformation;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationPart;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties({"value", "key"})
public class RDocument implements ISourceInformation {

    private String beanID;
    private Rectangle rectangle;
    private int nbPage = 0;
    @JsonIgnore
    private List<RPage> cachedPages;
    private File resultPDF;
    @JsonIgnore
    private DocumentDetectionDao documentDetectionDao;

    @JsonCreator
    public RDocument(@JsonProperty("rectangle") Rectangle pRectangle,
                     @JsonProperty("beanID") String beanID,
                     @JsonProperty("nbPage") int nbPage) {
        this.rectangle = pRectangle;
        this.beanID = beanID;
        this.nbPage = nbPage;
        this.cachedPages = new ArrayList<>();
    }

    public RDocument(Rectangle pRectangle, List<RPage> pages) {
        // This runs before any DAO can be set, so these pages get a null bean ID, are not saved,
        // and are not evicted while no DAO is present.
        this(pRectangle, null, pages.size());
        pages.forEach(this::addNewRPage);
    }

    public File getPDF() {
        return resultPDF;
    }

    public DocumentDetectionDao getDocumentDetectionDao() {
        return documentDetectionDao;
    }

    public void setDocumentDetectionDao(DocumentDetectionDao documentDetectionDao) {
        this.documentDetectionDao = documentDetectionDao;
    }


    public Rectangle getRectangle() {
        return rectangle;
    }

    public void setRectangle(Rectangle rectangle) {
        this.rectangle = rectangle;
    }

    public void addNewRPage(RPage rP) {
        if (rP == null) {
            return;
        }
        cachedPages.add(rP);
        saveRpage(rP);
        unCachePageIfNeeded();
    }

    public void setPDF(File file) {
        this.resultPDF = file;
    }

    private void unCachePageIfNeeded() {
        // Removes at most one page, the oldest, and only when a DAO is set and the list size has
        // reached the maximum. With a maximum of 3, adding a third page drops the first and leaves
        // 2.
        if (!(cachedPages == null || documentDetectionDao == null || documentDetectionDao.getMaxRPageCache() > cachedPages.size())) {
            cachedPages.remove(0);
        }
    }

    private void saveRpage(RPage rP) {
        rP.setBeanID(beanID);
        if (documentDetectionDao != null) {
            documentDetectionDao.save(rP);
        }
    }

    public int getNbPage() {
        return nbPage;
    }

    public void setNbPage(int nbPage) {
        this.nbPage = nbPage;
    }

    @JsonIgnore
    public int getMaxCachedPage() {
        return documentDetectionDao != null ? documentDetectionDao.getMaxRPageCache() : 10;
    }

    public RPage getPage(int pageNumber) {
        // Numbers above nbPage return null at once. A cached page is matched by its numPage field
        // before the DAO is asked.
        if (pageNumber > nbPage) {
            return null;
        }
        if (cachedPages == null) {
            cachedPages = new ArrayList<>();
        }
        for (RPage cachedRPage : cachedPages) {
            if (cachedRPage != null && cachedRPage.numPage == pageNumber) {
                return cachedRPage;
            }
        }
        // Without a DAO, a page that is not cached cannot be loaded, so null is returned.
        RPage rPage = documentDetectionDao != null ? documentDetectionDao.getPageById(this.beanID, pageNumber) : null;
        if (rPage != null) {
            cachedPages.add(rPage);
        }
        // Eviction runs after the append and removes index 0, so the fetched page stays unless the
        // maximum is 1.
        unCachePageIfNeeded();
        return rPage;
    }

    public RPage getPageUncache(int pageNumber) {
        RPage rPage = getPage(pageNumber);
        if (rPage != null && cachedPages != null) {
            // Takes the returned page out of the list, so a later request for it goes back to the
            // DAO.
            cachedPages.remove(rPage);
        }
        return rPage;
    }

    /**
     * @return the pages of the document, in order
     */
    @JsonIgnore
    public List<RPage> getElement() {
        // Each getPage call may load from the DAO and evict older pages, so the list ends up
        // holding the most recently loaded pages. Pages that cannot be found are skipped rather
        // than added as null.
        List<RPage> pages = new ArrayList<>();
        for (int i = 1; i <= getNbPage(); i++) {
            RPage page = getPage(i);
            if (page != null) {
                pages.add(page);
            }
        }
        return pages;
    }

    @JsonIgnore
    public String getFullText() {
        StringBuilder stringBuilder = new StringBuilder();
        // Only pages numbered up to the cache maximum are read, which is 10 when no DAO is set.
        // One space follows each page's text, including the last.
        for (int i = 1; i <= getNbPage() && i <= getMaxCachedPage(); i++) {
            RPage page = getPage(i);
            if (page != null) {
                stringBuilder.append(page.text());
                stringBuilder.append(" ");
            }
        }
        return stringBuilder.toString();
    }

    @JsonIgnore
    public List<IZonedWord> getZonedWords() {
        List<IZonedWord> words = new ArrayList<>();
        for (int i = 1; i <= getNbPage() && i <= getMaxCachedPage(); i++) {
            RPage page = getPage(i);
            if (page != null) {
                words.addAll(page.getZonedWords());
            }
        }
        return words;
    }

    @Override
    @JsonIgnore
    public int getNbInformationPart() {
        return getNbPage();
    }

    @Override
    @JsonIgnore
    public int getNbInformationPartInCache() {
        // Reports the cache capacity, not how many pages are currently held.
        return getDocumentDetectionDao() != null ? getDocumentDetectionDao().getMaxRPageCache() : 10;
    }

    @Override
    public ISourceInformationPart getInformationPart(int index) {
        // Indexes are page numbers starting at 1, resolved through getPage.
        return getPage(index);
    }
}
