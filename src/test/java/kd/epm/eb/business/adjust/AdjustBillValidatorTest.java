/*
 * JUnit tests of AdjustBillValidator on records kept through BusinessDataServiceHelper. setUp
 * clears the store and saves an EB model, a dataset and control parameters for bill type "1" with
 * allowsamedim false and audit trail AT1. Each test builds bills with the helpers (period P1,
 * metric M, custom members only when given), then calls singleValidate or batchValidate and
 * asserts a pass, an exact KDBizException message or what stays in the info list. Several tests
 * set fields on objects already saved and expect the next check to see them.
 */
package kd.epm.eb.business.adjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.model.DynamicInfoCollection;

public class AdjustBillValidatorTest {

    /**
     * JUnit makes a new instance per test, so these objects and the set calls on them never carry
     * over between tests.
     */
    private final DynamicObject model = ref(1, "EB01"), dataset = ref(10, "DS"), controlParams = ref(2, "CP");
    private final DynamicObject e1 = ref(31, "E1"), e2 = ref(32, "E2"), a1 = ref(41, "A1"), a2 = ref(42, "A2");

    @Before
    public void setUp() {
        // Clearing first keeps bills and rules saved by other tests out of the lookups.
        BusinessDataServiceHelper.clear();
        BusinessDataServiceHelper.save("eb_model", model.set("modeltype", "EB"));
        BusinessDataServiceHelper.save("eb_dataset", dataset.set("model", model));
        // AT1 is the audit trail member that rule() puts in its range.
        BusinessDataServiceHelper.save("eb_controlparams", controlParams.set("model", model).set("billtype", "1")
                .set("allowsamedim", false).set("audittrail", "AT1"));
    }

    @Test
    public void storedBillPassesSaveAndSubmit() {
        // The rows differ in entity and no rule or other bill exists, so both operations pass.
        DynamicObject bill = bill(100, "TZ-1", "A", row(e1, a1), row(e2, a1));
        AdjustBillValidator.singleValidate(bill, "save");
        AdjustBillValidator.singleValidate(bill, "submit");
    }

    @Test
    public void formChecksCompletedRowsOnly() {
        DynamicObject bill = bill(100, "TZ-1", "A", row(e1, a1), row(e1, a1));
        FormDataModel form = new FormDataModel(bill);
        // Index 1 alone has no second row to match, and an empty set yields no details at all.
        AdjustBillValidator.singleValidate(form, Collections.singleton(1), "save");
        AdjustBillValidator.singleValidate(form, Collections.emptySet(), "save");
        // Names print in lower case because ref sets each name to the lower-cased number.
        assertRefused(() -> AdjustBillValidator.singleValidate(form, new HashSet<>(Arrays.asList(0, 1)), "save"),
                "预算调整单【TZ-1】分录\n第1行与第2行：组织[e1]、科目[a1]、度量[m]，维度成员相同，不允许重复。\n");
        // With no periods the convertor makes no details, so the same two rows now pass.
        bill.getDynamicObjectCollection("budgetperiods").clear();
        AdjustBillValidator.singleValidate(form, new HashSet<>(Arrays.asList(0, 1)), "save");
    }

    @Test
    public void batchDropsFailingBills() {
        // TZ-1 repeats its row and is dropped; TZ-2 is the only entry left.
        bill(100, "TZ-1", "A", row(e1, a1), row(e1, a1));
        bill(101, "TZ-2", "A", row(e2, a1));
        List<DynamicInfoCollection.InfoObject> infoList = infos("100", "TZ-1", "101", "TZ-2");
        List<String> errorInfos = new ArrayList<>();
        AdjustBillValidator.batchValidate(infoList, errorInfos);
        assertEquals("TZ-2", infoList.get(0).getValueByPropName("billno"));
        assertEquals(1, infoList.size());
        assertEquals(Collections.singletonList(
                "预算调整单【TZ-1】分录\n第1行与第2行：组织[e1]、科目[a1]、度量[m]，维度成员相同，不允许重复。\n"), errorInfos);
    }

