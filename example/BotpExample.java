/*
 * Runs each conversion operation once against a demo_order type and a demo_delivery type joined by
 * one rule, printing what every run left on its view. Push runs three times: once with the route
 * dialog and twice hidden. Then the big-data task reads its args from the progress cache,
 * TrackDown decodes the downstream nodes of bill 1, and IsPush is asked about a saved order and an
 * unsaved one. Types, rule and bills are stored first because every later step looks them up by
 * entity number.
 */
import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;
import kd.bos.entity.botp.runtime.ConvertOpProgressCache;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.args.PushArgsFactory;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.formula.BOSExpressionContext;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.function.IsPush;
import kd.bos.entity.property.LongProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.form.operate.botp.Push;
import kd.bos.form.operate.botp.PushBigDataTask;
import kd.bos.form.operate.botp.TrackDown;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.mvc.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.schedule.executor.ExecutorService;
import kd.bos.schedule.executor.TaskDaoImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

/** Plays the host: registers two bill types and a rule, stores two bills, then runs each job once. */
public class BotpExample {
	/**
	 * Arguments are the entity number, a long primary key named id, the app, a display name, then
	 * the org, bill number and bill type field names.
	 */
	static final BillEntityType ORDER = new BillEntityType("demo_order", new LongProp("id"), "demo", "销售订单", "org", "billno", "billtype");
	static final BillEntityType DELIVERY = new BillEntityType("demo_delivery", new LongProp("id"), "demo", "发货单", "org", "billno", "billtype");

	public static void main(String[] args) throws Exception {
		EntityMetadataCache.register(ORDER);
		EntityMetadataCache.register(DELIVERY);
		// The rule's source and target give Push its only route, demo_order to demo_delivery;
		// without it PushTest expects a no-route tip instead of a form.
		ConvertMetaServiceHelper.save(new ConvertRuleMetadata("rule_order_delivery", "订单生成发货单", "demo_order", "demo_delivery"));
		// Only bills 1 and 2 are saved; order 3 below stays unsaved as the not-pushed case.
		BusinessDataServiceHelper.save(new DynamicObject(ORDER).set("id", 1L).set("billno", "SO-001"),
				new DynamicObject(ORDER).set("id", 2L).set("billno", "SO-002"));

		System.out.println("== Push (dialog), two bills selected");
		print(run(new Push(), list(1L, 2L), new HashMap<>()));

		// hidepushform with a targetbill makes Push convert straight to demo_delivery with no
		// dialog. PushTest expects one bill to open the saved target in edit status, and two bills
		// to open the botp_convertresult summary.
		Map<String, Object> hidden = new HashMap<>();
		hidden.put("hidepushform", true);
		hidden.put("targetbill", "demo_delivery");
		System.out.println("== Push (hidden), one bill");
		print(run(new Push(), list(1L), hidden));
		System.out.println("== Push (hidden), two bills");
		print(run(new Push(), list(1L, 2L), hidden));

		System.out.println("== PushBigDataTask");
		PushArgs pushArgs = PushArgsFactory.newInstances();
		pushArgs.setSourceEntityNumber("demo_order");
		pushArgs.setTargetEntityNumber("demo_delivery");
		pushArgs.setAutoSave(true);
		pushArgs.setTaskId("progress-1");
		pushArgs.setJobTaskId("job-1");
		pushArgs.getSelectedRows().add(new ListSelectedRow(2L, true));
		// The task gets only the progress id, through PushArgs_taskId, and reads the JSON args
		// from ConvertOpProgressCache under that id and the key PushArgs, so the put must come
		// before execute.
		ConvertOpProgressCache.put("progress-1", "PushArgs", SerializationUtils.toJsonString(pushArgs));
		PushBigDataTask task = new PushBigDataTask();
		// job-1 is also the job task id in the args and the key that progress and custom data are
		// read back under.
		task.setTaskId("job-1");
		Map<String, Object> params = new HashMap<>();
		params.put("PushArgs_taskId", "progress-1");
		task.execute(RequestContext.get(), params);
		TaskDaoImpl taskDao = ExecutorService.getInstance().getObjectFactory().getTaskDao();
		System.out.println("progress " + taskDao.getProgress("job-1") + ", custom data " + taskDao.getCustomData("job-1").keySet());

		System.out.println("== TrackDown from bill 1");
		FormView trackView = run(new TrackDown(), list(1L), new HashMap<>());
		// linknodes is a Base64 string of a Java-serialized list of down nodes, so it is decoded
		// and read back with ObjectInputStream.
		String nodes = (String) trackView.shownForms.get(0).getCustomParams().get("linknodes");
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(nodes)))) {
			for (Object node : (List<?>) in.readObject()) {
				for (BFRowLinkDownNode target : ((BFRowLinkDownNode) node).findAllChildNodes()) {
					// Each child row id carries a table id, which is mapped back to its entity
					// number, and the target bill id.
					System.out.println("target " + EntityMetadataCache.loadTableDefine(target.getRowId().getMainTableId())
							.getEntityNumber() + " #" + target.getRowId().getBillId());
				}
			}
		}

		System.out.println("== IsPush()");
		DynamicObject unpushed = new DynamicObject(ORDER).set("id", 3L);
		// An empty QFilter array loads every demo_order bill; the first one is checked alongside
		// the unsaved order 3.
		for (DynamicObject bill : new DynamicObject[] { BusinessDataServiceHelper.load("demo_order", "id", new kd.bos.orm.query.QFilter[0])[0], unpushed }) {
			Object answer = new IsPush().getInstance(new BOSExpressionContext(new RowDataModel(ORDER, bill))).call();
			System.out.println("bill " + bill.getPkValue() + ": " + answer);
		}
	}

	static ListView list(Long... billIds) {
		ListSelectedRowCollection rows = new ListSelectedRowCollection();
		for (Long id : billIds) {
			rows.add(new ListSelectedRow(id, true));
		}
		return new ListView(rows);
	}

	/** The host's run of an operation: initialize with the operation's args, then invoke. */
	static FormView run(DefaultDynamicFormOperate operate, FormView view, Map<String, Object> parameter) {
		Map<String, Object> args = new HashMap<>();
		args.put("view", view);
		args.put("entityId", "demo_order");
		// Any operation other than Push is given the trackdown key.
		args.put("operateKey", operate instanceof Push ? "push" : "trackdown");
		args.put("parameter", parameter);
		operate.initialize(args);
		operate.invokeOperate();
		return view;
	}

	static void print(FormView view) {
		for (FormShowParameter form : view.shownForms) {
			// A round trip through JSON reads every show-parameter class as one map. Status and
			// pkId are printed only when a status is present, as for an opened target bill.
			Map<?, ?> shown = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(form), Map.class);
			System.out.println("form " + shown.get("formId") + " [" + shown.get("caption") + "] "
					+ ((Map<?, ?>) shown.get("openStyle")).get("showType")
					+ (shown.containsKey("status") ? " " + shown.get("status") + " pk=" + shown.get("pkId") : "")
					+ " " + shown.get("customParams"));
		}
		view.tips.forEach(tip -> System.out.println("tip " + tip));
		view.errors.forEach(error -> System.out.println("error " + error));
	}
}
