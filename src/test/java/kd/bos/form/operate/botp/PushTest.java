/*
 * Tests Push through Fixture.run on list, mobile list and bill views, reading the outcome from the
 * view's tips, errors, page cache and last shown form parsed as a JSON map. The cases cover which
 * routes the dialog lists, tips for unusable selections, and hidden pushes that save and open
 * their targets. They also cover failure reports, how target type, view kind and bill parameters
 * shape the opened form, whole-bill conversion, and cross-tenant push. Each test registers fresh
 * bill types, so rules and bills from other tests never match its entities.
 */
package kd.bos.form.operate.botp;

import static kd.bos.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.property.LongProp;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.MobileListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

class PushTest {
	/**
	 * An empty parameter map leaves Push in dialog mode.
	 */
	private static final Map<String, Object> NONE = map();

	private static Map<?, ?> json(Object value) {
		// Custom params such as opparam hold JSON strings, so they are parsed again.
		return SerializationUtils.fromJsonString((String) value, Map.class);
	}

	private static Map<String, Object> hidden(EntityType target) {
		return map("hidepushform", true, "targetbill", target.getName());
	}

	@Test
	void pushOpensTheDialogWithTheEnabledVisibleRoutes() {
		// Three routes are set up: one enabled and visible, one hidden with setVisibled(false),
		// and one disabled with setNormual(false) that leads to another target.
		BillEntityType source = billType(), target = billType(), disabledTarget = billType();
		ConvertRuleMetadata rule = rule(source, target);
		ConvertRuleMetadata hiddenRule = rule(source, target);
		hiddenRule.setVisibled(false);
		ConvertMetaServiceHelper.save(hiddenRule);
		ConvertRuleMetadata disabled = rule(source, disabledTarget);
		disabled.setNormual(false);
		ConvertMetaServiceHelper.save(disabled);
		bill(source, 101);
		bill(source, 102);

		Map<?, ?> form = shown(run(new Push(), list(101L, 102L), source.getName(), NONE, null));
		assertEquals("botp_convertop", form.get("formId"));
		assertEquals("下推", form.get("caption"));
		assertEquals("Modal", ((Map<?, ?>) form.get("openStyle")).get("showType"));
		Map<?, ?> customParams = (Map<?, ?>) form.get("customParams");
		Map<?, ?> opParam = json(customParams.get("opparam"));
		List<?> bills = (List<?>) opParam.get("bills");
		// The hidden rule shares its target with the kept one, so that target appears once with
		// one rule, and the disabled route's target does not appear at all.
		assertEquals(1, bills.size());
		assertEquals(target.getName(), ((Map<?, ?>) bills.get(0)).get("entityNumber"));
		List<?> rules = (List<?>) ((Map<?, ?>) bills.get(0)).get("rules");
		assertEquals(1, rules.size());
		assertEquals(rule.getId(), ((Map<?, ?>) rules.get(0)).get("ruleId"));
		assertEquals(2, ((List<?>) opParam.get("selectedRows")).size());
		// Fixture.run always passes the operate key op.
		assertEquals("op", json(customParams.get("opinfo")).get("opKey"));

		// A mobile list view gets the mobile dialog as a floating form.
		Map<?, ?> mobile = shown(run(new Push(), new MobileListView(list(101L).getSelectedRows()), source.getName(), NONE, null));
		assertEquals("botp_convertop_mobile", mobile.get("formId"));
		assertEquals("Floating", ((Map<?, ?>) mobile.get("openStyle")).get("showType"));
	}

	@Test
	void pushGivesATipForAnUnsavedBillNoRouteOrNoSelection() {
		BillEntityType source = billType(), target = billType(), lonely = billType();
		rule(source, target);
		// A bill view whose pk is 0 counts as unsaved and gets the save-first tip.
		BillView unsaved = run(new Push(), new BillView(new DynamicObject(source).set("id", 0L)), source.getName(), NONE, null);
		assertEquals("请先保存单据。", unsaved.tips.get(0));
		bill(lonely, 111);
		// lonely has a bill but no rule, so no route is found.
		assertEquals("没有找到正常启用的单据转换转换路线。", run(new Push(), list(111L), lonely.getName(), NONE, null).tips.get(0));
		ListView empty = run(new Push(), list(), source.getName(), NONE, null);
		assertEquals("未选择需要下推的数据", empty.tips.get(0));
		// No selection yields a tip and no form at all.
		assertTrue(empty.shownForms.isEmpty());
	}

