package com.drarotro.easycapture.core.business.flatDetections;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.ArticleLineInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DateIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Index infos of one document, held as a single list that mixes document-level infos and article
 * lines. Some lookups read only the top level; others also descend into article lines.
 */
public class FlatDocumentIndexes {
    private List<AIndexInfo> indexInfos;

    @JsonCreator
    public FlatDocumentIndexes(@JsonProperty("indexInfo") List<AIndexInfo> indexInfo) {
        // The list is kept as given and may be null. Most readers below treat null as empty.
        this.indexInfos = indexInfo;
    }

    public FlatDocumentIndexes() {
        this.indexInfos = new ArrayList<>();
    }

    public boolean addInfos(AIndexInfo indexInfo) {
        return this.indexInfos.add(indexInfo);
    }

    public boolean addAllInfos(Collection<? extends AIndexInfo> c) {
        return this.indexInfos.addAll(c);
    }

    public List<AIndexInfo> getIndexInfos() {
        return indexInfos;
    }

    @JsonIgnore
    public List<DocumentIndexInfo> getIndexInfosFilter() {
        // Top level only: infos nested inside article lines are not included.
        return ListOperationUtils.filterAndCastList(indexInfos.stream(), DocumentIndexInfo.class).collect(Collectors.toList());
    }

    @JsonIgnore
    public List<ArticleLineInfo> getArticleLines() {
        return ListOperationUtils.filterAndCastList(indexInfos.stream(), ArticleLineInfo.class).collect(Collectors.toList());
    }

    public List<ArticleLineInfo> getArticleLines(String pid) {
        return getArticleLines().stream()
                .filter(a -> a.getId().equals(pid))
                .collect(Collectors.toList());
    }

    /**
     * Extrais les informations des indicateurs des lignes d'article
     * ainsi que les indicateurs du document
     */
    @JsonIgnore
    public List<DocumentIndexInfo> getFlattenInfos() {
        // Document infos keep their list order, and each article line's infos are inserted at that
        // line's position. Lines whose info list is null are skipped.
        List<DocumentIndexInfo> articleInfos = new ArrayList<>();
        if (indexInfos != null) {
            for (AIndexInfo info : indexInfos) {
                if (info instanceof DocumentIndexInfo) {
                    articleInfos.add((DocumentIndexInfo) info);
                } else if (info instanceof ArticleLineInfo) {
                    if (((ArticleLineInfo) info).getIndexInfos() != null)
                        articleInfos.addAll(((ArticleLineInfo) info).getDocumentIndexInfos());
                }
            }
        }
        return articleInfos;
    }

    /**
     *
     * @param id l'identifiant de l'indice
     */
    public DocumentIndexInfo getIndexInfoByID(String id) {
        // Top level only. Returns the first match, or null when nothing matches.
        if (indexInfos == null) {
            return null;
        }

        for (AIndexInfo index : indexInfos) {
            if (index instanceof DocumentIndexInfo && index.getId().equals(id)) {
                return (DocumentIndexInfo) index;
            }
        }

        return null;
    }

    /**
     * The lookup by id also covers article lines. Returns the first occurrence with the requested
     * unit, or null.
     */
    public <T extends IndexInfo> T getIndexInfoByID(String pIndexID, int pIdUnit, Class<T> pDecimalIndexInfoClass) {
        List<T> ls = getIndexInfosByID(pIndexID, pDecimalIndexInfoClass);
        for (T l : ls) {
            if (l.getIdUnit() == pIdUnit) {
                return l;
            }
        }
        return null;
    }

    public DocumentIndexInfo getIndexInfoByID(String pIndexID, int pIdUnit) {
        return getIndexInfoByID(pIndexID, pIdUnit, DocumentIndexInfo.class);
    }


    public String getIndexInfoValueByID(String pIndexID, int pIdUnit){
        DocumentIndexInfo indexInfo = getIndexInfoByID(pIndexID, pIdUnit, DocumentIndexInfo.class);
        if(indexInfo != null && indexInfo.getValue() != null){
            // The text returned may itself be null even when the info and its value exist.
            return indexInfo.getValue().getText();
        }
        return null;
    }

