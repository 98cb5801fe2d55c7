// Replacement for xUtils 2 (not on any registry): a WHERE clause with `?` parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().append("", column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        return append(" AND ", column, op, value);
    }

    private WhereBuilder append(String join, String column, String op, Object value) {
        sql.append(join).append('"').append(column).append('"');
        if (value == null) {
            sql.append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
        } else {
            sql.append(' ').append(op).append(" ?");
            args.add(value);
        }
        return this;
    }

    /** The values for the `?` of toString(), in order. */
    public List<Object> getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return sql.toString();
    }
}
