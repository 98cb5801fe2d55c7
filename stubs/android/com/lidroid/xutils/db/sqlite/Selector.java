// Replacement for xUtils 2 (not on any registry): a query on one entity class for DbUtils.findAll.
package com.lidroid.xutils.db.sqlite;

public class Selector {
    private final Class<?> entityType;
    private WhereBuilder whereBuilder;
    private String orderBy = "";

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String column, String op, Object value) {
        whereBuilder = WhereBuilder.b(column, op, value);
        return this;
    }

    public Selector and(String column, String op, Object value) {
        whereBuilder.and(column, op, value);
        return this;
    }

    public Selector orderBy(String column, boolean desc) {
        orderBy += (orderBy.isEmpty() ? " ORDER BY \"" : ", \"") + column + (desc ? "\" DESC" : "\"");
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** Null when there is no WHERE clause. */
    public WhereBuilder getWhereBuilder() {
        return whereBuilder;
    }

    /** " ORDER BY ..." or "". */
    public String getOrderBy() {
        return orderBy;
    }
}
