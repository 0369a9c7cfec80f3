/*
 * Loads a model by id and says whether its modeltype is exactly "EB" or "BG"; a missing model or
 * type gives false.
 */
package kd.epm.eb.model.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.ebcommon.common.util.QFBuilder;

/**
 * 体系工具
 */
public class ModelUtil {

    /**
     * 体系类型是否为 EB 或 BG
     */
    public static boolean isEbOrBgModel(Long modelId) {
        DynamicObject model = BusinessDataServiceHelper.loadFromCache("eb_model",
                new QFBuilder("id", "=", modelId).toArray()).get(modelId);
        String modelType = model == null ? null : model.getString("modeltype");
        // Constant-first equals keeps a null type from throwing.
        return "EB".equals(modelType) || "BG".equals(modelType);
    }
}
