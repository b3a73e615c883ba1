package kd.bos;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.LongProp;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.mvc.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

/** Test data the host would hold: unique bill types, saved bills and rules, and the operation runner. */
public class Fixture {
	private static int next;

	/** A registered bill type: fields billno, billtype, org; entry "entry" holding sub-entry "subentry". */
	public static BillEntityType billType() {
		next++;
		BillEntityType type = new BillEntityType("bill_" + next, new LongProp("id"), "app", "单据" + next, "org",
				"billno", "billtype");
		type.addFields("org").addEntry(new EntityType("entry", new LongProp("id"))
				.addEntry(new SubEntryType("subentry", new LongProp("id"))));
		EntityMetadataCache.register(type);
		return type;
	}

	/** A saved bill. */
	public static DynamicObject bill(EntityType type, long id) {
		DynamicObject bill = new DynamicObject(type).set("id", id).set("billno", "NO-" + id);
		BusinessDataServiceHelper.save(bill);
		return bill;
	}

	/** A saved, enabled and visible rule. */
	public static ConvertRuleMetadata rule(EntityType source, EntityType target) {
		ConvertRuleMetadata rule = new ConvertRuleMetadata("rule_" + (++next), "rule " + next, source.getName(),
				target.getName());
		ConvertMetaServiceHelper.save(rule);
		return rule;
	}

	public static ListView list(Long... billIds) {
		ListSelectedRowCollection rows = new ListSelectedRowCollection();
		for (Long id : billIds) {
			rows.add(new ListSelectedRow(id, true));
		}
		return new ListView(rows);
	}

	public static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> map = new HashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	/** Runs an operation as the host does: initialize with its args, then invoke. */
	public static <T extends FormView> T run(DefaultDynamicFormOperate operate, T view, String entityId,
			Map<String, Object> parameter, OperateOption option) {
		operate.initialize(map("view", view, "entityId", entityId, "operateKey", "op", "parameter", parameter,
				"option", option));
		operate.invokeOperate();
		return view;
	}

	/** The last form the view was asked to show, as its JSON fields (formId, caption, openStyle, customParams...). */
	public static Map<?, ?> shown(FormView view) {
		return SerializationUtils.fromJsonString(
				SerializationUtils.toJsonString(view.shownForms.get(view.shownForms.size() - 1)), Map.class);
	}
}
