/*
 * Turns an adjust bill's DynamicObject into an AdjustBill whose detail list holds one
 * AdjustBillDetail per selected entry row and selected budget period. dynamic2AdjustBill selects
 * every row and period; dataModel2AdjustBill takes the form's data entity with the caller's index
 * sets; both hand off to convert. Indexes are 0-based positions in "billentry" and
 * "budgetperiods", and details come out ordered by row, then by period.
 */
package kd.epm.eb.business.adjust;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.epm.eb.common.adjust.AdjustBill;
import kd.epm.eb.common.adjust.AdjustBillDetail;
import kd.epm.eb.common.adjust.BasicData;
import kd.epm.eb.common.adjust.CustomDim;

/**
 * 调整单转换: 单据数据 -> AdjustBill, 每个分录行的每个预算期间一条明细
 */
public class AdjustBillConvertor {

    /**
     * 转换已保存的调整单, 含全部分录行和全部预算期间
     * @param option every caller passes false; it changes nothing in the conversion
     */
    public static AdjustBill dynamic2AdjustBill(DynamicObject adjustBillObj, boolean option) {
        // Both index sets run 0..size-1, so a bill with 3 rows and 2 periods yields 6 details.
        return convert(adjustBillObj, allIndexes(adjustBillObj.getDynamicObjectCollection("billentry")),
                allIndexes(adjustBillObj.getDynamicObjectCollection("budgetperiods")));
    }

    /**
     * 转换界面上正在编辑的调整单, 只含指定的分录行和预算期间列
     */
    public static AdjustBill dataModel2AdjustBill(IDataModel dataModel, Set<Integer> rows, Set<Integer> periodColumns) {
        // An empty row or column set gives an empty detail list while the header fields are still
        // filled.
        return convert(dataModel.getDataEntity(), rows, periodColumns);
    }

    private static Set<Integer> allIndexes(DynamicObjectCollection collection) {
        Set<Integer> indexes = new HashSet<>(collection.size());
        for (int i = 0; i < collection.size(); ++i) {
            indexes.add(i);
        }
        return indexes;
    }

    private static AdjustBill convert(DynamicObject bill, Set<Integer> rows, Set<Integer> periodColumns) {
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("billentry");
        DynamicObjectCollection periods = bill.getDynamicObjectCollection("budgetperiods");
        // Only a capacity hint: indexes past the end count here but produce no detail.
        List<AdjustBillDetail> detailList = new ArrayList<>(rows.size() * periodColumns.size());
        // Walking the entries rather than the index set keeps row order and ignores indexes with
        // no row.
        for (int row = 0; row < entries.size(); ++row) {
            if (!rows.contains(row)) {
                continue;
            }
            DynamicObject entry = entries.get(row);
            DynamicObject dataset = entry.getDynamicObject("dataset");
            // Built once per row and shared by all of that row's details.
            List<CustomDim> customDimList = new ArrayList<>();
            for (DynamicObject customDim : entry.getDynamicObjectCollection("customdims")) {
                DynamicObject member = customDim.getDynamicObject("member");
                customDimList.add(new CustomDim(customDim.getString("dimnumber"), member.getString("number"),
                        member.getString("name")));
            }
            for (int column = 0; column < periods.size(); ++column) {
                if (periodColumns.contains(column)) {
                    // The row index stays 0-based and validators add 1 when printing it; a row
                    // with no dataset gives a null dataset id.
                    detailList.add(new AdjustBillDetail(row, dataset == null ? null : dataset.getLong("id"),
                            toBasicData(periods.get(column)), toBasicData(entry, "entity"),
                            toBasicData(entry, "account"), toBasicData(entry, "metric"), customDimList));
                }
            }
        }
        return new AdjustBill(bill.getLong("id"), bill.getString("billno"), bill.getString("billtype"),
                toBasicData(bill, "model"), toBasicData(bill, "bizmodel"), toBasicData(bill, "datatype"),
                toBasicData(bill, "version"), toBasicData(bill, "changetype"), toBasicData(bill, "currency"),
                detailList);
    }

    private static BasicData toBasicData(DynamicObject obj, String property) {
        return toBasicData(obj.getDynamicObject(property));
    }

    /**
     * An unset reference becomes null rather than an empty BasicData, so the checks test for null
     * before reading it.
     */
    private static BasicData toBasicData(DynamicObject ref) {
        return ref == null ? null : new BasicData(ref.getLong("id"), ref.getString("number"), ref.getString("name"));
    }
}
