/*
 * Rejects an adjustment bill whose detail rows repeat the dimension combination of another bill
 * that is still being processed. getOnOrderBillDimMap loads bills sharing the same model, business
 * model, data type, version, change type and currency. These include bills in submitted or
 * auditing status, plus any bill ids passed as param. It drops the one with the current bill
 * number and turns each into a set of row keys without row numbers. getErrorMsgList compares those
 * keys with the current bill's keys, built by getRowDimMemberList with 1-based row numbers. Each
 * match becomes a "periodName=rest" entry, which validate groups and formats under one tip for the
 * bill.
 */
package kd.epm.eb.business.adjust.validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.epm.eb.business.adjust.AdjustBillConvertor;
import kd.epm.eb.common.adjust.AdjustBill;
import kd.epm.eb.common.adjust.AdjustBillDetail;
import kd.epm.eb.common.adjust.BasicData;
import kd.epm.eb.common.adjust.CustomDim;
import kd.epm.eb.common.ebcommon.common.util.QFBuilder;
import kd.epm.eb.common.enums.AdjustBillStateEnum;
import kd.epm.eb.common.enums.EbAdjBillTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;

/**
 * 在途单据存在
 */
public class AdjustOnOrderBillBillValidator implements IAdjustBillValidator {

    /**
     * param must be a Set of bill ids (or null/empty); those bills are compared as well even if
     * they are not in an in-process status.
     */
    @Override
    public <T> boolean validate(AdjustBill adjustBill, Set<String> errorBillNos, List<String> errorTips, T param) {

        List<AdjustBillDetail> detailList = adjustBill.getDetailList();
        if(CollectionUtils.isEmpty(detailList)){
            return true;
        }
        // Raw cast: a param that is not a Set throws ClassCastException.
        Set<Long> selectBillIds = (Set)param;
        List<String> errorMsgList = getErrorMsgList(adjustBill, selectBillIds);
        if(errorMsgList.isEmpty()){
            return true;
        }
        // Entries whose text after the first "=" is identical share one message, with their period
        // names joined by commas. For example, "Jan=3!!E!!A!!M!!!!T!!B1" and
        // "Feb=3!!E!!A!!M!!!!T!!B1" give key "3!!E!!A!!M!!!!T!!B1" with value "Jan,Feb".
        // LinkedHashMap keeps first-seen order.
        Map<String, String> errorMap = new LinkedHashMap<>(errorMsgList.size());
        for(String errorInfo : errorMsgList){
            String periodName = errorInfo.split("=")[0];
            String rowDims = errorInfo.split("=")[1];
            if(errorMap.containsKey(rowDims)){
                periodName = errorMap.get(rowDims)+","+periodName;
            }
            errorMap.put(rowDims,periodName);
        }
        List<String> errorInfoList = new ArrayList<>(errorMsgList.size());
        for(Map.Entry<String, String> entry : errorMap.entrySet()){
            String rowDims = entry.getKey();
            // Indexes are 0 row, 1 entity, 2 account, 3 metric, 4 custom names, 5 bill type, 6
            // bill number. An empty custom slot stays at index 4 because split only drops trailing
            // empty strings and the bill number is last.
            String[] rowDimArr = rowDims.split("!!");
            String periodName = entry.getValue();
            String billType = rowDimArr[5];
            String billTypeName = EbAdjBillTypeEnum.getEnum(billType).getName();
            String errorInfo;
            // The custom dimension variant is chosen only when the joined custom names are
            // non-empty.
            if (StringUtils.isNotEmpty(rowDimArr[4])) {
                /*第%1行：预算期间[%2]、组织[%3]、科目[%4]、度量[%5]、自定义维度组合[%6]，已存在未审核的%7[%8]，请等待单据处理完成后再提交。*/
                errorInfo = ResManager.loadResFormat(
                        "第%1行：预算期间[%2]、组织[%3]、科目[%4]、度量[%5]、自定义维度组合[%6]，已存在未审核的%7[%8]，请等待单据处理完成后再提交。",
                        "AdjustBillValidator_4", "epm-eb-business", rowDimArr[0], periodName, rowDimArr[1], rowDimArr[2],
                        rowDimArr[3], rowDimArr[4], billTypeName, rowDimArr[6])
                        + "\n";
            } else {
                /*第%1行：预算期间[%2]、组织[%3]、科目[%4]、度量[%5]，已存在未审核的%6[%7]，请等待单据处理完成后再提交。*/
                errorInfo = ResManager.loadResFormat(
                        "第%1行：预算期间[%2]、组织[%3]、科目[%4]、度量[%5]，已存在未审核的%6[%7]，请等待单据处理完成后再提交。",
                        "AdjustBillValidator_5", "epm-eb-business", rowDimArr[0], periodName, rowDimArr[1], rowDimArr[2],
                        rowDimArr[3], billTypeName, rowDimArr[6])
                        + "\n";
            }
            // Each message already ends in a newline, so the later join with "" puts one row per
            // line.
            errorInfoList.add(errorInfo);
        }

        if(!errorInfoList.isEmpty()){
            String currBillType = adjustBill.getBillType();
            String billTypeName = EbAdjBillTypeEnum.getEnum(currBillType).getName();
            String currBillNo = adjustBill.getBillNumber();
            String rowErrorStr = String.join("",errorInfoList);
            /*%1【%2】分录*/
            String errorTip = ResManager.loadResFormat("%1【%2】分录",
                    "AdjustBillValidator_6", "epm-eb-business", billTypeName, currBillNo) + "\n";
            // The current bill, not the conflicting one, is recorded as failing; the conflicting
            // bill type and number appear inside each row message.
            errorBillNos.add(currBillNo);
            errorTips.add(errorTip + rowErrorStr);
            return false;
        }

        return true;
    }