	@Test
	void hiddenPushSavesLinkedTargetsAndOpensThem() {
		BillEntityType source = billType(), target = billType();
		rule(source, target);
		bill(source, 121);
		bill(source, 122);

		// With one bill, the saved target opens in a new tab in edit status on its pk. The lines
		// after this check the link, the mutex message naming source 121, and both
		// ConvertOperationResult page-cache entries.
		ListView one = run(new Push(), list(121L), source.getName(), hidden(target), null);
		Map<?, ?> form = shown(one);
		assertEquals(target.getName(), form.get("formId"));
		assertEquals("MainNewTabPage", ((Map<?, ?>) form.get("openStyle")).get("showType"));
		assertEquals("EDIT", form.get("status"));
		Object targetId = form.get("pkId");
		assertEquals(1, BusinessDataServiceHelper.load(target.getName(), "id", new QFilter[] { new QFilter("id", "=", targetId) }).length);
		assertTrue(BFTrackerServiceHelper.isPush(source.getName(), 121L));
		assertTrue(((String) ((Map<?, ?>) form.get("customParams")).get("botp_mutex_message")).contains("\"121\""));
		assertTrue(one.pageCache.containsKey("ConvertOperationResult") && one.pageCache.containsKey("ConvertOperationResult_Simple"));

		// Two bills open the botp_convertresult summary instead, captioned with the target's
		// display name.
		Map<?, ?> many = shown(run(new Push(), list(121L, 122L), source.getName(), hidden(target), null));
		assertEquals("botp_convertresult", many.get("formId"));
		assertEquals("下推结果-" + target.getDisplayName(), many.get("caption"));
	}

	@Test
	void failedHiddenPushShowsTheReport() {
		BillEntityType source = billType(), target = billType(), other = billType();
		rule(source, target);
		ConvertRuleMetadata foreign = rule(other, target);
		bill(source, 131);
		Map<String, Object> parameter = hidden(target);
		// A rule id that belongs to another source entity makes the push fail, so the 850 by 410
		// report opens.
		parameter.put("ruleid", foreign.getId());

		Map<?, ?> report = shown(run(new Push(), list(131L), source.getName(), parameter, null));
		assertEquals("botp_convertreport", report.get("formId"));
		Map<?, ?> style = (Map<?, ?>) ((Map<?, ?>) report.get("openStyle")).get("inlineStyleCss");
		assertEquals("850px", style.get("width"));
		assertEquals("410px", style.get("height"));

		// A mobile view shows no report; the failure arrives as an error naming the source entity.
		MobileListView mobile = run(new Push(), new MobileListView(list(131L).getSelectedRows()), source.getName(), parameter, null);
		assertTrue(mobile.shownForms.isEmpty());
		assertTrue(mobile.errors.get(0).contains(source.getName()));

		ConvertOperationResult noReport = new ConvertOperationResult();
		noReport.setMessage("failed");
		ListView view = list();
		// When the result holds no report, showReport falls back to showing the result's message
		// as an error.
		Push.showReport(view, new PushArgs(), noReport);
		assertEquals("failed", view.errors.get(0));
	}

	@Test
	void openedTargetFollowsTargetTypeViewAndBillParameters() {
		BillEntityType source = billType(), target = billType();
		BasedataEntityType basedata = new BasedataEntityType("base_" + source.getName(), new LongProp("id"), "app", "基础资料");
		EntityMetadataCache.register(basedata);
		rule(source, target);
		rule(source, basedata);
		bill(source, 141);

		// A basedata target opens through BaseShowParameter rather than a bill form.
		assertTrue(run(new Push(), list(141L), source.getName(), hidden(basedata), null).shownForms.get(0) instanceof BaseShowParameter);
		MobileListView mobile = run(new Push(), new MobileListView(list(141L).getSelectedRows()), source.getName(), hidden(target), null);
		// A mobile view opens the bill target's mobile form, whose number is the target's number
		// plus _mob.
		assertTrue(mobile.shownForms.get(0) instanceof MobileBillShowParameter);
		assertEquals(target.getName() + "_mob", shown(mobile).get("formId"));

		// With these source bill parameters, showTargetBill opens the new target in ADDNEW status,
		// with a cache page id and showreport set to true.
		SystemParamServiceHelper.saveBillParameter(source.getName(), map("resultfrompopupreport", true, "wholeconvert", false));
		PushArgs args = new PushArgs();
		args.setSourceEntityNumber(source.getName());
		args.setTargetEntityNumber(target.getName());
		args.getSelectedRows().add(new ListSelectedRow(141L, true));
		ListView view = list();
		Push.showTargetBill(view, args, ConvertServiceHelper.push(args), false);
		Map<?, ?> form = shown(view);
		assertEquals("ADDNEW", form.get("status"));
		assertNotNull(form.get("cachePageId"));
		assertEquals("true", ((Map<?, ?>) form.get("customParams")).get("showreport"));
	}

