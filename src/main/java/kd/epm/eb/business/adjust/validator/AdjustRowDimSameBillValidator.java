/*
 * Refuses a bill when two of its details share budget period, entity, account, metric and every
 * custom dimension member, unless the param is Boolean true. Each detail becomes a key string, the
 * first row for each key is remembered, and each later row with that key adds one message per pair
 * of rows, in the order found. On refusal the bill number goes into errorBillNos and one tip into
 * errorTips: a header naming bill type and number, then all pair lines.
 */
package kd.epm.eb.business.adjust.validator;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.dataentity.resource.ResManager;
import kd.epm.eb.common.adjust.AdjustBill;
import kd.epm.eb.common.adjust.AdjustBillDetail;
import kd.epm.eb.common.adjust.CustomDim;
import kd.epm.eb.common.enums.EbAdjBillTypeEnum;

/**
 * 单据行维度成员相同
 */
public class AdjustRowDimSameBillValidator implements IAdjustBillValidator {

    /**
     * Returns false and records the bill number and one tip when two rows have the same members in
     * every dimension. The param is the Boolean allowSameDims; true passes every bill.
     */
    @Override
    public <T> boolean validate(AdjustBill adjustBill, Set<String> errorBillNos, List<String> errorTips, T param) {
        // null or any non-Boolean param runs the check.
        if (Boolean.TRUE.equals(param)) {
            return true;
        }
        // key-维度成员编码 value-最先出现的行
        Map<String, Integer> firstRowMap = new HashMap<>(16);
        // key-行号对 value-报错信息
        Map<String, String> pairErrorMap = new LinkedHashMap<>(16);
        for (AdjustBillDetail billDetail : adjustBill.getDetailList()) {
            // Rows missing a period, entity, account or metric are skipped, as in the rule check.
            if (billDetail.getBudgetPeriod() == null || billDetail.getEntity() == null
                    || billDetail.getAccount() == null || billDetail.getMetric() == null) {
                continue;
            }
            int row = billDetail.getRow();
            // Example: period P1, entity E1, account A1, metric M and Project member C1 give
            // "P1!!E1!!A1!!M!!Project@C1"; custom dimensions append in list order, so the same
            // members in another order give another key.
            StringBuilder members = new StringBuilder(billDetail.getBudgetPeriod().getNumber())
                    .append("!!").append(billDetail.getEntity().getNumber())
                    .append("!!").append(billDetail.getAccount().getNumber())
                    .append("!!").append(billDetail.getMetric().getNumber());
            StringJoiner customDimNames = new StringJoiner("|");
            for (CustomDim customDim : billDetail.getCustomDimList()) {
                members.append("!!").append(customDim.getDimNumber()).append("@").append(customDim.getMemberNumber());
                customDimNames.add(customDim.getMemberName());
            }
            // putIfAbsent returns the earlier row for this key; a row meets its own key only when
            // a period is listed twice, which is not a duplicate.
            Integer firstRow = firstRowMap.putIfAbsent(members.toString(), row);
            if (firstRow == null || firstRow == row) {
                continue;
            }
            // The periods of one pair of rows give one line.
            String pair = firstRow + "!!" + row;
            if (pairErrorMap.containsKey(pair)) {
                continue;
            }
            String errorMsg;
            // Names come from the later row's custom dimensions, joined with "|".
            if (customDimNames.length() > 0) {
                errorMsg = ResManager.loadResFormat("第%1行与第%2行：组织[%3]、科目[%4]、度量[%5]、自定义维度组合[%6]，维度成员相同，不允许重复。",
                        "AdjustBillValidator_1", "epm-eb-business", firstRow + 1, row + 1,
                        billDetail.getEntity().getName(), billDetail.getAccount().getName(),
                        billDetail.getMetric().getName(), customDimNames);
            } else {
                errorMsg = ResManager.loadResFormat("第%1行与第%2行：组织[%3]、科目[%4]、度量[%5]，维度成员相同，不允许重复。",
                        "AdjustBillValidator_2", "epm-eb-business", firstRow + 1, row + 1,
                        billDetail.getEntity().getName(), billDetail.getAccount().getName(),
                        billDetail.getMetric().getName());
            }
            pairErrorMap.put(pair, errorMsg + "\n");
        }
        if (pairErrorMap.isEmpty()) {
            return true;
        }
        String billNo = adjustBill.getBillNumber();
        String billTypeName = EbAdjBillTypeEnum.getEnum(adjustBill.getBillType()).getName();
        errorBillNos.add(billNo);
        /*%1【%2】分录*/
        String errorTip = ResManager.loadResFormat("%1【%2】分录",
                "AdjustBillValidator_6", "epm-eb-business", billTypeName, billNo) + "\n";
        errorTips.add(errorTip + String.join("", pairErrorMap.values()));
        return false;
    }
}