    /**
     * 获取报错信息
     * @param adjustBill 当前调整单
     * @param selectBillIds 额外参与比对的已选单据id
     * @return 报错信息，格式为 periodName=row!!entityName!!accountName!!metricName!!customDimNames!!billType!!billNo
     */
    private static List<String> getErrorMsgList(AdjustBill adjustBill, Set<Long> selectBillIds) {
        //报错信息
        List<String> errorMsgList = new ArrayList<>(16);
        //在途单据维度成员 key-单据类型#单据编号 value-按行存储的维度成员
        Map<String, Set<String>> onOrderBillDimMap = getOnOrderBillDimMap(adjustBill, selectBillIds);
        // No in-process bills to compare with means no errors, skipping the per-row work.
        if(onOrderBillDimMap.isEmpty()){
            return errorMsgList;
        }
        //当前单据维度成员
        Set<String> currRowDimMemberList = getRowDimMemberList(adjustBill, true);
        // Every current row is compared with every row of every other bill, so the cost grows with
        // rows × bills × their rows.
        for (String currRowDimMember : currRowDimMemberList) {
            //currRowDimMember = row!!dimNumber@periodNumber=periodName!!dimNumber@entityNumber=entityName!!dimNumber@accountNumber=accountName!!dimNumber@metricNumber=metricName[!!dimNumber@memberNumber=memberName...]
            for (Map.Entry<String, Set<String>> onOrderBillDimEntry : onOrderBillDimMap.entrySet()) {
                //onOrderBillDimEntry.getKey() = billType#billno
                String key = onOrderBillDimEntry.getKey();
                //rowDimMemberList 与 currRowDimMember 格式相同，但不含行号
                Set<String> rowDimMemberList = onOrderBillDimEntry.getValue();
                for (String rowDimMember : rowDimMemberList) {
                    // Strips the leading "row!!" so the key has the same row-less format as the
                    // other bills' keys. For example, "3!!P@M01=Jan!!..." becomes
                    // "P@M01=Jan!!...".
                    String currRowDimMembers = currRowDimMember.substring(currRowDimMember.indexOf("!!") + 2);
                    // Exact string equality, so member numbers, member names and the order of
                    // custom dimensions must all match.
                    if (currRowDimMembers.equals(rowDimMember)) {
                        String[] keyArr = key.split("#");
                        String billType = keyArr[0];
                        String billNo = keyArr[1];
                        String[] rowDimArr = currRowDimMember.split("!!");
                        // The row prefix is already 1-based, added by getRowDimMemberList.
                        int row = Integer.parseInt(rowDimArr[0]);
                        String[] periodArr = rowDimArr[1].split("@");
                        String[] entityArr = rowDimArr[2].split("@");
                        String[] accountArr = rowDimArr[3].split("@");
                        String[] metricArr = rowDimArr[4].split("@");
                        // Each segment is "dim@number=name": [1] after "@" gives "number=name",
                        // and [1] after "=" gives the name. For example, "P@M01=Jan" yields "Jan".
                        String periodName = periodArr[1].split("=")[1];
                        String entityName = entityArr[1].split("=")[1];
                        String accountName = accountArr[1].split("=")[1];
                        String metricName = metricArr[1].split("=")[1];
                        StringBuilder customDimNames = new StringBuilder();
                        // Segments from index 5 on are custom dimensions; only their member names
                        // are kept, joined with "|".
                        if (rowDimArr.length > 5) {
                            for (int i = 5; i < rowDimArr.length; i++) {
                                String[] customDimArr = rowDimArr[i].split("=");
                                String customDimName = customDimArr[1];
                                customDimNames.append(customDimName).append("|");
                            }
                        }
                        if (StringUtils.isNotEmpty(customDimNames.toString())) {
                            customDimNames.deleteCharAt(customDimNames.lastIndexOf("|"));
                        }
                        StringBuilder errorMsg = new StringBuilder();
                        //  periodName=row!!entityName!!accountName!!metricName!!customDimNames!!billType!!billno
                        errorMsg.append(periodName)
                                .append("=")
                                .append(row).append("!!")
                                .append(entityName)
                                .append("!!")
                                .append(accountName)
                                .append("!!")
                                .append(metricName)
                                .append("!!")
                                .append(customDimNames)
                                .append("!!")
                                .append(billType)
                                .append("!!")
                                .append(billNo);
                        // Deduplicates by linear search, so the same row matching the same bill is
                        // listed once while insertion order is kept.
                        if (!errorMsgList.contains(errorMsg.toString())) {
                            errorMsgList.add(errorMsg.toString());
                        }
                    }
                }
            }
        }
        return errorMsgList;
    }