	@Test
	void wholeConvertPushesWholeBillsAndMergedRowsPushByBill() {
		BillEntityType source = billType(), target = billType();
		rule(source, target);
		bill(source, 151);
		bill(source, 152);
		ListView rows = list(151L, 152L);
		// Each row becomes an entry row whose entry id is ten times its bill id: 1510 and 1520.
		for (ListSelectedRow row : rows.getSelectedRows()) {
			row.setEntryEntityKey("entry");
			row.setEntryPrimaryKeyValue(((Long) row.getPrimaryKeyValue()) * 10);
		}
		run(new Push(), new ListView(rows.getSelectedRows()), source.getName(), hidden(target), null);
		// Without wholeconvert the push links the selected entry row.
		assertTrue(BFTrackerServiceHelper.isPush(source.getName(), "entry", 151L, 1510L));

		// With wholeconvert on, bill 152's entry id is changed to 1521. The expected outcome is no
		// link on that entry row, while bill 152 counts as pushed.
		SystemParamServiceHelper.saveBillParameter(source.getName(), map("resultfrompopupreport", false, "wholeconvert", true));
		rows.getSelectedRows().get(1).setEntryPrimaryKeyValue(1521L);
		run(new Push(), rows, source.getName(), hidden(target), null);
		assertFalse(BFTrackerServiceHelper.isPush(source.getName(), "entry", 152L, 1521L));
		assertTrue(BFTrackerServiceHelper.isPush(source.getName(), 152L));

		ListView merged = list(151L);
		((ListShowParameter) merged.getFormShowParameter()).getListUserOption().setMergeRow(true);
		PushArgs args = new PushArgs();
		// A list that shows merged rows makes addPushByBillOption set botp_pushByBill to the
		// string true.
		Push.addPushByBillOption(merged, args);
		assertEquals("true", args.getCustomParams().get("botp_pushByBill"));
	}

	/**
	 * Returns an unsaved bos_org object. When a tenant id is given, it also saves a ctsy_tenant
	 * record mapping that org id to the tenant and account.
	 */
	private static DynamicObject org(long id, String tenantId, long accountId) {
		DynamicObject org = new DynamicObject(new EntityType("bos_org", new LongProp("id"))).set("id", id);
		if (tenantId != null) {
			BusinessDataServiceHelper.save(new DynamicObject(new EntityType("ctsy_tenant", new LongProp("id")))
					.set("id", id).set("tenantid", tenantId).set("accountid", accountId).set("org", id));
		}
		return org;
	}