    public <T extends IndexInfo> List<T> getIndexInfosByID(String pID, Class<T> pClass) {
        return ListOperationUtils.filterAndCastList(getIndexInfosByID(pID), pClass);
    }

    /**
     * Retourne les IndexInfo présent dans le document et ses lignes d'article
     * ATTENTION pour T = IndexInfo : cause probleme d'héritage et de la limitation Java du retour statique
     *
     * @param pID      l'identifiant de l'indice
     * @param pClass   le type de retour pour le retour statique
     * @param <T>      herite de IndexInfo
     */
    public <T extends IndexInfo> List<T> getIndexInfosFromAllByID(String pID, Class<T> pClass) {
        // Top-level infos must match both id and type. Article lines are searched by the same
        // rules, and their results follow the line's position in the list.
        List<T> result = new ArrayList<T>();

        if (indexInfos == null || pID == null) {
            return result;
        }

        for (AIndexInfo info: indexInfos) {
            if(info instanceof IndexInfo) {
                if (pID.equals(info.getId()) && pClass.isInstance(info)) result.add(pClass.cast(info));
            } else if (info instanceof ArticleLineInfo) {
                ArticleLineInfo articleLine = (ArticleLineInfo) info;
                result.addAll(articleLine.getIndexInfosFromAllByID(pID, pClass));
            }
        }
        return result;
    }

    /**
     * Retourne le premier IndexInfo présent dans le document ou ses lignes d'article
     *
     * @param pID      l'identifiant de l'indice
     */
    private IndexInfo getIndexInfoFromAllByID(String pID) {
        // Returns the first occurrence whatever its type. The typed wrapper below does not go on
        // to a later occurrence of the right type.
        if (indexInfos == null || pID == null) {
            return null;
        }

        for (AIndexInfo info: indexInfos) {
            if(info instanceof IndexInfo) {
                if (pID.equals(info.getId())) return (IndexInfo) info;
            } else if (info instanceof ArticleLineInfo) {
                ArticleLineInfo articleLine = (ArticleLineInfo) info;
                for (IndexInfo infoLine : articleLine.getIndexInfos()) {
                    if (pID.equals(infoLine.getId())) return infoLine;
                }

            }
        }
        return null;
    }

    /**
     * Retourne le premier IndexInfo présent dans le document ou ses lignes d'article, s'il est du type demandé
     *
     * @param pID      l'identifiant de l'indice
     */
    public <T extends IndexInfo> T getIndexInfoFromAllByID(String pID, Class<T> pClass) {
        IndexInfo idx = getIndexInfoFromAllByID(pID);
        // isInstance(null) is false, so a missing id also gives null.
        return (pClass != null && pClass.isInstance(idx)) ? pClass.cast(idx) : null;
    }

    /**
     *
     * @param indexId l'identifiant de l'indice
     * @return la valeur de l'indice si il est présent dans la structure, sinon retourne ""
     *
     * Retourne la valeur de l'indexe sans fusionner ses différentes ocurrences
     */
    public String getIndexInfoValueById(String indexId){
        // Top level only. Occurrences with a null value are skipped, and the first one with a
        // value wins.
        if(indexInfos == null){
            return "";
        }
        for (AIndexInfo index : indexInfos) {
            if(index instanceof DocumentIndexInfo && index.getId()!= null && index.getId().equals(indexId)){

                if(((DocumentIndexInfo) index).getValue() != null) {
                    return ((DocumentIndexInfo) index).getValue().getText();
                }
            }
        }
        return "";
    }


    /**
     *
     * @param indexId l'identifiant de l'indice
     * @return la liste des valeurs de l'indice si il est présent dans la structure, sinon retourne une liste vide.
     *
     * Retourne la liste des valeurs de d''indice sans fusionner les valeurs des différentes occurrences,
     * triées par idUnit. Une valeur absente est remplacée par ""
     */
    public List<String> getIndexInfoValuesById(String indexId){
        if(indexInfos == null){
            return Collections.emptyList();
        }
        // Top level only, ordered by idUnit. The sort is stable, so equal units keep list order.
        // Positions are kept by mapping a missing value to "".
        return ListOperationUtils.filterAndCastList(indexInfos.stream(), DocumentIndexInfo.class)
            .filter(i -> i.getId().equals(indexId))
            .sorted(Comparator.comparingInt(IndexInfo::getIdUnit))
            .map(i -> (i.getValue() != null && i.getValue().getText() != null) ? i.getValue().getText() : "")
            .collect(Collectors.toList());
    }

