// Stand-in for LitePal 1.x's ClusterQuery, which no registry serves: a where/order/limit query
// over one model table, read back into model objects.
package org.litepal.crud;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * What DataSupport.where(...) returns. Conditions are a where clause with ? placeholders followed
 * by its values.
 */
public class ClusterQuery {
    private final String[] conditions;
    private String order;
    private String limit;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public ClusterQuery order(String column) {
        order = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        limit = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        List<T> models = new ArrayList<>();
        try (Cursor cursor = DataSupport.database(modelClass).query(DataSupport.tableName(modelClass), null,
                DataSupport.clause(conditions), DataSupport.args(conditions), null, null, order, limit)) {
            while (cursor.moveToNext()) {
                models.add(DataSupport.fromCursor(modelClass, cursor));
            }
        }
        return models;
    }

    public <T> T findFirst(Class<T> modelClass) {
        String oldLimit = limit;
        limit = "1";
        List<T> models = find(modelClass);
        limit = oldLimit;
        return models.isEmpty() ? null : models.get(0);
    }

    public <T> T findLast(Class<T> modelClass) {
        List<T> models = find(modelClass);
        return models.isEmpty() ? null : models.get(models.size() - 1);
    }

    public int count(Class<?> modelClass) {
        try (Cursor cursor = DataSupport.database(modelClass).query(DataSupport.tableName(modelClass),
                new String[]{"COUNT(*)"}, DataSupport.clause(conditions), DataSupport.args(conditions),
                null, null, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }
}
