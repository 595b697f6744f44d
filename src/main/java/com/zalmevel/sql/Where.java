/*
 * Holds one condition as an immutable value: column, optional table alias, comparison code and
 * value text. The int constants 1 to 9 name the comparison codes. getTypeString maps a code to its
 * SQL operator text.
 */
package com.zalmevel.sql;

import com.zalmevel.sql.bean.Column;

import java.io.Serializable;

public class Where implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int EQUAL = 1;
    public static final int NOT_EQUAL = 2;
    public static final int LESS_THAN = 3;
    public static final int GREATER_THAN = 4;
    public static final int LESS_THAN_OR_EQUAL = 5;
    public static final int GREATER_THAN_OR_EQUAL = 6;
    public static final int LIKE = 7;
    public static final int CONTAINS = 8;
    public static final int IN = 9;
    
    private Column column;
    /**
     * Holds the alias the builder resolved; may be null.
     */
    private String tableName;
    private int type;
    private String value;

    public Where(Column column, String tableName, int type, String value) {
        this.column = column;
        this.tableName = tableName;
        this.type = type;
        this.value = value;
    }
    
    public Column getColumn() {
        return column;
    }

    public String getTableName() {
        return tableName;
    }

    public int getType() {
        return type;
    }
    
    /**
     * Example: LESS_THAN_OR_EQUAL (5) gives "<=". Any code without its own case, including numbers
     * outside 1 to 9, falls back to "=".
     */
    public String getTypeString() {
        switch (type) {
        case EQUAL:
            return "=";
        case NOT_EQUAL:
            return "!=";
        case LESS_THAN:
            return "<";
        case GREATER_THAN:
            return ">";
        case LESS_THAN_OR_EQUAL:
            return "<=";
        case GREATER_THAN_OR_EQUAL:
            return ">=";
        case LIKE:
            return "LIKE";
        case IN:
            return "IN";
        default:
            return "=";
        }
    }
    
    /**
     * Escaped by the builder unless the type is IN or the Where was built directly.
     */
    public String getValue() {
        return value;
    }
}
