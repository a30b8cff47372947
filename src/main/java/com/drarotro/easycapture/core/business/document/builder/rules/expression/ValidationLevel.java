package com.drarotro.easycapture.core.business.document.builder.rules.expression;

/**
 * Passed with each expression rule to the parent constructor.
 */
public enum ValidationLevel {
    Mandatory,
    Information,
    None;
}
