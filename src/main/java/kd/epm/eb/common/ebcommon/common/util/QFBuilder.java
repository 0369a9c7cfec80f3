/*
 * Collects QFilter conditions: the constructor adds the first, each add appends one and returns
 * the builder for chaining, and toArray gives a new array in the order added.
 */
package kd.epm.eb.common.ebcommon.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.servicehelper.QFilter;

/**
 * 查询条件构造器, 各条件之间为"且"
 */
public class QFBuilder {

    private final List<QFilter> filters = new ArrayList<>(8);

    public QFBuilder(String property, String compare, Object value) {
        add(property, compare, value);
    }

    public QFBuilder add(String property, String compare, Object value) {
        filters.add(new QFilter(property, compare, value));
        return this;
    }

    public QFilter[] toArray() {
        return filters.toArray(new QFilter[0]);
    }
}
