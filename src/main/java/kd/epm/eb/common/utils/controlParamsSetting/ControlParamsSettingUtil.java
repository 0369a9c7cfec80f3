/*
 * Looks up a model's control parameters for a bill type and the audit trail member they hold;
 * getAuditTrail skips the lookup and returns null for models other than EB or BG.
 */
package kd.epm.eb.common.utils.controlParamsSetting;

import java.util.Iterator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.ebcommon.common.util.QFBuilder;

/**
 * 控制参数设置
 */
public class ControlParamsSettingUtil {

    /**
     * 体系和单据类型的控制参数, 未设置时为 null
     */
    public static DynamicObject getControlParams(Long modelId, String billType) {
        QFBuilder qFilter = new QFBuilder("model", "=", modelId).add("billtype", "=", billType);
        Iterator<DynamicObject> params = BusinessDataServiceHelper.loadFromCache("eb_controlparams",
                qFilter.toArray()).values().iterator();
        // With several matching records, the first one the loaded map yields is used.
        return params.hasNext() ? params.next() : null;
    }

    /**
     * 控制参数中的审计线索成员; 仅 EB 或 BG 体系有, 其他体系或未设置时为 null
     */
    public static String getAuditTrail(Long modelId, String billType, boolean isEbOrBgModel) {
        if (!isEbOrBgModel) {
            return null;
        }
        DynamicObject params = getControlParams(modelId, billType);
        return params == null ? null : params.getString("audittrail");
    }
}
