// Stand-in for xUtils' WhereBuilder (xUtils is not served here): a WHERE clause of
// "column op ?" terms joined by AND; the values go out as bind parameters, never into the SQL text.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class WhereBuilder {
    private static final List<String> OPERATORS = Arrays.asList(
            "=", "==", "!=", "<>", "<", "<=", ">", ">=", "LIKE", "IS", "IS NOT");

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().and(columnName, op, value);
    }

    WhereBuilder and(String columnName, String op, Object value) {
        String operator = op == null ? "" : op.trim().toUpperCase(Locale.US);
        if (!OPERATORS.contains(operator)) {
            throw new IllegalArgumentException("unsupported operator: " + op);
        }
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        sql.append(quote(columnName)).append(' ').append(operator).append(" ?");
        args.add(value);
        return this;
    }

    // Read by DbUtils: the clause text (without "WHERE").
    public String getSql() {
        return sql.toString();
    }

    // Read by DbUtils: the values of the clause's parameters, in order.
    public Object[] getArgs() {
        return args.toArray();
    }

    static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
