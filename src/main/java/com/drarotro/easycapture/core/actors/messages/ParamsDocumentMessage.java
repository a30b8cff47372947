/*
 * Carries a scanned file, its DocumentBean and buyers through document processing. Its
 * priorMessage flag steers both mailboxes: CapturePriorityMailBox ranks it 2 instead of 3.
 * OBBalancedMessageQueue sends it to the priority queue rather than to the queue keyed by the
 * bean's input-way path. Only nbTry and priorMessage are mutable.
 */
package com.drarotro.easycapture.core.actors.messages;

import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.part.Buyer;

import java.io.File;
import java.util.List;

public class ParamsDocumentMessage  {

    private final File scannedFile;
    /**
     * nombre total de tentatives d'interprétation ratées
     */
    private int nbTry;
    /**
     * notifie que ce message doit être traité en prioritaire
     */
    private boolean priorMessage;
    /**
     * permet de déterminer si le fichier doit ou non être supprimé
     */
    private final boolean deleteScannedFileAfterProcess;
    private final List<Buyer> buyers;
    /**
     * Document à renvoyer/Traiter
     */
    private final DocumentBean bean;

    /**
     * setNbTry accepts any value, so callers compare getNbTry against this limit of 3 themselves.
     */
    public static final int MAX_NB_TRY = 3;


    public ParamsDocumentMessage(File scannedFile, DocumentBean bean, boolean deleteScannedFileAfterProcess, List<Buyer> buyers, boolean prior) {
        this.scannedFile = scannedFile;
        // Every new message starts with zero failed attempts.
        nbTry = 0;
        this.bean = bean;
        this.deleteScannedFileAfterProcess = deleteScannedFileAfterProcess;
        this.buyers = buyers;
        this.priorMessage = prior;
    }

    public File getScannedFile() {
        return scannedFile;
    }

    public int getNbTry() {
        return nbTry;
    }

    public void setNbTry(int nbTry) {
        this.nbTry = nbTry;
    }

    public boolean isPriorMessage() {
        return priorMessage;
    }

    /**
     * Mailboxes read the flag only at enqueue, so changing it after sending does not move an
     * already queued message.
     */
    public void setPriorMessage(boolean priorMessage) {
        this.priorMessage = priorMessage;
    }

    public DocumentBean getBean() {
        return bean;
    }

    public boolean isDeleteScannedFileAfterProcess() {
        return deleteScannedFileAfterProcess;
    }

    public List<Buyer> getBuyers() {
        return buyers;
    }

    /**
     * Only the scanned file is shown, keeping log lines short.
     */
    @Override
    public String toString() {
        return "Params{" +
                "scannedFile=" + scannedFile +
                '}';
    }


}
