/*
 * Rejects an adjustment bill when any of its detail rows lands on a cell that has an enabled
 * business rule. For each row, validate builds a map from dimension number to member number. The
 * map draws on the bill header (change type, data type, currency, version), the row's own period,
 * entity, account and metric, the audit trail value passed as param, and the row's custom
 * dimensions. It then asks RuleFindService whether that cell has a rule. Each matching row yields
 * a localized message; if any exist, the bill number goes into errorBillNos, one combined tip goes
 * into errorTips, and false is returned.
 */
package kd.epm.eb.business.adjust.validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.StringUtils;
import kd.epm.eb.business.adjust.AdjustHelper;
import kd.epm.eb.business.bizrule.RuleFindService;
import kd.epm.eb.common.adjust.AdjustBill;
import kd.epm.eb.common.adjust.AdjustBillDetail;
import kd.epm.eb.common.adjust.BasicData;
import kd.epm.eb.common.adjust.CustomDim;
import kd.epm.eb.common.enums.EbAdjBillTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;

/**
 * 单据行存在生效的业务规则
 */
public class AdjustDimRuleBillValidator implements IAdjustBillValidator {

    /**
     * Passes the bill without checking anything when any header dimension is null, because no
     * complete cell can be formed; param is expected to be the audit trail member number as a
     * String.
     */
    @Override
    public <T> boolean validate(AdjustBill adjustBill, Set<String> errorBillNos, List<String> errorTips, T param) {
        BasicData changeType = adjustBill.getChangeType();
        BasicData dataType = adjustBill.getDataType();
        BasicData currency = adjustBill.getCurrency();
        BasicData version = adjustBill.getVersion();
        if(changeType == null || dataType == null || currency == null || version == null){
            return true;
        }
        RuleFindService ruleFindService = RuleFindService.getInstance();
        Long modelId = adjustBill.getModel().getId();
        List<AdjustBillDetail> detailList = adjustBill.getDetailList();
        List<String> rowErrorList = new ArrayList<>(16);
        for(AdjustBillDetail billDetail : detailList){
            BasicData budgetPeriod = billDetail.getBudgetPeriod();
            BasicData entity = billDetail.getEntity();
            BasicData account = billDetail.getAccount();
            BasicData metric = billDetail.getMetric();
            // Rows missing any of the four row dimensions are skipped silently rather than
            // reported.
            if( budgetPeriod == null ||  entity == null || account == null ||  metric == null){
                continue;
            }
            int row = billDetail.getRow();
            Long datasetId = billDetail.getDatasetId();
            Map<String,String> cellMap = new HashMap<>(16);
            cellMap.put(SysDimensionEnum.ChangeType.getNumber(),changeType.getNumber());
            cellMap.put(SysDimensionEnum.DataType.getNumber(),dataType.getNumber());
            cellMap.put(SysDimensionEnum.Currency.getNumber(),currency.getNumber());
            cellMap.put(SysDimensionEnum.Version.getNumber(),version.getNumber());
            cellMap.put(SysDimensionEnum.BudgetPeriod.getNumber(),budgetPeriod.getNumber());
            cellMap.put(SysDimensionEnum.Entity.getNumber(),entity.getNumber());
            cellMap.put(SysDimensionEnum.Account.getNumber(),account.getNumber());
            cellMap.put(SysDimensionEnum.Metric.getNumber(),metric.getNumber());
            // The cast means any non-String param throws ClassCastException here.
            cellMap.put(SysDimensionEnum.AuditTrail.getNumber(),(String)param);
            StringBuilder customDimNames = new StringBuilder();
            List<CustomDim> customDimList = billDetail.getCustomDimList();
            // Member names are joined with a trailing "|" each, e.g. A and B give "A|B|", which
            // the next step trims to "A|B" for the message.
            for(CustomDim customDim : customDimList){
                cellMap.put(customDim.getDimNumber(),customDim.getMemberNumber());
                customDimNames.append(customDim.getMemberName()).append("|");
            }

            // Guarded so deleteCharAt is never called with the -1 that lastIndexOf returns when
            // there are no custom dimensions.
            if (StringUtils.isNotEmpty(customDimNames.toString())) {
                customDimNames.deleteCharAt(customDimNames.lastIndexOf("|"));
            }
            // When the dataset carries the internal company dimension, the cell is pinned to the
            // ICNone member so the rule lookup receives a value for every dimension.
            if(AdjustHelper.isHasInternalCompany(modelId,datasetId)){
                cellMap.put(SysDimensionEnum.InternalCompany.getNumber(),"ICNone");
            }
            // Returns true when the fully specified cell is covered by an enabled rule for this
            // model and dataset.
            boolean hasRule = ruleFindService.checkCellDetailHasRule(modelId,datasetId,cellMap);
            if(hasRule){
                String errorMsg;
                // Two message variants: the one with the custom dimension combination is used only
                // when the row has custom dimensions.
                if (StringUtils.isNotEmpty(customDimNames.toString())) {
                    // Row numbers are stored zero-based, so row+1 shows the first detail row as
                    // row 1.
                    errorMsg = ResManager.loadResFormat("第%1行：预算期间[%2]、组织[%3]、科目[%4]、度量[%5]、自定义维度组合[%6]，存在启用的业务规则，不允许进行调整。",
                            "AdjustBillValidator_7", "epm-eb-business",
                            row+1,
                            billDetail.getBudgetPeriod().getName(),
                            billDetail.getEntity().getName(),
                            billDetail.getAccount().getName(),
                            billDetail.getMetric().getName(), customDimNames) + "\n";
                } else {
                    errorMsg = ResManager.loadResFormat("第%1行：预算期间[%2]、组织[%3]、科目[%4]、度量[%5]，存在启用的业务规则，不允许进行调整。",
                            "AdjustBillValidator_8", "epm-eb-business",
                            row+1,
                            billDetail.getBudgetPeriod().getName(),
                            billDetail.getEntity().getName(),
                            billDetail.getAccount().getName(),
                            billDetail.getMetric().getName(), customDimNames) + "\n";
                }
                rowErrorList.add(errorMsg);
            }

        }
        // All rows are checked before failing, so the user sees every offending row at once rather
        // than only the first.
        if(!rowErrorList.isEmpty()){
            String billNo = adjustBill.getBillNumber();
            String billType = adjustBill.getBillType();
            String billTypeName = EbAdjBillTypeEnum.getEnum(billType).getName();
            errorBillNos.add(billNo);
            /*%1【%2】分录*/
            String rowErrorStr = String.join("",rowErrorList);
            String errorTip = ResManager.loadResFormat("%1【%2】分录",
                        "AdjustBillValidator_6", "epm-eb-business", billTypeName,
                        billNo) + "\n";
            // The tip is a header line naming the bill type and number, followed by the row
            // messages, each ending in a newline.
            errorTips.add(errorTip + rowErrorStr);
            return false;
        }

        return true;
    }
}