    /**
     * 按行拼接单据明细的维度成员
     *
     * @param adjustBill 调整单
     * @param containRow true-在每行开头拼接行号
     * @return 按行存储的维度成员
     */
    private static Set<String> getRowDimMemberList(AdjustBill adjustBill, boolean containRow) {
        // Each detail row must have non-null period, entity, account and metric; otherwise this
        // throws NullPointerException.
        List<AdjustBillDetail> detailList = adjustBill.getDetailList();
        StringBuilder rowDimMembers = new StringBuilder();
        Set<String> rowDimMemberSet = new LinkedHashSet<>(detailList.size());
        for (AdjustBillDetail billDetail : detailList) {
            int row = billDetail.getRow();
            BasicData periodObj = billDetail.getBudgetPeriod();
            BasicData entityObj = billDetail.getEntity();
            BasicData accountObj = billDetail.getAccount();
            BasicData metricObj = billDetail.getMetric();

            String periodNumber = periodObj.getNumber();
            String periodName = periodObj.getName();
            String entityNumber = entityObj.getNumber();
            String entityName = entityObj.getName();
            String accountNumber = accountObj.getNumber();
            String accountName = accountObj.getName();
            String metricNumber = metricObj.getNumber();
            String metricName = metricObj.getName();
            // With containRow, the key starts with the 1-based row number, e.g. stored row 0 gives
            // "1!!".
            if (containRow) {
                rowDimMembers.append(row + 1).append("!!");
            }
            rowDimMembers.append(SysDimensionEnum.BudgetPeriod.getNumber()).append("@")
                    .append(periodNumber).append("=").append(periodName)
                    .append("!!")
                    .append(SysDimensionEnum.Entity.getNumber()).append("@")
                    .append(entityNumber).append("=").append(entityName)
                    .append("!!")
                    .append(SysDimensionEnum.Account.getNumber()).append("@")
                    .append(accountNumber).append("=").append(accountName)
                    .append("!!")
                    .append(SysDimensionEnum.Metric.getNumber()).append("@")
                    .append(metricNumber).append("=").append(metricName);
            // Custom dimensions are appended in list order, so two bills only match if they list
            // them in the same order.
            List<CustomDim> customDimList = billDetail.getCustomDimList();
            for (CustomDim customDim : customDimList) {
                String dimNumber = customDim.getDimNumber();
                String memberNumber = customDim.getMemberNumber();
                String memberName = customDim.getMemberName();
                rowDimMembers.append("!!")
                        .append(dimNumber).append("@")
                        .append(memberNumber).append("=").append(memberName);
            }
            // The set collapses identical keys; without row numbers, repeated rows in another bill
            // count once.
            rowDimMemberSet.add(rowDimMembers.toString());
            // Resets the shared builder so the next row's key does not include this row's text.
            rowDimMembers.setLength(0);
        }
        return rowDimMemberSet;
    }

