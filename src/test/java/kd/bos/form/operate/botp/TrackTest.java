/*
 * Exercises bill tracking up and down through the link tracker. Each test links fresh bill types
 * with link or ct, runs a track operation on a bill or list view, and then reads back what the
 * result form was given. ids decodes the serialized link node list from the shown form's custom
 * params. pick flattens cross-tenant link lists into one row of values, so each assertion compares
 * a plain list. Each test keeps to its own bill id range.
 */
package kd.bos.form.operate.botp;

import static java.util.Arrays.asList;
import static java.util.Collections.singleton;
import static kd.bos.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.property.LongProp;
import kd.bos.mvc.FormView;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.service.ServiceFactory;
import kd.bos.service.botp.BFTrackerService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class TrackTest {
	/**
	 * Read once at class load from the current request. Local-side cross-tenant rows carry these
	 * values so that lookups keyed by the running tenant and account match them, while the row
	 * saved with account "other" does not.
	 */
	static final String TEN = RequestContext.get().getTenantId(), ACC = RequestContext.get().getAccountId();

	static void link(EntityType s, long sid, EntityType t, long tid) {
		// Links whole bills, with no entry key and row id 0, so that bill sid of s becomes a
		// source of bill tid of t.
		ServiceFactory.getService(BFTrackerService.class).addLink(BFTrackerService.rowId(s.getName(), null, sid, 0L),
				BFTrackerService.rowId(t.getName(), null, tid, 0L));
	}

	static ListView down(EntityType type, long id, Object... parameter) {
		// Parameter holds key, value pairs for the operation's options. With none, only direct
		// targets are returned, as the chain test shows for 5201.
		return run(new TrackDown(), list(id), type.getName(), map(parameter), null);
	}

	/** Bill ids in the shown link nodes: sources of up nodes, all descendants of down nodes. */
	static List<Long> ids(FormView view) throws Exception {
		// The link nodes arrive as a Base64 string holding a Java-serialized list, and the
		// decoding below reverses that.
		String nodes = (String) ((Map<?, ?>) shown(view).get("customParams")).get("linknodes");
		List<Long> ids = new ArrayList<>();
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(nodes)))) {
			for (Object node : (List<?>) in.readObject()) {
				// Up nodes list their source rows as the keys of getSNodes. Any other node is cast
				// to a down node and its whole subtree is collected, which is why trackall results
				// show the deeper bills.
				if (node instanceof BFRowLinkUpNode) {
					((BFRowLinkUpNode) node).getSNodes().keySet().forEach(row -> ids.add(row.getBillId()));
				} else {
					((BFRowLinkDownNode) node).findAllChildNodes().forEach(n -> ids.add(n.getRowId().getBillId()));
				}
			}
		}
		// Sorted so that the asserts do not depend on node or map order. Duplicates are kept, so a
		// bill reached twice would appear twice.
		Collections.sort(ids);
		return ids;
	}

	static void save(String entity, Object... values) {
		// Only an id long property is declared on the ad hoc entity type. The other fields are set
		// by name from values, given as alternating name, value pairs.
		DynamicObject row = new DynamicObject(new EntityType(entity, new LongProp("id")));
		map(values).forEach(row::set);
		BusinessDataServiceHelper.save(row);
	}

	/** A cross-tenant link row (sync log or bill link) from bill sid of s to bill tid of t. */
	static void ct(String entity, long id, String s, String sTen, String sAcc, long sid, String t, String tTen,
			String tAcc, long tid, String rule) {
		// Bill link rows pass a null rule, while sync log rows in these tests pass an entity name
		// as the rule id, which matches the id that rule inserts.
		save(entity, "id", id, "sentitykey", s, "stenantcode", sTen, "saccountid", sAcc, "sbillid", sid, "tentitykey", t,
				"ttenantcode", tTen, "taccountid", tAcc, "tbillid", tid, "ruleid", rule);
	}

	static void rule(String id, String path, String s, String sTen, String t, String tTen) {
		// Type 1 rule whose source data center is the running account and whose target data center
		// is "2". The name row below stores "源" plus the source and "目标" plus the target, which
		// come back as sEntityName and tEntityName.
		DB.update(DBRoute.basedata, "INSERT INTO T_CTBOTP_ConvertRule (FId, FTenantPath, FSourceEntityNumber, "
				+ "FSourceTenant, FSourceDataCenter, FTargetEntityNumber, FTargetTenant, FTargetDataCenter, FType) "
				+ "VALUES (?,?,?,?,?,?,?,?,'1')", id, path, s, sTen, ACC, t, tTen, "2");
		DB.update(DBRoute.basedata, "INSERT INTO T_CTBOTP_CONVERTRULE_L VALUES (?,?,'zh_CN','r',?,?)", id, id, "源" + s,
				"目标" + t);
	}

	/** The given fields of each cross-tenant link, in a row, from the links or their JSON. */
	static List<Object> pick(Object links, String... fields) {
		List<Object> values = new ArrayList<>();
		// Non-strings are serialized to JSON first, so both inputs parse into the same list of
		// maps. The result runs link by link, field by field, e.g. two fields on one link give two
		// values.
		for (Map<?, ?> link : SerializationUtils.fromJsonStringToList(
				links instanceof String ? (String) links : SerializationUtils.toJsonString(links), Map.class)) {
			for (String field : fields) {
				values.add(link.get(field));
			}
		}
		return values;
	}

	@Test
	void trackUpShowsTheSourceBills() throws Exception {
		EntityType a = billType(), b = billType();
		link(a, 5001, b, 5002);
		// Tracks up from target bill 5002. Its single link yields source 5001.
		BillView view = run(new TrackUp(), new BillView(bill(b, 5002)), b.getName(), map(), null);
		assertEquals("botp_trackerresult", shown(view).get("formId"));
		assertEquals("lookup", ((Map<?, ?>) shown(view).get("customParams")).get("lookuptype"));
		assertEquals(asList(5001L), ids(view));
		// Bill 5003 has no link, so the run only leaves the no-data tip.
		assertEquals(asList("没有找到关联数据。"), run(new TrackUp(), list(5003L), b.getName(), map(), null).tips);
	}

	@Test
	void trackDownShowsTheTargetBills() throws Exception {
		EntityType a = billType(), b = billType();
		link(a, 5101, b, 5102);
		ListView view = down(a, 5101);
		assertEquals("lookdown", ((Map<?, ?>) shown(view).get("customParams")).get("lookuptype"));
		assertEquals(asList(5102L), ids(view));
	}

	@Test
	void trackDownFollowsTheChainOnlyWhenAskedAndKeepsToTheTargetBills() throws Exception {
		EntityType a = billType(), b = billType(), c = billType(), d = billType();
		link(a, 5201, b, 5202);
		link(b, 5202, c, 5203);
		link(a, 5201, d, 5204);
		// Without trackall only the direct targets 5202 and 5204 are shown, and 5203, which hangs
		// below 5202, is left out.
		assertEquals(asList(5202L, 5204L), ids(down(a, 5201)));
		assertEquals(asList(5202L, 5203L, 5204L), ids(down(a, 5201, "trackall", true)));
		// targetbill is a comma-wrapped list of entity names that limits which target types are
		// kept.
		String bc = "," + b.getName() + "," + c.getName() + ",";
		assertEquals(asList(5202L, 5203L), ids(down(a, 5201, "trackall", true, "targetbill", bc)));
		// With only b allowed, c's 5203 and d's 5204 are both dropped.
		assertEquals(asList(5202L), ids(down(a, 5201, "trackall", true, "targetbill", "," + b.getName() + ",")));
		// c is only reached below b, which is out of scope
		ListView out = down(a, 5201, "trackall", true, "targetbill", "," + c.getName() + ",");
		// No result form is shown, only the out-of-scope tip.
		assertTrue(out.shownForms.isEmpty());
		assertEquals(asList("在限定的下查单据范围内，没有找到关联数据。"), out.tips);
	}

	@Test
	void viewRightDropsBillsWithoutRightAndNamesTheirEntity() throws Exception {
		BillEntityType a = billType(), b = billType(), d = billType();
		link(a, 5301, b, 5302);
		link(a, 5301, b, 5303);
		link(a, 5301, d, 5304);
		PermissionServiceHelper.grantViewRight(b.getName(), 5302L);
		String onlyB = "," + b.getName() + ",";
		// track_checkrightbills names entities whose bills need view right. Of b's 5302 and 5303
		// only the granted 5302 stays, and d is not listed, so its 5304 is kept.
		assertEquals(asList(5302L, 5304L), ids(down(a, 5301, "track_checkrightbills", onlyB)));
		// nothing left: the right message, not the out-of-scope one for d
		link(a, 5305, b, 5303);
		link(a, 5305, d, 5306);
		// Here d's 5306 is outside the b-only scope and b's 5303 has no right, and the tip names b
		// by its display name.
		assertEquals(asList("没有“" + b.getDisplayName() + "”的查看权限，其关联单据未显示。"),
				down(a, 5305, "track_checkrightbills", onlyB, "targetbill", onlyB).tips);
	}

	@Test
	void entryRowSelectionTracksThatRowOnly() throws Exception {
		EntityType a = billType(), b = billType(), c = billType();
		BFTrackerService tracker = ServiceFactory.getService(BFTrackerService.class);
		// Entry row 1 of bill 5401 links to b's 5402, and entry row 2 links to c's 5403, which in
		// turn links on to b's 5404.
		tracker.addLink(BFTrackerService.rowId(a.getName(), "entry", 5401L, 1L), BFTrackerService.rowId(b.getName(), null, 5402L, 0L));
		tracker.addLink(BFTrackerService.rowId(a.getName(), "entry", 5401L, 2L), BFTrackerService.rowId(c.getName(), null, 5403L, 0L));
		link(c, 5403, b, 5404);
		for (boolean all : new boolean[] { false, true }) {
			ListView view = list(5401L);
			ListSelectedRow row = view.getSelectedRows().get(0);
			// Selecting entry row 2 limits tracking to that row's links, so 5402 is absent in both
			// passes, and trackall adds 5404.
			row.setEntryPrimaryKeyValue(2L);
			row.setEntryEntityKey("entry");
			assertEquals(all ? asList(5403L, 5404L) : asList(5403L), ids(run(new TrackDown(), view, a.getName(), map("trackall", all), null)));
		}
		// A whole-bill selection covers both entry rows.
		assertEquals(asList(5402L, 5403L), ids(down(a, 5401)));
	}

	@Test
	void trackDownShowsTheCrossTenantLinks() {
		EntityType a = billType();
		String s = a.getName(), t = s + "t", ten = s + "ten";
		// A bill link row and a source-side sync log row describe the same link from 5501 to 5502
		// in tenant ten. The tenant row gives the target tenant name, and rule gives both entity
		// names.
		ct("bos_ctbotp_billlk", 5501, s, TEN, ACC, 5501, t, ten, "2", 5502, null);
		ct("bos_ctbotp_synclog_s", 5503, s, TEN, ACC, 5501, t, ten, "2", 5502, s);
		save("ctsy_tenant", "id", 5504L, "tenantid", ten, "name", "乙");
		rule(s, null, s, TEN, t, ten);
		assertEquals(asList(5502L, "乙", "源" + s, "目标" + t), pick(((Map<?, ?>) shown(down(a, 5501)).get("customParams"))
				.get("ctlinkbills"), "tBillId", "tTenantName", "sEntityName", "tEntityName"));
	}

	@Test
	void crossTenantLinksUpAndDown() {
		String s = billType().getName(), t = s + "t", ten = s + "ten", path = s + "p";
		// up: target-side log rows of this tenant and account; names under the tenant path's tenants
		ct("bos_ctbotp_synclog_t", 5601, s, ten, "2", 5601, t, TEN, ACC, 5602, s);
		// Same target 5602 but from account "other", so only source 5601 is returned.
		ct("bos_ctbotp_synclog_t", 5603, s, ten, "2", 5603, t, TEN, "other", 5602, s);
		EntityType tenant = new EntityType("tenant", new LongProp("id"));
		save("ctbotp_tenantpath", "id", 5604L, "number", path, "sourcetenant",
				new DynamicObject(tenant).set("tenantid", ten).set("accountid", "2"), "targettenant",
				new DynamicObject(tenant).set("tenantid", TEN).set("accountid", ACC));
		// Neither side's tenant matches "wrong", yet the names still resolve, as the assert below
		// shows.
		rule(s, path, s, "wrong", t, "wrong");
		assertEquals(asList(5601L, "源" + s, "目标" + t), pick(CtTrackUpManage.getCtBotpLinkBill(true, t,
				singleton(5602L)), "sBillId", "sEntityName", "tEntityName"));
		// down: source-side log rows whose target the link service lists
		ct("bos_ctbotp_billlk", 5605, t, TEN, ACC, 5605, s, ten, "2", 5606, null);
		ct("bos_ctbotp_synclog_s", 5607, t, TEN, ACC, 5605, s, ten, "2", 5606, s);
		// Both log rows leave 5605, but only 5606 also has a bill link row, so 5609 is dropped.
		ct("bos_ctbotp_synclog_s", 5608, t, TEN, ACC, 5605, s, ten, "2", 5609, s);
		assertEquals(asList(5606L), pick(CtTrackUpManage.getCtBotpLinkBill(false, t, singleton(5605L)), "tBillId"));
		// null: no link either way, or no bill name (type 2 rule)
		ct("bos_ctbotp_synclog_s", 5610, t, TEN, ACC, 5610, s, ten, "2", 5611, s);
		// Log row 5610 has no bill link row, and no target-side log row points at 5610.
		assertNull(CtTrackUpManage.getCtBotpLinkBill(false, t, singleton(5610L)));
		assertNull(CtTrackUpManage.getCtBotpLinkBill(true, t, singleton(5610L)));
		ct("bos_ctbotp_synclog_t", 5612, s, ten, "2", 5612, t, TEN, ACC, 5613, t);
		// Inserted with only an id and type, keyed by the entity name t, which is also the rule id
		// of log row 5612.
		DB.update(DBRoute.basedata, "INSERT INTO T_CTBOTP_ConvertRule (FId, FType) VALUES (?, '2')", t);
		assertNull(CtTrackUpManage.getCtBotpLinkBill(true, t, singleton(5613L)));
	}
}
