/*
 * Describes one table column's metadata: key flag, a type code and its text form, size, default,
 * identity increment and seed, precision, scale and nullability. Its parent is the owning Table.
 * Two kinds of link tie it to other columns: a single link it points to, and a list of primary
 * links kept when it is a primary key. isLinked reads both, and Table uses that to spot linking
 * tables.
 */
package com.zalmevel.sql.bean;

import java.util.ArrayList;
import java.util.List;

public class Column extends DatabaseComponent 
{

    private static final long serialVersionUID = 1L;
    
    /**
     * Relationship codes; they share numbers with the data-type codes below (ONE_TO_ONE and
     * CHARACTER are both 1), so a bare int does not show which set it came from.
     */
    public static final int COLUMN = 0;
    public static final int ONE_TO_ONE = 1;
    public static final int ONE_TO_MANY = 2;
    public static final int MANY_TO_ONE = 3;
    public static final int MANY_TO_MANY = 4;

    public static final int UNKNOWN = -1;
    
    /**
     * Data-type codes, which isConstant compares against the type field.
     */
    public static final int CHARACTER = 1;
    public static final int CHARACTER_VARYING = 2;
    public static final int BIT = 3;
    public static final int BIT_VARYING = 4;
    public static final int NUMERIC = 5;
    public static final int DECIMAL = 6;
    public static final int INTEGER = 7;
    public static final int SMALLINT = 8;
    public static final int FLOAT = 9;
    public static final int REAL = 10;
    public static final int DOUBLE_PRECISION = 11;
    public static final int DATE = 12;
    public static final int TIME = 13;
    public static final int TIMESTAMP = 14;
    public static final int INTERVAL = 15;
    
    private boolean primary;
    private int type;
    private String typeString;
    private long length;
    private String defaultValue;
    private long increment;
    private long seed;
    private long precision;
    private long scale;
    private boolean allowNulls;
    private Column link;
    /**
     * Created empty in the constructor and only grown through addPrimaryLink; no method removes
     * entries.
     */
    private List primaryLinks;
    private String mappedFieldName;
    
    /**
     * primaryLinks is created here; link and mappedFieldName stay null until their setters run.
     */
    public Column(Table table, boolean primary, 
            String name, int type, String typeString, long length,
            String defaultValue, long increment, long seed, long precision,
            long scale, boolean allowNulls) {
        super(table, name);
        this.primary = primary;
        this.type = type;
        this.typeString = typeString;
        this.length = length;
        this.defaultValue = defaultValue;
        this.increment = increment;
        this.seed = seed;
        this.precision = precision;
        this.scale = scale;
        this.allowNulls = allowNulls;
        this.primaryLinks = new ArrayList();
    }

    public boolean isPrimary() {
        return primary;
    }

    public boolean isAllowNulls() {
        return allowNulls;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public long getIncrement() {
        return increment;
    }

    public long getLength() {
        return length;
    }

    public long getPrecision() {
        return precision;
    }

    public long getScale() {
        return scale;
    }

    public long getSeed() {
        return seed;
    }

    public int getType() {
        return type;
    }

    public String getTypeString() {
        return typeString;
    }

    public Table getTable() {
        // The parent is cast to Table; a Column whose parent is another kind of component fails
        // here with ClassCastException.
        return (Table) getParent();
    }
    
    /**
     * True for bit and numeric types, false for character, date, time, timestamp, interval and any
     * other code. For example, type 7 (INTEGER) gives true and type 2 (CHARACTER_VARYING) gives
     * false.
     */
    public boolean isConstant()
    {
        switch (type)
        {
        case BIT:
        case BIT_VARYING:
        case NUMERIC:
        case DECIMAL:
        case INTEGER:
        case SMALLINT:
        case FLOAT:
        case REAL:
        case DOUBLE_PRECISION:
            return true;
        default:
            return false;
        }
    }
    
    /**
     * The other column this column points to, if any.
     */
    public Column getLink() {
        return link;
    }
    
    public void setLink(Column link) {
        this.link = link;
    }
    
    public boolean isLinked()
    {
        // A primary column counts as linked once at least one primary link has been added; any
        // column counts as linked when link is set. A primary key with neither is not linked.
        if (isPrimary() && getPrimaryLinks().size() > 0)
            return true;
        if (link != null)
            return true;
        return false;
    }
    
    /**
     * Columns linked to this column when it is a primary key.
     */
    public List getPrimaryLinks()
    {
        return primaryLinks;
    }
    
    public void addPrimaryLink(Column column)
    {
        // Duplicates are not filtered, so the same column can appear twice.
        primaryLinks.add(column);
    }
    
    public void setMappedFieldName(String mappedFieldName) {
        this.mappedFieldName = mappedFieldName;
    }

    public String getMappedFieldName() {
        return mappedFieldName;
    }
}
