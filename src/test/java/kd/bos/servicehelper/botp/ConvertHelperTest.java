/*
 * Drives the conversion helpers end to end with fresh bill types. Rules come from rule or saved,
 * bill type rows come from billTypeRow, and a push or draw runs either through direct helper calls
 * or through a Push operation on a list view. Both offered helpers turn the routes that come back
 * into a map keyed by target or source entity plus rule id, with third-party routes prefixed by
 * their source entity. Assertions then check which routes survive a filter and which bill-type
 * fields they carry. Each test uses its own 9000-range ids.
 */
package kd.bos.servicehelper.botp;

import static kd.bos.Fixture.*;
import static kd.bos.dataentity.serialization.SerializationUtils.*;
import static kd.bos.servicehelper.botp.ConvertBillFilterUtil.*;
import static kd.bos.servicehelper.botp.ConvertMetaServiceHelper.*;
import static kd.bos.servicehelper.botp.ConvertServiceHelper.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.runtime.*;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.property.LongProp;
import kd.bos.form.operate.botp.Push;
import kd.bos.form.operate.botp.ThirdPushManage;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Conversion service calls, rule metadata, push and draw route filters and third-party push. */
class ConvertHelperTest {
	static DynamicObject billTypeRow(EntityType form, long id, boolean enable) {
		// The enable flag lets tests mark a bill type as disabled. The row is returned so it can
		// be set on a bill or passed to the draw filter.
		DynamicObject row = new DynamicObject(new EntityType("bos_billtype", new LongProp("id"))).set("id", id)
				.set("billformid", form.getName()).set("enable", enable);
		BusinessDataServiceHelper.save(row);
		return row;
	}

	/** A saved rule, set up by set, mapping bill types: source, target, ... */
	static ConvertRuleMetadata saved(EntityType src, EntityType tgt, Consumer<ConvertRuleMetadata> set, long... map) {
		ConvertRuleMetadata rule = rule(src, tgt);
		// Runs before the bill type items are added and before save, so flag changes are stored
		// with the rule.
		set.accept(rule);
		// map holds source and target bill type id pairs and so needs an even length. E.g. 9404,
		// 9402, 9404, 9401 adds two items mapping source 9404 to 9402 and to 9401.
		for (int i = 0; i < map.length; i += 2) {
			rule.getBillTypeMapPolicy().getItems().add(Arrays.asList(map[i], map[i + 1]));
		}
		save(rule);
		return rule;
	}

	/**
	 * Fills the fields shared by every convert args type and selects one bill. The same object is
	 * returned so that calls can be nested.
	 */
	static <A extends AbstractConvertServiceArgs> A args(A args, EntityType src, EntityType tgt, long billId) {
		args.setSourceEntityNumber(src.getName());
		args.setTargetEntityNumber(tgt.getName());
		args.getSelectedRows().add(new ListSelectedRow(billId, true));
		return args;
	}

	/** "[third source>]bill/ruleId" to the offered rule's fields; a bill without rules: "bill". */
	static Map<String, Map<?, ?>> offered(Object bills) {
		Map<String, Map<?, ?>> out = new HashMap<>();
		// The JSON round trip lets typed route objects and raw maps be read the same way.
		for (Object o : fromJsonString(toJsonString(bills), List.class)) {
			Map<?, ?> bill = (Map<?, ?>) o;
			// A third-party route from src3 to tgt3 is keyed as src3's name, then ">", then tgt3's
			// name, "/" and the rule id.
			String key = (Boolean.TRUE.equals(bill.get("thirdPush")) ? bill.get("sourceEntityNumber") + ">" : "")
					+ bill.get("entityNumber");
			List<?> rules = (List<?>) bill.get("rules");
			for (Object rule : rules) {
				out.put(key + "/" + ((Map<?, ?>) rule).get("ruleId"), (Map<?, ?>) rule);
			}
			// A bill offered without rules still shows up, under its bare key with a null value.
			if (rules.isEmpty()) {
				out.put(key, null);
			}
		}
		return out;
	}