    @Test
    public void batchRefusesBillsWithTheSameRows() {
        // Each bill alone is fine, but the test expects both refused when they share a row within
        // one batch.
        bill(100, "TZ-1", "A", row(e1, a1));
        bill(101, "TZ-2", "A", row(e1, a1));
        List<DynamicInfoCollection.InfoObject> infoList = infos("100", "TZ-1", "101", "TZ-2");
        List<String> errorInfos = new ArrayList<>();
        AdjustBillValidator.batchValidate(infoList, errorInfos);
        assertEquals(0, infoList.size());
        assertEquals(2, errorInfos.size());
    }

    @Test
    public void duplicateRowsRefusedUnlessAllowed() {
        // Rows 1 and 3 (indexes 0 and 2) share C1, while row 2's C2 changes the key, giving one
        // pair line.
        DynamicObject bill = bill(100, "TZ-1", "A", row(e1, a1, "C1"), row(e1, a1, "C2"), row(e1, a1, "C1"));
        assertRefused(() -> AdjustBillValidator.singleValidate(bill, "save"), "预算调整单【TZ-1】分录\n"
                + "第1行与第3行：组织[e1]、科目[a1]、度量[m]、自定义维度组合[c1]，维度成员相同，不允许重复。\n");
        // The saved parameters now say true, and the same bill is no longer refused.
        controlParams.set("allowsamedim", true);
        AdjustBillValidator.singleValidate(bill, "save");
    }

    @Test
    public void rowUnderEnabledRuleRefused() {
        DynamicObject bill = bill(100, "TZ-1", "A", row(e1, a2));
        rule();
        assertRefused(() -> AdjustBillValidator.singleValidate(bill, "save"), "预算调整单【TZ-1】分录\n"
                + "第1行：预算期间[p1]、组织[e1]、科目[a2]、度量[m]，存在启用的业务规则，不允许进行调整。\n");
    }

    @Test
    public void ruleNotCoveringTheCellPasses() {
        DynamicObject bill = bill(100, "TZ-1", "A", row(e1, a2));
        DynamicObject rule = rule().set("enable", "0");
        AdjustBillValidator.singleValidate(bill, "save");
        // Enabled again but also demanding entity E2; the bill's E1 is outside that set, so the
        // rule does not cover it.
        rule.set("enable", "1").getDynamicObjectCollection("rangeentry").add(range("Entity", "E2"));
        AdjustBillValidator.singleValidate(bill, "save");
        // Index 3 is the Entity entry just added after the three from rule(), so the range is back
        // to those three.
        rule.getDynamicObjectCollection("rangeentry").remove(3);
        // ModelUtil.isEbOrBgModel is false for OTHER, and the test expects a pass.
        model.set("modeltype", "OTHER");
        AdjustBillValidator.singleValidate(bill, "save");
        model.set("modeltype", "BG");
        // The dataset loses InternalCompany while the rule still requires ICNone for it; the test
        // expects a pass.
        dataset.getDynamicObjectCollection("dimensions").clear();
        AdjustBillValidator.singleValidate(bill, "save");
    }

    @Test
    public void inTransitBillRefusesSubmitWithPeriodsMerged() {
        // TZ-1 is submitted (B) with the row E1/A1/C1; P2 is added to its periods after saving.
        bill(100, "TZ-1", "B", row(e1, a1, "C1")).getDynamicObjectCollection("budgetperiods").add(ref(22, "P2"));
        DynamicObject bill = bill(101, "TZ-2", "A", row(e2, a1), row(e1, a1, "C1"));
        bill.getDynamicObjectCollection("budgetperiods").add(ref(22, "P2"));
        AdjustBillValidator.singleValidate(bill, "save");
        // Only TZ-2's second row matches the submitted bill; its periods appear merged as "p1,p2"
        // and the blocking bill is named.
        assertRefused(() -> AdjustBillValidator.singleValidate(bill, "submit"), "预算调整单【TZ-2】分录\n第2行：预算期间[p1,p2]、组织[e1]、"
                + "科目[a1]、度量[m]、自定义维度组合[c1]，已存在未审核的预算调整单[TZ-1]，请等待单据处理完成后再提交。\n");
    }

