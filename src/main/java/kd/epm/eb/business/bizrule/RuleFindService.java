/*
 * A singleton that says whether an enabled rule of a model and dataset covers a cell, given as
 * dimension number to member number. The cell is covered when, for every dimension in a rule's
 * range, its member is among that dimension's members; the first covering rule ends the search.
 */
package kd.epm.eb.business.bizrule;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.ebcommon.common.util.QFBuilder;

/**
 * 业务规则查找
 */
public class RuleFindService {

    private static final RuleFindService INSTANCE = new RuleFindService();

    public static RuleFindService getInstance() {
        return INSTANCE;
    }

    /**
     * 单元格是否被体系和数据集下启用的业务规则覆盖: 规则范围的每个维度都含单元格的成员
     * @param cell key-维度编码 value-成员编码
     */
    public boolean checkCellDetailHasRule(Long modelId, Long datasetId, Map<String, String> cell) {
        QFBuilder qFilter = new QFBuilder("model", "=", modelId).add("dataset", "=", datasetId).add("enable", "=", "1");
        for (DynamicObject rule : BusinessDataServiceHelper.loadFromCache("eb_bizrule", qFilter.toArray()).values()) {
            // Example: Account A2, Account A3 and AuditTrail AT1 give {Account: {A2, A3},
            // AuditTrail: {AT1}}; members of one dimension are alternatives, and every dimension
            // must match.
            Map<String, Set<String>> rangeMap = new HashMap<>(16);
            for (DynamicObject range : rule.getDynamicObjectCollection("rangeentry")) {
                rangeMap.computeIfAbsent(range.getString("dimnumber"), k -> new HashSet<>())
                        .add(range.getString("membernumber"));
            }
            // A rule with no range entries leaves this true and covers every cell.
            boolean covered = true;
            for (Map.Entry<String, Set<String>> range : rangeMap.entrySet()) {
                // A dimension the cell lacks looks up null, which matches only a range entry with
                // a null member.
                covered &= range.getValue().contains(cell.get(range.getKey()));
            }
            if (covered) {
                return true;
            }
        }
        return false;
    }
}
