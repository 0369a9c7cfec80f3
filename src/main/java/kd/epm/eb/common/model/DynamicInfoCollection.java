/*
 * InfoObject is one selected list row whose values are read by property name from the map it was
 * given; an unknown name gives null.
 */
package kd.epm.eb.common.model;

import java.util.Map;

/**
 * 列表选中的单据信息
 */
public class DynamicInfoCollection {

    /**
     * 一张单据, 按属性名取值
     */
    public static class InfoObject {

        private final Map<String, Object> values;

        public InfoObject(Map<String, Object> values) {
            this.values = values;
        }

        public Object getValueByPropName(String name) {
            return values.get(name);
        }
    }
}
