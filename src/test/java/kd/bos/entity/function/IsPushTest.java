/*
 * Exercises the IsPush formula function against links added straight into BFTrackerService, all
 * pointing at row 0 of bill 7999 of the shared TGT type. A plain BOSExpressionContext asks about
 * one bill. A ValidateExpressionContext asks about a whole entity set and caches the targets in
 * the local var Is_Push_TargetBills. The entrykey and rowindex options switch to per-row checks
 * that record messages in the ExistPushLink result.
 */
package kd.bos.entity.function;

import static kd.bos.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.*;
import kd.bos.entity.formula.*;
import kd.bos.entity.validate.*;
import kd.bos.service.ServiceFactory;
import kd.bos.service.botp.BFTrackerService;

public class IsPushTest {
	static final String TGT = billType().getName();

	static void link(EntityType type, String entry, Long bill, long row) {
		// A null entry key links the whole bill, using row 0; an entry key links that entry row.
		ServiceFactory.getService(BFTrackerService.class).addLink(BFTrackerService.rowId(type.getName(), entry, bill, row),
				BFTrackerService.rowId(TGT, null, 7999L, 0L));
	}

	static DynamicObject row(DynamicObject parent, String key, long id) {
		// The child row's type is the parent type's property of that key, so this builds entry
		// rows on a bill and sub-entry rows on an entry row.
		DynamicObject row = new DynamicObject((EntityType) ((EntityType) parent.getDataEntityType()).findProperty(key)).set("id", id);
		parent.getDynamicObjectCollection(key).add(row);
		return row;
	}

	static Object call(ExpressionContext ctx) {
		return new IsPush().getInstance(ctx).call();
	}

	static ValidateExpressionContext ctx(MainEntityType type, Object active, DynamicObject[] set, String... vars) {
		OperateOption option = OperateOption.create();
		for (int i = 0; i < vars.length; i += 2) {
			option.setVariableValue(vars[i], vars[i + 1]);
		}
		return new ValidateExpressionContext(new RowDataModel(type, active), new ValidateContext(option, new ExtendedDataEntitySet(set)));
	}

	static String errors(ValidateExpressionContext ctx) {
		// Null when IsPush recorded no ExistPushLink result; otherwise each error is written as
		// level then message, joined by commas.
		ValidateResult r = ctx.getValidateContext().getValidateResults().get("ExistPushLink");
		return r == null ? null : r.getAllErrorInfo().stream().map(e -> e.getLevel() + e.getMessage()).collect(Collectors.joining(","));
	}

	@Test
	public void isPushOutsideValidator() {
		BillEntityType type = billType();
		link(type, null, 7001L, 0);
		assertEquals(true, call(new BOSExpressionContext(new RowDataModel(type, bill(type, 7001)))));
		assertEquals(false, call(new BOSExpressionContext(new RowDataModel(type, bill(type, 7002)))));
	}

	@Test
	public void validatorBatch() {
		BillEntityType type = billType();
		DynamicObject a = bill(type, 7011), b = bill(type, 7012), set[] = { a, b, bill(type, 7013) };
		link(type, null, 7011L, 0);
		link(type, null, 7013L, 0);
		ValidateExpressionContext first = ctx(type, a, set), later = ctx(type, b, set);
		assertEquals(true, call(first));
		// The first call fills the cache for the whole set, holding only the linked bills 7011 and
		// 7013.
		assertEquals(new HashSet<>(Arrays.asList(7011L, 7013L)), ((Map<?, ?>) first.getLoaclVars().get("Is_Push_TargetBills")).keySet());
		link(type, null, 7012L, 0);
		later.getLoaclVars().putAll(first.getLoaclVars());
		// Bill 7012 is linked after the cache was filled. Copying the first context's vars into
		// later makes it answer from that cache, so it still returns false.
		assertEquals(false, call(later));
	}

	@Test
	public void rowChecks() {
		BillEntityType type = billType();
		DynamicObject bill = bill(type, 7021), set[] = { bill }, e0 = row(bill, "entry", 7022), e1 = row(bill, "entry", 7023);
		row(bill, "entry", 7024);
		row(e1, "subentry", 7026);
		DynamicObject s = row(e1, "subentry", 7027);
		link(type, "entry", 7021L, 7023);
		link(type, "entry", 7021L, 7024);
		link(type, "subentry", 7021L, 7027);
		// Entry rows 7022, 7023 and 7024 sit at indices 0, 1 and 2, and 7023 and 7024 are linked.
		// The out-of-range index 9 adds nothing, and with levelId 1 the messages for rows 2 and 3
		// come back as warnings.
		ValidateExpressionContext ctx = ctx(type, e0, set, "entrykey", "entry", "rowindex", "[0,1,2,9]", "levelId", "1");
		assertEquals(true, call(ctx));
		assertEquals("Warning第2行：存在关联关系。,Warning第3行：存在关联关系。", errors(ctx));
		// parentindex 1 picks entry 7023, whose sub-entry rows are 7026 and 7027. Only 7027 is
		// linked, and without levelId its message is an error.
		ctx = ctx(type, s, set, "entrykey", "subentry", "parentindex", "1", "rowindex", "[0,1]");
		assertEquals(true, call(ctx));
		assertEquals("Error第2行：存在关联关系。", errors(ctx));
		// Only the unlinked row 7022 is checked, so the answer is false and no result is recorded.
		ctx = ctx(type, bill, set, "entrykey", "entry", "rowindex", "[0]");
		assertEquals(false, call(ctx));
		assertNull(errors(ctx));
	}

	@Test
	public void falseCases() {
		BillEntityType type = billType();
		DynamicObject noId = new DynamicObject(type), loose = new DynamicObject((EntityType) type.findProperty("entry"));
		row(noId, "entry", 7031);
		link(type, "entry", null, 7031);
		for (DynamicObject active : new DynamicObject[] { loose, noId }) {
			// Neither a bill with no id nor an entry row with no parent counts as pushed, although
			// a link with a null bill id exists.
			assertEquals(false, call(ctx(type, active, new DynamicObject[] { noId }, "entrykey", "entry", "rowindex", "[0]")));
		}
		BillEntityType strKey = new BillEntityType("isPush_strKey", () -> "id", "app", "x", "org", "billno", "billtype");
		EntityMetadataCache.register(strKey);
		link(strKey, null, 7032L, 0);
		// A primary key not given as a LongProp gives false, even though 7032 has a link.
		assertEquals(false, call(new BOSExpressionContext(new RowDataModel(strKey, new DynamicObject(strKey).set("id", 7032L)))));
	}
}
