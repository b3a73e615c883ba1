/*
 * Tests the big-data push task, job progress messages and custom parameter reads. run stores
 * serialized PushArgs in the progress cache under a process id and then executes PushBigDataTask
 * for a job id. The asserts read the task store's progress, custom data and result, plus the
 * cache's finished or error entries. The error test swaps the registered ConvertService for a
 * throwing proxy and puts the original back in finally.
 */
package kd.bos.util.botp;

import static kd.bos.param.impl.ParameterReaderServiceImpl.saveCustomParameter;
import static kd.bos.util.botp.CustomParamsUtil.*;
import static kd.bos.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.botp.runtime.*;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.exception.KDBizException;
import kd.bos.form.operate.botp.PushBigDataTask;
import kd.bos.schedule.executor.*;
import kd.bos.service.ServiceFactory;
import kd.bos.service.botp.ConvertService;

public class BotpUtilTest {
	/**
	 * Task store shared across tests, holding progress, message and custom data per job id.
	 */
	static final TaskDaoImpl DAO = ExecutorService.getInstance().getObjectFactory().getTaskDao();

	static String run(String job, String pid, BillEntityType src, BillEntityType tgt, long bill) {
		PushArgs args = new PushArgs();
		args.setSourceEntityNumber(src.getName());
		args.setTargetEntityNumber(tgt.getName());
		args.setAutoSave(true);
		args.setTaskId(pid);
		args.setCurrentOrgId(77);
		args.getSelectedRows().add(new ListSelectedRow(bill, true));
		String json = SerializationUtils.toJsonString(args);
		// The task finds its args by pid under the key PushArgs, and receives the pid through
		// PushArgs_taskId.
		ConvertOpProgressCache.put(pid, "PushArgs", json);
		PushBigDataTask task = new PushBigDataTask();
		task.setTaskId(job);
		long org = RequestContext.get().getOrgId();
		task.execute(new RequestContext("tenant", "1"), map("PushArgs_taskId", pid));
		// After execution the current context carries org 77 from the args, so the previous org is
		// put back to keep other tests unaffected.
		assertEquals(77, RequestContext.get().getOrgId());
		RequestContext.get().setOrgId(org);
		return json;
	}

	static ConvertOperationResult result(String job) {
		// The task stores its result as JSON in the job's custom data.
		return SerializationUtils.fromJsonString((String) DAO.getCustomData(job).get("ConvertOperationResult"),
				ConvertOperationResult.class);
	}

	@Test
	public void pushBigDataTask() {
		BillEntityType src = billType(), tgt = billType();
		rule(src, tgt);
		bill(src, 7101);
		String json = run("butj-1", "butp-1", src, tgt, 7101);
		assertEquals(100, DAO.getProgress("butj-1"));
		assertEquals(json, DAO.getCustomData("butj-1").get("pushArgs"));
		assertEquals(1, result("butj-1").getTargetBillIds().size());
		assertEquals(true, ConvertOpProgressCache.get("butp-1", "finished"));
	}

	@Test
	public void pushBigDataTaskErrors() {
		BillEntityType src = billType();
		Object server = ServiceFactory.SERVICES.get(ConvertService.class);
		try {
			// A business exception's message becomes the result message. A plain runtime exception
			// with a cause instead ends the cache's error text with the cause message and leaves
			// no result.
			for (RuntimeException e : new RuntimeException[] { new KDBizException("biz"), new RuntimeException("x", new IllegalStateException("inner")) }) {
				// The proxy throws e from every method call.
				ServiceFactory.SERVICES.put(ConvertService.class, Proxy.newProxyInstance(getClass().getClassLoader(),
						new Class<?>[] { ConvertService.class }, (p, m, a) -> { throw e; }));
				run("butj-" + e.getMessage(), "butp-" + e.getMessage(), src, src, 7102);
			}
		} finally {
			ServiceFactory.SERVICES.put(ConvertService.class, server);
		}
		assertFalse(result("butj-biz").isSuccess());
		assertEquals("biz", result("butj-biz").getMessage());
		assertTrue(((String) ConvertOpProgressCache.get("butp-x", "error")).endsWith(": inner"));
		assertEquals(100, DAO.getProgress("butj-x"));
		assertFalse(DAO.getCustomData("butj-x").containsKey("ConvertOperationResult"));
		PushBigDataTask task = new PushBigDataTask();
		// Rerunning with pid x, or with no pid at all, throws.
		assertThrows(RuntimeException.class, () -> task.execute(RequestContext.get(), map("PushArgs_taskId", "butp-x")));
		assertThrows(RuntimeException.class, () -> task.execute(RequestContext.get(), map()));
	}

	@Test
	public void setProgressMessage() {
		// Arguments are job, percent, saved bills and total rows, e.g. 3 and 12 appear in the
		// message.
		JobFormProgressUtil.setProgress("butj-4", 30, 3, 12);
		assertEquals(30, DAO.getProgress("butj-4"));
		assertEquals("已保存 3 张单据，总条数 12", DAO.getMessage("butj-4"));
	}

	@Test
	public void customParams() {
		saveCustomParameter(KEY_IGNORENOUSESB, "true");
		assertEquals(true, getWriteBackParam(KEY_IGNORENOUSESB));
		assertEquals(true, getBooleanCusParams(KEY_IGNORENOUSESB));
		// Never saved in this test, yet it reads true.
		assertEquals(true, getWriteBackParam(KEY_BOTP_CHECKRULE_MATCH));
	}

	@Test
	public void customParamsEdges() {
		saveCustomParameter(KEY_BOTP_WRITEBACK_MAX_COUNT, "true");
		// Saved as "true", yet it reads false for this key.
		assertEquals(false, getWriteBackParam(KEY_BOTP_WRITEBACK_MAX_COUNT));
		saveCustomParameter(KEY_ISOPEN, " ");
		assertEquals(true, getBooleanCusParams(KEY_ISOPEN));
		saveCustomParameter("botp_test_param", "v");
		assertEquals("v", getCustomParamsParamByKey("botp_test_param"));
		// An unset key reads as an empty string, not null.
		assertEquals("", getCustomParamsParamByKey("botp_test_unset"));
	}
}
