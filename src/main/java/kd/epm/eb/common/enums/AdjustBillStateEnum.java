/*
 * Short codes kept in a bill's billstatus: "B" submitted and "C" auditing; drafts ("A" in the
 * tests) have no constant.
 */
package kd.epm.eb.common.enums;

/**
 * 调整单状态
 */
public enum AdjustBillStateEnum {
    /** 已提交 */
    SUBMIT("B"),
    /** 审核中 */
    AUDITING("C");

    private final String shortNumber;

    AdjustBillStateEnum(String shortNumber) {
        this.shortNumber = shortNumber;
    }

    public String getShortNumber() {
        return shortNumber;
    }
}
