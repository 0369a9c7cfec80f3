/*
 * Two adjust bill types keyed by code with display names; getEnum scans the constants and returns
 * null for an unknown code.
 */
package kd.epm.eb.common.enums;

/**
 * 调整单据类型
 */
public enum EbAdjBillTypeEnum {
    ADJUST("1", "预算调整单"),
    ADJUSTMENT("2", "预算调剂单");

    private final String number;
    private final String name;

    EbAdjBillTypeEnum(String number, String name) {
        this.number = number;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * 按编码查找, 未知编码为 null
     */
    public static EbAdjBillTypeEnum getEnum(String number) {
        for (EbAdjBillTypeEnum type : values()) {
            // Calling equals on the constant's code makes a null argument simply not match.
            if (type.number.equals(number)) {
                return type;
            }
        }
        return null;
    }
}
