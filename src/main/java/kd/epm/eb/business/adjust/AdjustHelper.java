/*
 * Two lookups for the adjust-bill checks: whether a model's control parameters let entry rows
 * repeat the same members, and whether a dataset of a model has the InternalCompany dimension.
 */
package kd.epm.eb.business.adjust;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.ebcommon.common.util.QFBuilder;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.controlParamsSetting.ControlParamsSettingUtil;

/**
 * 调整单辅助查询
 */
public class AdjustHelper {

    /**
     * 控制参数是否允许分录行维度相同, 未设置时不允许
     */
    public static boolean isAllowSameDim(Long modelId, String billType) {
        DynamicObject params = ControlParamsSettingUtil.getControlParams(modelId, billType);
        // Only a stored Boolean true allows it; missing parameters, null, false or any other value
        // mean not allowed.
        return params != null && Boolean.TRUE.equals(params.get("allowsamedim"));
    }

    /**
     * 体系下的数据集是否含往来组织维度
     */
    public static boolean isHasInternalCompany(Long modelId, Long datasetId) {
        QFBuilder qFilter = new QFBuilder("id", "=", datasetId).add("model", "=", modelId);
        // The filter also matches the model, so a dataset id that belongs to another model gives
        // false.
        DynamicObject dataset = BusinessDataServiceHelper.loadFromCache("eb_dataset", qFilter.toArray()).get(datasetId);
        if (dataset == null) {
            return false;
        }
        for (DynamicObject dimension : dataset.getDynamicObjectCollection("dimensions")) {
            if (SysDimensionEnum.InternalCompany.getNumber().equals(dimension.getString("number"))) {
                return true;
            }
        }
        return false;
    }
}
