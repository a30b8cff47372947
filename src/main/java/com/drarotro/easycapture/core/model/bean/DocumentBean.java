package com.drarotro.easycapture.core.model.bean;

import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.input.InputWay;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputDMS;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputs;
import com.drarotro.easycapture.core.model.output.OutputType;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSTask;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.DetectedThirdPart;
import com.drarotro.easycapture.core.model.part.SharedThirdPart;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RPage;
import com.drarotro.easycapture.core.model.users.DMSUser;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.template.Template;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

import play.libs.Json;

public class DocumentBean {

    @MongoObjectId
    @MongoId
    private String id;
    /**
     * Zero means no number yet. toMap then writes an empty string instead of 0.
     */
    private long documentNumber;
    /**
     * Page count as given to the constructor. getDocumentPagesRectangles uses rdocument's own page
     * count instead.
     */
    private int nbPage;
    private int pageOffset;
    private String filename;
    private DocumentState state = DocumentState.TODO;
    private String documentType;
    /**
     * Both dates are set to the construction time. The source constructor then clears creation to
     * null.
     */
    private Date creation = Calendar.getInstance().getTime();
    private Date lastStageDone = Calendar.getInstance().getTime();
    private boolean locked = false;
    private boolean duplicated = false;
    private boolean saved = false;
    private List<String> duplicatedId = new ArrayList<>();
    /**
     * Empty strings, not null, mean no current editor. toMap writes userEditingID as
     * BEAN_LOCK_OWNER, userEditingName as BEAN_LOCK_OWNER_NAME and userEditingIDUser as
     * BEAN_LOCK_OWNER_ID.
     */
    private String userEditingID = "";
    private String userEditingName = "";
    private String userEditingIDUser = "";
    /**
     * Defaults to an empty string rather than null when no template is linked.
     */
    private String templateID = "";

    private RDocument rdocument;
	/**
	 * Created by every constructor, and again by getDocumentOutputs if setDocumentOutputs set it
	 * to null. toMap reads the field directly and so depends on it being present.
	 */
	private DocumentOutputs documentOutputs;

    /**
     * Thirdpart link to the document.
     */
    private ThirdPart thirdPart;
    private Buyer buyer;
    private DetectedThirdPart detectedThirdPart;

    private SharedThirdPart sharedThirdPart;

    private FlatDocumentIndexes flatDocumentIndexes; // Document Indexes.
    private int hashTemplate; // Hash of template

    /**
     * Stays null until getDocStatesManager is first called or a manager is set.
     */
    private DocStatesManager docStatesManager;

    /**
     * Stays null until the first addSuggestedIndexTemplate call or the setter.
     */
    private List<SuggestedIndexTemplate> suggestedIndexTemplate;

    /**
     * InputWay is used to describe Document source.
     */
    private InputWay inputWay;

    /** Locked state per lockable object */
    private HashMap<LockableObject, Boolean> lockedObjects;

    private String fileId;

    /**
     * Leaves id, number, pages and the other fields at their defaults for later setters. Creation
     * and lastStageDone still get the construction time.
     */
    public DocumentBean() {
        documentOutputs = new DocumentOutputs();
    }

    public DocumentBean(int nbPage, int pageOffset) {
        this.nbPage = nbPage;
        this.pageOffset = pageOffset;
        documentOutputs = new DocumentOutputs();
    }

    public DocumentBean(String id, long documentNumber, int nbPage, int pageOffset) {
        this.nbPage = nbPage;
        this.pageOffset = pageOffset;
        this.id = id;
        this.documentNumber = documentNumber;

        documentOutputs = new DocumentOutputs();
    }

    /**
     * Creates a document from an input source, without a creation date.
     */
    public DocumentBean(String pFileName, InputWay inputWay, DocumentState pState) {
        this.filename = pFileName;
        this.inputWay = inputWay;
        this.state = pState;
        // Overrides the field initializer, so toMap writes an empty BEAN_HANDLINGDATE until
        // setCreation gives a date.
        this.creation = null;
        documentOutputs = new DocumentOutputs();
    }

    public DocumentBean(String pFileName, InputWay inputWay, String idDMS, DocumentState pState) {
        // Chains first, so documentOutputs exists before the DMS output is recorded as already
        // SENT under the given DMS ID.
        this(pFileName, inputWay, pState);

        documentOutputs.setOutput(new DocumentOutputDMS(DocumentOutput.STATE.SENT, idDMS, null));
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean stateLock) {
        this.locked = stateLock;
    }

