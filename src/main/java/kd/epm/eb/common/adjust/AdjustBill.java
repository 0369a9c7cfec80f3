/*
 * Immutable header of one adjust bill plus its details, as AdjustBillConvertor builds it from a
 * stored bill or a form. Reference fields are BasicData and are null when the bill leaves them
 * unset.
 */
package kd.epm.eb.common.adjust;

import java.util.List;

/**
 * 调整单
 */
public class AdjustBill {

    private final Long billId;
    private final String billNumber;
    /**
     * Type code: "1" is 预算调整单 and "2" 预算调剂单 in EbAdjBillTypeEnum, where the duplicate-row message
     * looks up the name.
     */
    private final String billType;
    private final BasicData model;
    private final BasicData bizModel;
    private final BasicData dataType;
    private final BasicData version;
    private final BasicData changeType;
    private final BasicData currency;
    /**
     * One detail per selected row and period, ordered by row, then period; the constructor keeps
     * the list passed in, and the getter returns that same list.
     */
    private final List<AdjustBillDetail> detailList;

    public AdjustBill(Long billId, String billNumber, String billType, BasicData model, BasicData bizModel,
                      BasicData dataType, BasicData version, BasicData changeType, BasicData currency,
                      List<AdjustBillDetail> detailList) {
        this.billId = billId;
        this.billNumber = billNumber;
        this.billType = billType;
        this.model = model;
        this.bizModel = bizModel;
        this.dataType = dataType;
        this.version = version;
        this.changeType = changeType;
        this.currency = currency;
        this.detailList = detailList;
    }

    public Long getBillId() {
        return billId;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public String getBillType() {
        return billType;
    }

    public BasicData getModel() {
        return model;
    }

    public BasicData getBizModel() {
        return bizModel;
    }

    public BasicData getDataType() {
        return dataType;
    }

    public BasicData getVersion() {
        return version;
    }

    public BasicData getChangeType() {
        return changeType;
    }

    public BasicData getCurrency() {
        return currency;
    }

    public List<AdjustBillDetail> getDetailList() {
        return detailList;
    }
}
