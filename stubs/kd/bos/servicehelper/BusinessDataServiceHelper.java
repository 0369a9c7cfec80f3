// Stand-in for the platform's data service: an in-memory store of records by entity name and id.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;

public class BusinessDataServiceHelper {

    /**
     * Records live only in this static map until clear; the platform's helper reads the database
     * instead.
     */
    private static final Map<String, Map<Object, DynamicObject>> STORE = new HashMap<>();

    /** Stores the records under their entity name and id, replacing those with the same id. */
    public static void save(String entityName, DynamicObject... records) {
        Map<Object, DynamicObject> table = STORE.computeIfAbsent(entityName, k -> new LinkedHashMap<>());
        for (DynamicObject record : records) {
            table.put(record.getPkValue(), record);
        }
    }

    /** Empties the store. */
    public static void clear() {
        STORE.clear();
    }

    public static DynamicObject[] load(Object[] ids, DynamicObjectType type) {
        Map<Object, DynamicObject> table = STORE.getOrDefault(type.getName(), new HashMap<>());
        List<DynamicObject> records = new ArrayList<>(ids.length);
        for (Object id : ids) {
            if (table.containsKey(id)) {
                records.add(table.get(id));
            }
        }
        return records.toArray(new DynamicObject[0]);
    }

    /** The records that match every filter, by id, in a map the caller may change. */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject record : STORE.getOrDefault(entityName, new HashMap<>()).values()) {
            boolean match = true;
            for (QFilter filter : filters) {
                match &= filter.test(record);
            }
            if (match) {
                result.put(record.getPkValue(), record);
            }
        }
        return result;
    }
}
