/*
 * Client-side entry points for push, draw and related bill-conversion operations. Each remote
 * method serializes its argument object to JSON and looks up the source entity's MainEntityType to
 * get its app id. It then calls the ConvertService method of the same name in that app through
 * DispatchServiceHelper and deserializes the returned JSON string into the result type. The two
 * mutex methods do not serialize anything. They call ConvertService obtained from ServiceFactory
 * directly with the bill form id and a set of source bill ids.
 */
package kd.bos.servicehelper.botp;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.runtime.BeforeDrawArgs;
import kd.bos.entity.botp.runtime.BeforeDrawOpResult;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.DrawArgs;
import kd.bos.entity.botp.runtime.GetTargetOptionalOrgsArgs;
import kd.bos.entity.botp.runtime.GetTargetOptionalOrgsResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.service.ServiceFactory;
import kd.bos.service.botp.ConvertService;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.sdk.annotation.SdkPublic;

/**
 * 单据转换服务助手类
 *
 */
@SdkPublic
public class ConvertServiceHelper {
	
	/**
	 * The source entity number must resolve to metadata, because its app id decides where the call
	 * is routed. The JSON reply is read back as a list of ConvertRuleElement.
	 */
	public static List<ConvertRuleElement> checkRunRuleCondition(PushArgs args){
		String argsJson = SerializationUtils.toJsonString(args);
		MainEntityType dt = EntityMetadataCache.getDataEntityType(args.getSourceEntityNumber());
		// The service is addressed by its simple class name and the method by a string literal, so
		// a rename on the service side is not caught at compile time.
		String resultStr = (String) DispatchServiceHelper.invokeBOSService(dt.getAppId(),
				ConvertService.class.getSimpleName(), "checkRunRuleCondition", new Object[] { argsJson });
		return SerializationUtils.fromJsonStringToList(resultStr, ConvertRuleElement.class);
	}
	
	public static ConvertOperationResult push(PushArgs pushArgs) {
		String argsJson = SerializationUtils.toJsonString(pushArgs);
		MainEntityType dt = EntityMetadataCache.getDataEntityType(pushArgs.getSourceEntityNumber());
		String resultStr = (String) DispatchServiceHelper.invokeBOSService(dt.getAppId(),
				ConvertService.class.getSimpleName(), "push", new Object[] { argsJson });
		return SerializationUtils.fromJsonString(resultStr, ConvertOperationResult.class);
	}
	
	/**
	 * Follows the same routing and serialization as push and differs only in the remote method
	 * name "pushAndSave".
	 */
	public static ConvertOperationResult pushAndSave(PushArgs pushArgs) {
		String argsJson = SerializationUtils.toJsonString(pushArgs);
		MainEntityType dt = EntityMetadataCache.getDataEntityType(pushArgs.getSourceEntityNumber());
		String resultStr = (String) DispatchServiceHelper.invokeBOSService(dt.getAppId(),
				ConvertService.class.getSimpleName(), "pushAndSave", new Object[] { argsJson });
		return SerializationUtils.fromJsonString(resultStr, ConvertOperationResult.class);
	}

	public static ConvertOperationResult beforeDraw(BeforeDrawArgs beforeDrawArgs) {
		String argsJson = SerializationUtils.toJsonString(beforeDrawArgs);
		MainEntityType dt = EntityMetadataCache.getDataEntityType(beforeDrawArgs.getSourceEntityNumber());
		String resultStr = (String) DispatchServiceHelper.invokeBOSService(dt.getAppId(),
				ConvertService.class.getSimpleName(), "beforeDraw", new Object[] { argsJson });
		// The reply is deserialized as BeforeDrawOpResult, so callers that need its extra data can
		// downcast the returned ConvertOperationResult.
		return SerializationUtils.fromJsonString(resultStr, BeforeDrawOpResult.class);
	}
	
	public static ConvertOperationResult draw(DrawArgs drawArgs) {
		String argsJson = SerializationUtils.toJsonString(drawArgs);
		MainEntityType dt = EntityMetadataCache.getDataEntityType(drawArgs.getSourceEntityNumber());
		String resultStr = (String) DispatchServiceHelper.invokeBOSService(dt.getAppId(),
				ConvertService.class.getSimpleName(), "draw", new Object[] { argsJson });
		return SerializationUtils.fromJsonString(resultStr, ConvertOperationResult.class);
	}
	
	/**
	 * Routed by the source entity's app like the other calls, with a JSON reply read as
	 * GetTargetOptionalOrgsResult.
	 */
	public static GetTargetOptionalOrgsResult getTargetOptionalOrgs(GetTargetOptionalOrgsArgs args) {
		String argsJson = SerializationUtils.toJsonString(args);
		MainEntityType dt = EntityMetadataCache.getDataEntityType(args.getSourceEntityNumber());
		String resultStr = (String) DispatchServiceHelper.invokeBOSService(dt.getAppId(),
				ConvertService.class.getSimpleName(), "getTargetOptionalOrgs", new Object[] { argsJson });
		return SerializationUtils.fromJsonString(resultStr, GetTargetOptionalOrgsResult.class);
	}
	
	/**
	 * 单据转换全局锁
	 */
	public static Map<String, Map<String, Object>> requirePushMutex(String billFormId,
			Set<String> srcBillIds, boolean isStrict) {
		// Forwards the form id, the source bill ids and the strictness flag unchanged, and returns
		// the service's per-key result map.
		ConvertService service = ServiceFactory.getService(ConvertService.class);
		return service.requirePushMutex(billFormId, srcBillIds, isStrict);
	}
	
	/**
	 * 开放给外部使用的接口
	 */
	public static Map<String, Boolean> releasePushMutex(String billFormId, Set<String> srcBillIds) {
		// Takes the same form id and id set as requirePushMutex and returns the service's per-key
		// Boolean results.
		ConvertService service = ServiceFactory.getService(ConvertService.class);
		return service.releasePushMutex(billFormId, srcBillIds);
	}
	

}
