/*
 * Immutable message naming a document path, its parent path and the InputWay to use for
 * reinterpretation.
 */
package com.drarotro.easycapture.core.actors.messages;

import com.drarotro.easycapture.core.input.InputWay;

public class ReinterpretDocumentMessage {


    public final String documentPath;

    public final String parentPath;
    public final InputWay inputWay;

    public ReinterpretDocumentMessage(String documentPath, String parentPath, InputWay inputWay) {
        this.documentPath = documentPath;
        this.parentPath = parentPath;
        this.inputWay = inputWay;
    }
}
