/*
 * Base for every index record that Jackson reads and writes polymorphically: the "type" value
 * already in the data picks one of the ten registered subclasses, and each shown subclass
 * constructor passes its own class name as that type. It holds the shared identity fields (id,
 * name, page, index type, unit number, lock flag) and leaves formatting, trimming and filling from
 * capture to the subclasses. ArticleLineInfo groups other records and forwards these three
 * abstract calls and its unit number to each of them.
 */
package com.drarotro.easycapture.core.business.flatDetections.index;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonSubTypes.Type;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

/**
 * EXISTING_PROPERTY makes Jackson use the ordinary type field as the type id, so the string stored
 * in type must equal a name registered below for a record to be read back as the same subclass.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
@JsonSubTypes({@Type(value = IndexInfo.class, name = "IndexInfo"), @Type(value = DocumentIndexInfo.class, name = "DocumentIndexInfo"), @Type(value = ArticleLineInfo.class, name = "ArticleLineInfo"), @Type(value = DateIndexInfo.class, name = "DateIndexInfo"), @Type(value = DecimalIndexInfo.class, name = "DecimalIndexInfo"), @Type(value = NumericIndexInfo.class, name = "NumericIndexInfo"), @Type(value = TextIndexInfo.class, name = "TextIndexInfo"), @Type(value = VarcharIndexInfo.class, name = "VarcharIndexInfo"), @Type(value = AccountIndexInfo.class, name = "AccountIndexInfo"), @Type(value = AnalyticalIndexInfo.class, name = "AnalyticalIndexInfo")})
public abstract class AIndexInfo {

  public static final int DEFAULT_PAGE_NUMBER = -1;
  private String id;
  private String name;
  private int numPage;
  private DocIndexType docIndexType;
    private int idUnit = 1;
  private String type;
  private boolean lockValue;

  // Fields are assigned directly rather than through setters, so a subclass override such as
  // ArticleLineInfo.setIdUnit does not run during construction.
  @JsonCreator
  public AIndexInfo(@JsonProperty("id") String id, @JsonProperty("idUnit") int idUnit, @JsonProperty("name") String name, @JsonProperty("numPage") int numPage, @JsonProperty("docIndexType") DocIndexType docIndexType, @JsonProperty("lockValue") boolean lockValue, @JsonProperty("type") String type) {
    this.id = id;
    this.name = name;
    this.numPage = numPage;
    this.docIndexType = docIndexType;
    this.idUnit = idUnit;
    this.type = type;
    this.lockValue = lockValue;
  }

  abstract public void formatIndex();

    public int getIdUnit() {
        return idUnit;
    }

    // ArticleLineInfo overrides this to push the new unit number down to every child record.
    public void setIdUnit(int idCount) {
        this.idUnit = idCount;
    }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getNumPage() {
    return numPage;
  }

  public void setNumPage(int numPage) {
    this.numPage = numPage;
  }

  public DocIndexType getDocIndexType() {
    return docIndexType;
  }

  public void setDocIndexType(DocIndexType docIndexType) {
    this.docIndexType = docIndexType;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  abstract public void trimValue();

  public boolean getLockValue() {
    return lockValue;
  }

  public void setLockValue(boolean lockValue) {
    this.lockValue = lockValue;
  }

  public abstract void fillTextPropositionByCapture();
}
