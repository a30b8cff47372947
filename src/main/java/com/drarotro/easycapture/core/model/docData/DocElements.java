/*
 * Fixed pair of a title and its Value list: the title is the left side and the list the right, so
 * Pair's getKey and getValue return them, and setValue always throws.
 */
package com.drarotro.easycapture.core.model.docData;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class DocElements extends Pair<String,List<Value>> {

    private final String elementTitle;
    public final List<Value> elements;

    public DocElements(String elementTitle, List<Value> elements) {
        super();
        this.elementTitle = elementTitle;
        this.elements = elements;
    }

    @Override
    public String getLeft() {
        return elementTitle;
    }

    @Override
    public List<Value> getRight() {
        return elements;
    }

    @Override
    public List<Value> setValue(List<Value> value) {
        throw new UnsupportedOperationException();
    }

}