	/** The routes of the shown push dialog. */
	static Map<String, Map<?, ?>> offered(ListView view) {
		String opparam = (String) ((Map<?, ?>) shown(view).get("customParams")).get("opparam");
		// The push dialog gets its routes as JSON under the bills entry of opparam.
		return offered(fromJsonString(opparam, Map.class).get("bills"));
	}

	static Set<String> keys(String... keys) {
		return new HashSet<>(Arrays.asList(keys));
	}

	static String k(ConvertRuleMetadata rule) {
		// Push routes are keyed by target, and d keys draw routes by source.
		return rule.getTargetEntityNumber() + "/" + rule.getId();
	}

	static String d(ConvertRuleMetadata rule) {
		return rule.getSourceEntityNumber() + "/" + rule.getId();
	}

	static OperateOption third(EntityType src) {
		OperateOption option = OperateOption.create();
		// Passing this option to run makes Push offer this source's routes as well, and leaving it
		// null offers only the list's own routes.
		option.setVariableValue("thirdpush_srcentity", src.getName());
		return option;
	}

	@Test
	void pushReachesConversionServer() {
		BillEntityType src = billType(), tgt = billType();
		rule(src, tgt);
		// The single selected bill gives one cache page.
		ConvertOperationResult result = push(args(new PushArgs(), src, tgt, 9001));
		assertTrue(result.isSuccess());
		assertEquals(1, result.getCachePageIds().size());
	}

	@Test
	void serviceCallsAndPushMutex() {
		BillEntityType src = billType(), tgt = billType();
		ConvertRuleMetadata rule = rule(src, tgt);
		assertEquals(1, pushAndSave(args(new PushArgs(), src, tgt, 9011)).getTargetBillIds().size());
		assertEquals(1, draw(args(new DrawArgs(), src, tgt, 9011)).getCachePageIds().size());
		ConvertOperationResult before = beforeDraw(args(new BeforeDrawArgs(), src, tgt, 9011));
		// beforeDraw succeeds with its own result type and no cache pages.
		assertTrue(before instanceof BeforeDrawOpResult && before.isSuccess() && before.getCachePageIds().isEmpty());
		assertEquals(rule.getId(), checkRunRuleCondition(args(new PushArgs(), src, tgt, 9011)).get(0).getId());
		GetTargetOptionalOrgsArgs orgs = args(new GetTargetOptionalOrgsArgs(), src, tgt, 9011);
		orgs.getSelectedRows().get(0).setMainOrgId(9012);
		// The target orgs on offer are the main org set on the selected row.
		assertEquals(Arrays.asList(9012L), getTargetOptionalOrgs(orgs).getOrgIds());

		Set<String> ids = Collections.singleton("9013");
		String form = src.getName();
		assertEquals(true, requirePushMutex(form, ids, true).get("9013").get("success"));
		// A second acquire of a held id fails, and after release the next acquire succeeds again.
		assertEquals(false, requirePushMutex(form, ids, true).get("9013").get("success"));
		assertEquals(true, releasePushMutex(form, ids).get("9013"));
		assertEquals(true, requirePushMutex(form, ids, true).get("9013").get("success"));
	}

	@Test
	void routesDerivedFromSavedRules() {
		BillEntityType src = billType(), tgt = billType();
		ConvertRuleMetadata rule = rule(src, tgt);
		assertTrue(toJsonString(loadAllConvertPaths()).contains("{\"sourceEntityNumber\":\""
				+ src.getName() + "\",\"targetEntityNumber\":\"" + tgt.getName() + "\"}"));
		// The push route lookup keys by target, and the draw lookup below keys by source, each
		// holding just this rule.
		assertEquals(keys(k(rule)), offered(loadTargetBills(src.getName(), new ThirdPushManage(new Push()), new HashSet<>())).keySet());
		assertEquals(keys(d(rule)), offered(loadSourceBills(tgt.getName(), null)).keySet());
	}

