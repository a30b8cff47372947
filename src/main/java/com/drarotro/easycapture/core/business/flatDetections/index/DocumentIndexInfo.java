package com.drarotro.easycapture.core.business.flatDetections.index;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.IOBConfiguration;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.IndexInfoSource;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

import java.util.List;

/**
 * Informations sur les index de document.
 *
 * @param <T> le type de la valeur.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "type")
public abstract class DocumentIndexInfo<T> extends IndexInfo {

    /**
     * Hides IndexInfo.DEFAULT_ID_UNIT; both are 1, so keep them equal if one changes.
     */
    public static final int DEFAULT_ID_UNIT = 1;

    private DetectionUnitSource marker;

    private DetectionUnitSource value;

    // Qui a produit cet index.
    private IndexInfoSource source;

    /**
     * The formatted value is a cache and is not serialized; after deserialization it is rebuilt on
     * first access.
     */
    @JsonIgnore
    private T formattedValue;
    @JsonIgnore
    private boolean formattedValueisFormatted;

    @JsonCreator
    public DocumentIndexInfo(@JsonProperty("id") String id,
                             @JsonProperty("idUnit") int idUnit,
                             @JsonProperty("name") String name,
                             @JsonProperty("numPage") int numPage,
                             @JsonProperty("marker") DetectionUnitSource marker,
                             @JsonProperty("value") DetectionUnitSource value,
                             @JsonProperty("docIndexType")DocIndexType docIndexType,
                             @JsonProperty("source") IndexInfoSource pSource,
                             @JsonProperty("lockValue") boolean lockValue,
                             @JsonProperty("type") String pType) {
        super(id, idUnit, name, numPage, docIndexType,lockValue, pType);
        this.marker = marker;
        // Goes through setValue so the cache flag starts cleared and the first getFormattedValue
        // call formats the text.
        setValue(value);
        this.source  =pSource;
    }

    @Override
    public void formatIndex() {
        // Only DECIMAL and NUMERIC texts are rewritten. The text is changed in place, so an
        // already computed formatted value is not recomputed.
        switch (getDocIndexType()) {
            case DECIMAL:
            case NUMERIC:
                if (getValue() != null && getValue().getText() != null) {
                    getValue().setText(DataUtil.parseStringAmountWithSign(getValue().getText()));
                }
                break;
            default:
        }
    }

    /**
     * Retourne la valeur de taux TVA pour un id unit donné dans la liste d'index
     * @param indexInfoList liste d'index
     * @param idUnit id group
     * @return  taux tva
     */
    public static double getVatRateFromList(List<DocumentIndexInfo> indexInfoList, int idUnit) {

        // -1 is the "no rate" result for a null list, no matching index, a null value or text that
        // does not parse.
        if (indexInfoList == null)
            return -1;

        // premier index de taux de TVA rattaché à l'id unit demandé
        DocumentIndexInfo tvaIndex = indexInfoList.stream()
                .filter(ind -> ind.getId().equals("VAT_RATE_INDEX") && ind.getIdUnit() != -1 && ind.getIdUnit() == idUnit)
                .findFirst().orElse(null);

        // An idUnit of -1 never matches, even if -1 is requested, because the filter excludes it.
        if (tvaIndex == null || tvaIndex.getValue() == null)
            return -1.0;

        double resultValue;
        try {
            String st = DataUtil.parseStringAmount(tvaIndex.getValue().getText());
            resultValue = Double.parseDouble(st);
        } catch (NumberFormatException e) {
            resultValue = -1.0;
        }

        return resultValue;
    }

    /**
     * Retourne d'où vient l'index.
     * @return
     */
    public IndexInfoSource getSource() {
        return source;
    }

    /**
     * Retourne si cet index est une déduction.
     * @return true is cet index est une déduction.
     */
    @JsonIgnore
    public boolean isDeduced(){
        return IndexInfoSource.DEDUCED.equals(source);
    }


    /**
     * Fixe l'origine de l'index.
     * @param source
     */
    public void setSource(IndexInfoSource source) {
        this.source = source;
    }

    /**
     * Retourne le marqueur de la valeur (ex : le label).
     * @return
     */
    public DetectionUnitSource getMarker() {
        return marker;
    }

    /**
     * Fixe le marqueur de la valeur.
     * @param marker
     */
    public void setMarker(DetectionUnitSource marker) {
        this.marker = marker;
    }

    /**
     * Retourne la valeur de l'index
     * @return
     */
    public DetectionUnitSource getValue() {
        return value;
    }

    /**
     * Fixe la valeur de l'index.
     * @param value
     */
    public void setValue(DetectionUnitSource value) {
        // Only setValue clears the cache. Text changed in place through getValue() keeps the old
        // formatted value until formatValue runs again.
        this.value = value;
        formattedValueisFormatted=false;
    }
    /**
     * The first call after setValue may rewrite the value text, because formatValue writes the
     * formatted form back.
     */
    public T getFormattedValue() {
        if (!formattedValueisFormatted)
            formatValue();
        return formattedValue;
    }

    /**
     * This has a side effect: the source text is replaced by the formatted form. When the
     * transform returns null, the text becomes "", because changeTextValue maps null to an empty
     * string.
     */
    public void formatValue(){
        if (value==null || value.getText()==null)
            formattedValue=null;
        else {
            formattedValue = transformFormattedValue(value.getText());
            value.setText(changeTextValue(formattedValue));
        }
        formattedValueisFormatted=true;
    }

    protected abstract T transformFormattedValue(String value);

    protected String changeTextValue(T  valueP) {
        if (valueP!=null)
            return valueP.toString();
        else
            return "";
    }

    /**
     * Créé un clone de l'index.
     * @return
     */
    public abstract DocumentIndexInfo cloneIndex();

    /**
     * Whitespace-only text is not counted as empty here.
     */
    public boolean valueEmpty() {
        return getValue()==null || getValue().getText()== null|| getValue().getText().isEmpty();
    }

    @Override
    public void trimValue() {
        if (value==null)
            return;
        value.trimValue();
    }


    @Override
    public String toString() {
        // An index without a value prints as an empty string, not as "IndexInfo{...}".
        if (value == null)
            return "";
        return "IndexInfo{" +
                "id=" + getId() +
                "value="+value.getText()+"(Deduced="+isDeduced()+")"+
                '}';
    }

    @Override
    public void fillTextPropositionByCapture() {
        // A locked index keeps its text and takes no capture proposal.
        if (value == null || getLockValue()) {
            return;
        }

        else {
            value.fillTextPropositionByCapture();
        }
    }

    @JsonIgnore
    public abstract boolean isDMSBaseValue();

    /**
     * Two indexes whose formatted values are both null are never the same. The call may format
     * both values and so rewrite their text.
     */
    public boolean isSameIndex(DocumentIndexInfo pOther) {
        return  pOther!=null &&
                pOther.getLockValue() == getLockValue() &&
                pOther.getId().equals(getId()) &&
                getFormattedValue()!=null &&
                getFormattedValue().equals(pOther.getFormattedValue());
    }

    /**
     * Permet de transmettre les bases qui se trouve dans le dms dans l'index courant
     * @param pValue
     * @param idUnit
     * @param pickListConfiguration
     * @param pLock
     */
    public void changeIndexInfoPropertiesFromDMS(String pValue, int idUnit, IOBConfiguration pickListConfiguration, boolean pLock) {
        // A missing value is created from the DMS text as given, without comparing or formatting.
        if (getValue() == null){
            setValue(new DetectionUnitSource(pValue));
        }
        else {
            T value = transformFormattedValue(pValue);
            // Existing text is replaced only when the DMS text does not parse or its parsed value
            // differs from the current one. Equal values keep the captured text.
            if (value == null || ! value.equals(getFormattedValue()))
            {
                getValue().setTextFromDMS(pValue);
            }
        }
        // The lock and idUnit are always applied, whichever branch ran.
        setLockValue(pLock);

        setIdUnit(idUnit);

    }
}