    @Test
    public void inTransitIgnoresDraftsAndOtherHeaders() {
        // A draft and an auditing bill with another version share the row, yet TZ-3's submit is
        // expected to pass.
        bill(100, "TZ-1", "A", row(e1, a1));
        bill(101, "TZ-2", "C", row(e1, a1)).set("version", ref(9, "V2"));
        AdjustBillValidator.singleValidate(bill(102, "TZ-3", "A", row(e1, a1)), "submit");
    }

    /**
     * The name is the lower-cased number, which is what the expected messages show.
     */
    private static DynamicObject ref(long id, String number) {
        return new DynamicObject().set("id", id).set("number", number).set("name", number.toLowerCase());
    }

    private static DynamicObject range(String dimNumber, String memberNumber) {
        return new DynamicObject().set("dimnumber", dimNumber).set("membernumber", memberNumber);
    }

    /** An enabled rule on account A2 with audit trail AT1 and InternalCompany ICNone, on a dataset that has it. */
    private DynamicObject rule() {
        // Also adds InternalCompany to the shared dataset, so the rule's ICNone range sits on a
        // dataset that has that dimension.
        dataset.getDynamicObjectCollection("dimensions").add(ref(11, "InternalCompany"));
        DynamicObject rule = ref(20, "R1").set("model", model).set("dataset", dataset).set("enable", "1");
        rule.getDynamicObjectCollection("rangeentry").addAll(Arrays.asList(
                range("Account", "A2"), range("AuditTrail", "AT1"), range("InternalCompany", "ICNone")));
        BusinessDataServiceHelper.save("eb_bizrule", rule);
        return rule;
    }

    /**
     * Every custom member uses dimension Project and id 60; only number and name differ.
     */
    private DynamicObject row(DynamicObject entity, DynamicObject account, String... customMembers) {
        DynamicObject row = new DynamicObject().set("entity", entity).set("account", account)
                .set("metric", ref(51, "M")).set("dataset", dataset);
        for (String member : customMembers) {
            row.getDynamicObjectCollection("customdims").add(new DynamicObject().set("dimnumber", "Project")
                    .set("member", ref(60, member)));
        }
        return row;
    }

    /** Stores a bill of type "1" with the period P1; status "A" is a draft, "B" submitted, "C" auditing. */
    private DynamicObject bill(long id, String billNo, String status, DynamicObject... rows) {
        DynamicObject bill = ref(id, billNo).set("billno", billNo).set("billtype", "1").set("billstatus", status)
                .set("model", model).set("bizmodel", ref(3, "BM")).set("datatype", ref(4, "DT"))
                .set("version", ref(5, "V1")).set("changetype", ref(6, "CT")).set("currency", ref(7, "CNY"));
        // Tests that need P2 add it after the bill is built.
        bill.getDynamicObjectCollection("budgetperiods").add(ref(21, "P1"));
        bill.getDynamicObjectCollection("billentry").addAll(Arrays.asList(rows));
        BusinessDataServiceHelper.save("bgm_adjustbill", bill);
        return bill;
    }

    /** The list's info objects from pairs of bill id and bill number. */
    private static List<DynamicInfoCollection.InfoObject> infos(String... idAndNumbers) {
        List<DynamicInfoCollection.InfoObject> infoList = new ArrayList<>();
        // Takes arguments in pairs, id then number; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < idAndNumbers.length; i += 2) {
            Map<String, Object> values = new HashMap<>();
            values.put("billId", idAndNumbers[i]);
            values.put("billno", idAndNumbers[i + 1]);
            infoList.add(new DynamicInfoCollection.InfoObject(values));
        }
        return infoList;
    }

    private static void assertRefused(Runnable check, String message) {
        try {
            check.run();
            // fail throws an AssertionError, which the catch below does not take, so a missing
            // refusal fails the test.
            fail("expected refusal: " + message);
        } catch (KDBizException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
