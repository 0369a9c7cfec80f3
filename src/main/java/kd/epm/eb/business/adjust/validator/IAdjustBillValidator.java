package kd.epm.eb.business.adjust.validator;

import java.util.List;
import java.util.Set;

import kd.epm.eb.common.adjust.AdjustBill;

/**
 * 调整单校验器
 */
public interface IAdjustBillValidator {

    /**
     * 校验单张调整单; 不通过时记录单据编号和一条提示并返回 false
     * @param param 各校验器自己的参数
     */
    <T> boolean validate(AdjustBill adjustBill, Set<String> errorBillNos, List<String> errorTips, T param);
}
