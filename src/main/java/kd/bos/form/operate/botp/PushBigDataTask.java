/*
 * Scheduled task that runs a push conversion in the background. execute receives only a task id
 * and reads the serialized PushArgs from the progress cache under that id. It binds the job id and
 * org to the request context and then runs ConvertServiceHelper.push. Failures are turned into a
 * failed result or a progress error, and afterwards both the progress cache and the job are marked
 * finished.
 */
package kd.bos.form.operate.botp;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.runtime.ConvertOpProgressCache;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.util.botp.JobFormProgressUtil;

public class PushBigDataTask extends AbstractTask{
    /**
     * Arguments of the current run, set from the cache in execute and given this job's task id.
     */
    private PushArgs pushArgs;
    private static final Log log = LogFactory.getLog(PushBigDataTask.class);
    
    @Override
    public void execute(final RequestContext rc, final Map<String, Object> params) throws KDBizException{
        String paramKey = PushArgs.class.getSimpleName();
        // Params carry only an id under "PushArgs_taskId"; the arguments themselves are kept in
        // the progress cache under that id and the key "PushArgs".
        Object pushArgsTaskId = params.get(paramKey + "_taskId");
        if (pushArgsTaskId == null) {
            throw new RuntimeException("PushBigDataTask execute error, pushArgs taskId is null");
        }
        String pushArgsStr = ConvertOpProgressCache.getParamAndClear(pushArgsTaskId.toString(), paramKey);
        // A missing id or blank arguments throw before the try, so neither the progress cache nor
        // the job is marked finished in these cases.
        if (StringUtils.isBlank(pushArgsStr)) {
            throw new RuntimeException("PushBigDataTask execute error, pushArgs is null");
        }
        this.pushArgs = SerializationUtils.fromJsonString(pushArgsStr, PushArgs.class);
        // The scheduler's task id is stored so JobFormProgressUtil updates this job at the end.
        pushArgs.setJobTaskId(this.taskId);
        // The org is set on rc before copyAndSet so the context installed for this thread carries
        // it.
        rc.setOrgId(pushArgs.getCurrentOrgId());
        RequestContext.copyAndSet(rc);
        ConvertOperationResult result = null;
        try {
            //下推计算
             result = ConvertServiceHelper.push(pushArgs);
        }catch(KDBizException exp) {
            // A business exception becomes a failed result with its message; the progress-cache
            // error flag is not set on this path.
            result = new ConvertOperationResult();
            result.setSuccess(false);
            result.setMessage(exp.getMessage());
            log.error("PushBigDataTask-KDBizException",exp);
        }catch (Throwable exp) {
            // For any other throwable the innermost cause's message goes into the progress-cache
            // error, and result stays null, which is what JobFormProgressUtil then receives.
            Throwable cause = this.getCause(exp);
            String errMessage = String.format(ResManager.loadKDString("操作执行遇到未知错误，请联系管理员查看错误日志: %s",
                    "PushBigDataTask_0", "bos-botp-business", new Object[0]), cause.getMessage());
            ConvertOpProgressCache.setError(pushArgs.getTaskId(), true, errMessage);
            log.error(errMessage,exp);
        }
        //更新进度标识
        ConvertOpProgressCache.setFinished(pushArgs.getTaskId(), true);
        //更新任务进度
        JobFormProgressUtil.setFinished(pushArgs.getJobTaskId(), pushArgsStr, result);
    }
    
    /**
     * Follows the getCause chain to its end; a wrapper around a wrapper around an SQLException
     * returns the SQLException, and an exception with no cause returns itself.
     */
    private Throwable getCause (Throwable exp) {
        Throwable cause = exp;
        while(cause.getCause() != null) {
            cause = cause.getCause();
        }
        return cause;
    }

}