    public boolean isDuplicated() {
        return duplicated;
    }

    public void setDuplicated(boolean pDuplicate) {
        this.duplicated = pDuplicate;
    }

    public String getId() {
        return id;
    }

    public long getDocumentNumber() {
        return documentNumber;
    }

    public int getNbPage() {
        return nbPage;
    }

    public void setNbPage(int nbPage) {
        this.nbPage = nbPage;
    }

    public int getPageOffset() {
        return pageOffset;
    }

    public void setPageOffset(int pageOffset) {
        this.pageOffset = pageOffset;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public DocumentState getState() {
        return state;
    }

    public void setState(DocumentState state) {
        // Every call stamps lastStageDone with the current time, even when the state does not
        // change. setLastStageDone changes the date without touching the state.
        this.lastStageDone = Calendar.getInstance().getTime();
        this.state = state;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String docType) {
        this.documentType = docType;
    }

    public Date getCreation() {
        return creation;
    }

    public Date getLastStageDone() {
        return lastStageDone;
    }

    public String getUserEditingID() {
        return userEditingID;
    }

    public String getUserEditingName() {
        return userEditingName;
    }

    public void setUserEditingName(String userEditingName) {
        this.userEditingName = userEditingName;
    }

    public String getUserEditingIDUser() {
        return userEditingIDUser;
    }

    public void setUserEditingIDUser(String userEditingIDUser) {
        this.userEditingIDUser = userEditingIDUser;
    }

    public void setUserEditingID(String userEditingID) {
        this.userEditingID = userEditingID;
    }

    public RDocument getRdocument() {
        return rdocument;
    }

    public void setRdocument(RDocument rdocument) {
        this.rdocument = rdocument;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setDocumentNumber(long documentNumber) {
        this.documentNumber = documentNumber;
    }

    public List<String> getDuplicatedId() {
        return duplicatedId;
    }

    public void setDuplicatedId(List<String> duplicatedId) {
        this.duplicatedId = duplicatedId;
    }

    public SharedThirdPart getSharedThirdPart() {
        return sharedThirdPart;
    }

    public void setSharedThirdPart(SharedThirdPart sharedThirdPart) {
        this.sharedThirdPart = sharedThirdPart;
    }


    public InputWay getInputWay() {
        return inputWay;
    }

    public void setInputWay(InputWay inputWay) {
        this.inputWay = inputWay;
    }

    /**
     * True only when the map exists and holds TRUE for this object. A null map, null argument,
     * absent key or FALSE value all give false.
     */
    public boolean getLockedObjects(LockableObject lockableObject) {
        if(this.lockedObjects != null && lockableObject != null) {
            return this.lockedObjects.containsKey(lockableObject) && this.lockedObjects.get(lockableObject);
        }
        return false;
    }

    public HashMap<LockableObject, Boolean> getLockedObjects() {
        return lockedObjects;
    }

    public void setLockedObjects(HashMap<LockableObject, Boolean> lockedObjets) {
        this.lockedObjects = lockedObjets;
    }

    public String getTemplateID() {
        return templateID;
    }

    public void setTemplateID(String templateID) {
        this.templateID = templateID;
    }

    @Override
    public int hashCode() {
        // Mixes id, page count and offset, filename, state, type, both dates, editor ID, rdocument
        // and fileId with the usual 31 multiplier. Any setter for these fields changes the result,
        // and so does setState through lastStageDone.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + nbPage;
        result = 31 * result + pageOffset;
        result = 31 * result + (filename != null ? filename.hashCode() : 0);
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + (documentType != null ? documentType.hashCode() : 0);
        result = 31 * result + (creation != null ? creation.hashCode() : 0);
        result = 31 * result + (lastStageDone != null ? lastStageDone.hashCode() : 0);
        result = 31 * result + (userEditingID != null ? userEditingID.hashCode() : 0);
        result = 31 * result + (rdocument != null ? rdocument.hashCode() : 0);
        result = 31 * result + (fileId != null ? fileId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Shows only identity, pages, state, flags, dates and editor. Outputs, third parts and
        // indexes are left out.
        return "DocumentBean{" +
                "id='" + id + '\'' +
                ", nbPage=" + nbPage +
                ", pageOffset=" + pageOffset +
                ", fileId=" + fileId +
                ", filename=" + filename +
                ", state=" + state +
                ", isLocked=" + locked +
                ", isDuplicated=" + duplicated +
                ", documentType=" + documentType +
                ", creation=" + creation +
                ", lastStageDone=" + lastStageDone +
                ", userEditing='" + userEditingID + '\'' +
                ", rdocument=" + rdocument +
                '}';
    }

    /**
     * Transform document as map
     * The template only provides the template name and may be null.
     */
    public Map<String, Object> toMap(Template template, OBUser user) {
		// Top-level keys are flat BEAN_ names except BEAN_GENERAL_STATE, which nests a second map.
		// Index values are added last under their own IDs.
		final Map<String, Object> resMap = new HashMap<>();

        resMap.put("BEAN_ID", id);
        // Document number 42 stays the Long 42, while 0 becomes an empty string, so readers must
        // accept either type.
        resMap.put("BEAN_DOCUMENTNUMBER", documentNumber == 0 ? "" : documentNumber);
        resMap.put("BEAN_NBPAGE", nbPage);
        if(inputWay != null) {
            // Stores the JsonNode built by Play's Json helper rather than the InputWay object
            // itself.
            resMap.put("BEAN_INPUT_WAY", Json.toJson(inputWay));
        }

        //State section
        final Map<String, Object> resState = new HashMap<>();
        // Requires a non-null state, because name() is called on it directly.
        resState.put("BEAN_STATE", state.name());
        // Each flag comes from DocumentOutputs.isNotFailed for one output type. The field is read
        // directly here, not through the lazy getter.
        resState.put("BEAN_IS_SEND_SUCCESS_DMS", documentOutputs.isNotFailed(OutputType.DMS));
        resState.put("BEAN_IS_SEND_SUCCESS_FOLDER",  documentOutputs.isNotFailed(OutputType.FOLDER));
        resState.put("BEAN_IS_SEND_SUCCESS_SCRIPT", documentOutputs.isNotFailed(OutputType.SCRIPT));
        resState.put("BEAN_LOCKED", locked);
        resState.put("BEAN_SAVED", saved);
        resState.put("BEAN_LOCK_OWNER", userEditingID);
        resState.put("BEAN_LOCK_OWNER_NAME", userEditingName);
        resState.put("BEAN_LOCK_OWNER_ID", userEditingIDUser);
        resMap.put("BEAN_GENERAL_STATE", resState);
        //End state section

        resMap.put("BEAN_DUPLICATED", duplicated);
        resMap.put("BEAN_FILENAME", getFilename());
        resMap.put("BEAN_DOCUMENTTYPE", getDocumentType());
        resMap.put("BEAN_ID_DMS", documentOutputs.getIDDMS());

        String taskName = "";
        // Only a DMSUser gets a task name. For any other user, or a DMS user with no task in the
        // outputs, the value is an empty string.
        if(user instanceof DMSUser) {
            DMSTask task = documentOutputs.getExternalTask((DMSUser) user);
            taskName = task != null ? task.getTaskName() : "";
        }
        resMap.put("BEAN_TASK_NAME", taskName);

        resMap.put("BEAN_SELECTED", false);

        // Sent as epoch milliseconds. It is an empty string when the source constructor left
        // creation null.
        if (creation != null) {
            resMap.put("BEAN_HANDLINGDATE", creation.getTime());
        } else {
            resMap.put("BEAN_HANDLINGDATE", "");
        }

        // A missing third part, buyer or template gives an empty string, so these three keys are
        // always present with a string value.
        if (thirdPart != null) {
            resMap.put("BEAN_THIRDPARTNAME", thirdPart.getName());
        } else {
            resMap.put("BEAN_THIRDPARTNAME", "");
        }

        if (buyer != null) {
            resMap.put("BEAN_BUYERNAME", buyer.getName());
        } else {
            resMap.put("BEAN_BUYERNAME", "");
        }

        if(template != null) {
            resMap.put("BEAN_TEMPLATE_NAME", template.getName());
        } else {
            resMap.put("BEAN_TEMPLATE_NAME", "");
        }

        // Copies only filtered index infos whose text is not null. Several infos with one ID are
        // joined, so texts "A" then "B" give "A; B". An ID that equals a key already in the map is
        // joined onto that value the same way.
        if(flatDocumentIndexes != null) {
            for (DocumentIndexInfo index : flatDocumentIndexes.getIndexInfosFilter()) {
                if(index.getValue() != null && index.getValue().getText() != null) {
                    if(resMap.containsKey(index.getId())) {
                        resMap.merge(index.getId(), index.getValue().getText(), (v1, v2) -> v1 + "; " + v2);
                    } else {
                        resMap.put(index.getId(), index.getValue().getText());
                    }
                }
            }
        }
        return resMap;
    }

    public DocumentInformation toDocumentInformation(Template template, OBUser user) {
        // Wraps the same map, so its empty-string defaults and joined index texts carry over
        // unchanged.
        return new DocumentInformation(toMap(template, user));
    }

    /**
     * RDocument pages are numbered from 1, but the map keys start at 0, so a three-page document
     * gives keys 0, 1 and 2. A missing page gets a default Rectangle, keeping every key up to the
     * page count. Without an rdocument the map is empty.
     */
    public Map<Integer, Rectangle> getDocumentPagesRectangles() {
        HashMap<Integer, Rectangle> hashMap = new HashMap<>();
        if(rdocument != null) {
            for(int i = 1; i <= rdocument.getNbPage(); ++i) {
                RPage rPage = rdocument.getPage(i);
                if(rPage != null) {
                    hashMap.put(i-1, rPage.getRectangle());
                } else {
                    hashMap.put(i-1, new Rectangle());
                }
            }
        }

        return hashMap;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCreation(Date creation) {
        this.creation = creation;
    }

    public void setLastStageDone(Date lastStageDone) {
        this.lastStageDone = lastStageDone;
    }

    public ThirdPart getThirdPart() {
        return thirdPart;
    }

    public void setThirdPart(ThirdPart thirdPart) {
        this.thirdPart = thirdPart;
    }

    public Buyer getBuyer() {
        return buyer;
    }

    public void setBuyer(Buyer buyer) {
        this.buyer = buyer;
    }

    public DetectedThirdPart getDetectedThirdPart() {
        return detectedThirdPart;
    }

    public void setDetectedThirdPart(DetectedThirdPart detectedThirdPart) {
        this.detectedThirdPart = detectedThirdPart;
    }

    public FlatDocumentIndexes getFlatDocumentIndexes() {
        return flatDocumentIndexes;
    }

    public void setFlatDocumentIndexes(FlatDocumentIndexes flatDocumentIndexes) {
        this.flatDocumentIndexes = flatDocumentIndexes;
    }

    public int getHashTemplate() {
        return hashTemplate;
    }

    public void setHashTemplate(int hashTemplate) {
        this.hashTemplate = hashTemplate;
    }

    public DocStatesManager getDocStatesManager() {
        // Created on first access and kept, so callers can add states without a null check. After
        // setDocStatesManager(null), the next call starts a new empty history.
        if(docStatesManager == null) {
            this.docStatesManager = new DocStatesManager();
        }
        return docStatesManager;
    }

    public void setDocStatesManager(DocStatesManager docStatesManager) {
        this.docStatesManager = docStatesManager;
    }

    public List<SuggestedIndexTemplate> getSuggestedIndexTemplate() {
        return suggestedIndexTemplate;
    }

    public void setSuggestedIndexTemplate(List<SuggestedIndexTemplate> suggestedIndexTemplate) {
        this.suggestedIndexTemplate = suggestedIndexTemplate;
    }

    public void addSuggestedIndexTemplate(SuggestedIndexTemplate pSuggestedIndexTemplate) {
        // Creates the list on the first add. Duplicates and nulls are appended as given, with no
        // check.
        if(this.suggestedIndexTemplate == null) {
            this.suggestedIndexTemplate = new ArrayList<>();
        }

        this.suggestedIndexTemplate.add(pSuggestedIndexTemplate);
    }

    public DocumentOutputs getDocumentOutputs() {
        // Rebuilt when null, for example after setDocumentOutputs(null), so this getter always
        // returns an outputs object.
        if(documentOutputs == null) {
            documentOutputs = new DocumentOutputs();
        }
        return documentOutputs;
    }

    public void setDocumentOutputs(DocumentOutputs documentOutputs) {
        this.documentOutputs = documentOutputs;
    }
}