    /**
     *
     * @param indexId l'identifiant de l'indice
     * @return la liste des valeurs de l'indice si il est présent dans la structure, sinon retourne une liste vide.
     *
     * Retourne la liste des valeurs des occurrences de l'indice sans fusionner les valeurs des différentes occurrences
     * Contrairement à getIndexInfoValuesById, getAllIndexInfoValuesById ne process que les valeurs non nulles et non vides
     */
    public List<String> getAllIndexInfoValuesById(String indexId) {
        if(indexInfos == null){
            return Collections.emptyList();
        }

        // Unlike getIndexInfoValuesById, this includes article lines and keeps list order.
        return getIndexInfosByID(indexId).stream()
                        .filter(i -> i.getValue() != null && i.getValue().getText() != null && !i.getValue().getText().isEmpty())
                        .map(i -> i.getValue().getText())
                        .collect(Collectors.toList());
    }

    /**
     * With false, only top-level document infos are returned.
     */
    public List<DocumentIndexInfo> getIndexInfosByID(String pID, boolean searchInArticelLine) {
        if (indexInfos == null || pID == null) {
            return Collections.emptyList();
        }

        List<DocumentIndexInfo> resultIndexInfos = new ArrayList<>();
        for (AIndexInfo info : indexInfos) {
            if (info instanceof DocumentIndexInfo) {
                if (pID.equals(info.getId())) {
                    resultIndexInfos.add((DocumentIndexInfo) info);
                }
            } else if (searchInArticelLine && info instanceof ArticleLineInfo) {
                resultIndexInfos.addAll(((ArticleLineInfo) info).getDocumentIndexInfosByID(pID));
            }
        }
        return resultIndexInfos;
    }
    public List<DocumentIndexInfo> getIndexInfosByID(String pID) {
        return getIndexInfosByID(pID, true);
    }

    public void setIndexInfos(List<AIndexInfo> indexInfos) {
        this.indexInfos = indexInfos;
    }

    public void formatIndexes() {
        if (indexInfos != null) {
            for (AIndexInfo index : indexInfos) {
                index.formatIndex();
            }
        }
    }

    public void trimValues() {
        if (indexInfos == null) {
            return;
        }

        indexInfos.forEach(AIndexInfo::trimValue);
    }

    public Date getDateFromIndexID(String pIndexID) {
        // Null unless the first occurrence of the id is a DateIndexInfo.
        DateIndexInfo dateIndex = getIndexInfoFromAllByID(pIndexID, DateIndexInfo.class);
        return (dateIndex != null) ? dateIndex.getFormattedValue() : null;
    }

    public void removeIndexes(List<DocumentIndexInfo> pInfos) {
        if (indexInfos == null || pInfos == null) return;
        // Matching uses equals on top-level entries only. Infos inside article lines are left in
        // place.
        indexInfos.removeAll(pInfos);
    }

    public void updateIndexInfo(IndexInfo indexInfo){
        if(indexInfo == null) return;
        if(indexInfos == null) {
            indexInfos = new ArrayList<>();
        }
        // The previous entry with the same id and unit may be found inside an article line, but
        // removal acts only on the top-level list. The new info is always appended at the end, so
        // its position changes.
        IndexInfo oldInfo = getIndexInfoByID(indexInfo.getId(), indexInfo.getIdUnit());
        if( oldInfo != null){
            indexInfos.remove(oldInfo);
        }
        indexInfos.add(indexInfo);
    }

    public void fillTextPropositionByCapture() {
        if(indexInfos == null) {
            return;
        }
        indexInfos.forEach(AIndexInfo::fillTextPropositionByCapture);
    }
}