    /**
     * 获取与调整单维度一致的在途单据的维度成员
     *
     * @param adjustBill 当前调整单
     * @param selectBillIds 额外加入比对的已选单据id
     * @return key-单据类型#单据编号 value-按行存储的维度成员
     */
    private static Map<String, Set<String>> getOnOrderBillDimMap(AdjustBill adjustBill, Set<Long> selectBillIds) {
        // The header dimensions of the current bill must be non-null, since their ids are read
        // directly here.
        QFBuilder qFilter = new QFBuilder("model", "=", adjustBill.getModel().getId());
        qFilter.add("bizmodel", "=", adjustBill.getBizModel().getId());
        qFilter.add("datatype", "=", adjustBill.getDataType().getId());
        qFilter.add("version", "=", adjustBill.getVersion().getId());
        qFilter.add("changetype", "=", adjustBill.getChangeType().getId());
        qFilter.add("currency", "=", adjustBill.getCurrency().getId());
        // Only bills still in submitted or auditing status count as in process; saved or audited
        // ones are ignored.
        qFilter.add("billstatus", "in", new String[]{
                AdjustBillStateEnum.SUBMIT.getShortNumber(),
                AdjustBillStateEnum.AUDITING.getShortNumber()});
        // The result is keyed by bill id, which lets the selected bills be merged without
        // duplicates.
        Map<Object, DynamicObject> onOrderBillMap = BusinessDataServiceHelper.loadFromCache("bgm_adjustbill", qFilter.toArray());
        // Selected bills must match the same header dimensions but not the status filter; putAll
        // replaces an in-process entry that has the same id.
        if (CollectionUtils.isNotEmpty(selectBillIds)) {
            QFBuilder selectedFilter = new QFBuilder("id", "in", selectBillIds);
            selectedFilter.add("model", "=", adjustBill.getModel().getId());
            selectedFilter.add("bizmodel", "=", adjustBill.getBizModel().getId());
            selectedFilter.add("datatype", "=", adjustBill.getDataType().getId());
            selectedFilter.add("version", "=", adjustBill.getVersion().getId());
            selectedFilter.add("changetype", "=", adjustBill.getChangeType().getId());
            selectedFilter.add("currency", "=", adjustBill.getCurrency().getId());
            Map<Object, DynamicObject> selectedBillMap = BusinessDataServiceHelper.loadFromCache("bgm_adjustbill", selectedFilter.toArray());
            onOrderBillMap.putAll(selectedBillMap);
        }

        Map<String, Set<String>> onOrderBillDimMap = new HashMap<>(onOrderBillMap.size());

        for (Map.Entry<Object, DynamicObject> billEntry : onOrderBillMap.entrySet()) {
            DynamicObject billObj = billEntry.getValue();
            String billType = billObj.getString("billtype");
            String billNumber = billObj.getString("billno");
            /*剔除当前的调整单*/
            if(billNumber.equals(adjustBill.getBillNumber())){
                // Excluding by bill number keeps the current bill from matching itself when it is
                // already saved or among the selected ids.
                continue;
            }
            AdjustBill onOrderBill = AdjustBillConvertor.dynamic2AdjustBill(billObj, false);
            //不需要拼接行
            Set<String> rowDimMemberSet = getRowDimMemberList(onOrderBill, false);

            // The key "billType#billNumber" is split on "#" in getErrorMsgList to recover both
            // parts for the message.
            onOrderBillDimMap.put(billType + "#" + billNumber, rowDimMemberSet);
        }

        return onOrderBillDimMap;
    }

}
