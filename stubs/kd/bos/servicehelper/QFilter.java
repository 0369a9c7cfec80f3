// Stand-in for the platform's query filter: one property compared by "=" or "in".
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String compare;
    private final Object value;

    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare;
        this.value = value;
    }

    /** A reference property is compared by the reference's id. */
    boolean test(DynamicObject record) {
        Object actual = record.get(property);
        if (actual instanceof DynamicObject) {
            actual = ((DynamicObject) actual).getPkValue();
        }
        if ("=".equals(compare)) {
            return Objects.equals(actual, value);
        }
        if ("in".equals(compare)) {
            Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
            return values.contains(actual);
        }
        // Any compare other than "=" or "in" throws here; the platform's QFilter also accepts
        // others, such as ">" and "like".
        throw new IllegalArgumentException("Unsupported compare: " + compare);
    }
}
