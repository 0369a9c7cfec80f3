/*
 * Immutable custom member of an entry row; the duplicate-row check keys on dimension and member
 * number as "dim@member" and prints member names joined with "|".
 */
package kd.epm.eb.common.adjust;

/**
 * 分录行的自定义维度成员
 */
public class CustomDim {

    private final String dimNumber;
    private final String memberNumber;
    private final String memberName;

    public CustomDim(String dimNumber, String memberNumber, String memberName) {
        this.dimNumber = dimNumber;
        this.memberNumber = memberNumber;
        this.memberName = memberName;
    }

    public String getDimNumber() {
        return dimNumber;
    }

    public String getMemberNumber() {
        return memberNumber;
    }

    public String getMemberName() {
        return memberName;
    }
}
