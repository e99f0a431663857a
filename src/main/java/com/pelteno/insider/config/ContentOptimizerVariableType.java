package com.pelteno.insider.config;

/**
 * The class of a content optimizer variable; the ordinal is sent as data_class.
 */
public enum ContentOptimizerVariableType {
    STRING,
    INTEGER,
    BOOLEAN
}
