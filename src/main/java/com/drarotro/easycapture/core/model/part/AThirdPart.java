/*
 * Base model for a third party holding a name, a corporate number, a type string and a list of
 * typed value entries. addValues and updateValues merge into that list in place. Entries are
 * matched by non-null id: a match overwrites the old entry's whole value, and an entry with no
 * match is appended as the same object. The list is created lazily, so it may be null until a
 * merge runs.
 */
package com.drarotro.easycapture.core.model.part;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.model.part.value.AValueInfo;
import com.drarotro.easycapture.core.model.part.value.KeywordValueInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public abstract class AThirdPart<T extends AValueInfo> {


    public enum STATUS_CORPORATE {ACTIVE, STANDBY}

    public enum THIRD_PART_TYPE {SUPPLIER, CLIENT}


    private String name;
    private String corporateNumber;

    private String partType;

    private List<T> values;


    @JsonCreator
    public AThirdPart(@JsonProperty("name") String name,
                      @JsonProperty("corporateNumber") String corporateNumber,
                      @JsonProperty("partType") String partType,
                      @JsonProperty("values") List<T> values) {
        this.name = name;
        this.corporateNumber = corporateNumber;
        this.partType = partType;
        this.values = values;
    }

    public List<T> getValues() {
        return values;
    }

    public void setValues(List<T> values) {
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCorporateNumber() {
        return corporateNumber;
    }

    public void setCorporateNumber(String corporateNumber) {
        this.corporateNumber = corporateNumber;
    }

    public String getPartType() {
        return partType;
    }

    public void setPartType(String type) {
        this.partType = type;
    }

    /**
     * Runs cleanValue on each entry in place; a null list stays null.
     */
    public void cleanValues() {
        if (values != null) {
            values.forEach(AValueInfo::cleanValue);
        }
    }

    /**
     * A missing list counts as empty, and so does an empty list, because allMatch over no elements
     * is true.
     */
    public boolean hasEmptyInformations() {
        if (values == null) return true;
        return values.stream().allMatch(AValueInfo::isEmpty);
    }


    /**
     * Entries with a null value are always skipped, and empty ones get in only when acceptEmpty is
     * true. A matching id always overwrites the old entry through setWholeValue. New entries are
     * appended as the given objects, so later changes to them show in this list.
     */
    public void addValues(List<T> valuesToAdd, boolean acceptEmpty) {
        if (valuesToAdd == null || valuesToAdd.isEmpty()) return;

        if (this.values == null) {
            this.values = new ArrayList<>();
        }

        for (T value : valuesToAdd) {
            if (value.getValue() != null
                    && (!value.isEmpty() || acceptEmpty) ) {
                boolean valueFound = false;
                value.setValue(value.getValue());
                for (T oldValue : this.values) {
                    // Old entries with a null id never match, so a new entry with a null id is
                    // always appended.
                    if (oldValue.getId() != null
                            && oldValue.getId().equals(value.getId())) {
                        oldValue.setWholeValue(value.getValue());
                        valueFound = true;
                        break;
                    }
                }
                if (!valueFound) {
                    this.values.add(value);
                }
            }
        }
    }


    /**
     * Same merge as above, but each entry carries its own flag. The flag both admits empty entries
     * and allows a match to be overwritten. Without the flag, a match is only filled when the old
     * entry is empty. For example, old "A" with new "B" and flag false keeps "A", while flag true
     * gives "B". Pairs with a null key are skipped.
     */
    public void addValues(List<OBPairValue<T, Boolean>> valuesToAdd) {
        if (valuesToAdd == null || valuesToAdd.isEmpty()) return;

        if (this.values == null) {
            this.values = new ArrayList<>();
        }

        for (OBPairValue<T, Boolean> valuePair : valuesToAdd) {
            T value = valuePair.getKey();
            if (value != null
                    && value.getValue() != null
                    && (!value.isEmpty() || valuePair.getValue())) {
                boolean valueFound = false;
                value.setValue(value.getValue());
                for (T oldValue : this.values) {
                    if (oldValue.getId() != null
                            && oldValue.getId().equals(value.getId())) {
                        if (valuePair.getValue() || oldValue.isEmpty()) {
                            oldValue.setWholeValue(value.getValue());
                        }
                        valueFound = true;
                        break;
                    }
                }
                if (!valueFound) {
                    this.values.add(value);
                }
            }
        }
    }

    /**
     * Replaces the list with pValues, which is kept as given, not copied, and may be appended to.
     * When the old list is null, the result is pValues even if that is null.
     */
    public void updateValues(List<T> pValues) {
        if (this.values == null) {
            this.values = pValues;
        } else {
            List<T> newValues = pValues;

            // A null input becomes a new empty list so that old keyword entries can still be kept.
            // For example, an old list of one keyword and one plain entry, updated with null, ends
            // as just the keyword entry.
            if (newValues == null) newValues = new ArrayList<>();

            // Old keyword entries are carried over only when the new list has none. If the new
            // list has even one keyword entry, all the old ones are dropped.
            if (newValues.stream().noneMatch(v -> v instanceof KeywordValueInfo)) {
                newValues.addAll(this.values.stream().filter(v -> v instanceof KeywordValueInfo).collect(Collectors.toList()));
            }

            this.values = newValues;
        }
    }
}
