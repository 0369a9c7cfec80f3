/*
 * Saves an EB model, control parameters for bill type "1", a dataset with the InternalCompany
 * dimension, one enabled rule and five adjust bills through BusinessDataServiceHelper.save. The
 * control parameters forbid rows with the same members and name the audit trail ATNone. Only after
 * every save does it run AdjustBillValidator three ways: on a stored bill with an operation name,
 * on a FormDataModel with 0-based row indexes, and in a batch of info objects with an error list.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.business.adjust.AdjustBillValidator;
import kd.epm.eb.common.model.DynamicInfoCollection;

/**
 * Does the caller's part: stores a model, its settings, a dataset, a business rule and a few
 * adjust bills in the stand-in data service, then runs the checks as the bill's form and list do.
 */
public class AdjustBillExample {

    /**
     * Shared references made by ref; main sets more fields on MODEL and DATASET before storing
     * them, and every bill and row points to these objects.
     */
    static final DynamicObject MODEL = ref(1, "M01", "预算体系");
    static final DynamicObject DATASET = ref(10, "DS01", "费用数据集");
    static final DynamicObject E1 = ref(31, "E1", "总部"), E2 = ref(32, "E2", "分部");
    static final DynamicObject A1 = ref(41, "A1", "差旅费"), A2 = ref(42, "A2", "办公费");
    static final DynamicObject M1 = ref(51, "M1", "金额");

    public static void main(String[] args) {
        BusinessDataServiceHelper.save("eb_model", MODEL.set("modeltype", "EB"));
        // Bill type "1" is the type bill() gives every bill, and ATNone is the member the rule
        // below names for AuditTrail.
        BusinessDataServiceHelper.save("eb_controlparams", new DynamicObject().set("id", 2L).set("model", MODEL)
                .set("billtype", "1").set("allowsamedim", false).set("audittrail", "ATNone"));
        // With this dimension, AdjustHelper.isHasInternalCompany is true for the dataset; the rule
        // has no InternalCompany range, so it adds no condition there.
        DATASET.set("model", MODEL).getDynamicObjectCollection("dimensions").add(ref(11, "InternalCompany", "往来组织"));
        BusinessDataServiceHelper.save("eb_dataset", DATASET);
        // An enabled rule writes the account A2 with no audit trail: bills may not adjust it.
        DynamicObject rule = new DynamicObject().set("id", 20L).set("model", MODEL).set("dataset", DATASET).set("enable", "1");
        // RuleFindService groups range entries by dimension, so a cell is covered only when its
        // Account is A2 and its AuditTrail is ATNone.
        rule.getDynamicObjectCollection("rangeentry").add(new DynamicObject().set("dimnumber", "Account").set("membernumber", "A2"));
        rule.getDynamicObjectCollection("rangeentry").add(new DynamicObject().set("dimnumber", "AuditTrail").set("membernumber", "ATNone"));
        BusinessDataServiceHelper.save("eb_bizrule", rule);

        // TZ-001 repeats E1/A1, which allowsamedim false refuses; its two periods still give one
        // message line for the pair.
        DynamicObject twoSameRows = bill(101, "TZ-001", "A", row(E1, A1), row(E1, A1));
        DynamicObject ruleRow = bill(102, "TZ-002", "A", row(E1, A2));
        // TZ-003 is submitted (B) with the same header and E1/A1 row as TZ-004, so TZ-004's save
        // passes while its submit meets a bill still in process, as
        // inTransitBillRefusesSubmitWithPeriodsMerged expects.
        bill(103, "TZ-003", "B", row(E1, A1));
        DynamicObject inTransitRow = bill(104, "TZ-004", "A", row(E1, A1));
        bill(105, "TZ-005", "A", row(E2, A1));

        System.out.println("== J1: a stored bill");
        run("TZ-001 save", () -> AdjustBillValidator.singleValidate(twoSameRows, "save"));
        run("TZ-002 save", () -> AdjustBillValidator.singleValidate(ruleRow, "save"));
        run("TZ-004 save", () -> AdjustBillValidator.singleValidate(inTransitRow, "save"));
        run("TZ-004 submit", () -> AdjustBillValidator.singleValidate(inTransitRow, "submit"));

        System.out.println("== J2: the bill on its form");
        FormDataModel form = new FormDataModel(twoSameRows);
        // Index 0 alone has no second row to match; 0 and 1 form the pair reported as rows 1 and
        // 2.
        run("TZ-001 row 1 completed", () -> AdjustBillValidator.singleValidate(form, Collections.singleton(0), "save"));
        run("TZ-001 rows 1, 2 completed", () -> AdjustBillValidator.singleValidate(form, new HashSet<>(Arrays.asList(0, 1)), "save"));

        System.out.println("== J3: batch submit of TZ-002, TZ-004, TZ-005");
        List<DynamicInfoCollection.InfoObject> infoList = new ArrayList<>();
        for (String[] info : new String[][]{{"102", "TZ-002"}, {"104", "TZ-004"}, {"105", "TZ-005"}}) {
            Map<String, Object> values = new HashMap<>();
            values.put("billId", info[0]);
            values.put("billno", info[1]);
            infoList.add(new DynamicInfoCollection.InfoObject(values));
        }
        List<String> errorInfos = new ArrayList<>();
        // batchValidate removes refused bills from infoList and adds their messages to errorInfos,
        // as batchDropsFailingBills asserts, so the loop below prints only bills that passed.
        AdjustBillValidator.batchValidate(infoList, errorInfos);
        for (DynamicInfoCollection.InfoObject info : infoList) {
            System.out.println("passed: " + info.getValueByPropName("billno"));
        }
        for (String errorInfo : errorInfos) {
            System.out.print("refused: " + errorInfo);
        }
    }

    /**
     * Only KDBizException counts as a refusal; any other exception ends main.
     */
    static void run(String label, Runnable check) {
        try {
            check.run();
            System.out.println(label + ": passed");
        } catch (KDBizException e) {
            // print, not println: each refusal message already ends with "\n".
            System.out.print(label + ": refused: " + e.getMessage());
        }
    }

    static DynamicObject ref(long id, String number, String name) {
        return new DynamicObject().set("id", id).set("number", number).set("name", name);
    }

    static DynamicObject row(DynamicObject entity, DynamicObject account) {
        // Every row shares metric M1 and DATASET with no custom dimensions, so rows differ only by
        // entity and account.
        return new DynamicObject().set("entity", entity).set("account", account).set("metric", M1).set("dataset", DATASET);
    }

    /** Stores a bill of type "1" with the periods P1 and P2; status "A" is a draft, "B" submitted. */
    static DynamicObject bill(long id, String billNo, String status, DynamicObject... rows) {
        DynamicObject bill = new DynamicObject().set("id", id).set("billno", billNo).set("billtype", "1")
                .set("billstatus", status).set("model", MODEL).set("bizmodel", ref(2, "BM", "业务模型"))
                .set("datatype", ref(3, "Budget", "预算数")).set("version", ref(4, "V1", "版本一"))
                .set("changetype", ref(5, "Adjust", "调整")).set("currency", ref(6, "CNY", "人民币"));
        // Two periods make the convertor build two details per row.
        bill.getDynamicObjectCollection("budgetperiods").addAll(Arrays.asList(ref(7, "P1", "一月"), ref(8, "P2", "二月")));
        bill.getDynamicObjectCollection("billentry").addAll(Arrays.asList(rows));
        BusinessDataServiceHelper.save("bgm_adjustbill", bill);
        return bill;
    }
}