	@Test
	void crossTenantPushOpensItsDialogOrPushesStraightThrough() {
		BillEntityType source = billType();
		// The T_CTBOTP_ConvertRule row gives the source entity an enabled cross-tenant route; its
		// id is the entity number.
		DB.update(DBRoute.basedata, "INSERT INTO T_CTBOTP_ConvertRule (FId, FSourceTenant, FSourceDataCenter, FSourceEntityNumber, FEnabled) VALUES (?, 'tenant', '1', ?, '1')",
				source.getName(), source.getName());
		bill(source, 161).set("org", org(1601, "t_a", 2));
		// ctControlfield names the org field that maps a bill to its tenant. The ordinary target
		// and rule are present too, yet the expected form is the cross-tenant dialog seeded from
		// the ct values.
		Map<String, Object> parameter = map("ctControlfield", "org", "targetTenantCode", "t_a", "targetAccountId", "2", "ctTargetBill", "t_bill",
				"ctRuleId", "t_rule", "targetbill", "ord_bill", "ruleid", "ord_rule");

		Map<?, ?> form = shown(run(new Push(), list(161L), source.getName(), parameter, null));
		assertEquals("ctbotp_convertop", form.get("formId"));
		assertEquals("数据协同", form.get("caption"));
		Map<?, ?> opParam = json(((Map<?, ?>) form.get("customParams")).get("opparam"));
		assertEquals("t_a", opParam.get("tTenantCode"));
		assertEquals("2", opParam.get("tAccountId"));
		assertEquals("t_bill", opParam.get("defTargetBill"));
		assertEquals("t_rule", opParam.get("defRuleId"));
		assertEquals("t_rule", opParam.get("defRuleIdPara"));
		// A bill view over the reloaded bill reaches the same cross-tenant dialog.
		assertEquals("ctbotp_convertop", shown(run(new Push(), new BillView(BusinessDataServiceHelper.load(source.getName(), "org",
				new QFilter[] { new QFilter("id", "=", 161L) })[0]), source.getName(), parameter, null)).get("formId"));

		// The bos_ctbotp_billlk record links source bill 161 to target bill 9161.
		BusinessDataServiceHelper.save(new DynamicObject(new EntityType("bos_ctbotp_billlk", new LongProp("id")))
				.set("id", 1L).set("sentitykey", source.getName()).set("sbillid", 161L).set("tbillid", 9161L));
		// ctHidePushForm with syncType reverse pushes directly and shows the cross-tenant report.
		// Its push args carry the ct target, a nonzero root job id and the link to 9161.
		parameter.put("ctHidePushForm", true);
		parameter.put("syncType", "reverse");
		Map<?, ?> report = shown(run(new Push(), list(161L), source.getName(), parameter, null));
		assertEquals("ctbotp_convertreport", report.get("formId"));
		Map<?, ?> pushArgs = (Map<?, ?>) json(((Map<?, ?>) report.get("customParams")).get("ctconvertresult")).get("pushArgs");
		assertEquals("t_bill", pushArgs.get("targetEntityNumber"));
		assertNotEquals(0L, pushArgs.get("rootJobId"));
		assertEquals(9161L, ((Map<?, ?>) ((List<?>) pushArgs.get("ctBillLks")).get(0)).get("tBillId"));
	}

	@Test
	void crossTenantSelectionsThatCannotBePushedTogether() {
		BillEntityType source = billType(), noRoute = billType(), target = billType();
		DB.update(DBRoute.basedata, "INSERT INTO T_CTBOTP_ConvertRule (FId, FSourceTenant, FSourceDataCenter, FSourceEntityNumber, FEnabled) VALUES (?, 'tenant', '1', ?, '1')",
				source.getName(), source.getName());
		rule(source, target);
		// Orgs 1701 and 1702 belong to different tenants; 1703 has no tenant record.
		DynamicObject tenantA = org(1701, "t_a", 2), tenantB = org(1702, "t_b", 3), none = org(1703, null, 0);
		bill(source, 171).set("org", tenantA);
		bill(source, 172).set("org", tenantB);
		bill(source, 173).set("org", none);
		bill(noRoute, 174).set("org", tenantA);
		bill(source, 175).set("org", none);
		bill(source, 176).set("org", tenantA);
		Map<String, Object> parameter = map("ctControlfield", "org");

		// noRoute has no cross-tenant rule row.
		assertEquals("没有找到正常启用的跨租户转换路线。", run(new Push(), list(174L), noRoute.getName(), parameter, null).tips.get(0));
		// Bills of two different tenants cannot be pushed together.
		assertEquals("所选数据包含跨多个租户协同的单据，不允许下推，请重新选择。", run(new Push(), list(171L, 172L), source.getName(), parameter, null).tips.get(0));
		// A tenant bill selected together with a tenant-less one is refused as a mix of ordinary
		// and cross-tenant bills.
		assertEquals("所选数据包含单据转换和跨租户协同单据，不允许下推，请重新选择。", run(new Push(), list(171L, 173L), source.getName(), parameter, null).tips.get(0));
		// The same kind of mix, but with the tenant-less bill selected first, is expected to open
		// the ordinary dialog instead.
		assertEquals("botp_convertop", shown(run(new Push(), list(175L, 176L), source.getName(), parameter, null)).get("formId"));
	}
}
