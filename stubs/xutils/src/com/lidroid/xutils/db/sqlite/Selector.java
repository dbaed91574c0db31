// Stand-in for xUtils' Selector (xUtils is not served here): the entity class, WHERE terms and
// ORDER BY of a query that DbUtils runs.
package com.lidroid.xutils.db.sqlite;

public final class Selector {
    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderBy;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        where = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        if (where == null) {
            return where(columnName, op, value);
        }
        where.and(columnName, op, value);
        return this;
    }

    // The ordering term goes into ORDER BY as given: a column name, or an expression of one such
    // as "-time" (newest first for a numeric column).
    public Selector orderBy(String columnName) {
        orderBy = columnName;
        return this;
    }

    // Read by DbUtils.
    public Class<?> getEntityType() {
        return entityType;
    }

    // Read by DbUtils: null when no WHERE term was given.
    public WhereBuilder getWhere() {
        return where;
    }

    // Read by DbUtils: null when no ordering was given.
    public String getOrderBy() {
        return orderBy;
    }
}
