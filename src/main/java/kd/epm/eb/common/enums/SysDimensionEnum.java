/*
 * Dimension numbers are the constant names: InternalCompany.getNumber() gives "InternalCompany".
 */
package kd.epm.eb.common.enums;

/**
 * 系统维度, 枚举名即维度编码
 */
public enum SysDimensionEnum {
    ChangeType, DataType, Currency, Version, BudgetPeriod, Entity, Account, Metric, AuditTrail, InternalCompany;

    public String getNumber() {
        return name();
    }
}
