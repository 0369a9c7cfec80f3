/*
 * One entry row in one budget period: the row's 0-based index, its dataset id and the period,
 * entity, account, metric and custom members that the checks compare. Any reference is null when
 * unset.
 */
package kd.epm.eb.common.adjust;

import java.util.List;

/**
 * 调整单明细: 一个分录行的一个预算期间
 */
public class AdjustBillDetail {

    private final int row;
    private final Long datasetId;
    private final BasicData budgetPeriod;
    private final BasicData entity;
    private final BasicData account;
    private final BasicData metric;
    /**
     * The convertor builds one list per row, so every period of a row shares it.
     */
    private final List<CustomDim> customDimList;

    public AdjustBillDetail(int row, Long datasetId, BasicData budgetPeriod, BasicData entity, BasicData account,
                            BasicData metric, List<CustomDim> customDimList) {
        this.row = row;
        this.datasetId = datasetId;
        this.budgetPeriod = budgetPeriod;
        this.entity = entity;
        this.account = account;
        this.metric = metric;
        this.customDimList = customDimList;
    }

    public int getRow() {
        return row;
    }

    public Long getDatasetId() {
        return datasetId;
    }

    public BasicData getBudgetPeriod() {
        return budgetPeriod;
    }

    public BasicData getEntity() {
        return entity;
    }

    public BasicData getAccount() {
        return account;
    }

    public BasicData getMetric() {
        return metric;
    }

    public List<CustomDim> getCustomDimList() {
        return customDimList;
    }
}
