package com.pelteno.insider.config;

/**
 * The data type of a content optimizer variable; the ordinal is sent as data_type.
 */
public enum InsiderVariableDataType {
    STRING,
    INTEGER,
    BOOLEAN
}