	@Test
	void ruleStoreAndTableDefines() {
		BillEntityType src = billType(), tgt = billType();
		ConvertRuleMetadata a = rule(src, tgt), b = rule(src, tgt);
		assertEquals(a.getName(), loadMeta(a.getId(), false).getName());
		assertEquals(2, batchLoadMeta(new String[] { a.getId(), b.getId() }, false).size());
		assertEquals(2, loadMetas(src.getName(), tgt.getName()).size());
		a.setNormual(false);
		// The changed normal flag is stored and read back through loadRule.
		saveDefaultStatus(a);
		assertFalse(loadRule(a.getId()).isNormual());
		delete(new String[] { a.getId() });
		assertNull(loadMeta(a.getId(), false));
		assertEquals(b.getId(), loadRules(src.getName(), tgt.getName()).get(0).getId());
		// Deleting by source and target removes the remaining rule b, after which no push bills
		// are left.
		delete(src.getName(), tgt.getName());
		assertNull(loadRule(b.getId()));
		assertTrue(loadConvertBills(src.getName(), ConvertOpType.Push).isEmpty());

		TableDefine main = loadMainTableDefine(src.getName());
		TableDefine sub = loadTableDefine(src.getName(), "subentry");
		assertTrue(toJsonString(main).endsWith("\"entityKey\":\"" + src.getName() + "\"}"));
		assertTrue(toJsonString(sub).endsWith("\"entityKey\":\"subentry\"}"));
		// Loading by table id returns the very instance loadTableDefine gave.
		assertSame(sub, loadTableDefine(sub.getTableId()));
		assertNotNull(loadLinkSet(src.getName()));
	}

	@Test
	void pushOffersThirdPartyRoutes() {
		BillEntityType src = billType(), tgt = billType(), src3 = billType(), tgt3 = billType();
		ConvertRuleMetadata own = rule(src, tgt), third = rule(src3, tgt3);
		ListView view = run(new Push(), list(9301L), src.getName(), map(), third(src3));
		// The own route is plain and the third-party route carries the src3 prefix. The dialog
		// also receives the third-party source entity.
		assertEquals(keys(k(own), src3.getName() + ">" + k(third)), offered(view).keySet());
		assertEquals(src3.getName(), ((Map<?, ?>) shown(view).get("customParams")).get("thirdpush_srcentity"));
	}

	@Test
	void thirdPartyRoutesUseItsBillTypes() {
		BillEntityType src = billType(), tgt = billType(), src3 = billType(), tgt3 = billType();
		ConvertRuleMetadata own = rule(src, tgt);
		billTypeRow(tgt3, 9311, true);
		billTypeRow(tgt3, 9312, true);
		// The third-party lookup goes by bill 9313's type 9314. The rule mapping 9314 to 9312 is
		// offered, and the one mapping 9315 is not.
		bill(src3, 9313).set("billtype", billTypeRow(src3, 9314, true));
		ConvertRuleMetadata pushes = saved(src3, tgt3, r -> {}, 9314, 9312);
		saved(src3, tgt3, r -> {}, 9315, 9311);
		Map<String, Map<?, ?>> routes = offered(run(new Push(), list(9313L), src.getName(), map(), third(src3)));
		String key = src3.getName() + ">" + k(pushes);
		assertEquals(keys(k(own), key), routes.keySet());
		assertEquals(Arrays.asList(9312L), routes.get(key).get("billTypeIds"));
		// Without the third-party option only the own route remains.
		assertEquals(keys(k(own)), offered(run(new Push(), list(9313L), src.getName(), map(), null)).keySet());
	}

