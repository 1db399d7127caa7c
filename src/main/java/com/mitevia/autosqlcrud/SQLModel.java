/*
 * Row objects keep column values in an ordered map keyed by column name, seeded at construction
 * with the id getId returns.
 */
package com.mitevia.autosqlcrud;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class SQLModel {

    // Column name to value, in insertion order, so that every model of one class lists its columns alike
    protected final Map<String, Object> values = new LinkedHashMap<>();

    public SQLModel(String id) {
        values.put("id", id);
    }

    public String getId() {
        return (String) values.get("id");
    }
}
