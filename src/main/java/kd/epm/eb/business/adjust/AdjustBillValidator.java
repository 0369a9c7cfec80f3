/*
 * Validates adjust bills before save or submit. Each public entry point builds AdjustBill objects
 * from its own input: a stored bill object, a form data model limited to completed rows, or a
 * batch of bill ids loaded from bgm_adjustbill. It then hands them to validate, which runs up to
 * three checks per bill in a fixed order. The checks share an error bill number set and a message
 * list. The single-bill entry points throw the first message. The batch entry point removes
 * failing entries from the caller's list in place.
 */
package kd.epm.eb.business.adjust;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.epm.eb.business.adjust.validator.AdjustDimRuleBillValidator;
import kd.epm.eb.business.adjust.validator.AdjustOnOrderBillBillValidator;
import kd.epm.eb.business.adjust.validator.AdjustRowDimSameBillValidator;
import kd.epm.eb.business.adjust.validator.IAdjustBillValidator;
import kd.epm.eb.common.adjust.AdjustBill;
import kd.epm.eb.common.model.DynamicInfoCollection;
import kd.epm.eb.common.utils.controlParamsSetting.ControlParamsSettingUtil;
import kd.epm.eb.model.utils.ModelUtil;

/**
 * 调整单验证
 */
public class AdjustBillValidator {

    /**
     * 执行保存\提交前的单张调整单校验, 不通过时抛出首条错误信息
     */
    public static void singleValidate(DynamicObject adjustBillObj, String opType) {
        AdjustBill adjustBill = AdjustBillConvertor.dynamic2AdjustBill(adjustBillObj, false);
        List<AdjustBill> adjustBillList = new ArrayList<>(1);
        adjustBillList.add(adjustBill);

        // Both collections are filled by validate, but only the first message is thrown, so the
        // user sees one error even when several checks fail.
        Set<String> errorBillNos = new HashSet<>(1);
        List<String> errorInfos = new ArrayList<>(1);
        validate(adjustBillList, errorBillNos, errorInfos, opType);

        if (CollectionUtils.isNotEmpty(errorInfos)) {
            throw new KDBizException(errorInfos.get(0));
        }
    }

    /**
     * 执行保存\提交前的单张调整单校验, 不通过时抛出首条错误信息
     */
    public static void singleValidate(IDataModel dataModel, Set<Integer> completedRows, String opType) {
        // Every budget period column is validated, and only the rows are restricted. Three period
        // entries give the column indexes {0, 1, 2}.
        DynamicObjectCollection budgetPeriods =(DynamicObjectCollection) dataModel.getValue("budgetperiods");
        Set<Integer> periodColumns = new HashSet<>(budgetPeriods.size());
        for (int i=0; i<budgetPeriods.size(); ++i){
            periodColumns.add(i);
        }

        // With no period columns or no completed rows there is nothing to check, so the method
        // returns without error.
        if(CollectionUtils.isEmpty(periodColumns) || CollectionUtils.isEmpty(completedRows)){
            return;
        }

        AdjustBill adjustBill = AdjustBillConvertor.dataModel2AdjustBill(dataModel, completedRows, periodColumns);

        List<AdjustBill> adjustBillList = new ArrayList<>(1);
        adjustBillList.add(adjustBill);

        Set<String> errorBillNos = new HashSet<>(1);
        List<String> errorInfos = new ArrayList<>(1);
        validate(adjustBillList, errorBillNos, errorInfos, opType);

        if (CollectionUtils.isNotEmpty(errorInfos)) {
            throw new KDBizException(errorInfos.get(0));
        }
    }

    /**
     * 批量校验并过滤不通过的单据
     */
    public static void batchValidate(List<DynamicInfoCollection.InfoObject> infoList, List<String> errorInfos){
        // Returning early keeps validate from reading index 0 of an empty list.
        if(infoList.isEmpty()){
            return;
        }
        List<Long> passedBillIds = new ArrayList<>(infoList.size());
        for (DynamicInfoCollection.InfoObject info : infoList) {
            String billId = (String) info.getValueByPropName("billId");
            // The id is read as a string and parsed, so a non-numeric value throws
            // NumberFormatException.
            passedBillIds.add(Long.valueOf(billId));
        }
        // All bills are loaded in one call rather than one at a time.
        DynamicObject[] passedBills = BusinessDataServiceHelper.load(passedBillIds.toArray(),
                EntityMetadataCache.getDataEntityType("bgm_adjustbill"));
        List<AdjustBill> adjustBillList = new ArrayList<>(16);
        for (DynamicObject bill: passedBills){
            AdjustBill adjustBill = AdjustBillConvertor.dynamic2AdjustBill(bill, false);
            adjustBillList.add(adjustBill);
        }

        Set<String> errorBillNos = new HashSet<>(16);
        // A batch is always checked as a submit, so the on-order check runs for every bill that
        // passes the first two checks.
        validate(adjustBillList, errorBillNos, errorInfos, "submit");

        // Entries are matched by bill number, not id. Any entry whose billno is in errorBillNos is
        // dropped, while errorInfos keeps the messages for the caller.
        Iterator<DynamicInfoCollection.InfoObject> iterator = infoList.iterator();
        while(iterator.hasNext()){
            DynamicInfoCollection.InfoObject info = iterator.next();
            String billNum = (String) info.getValueByPropName("billno");
            if(errorBillNos.contains(billNum)){
                iterator.remove();
            }
        }
    }

    /**
     * Requires a non-empty list. The model and bill type are read once from the first bill, and
     * the settings derived from them apply to every bill in the list.
     */
    public static void validate(List<AdjustBill> adjustBillList, Set<String> errorBillNos, List<String> errorInfos,
                          String opType){
        // 1.参数初始化
        Long modelId = adjustBillList.get(0).getModel().getId();
        String billType = adjustBillList.get(0).getBillType();
        Set<Long> selectBillIds = new HashSet<>(adjustBillList.size());
        // Ids are collected only for multi-bill calls, so a single-bill call passes an empty set
        // to the on-order check.
        if(adjustBillList.size() > 1){
            for (AdjustBill adjustBill : adjustBillList) {
                selectBillIds.add(adjustBill.getBillId());
            }
        }
        boolean allowSameDims = AdjustHelper.isAllowSameDim(modelId, billType);
        String auditTrail = ControlParamsSettingUtil.getAuditTrail(modelId, billType, ModelUtil.isEbOrBgModel(modelId));

        IAdjustBillValidator rowDimSameValidator = new AdjustRowDimSameBillValidator();
        IAdjustBillValidator dimRuleValidator = new AdjustDimRuleBillValidator();
        IAdjustBillValidator onOrderBillValidator = new AdjustOnOrderBillBillValidator();

        // 2.开始校验
        for (AdjustBill adjustBill : adjustBillList) {
            boolean validateRowDimSamePass = rowDimSameValidator.validate(adjustBill, errorBillNos, errorInfos, allowSameDims);
            // Once a bill fails a check, its later checks are skipped, so it is only reported for
            // the first failing stage.
            if(!validateRowDimSamePass){
                continue;
            }

            boolean validDimRulePass = dimRuleValidator.validate(adjustBill, errorBillNos, errorInfos, auditTrail);
            // A save stops after the dimension rule check, and only a submit reaches the on-order
            // check.
            if(!validDimRulePass || !"submit".equals(opType)){
                continue;
            }

            // The result is not used because this is the last check for the bill.
            onOrderBillValidator.validate(adjustBill, errorBillNos, errorInfos, selectBillIds);
        }
    }
}