	@Test
	void pushFilter() {
		BillEntityType src = billType(), off = billType(), hidden = billType(), typed = billType();
		// A disabled rule and a hidden rule are both absent from the dialog.
		saved(src, off, r -> r.setNormual(false));
		ConvertRuleMetadata hid = saved(src, hidden, r -> r.setVisibled(false));
		billTypeRow(typed, 9401, true);
		billTypeRow(typed, 9402, true);
		billTypeRow(typed, 9403, false);
		ConvertRuleMetadata chosen = saved(src, typed, r -> {}, 9404, 9402, 9404, 9401);
		// A target type of 0 maps source 9404 to every bill type of typed.
		ConvertRuleMetadata all = saved(src, typed, r -> {}, 9404, 0);
		// Source type 9405 differs from the selected row's 9404, so this rule is not offered.
		saved(src, typed, r -> {}, 9405, 9401);
		ListView view = list(9406L);
		view.getSelectedRows().get(0).setBillTypeID(9404L); // source bill type
		Map<String, Map<?, ?>> routes = offered(run(new Push(), view, src.getName(), map(), null));
		assertEquals(keys(k(chosen), k(all)), routes.keySet());
		// The default is the first mapped target, 9402.
		assertEquals(9402L, routes.get(k(chosen)).get("defBillType"));
		assertEquals(Arrays.asList(9402L, 9401L), routes.get(k(chosen)).get("billTypeIds"));
		assertEquals(true, routes.get(k(all)).get("allBillType"));
		// The all-types route lists disabled 9403 as invalid.
		assertEquals(Arrays.asList(9403L), routes.get(k(all)).get("invalidBillTypeIds"));
		// With the fourth argument true and source type 9404, the hidden rule is kept too, while
		// the disabled rule and the 9405 rule still drop out.
		assertEquals(keys(k(hid), k(chosen), k(all)), offered(filterConvertBillsOfPush(
				loadConvertBills(src.getName(), ConvertOpType.Push), new ThirdPushManage(new Push()),
				src.getName(), true, Collections.singleton(9404L))).keySet());
	}

	static Map<String, Map<?, ?>> drawn(EntityType tgt, DynamicObject billType, boolean hideDrawForm) {
		return offered(filterConvertBillsOfDraw(tgt.getName(), billType,
				loadConvertBills(tgt.getName(), ConvertOpType.Draw), hideDrawForm));
	}

	@Test
	void drawFilter() {
		BillEntityType tgt = billType(), ctrl = billType(), ctrlDraw = billType(), hidden = billType(), typed = billType();
		// Visibility-controlled without draw visibility, this rule is offered only when
		// hideDrawForm is true.
		ConvertRuleMetadata noDraw = saved(ctrl, tgt, r -> r.setVisibledCtrl(true));
		ConvertRuleMetadata draws = saved(ctrlDraw, tgt, r -> {
			r.setVisibledCtrl(true);
			r.setDrawVisibled(true);
			r.setVisibled(false);
		});
		saved(hidden, tgt, r -> r.setVisibled(false));
		// Matches target bill type 9502. The 9503 to 9504 rule below does not match and is never
		// offered.
		ConvertRuleMetadata match = saved(typed, tgt, r -> {}, 9501, 9502);
		saved(typed, tgt, r -> {}, 9503, 9504);
		DynamicObject billType = billTypeRow(tgt, 9502, true);
		assertEquals(keys(d(draws), d(match)), drawn(tgt, billType, false).keySet());
		Map<String, Map<?, ?>> routes = drawn(tgt, billType, true);
		assertEquals(keys(d(noDraw), d(draws), d(match)), routes.keySet());
		// For draw routes the listed bill types are the mapped source types.
		assertEquals(Arrays.asList(9501L), routes.get(d(match)).get("billTypeIds"));
	}

	@Test
	void pluginBillsReadJsonList() {
		String json = "[{\"entityNumber\":\"bill_9601\"}]";
		assertEquals(json, toJsonString(loadPushBillsOfPlugin(json)));
		assertEquals(json, toJsonString(loadDrawBillsOfPlugin(json)));
		// Blank or empty text gives an empty list rather than a parse error.
		assertTrue(loadPushBillsOfPlugin(" ").isEmpty());
		assertTrue(loadDrawBillsOfPlugin("").isEmpty());
	}
}
