/*
 * Reads conversion switches from the custom-parameter cache through one shared static
 * ParameterReaderServiceImpl. Only four keys have built-in defaults in the static properties map;
 * the remaining constants are looked up only through getBooleanCusParams or
 * getCustomParamsParamByKey. Any exception during a lookup is logged and swallowed, and the caller
 * gets a default value instead.
 */
package kd.bos.util.botp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.param.CustomParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.param.impl.ParameterReaderServiceImpl;

import org.apache.commons.collections.MapUtils;

/**
 * 自定义参数控制工具类-方法
 */
public class CustomParamsUtil {

	private static final Log log = LogFactory.getLog(CustomParamsUtil.class);

	public static final  String KEY_ISOPEN = "BOS_BOTP_LINK_LOG";
	public static final  String KEY_IGNORENOUSESB = "BOS_BOTP_IGNORE_NOUSE_SB";
	public static final  String KEY_BUILD_LINKUPNODES_ENTRY = "BOS_BOTP_LINKUPNODES_ENTRY";
	public static final  String KEY_NetworkCtrl_No_Rec = "BOS_BOTP_NETWORKCTRL_NO_REC";
	public static final  String KEY_AUTO_PUSH_NOHIDE_AUDIT = "BOS_BOTP_AUTOPUSH_NOHIDE_AUDIT";
	public static final  String KEY_BOTP_CHECKRULE_MATCH = "BOS_BOTP_CHECKRULE_MATCH";
	//回写，数量控制参数key，自定义
	public static final  String KEY_BOTP_WRITEBACK_MAX_COUNT = "KEY_BOTP_WRITEBACK_MAX_COUNT";
	//回写，超多数量控制参数开关
	public static final  String KEY_BOTP_WRITEBACK_MAX_COUNT_OFF = "KEY_BOTP_WRITEBACK_MAX_COUNT_OFF";


	private static ParameterReaderServiceImpl parameterReaderService = new ParameterReaderServiceImpl();
	// 参数key及其默认值
	private static Map<String , String> properties = new HashMap<>(8);

	static{
		properties.put(KEY_ISOPEN,String.valueOf(Boolean.TRUE));
		properties.put(KEY_IGNORENOUSESB,String.valueOf(Boolean.FALSE));
		properties.put(KEY_BUILD_LINKUPNODES_ENTRY,String.valueOf(Boolean.FALSE));
		properties.put(KEY_BOTP_CHECKRULE_MATCH,String.valueOf(Boolean.TRUE));
	}

	public static Boolean getWriteBackParam(String keyStr) {
		// Keys without a default, such as KEY_BOTP_WRITEBACK_MAX_COUNT_OFF, return FALSE here
		// without any cache lookup.
		if(!properties.containsKey(keyStr)){
			return Boolean.FALSE;
		}

		Map<String, Boolean> wbParams = getWriteBackParams();
		return wbParams.get(keyStr);
	}

	public static Map<String, Boolean> getWriteBackParams() {
		Map<String ,Boolean> paramsMaps = new HashMap<>(8);
		try {
			CustomParam customParam = new CustomParam();
			// All defaulted keys are fetched in a single cache query rather than one at a time.
			customParam.setSearchKeySet(properties.keySet());
			Map<String, String> customParamResult = parameterReaderService.loadCustomParameterFromCache(customParam);
			for (Map.Entry<String,String> entry:properties.entrySet()) {
				// A cached value overrides the default. Boolean.valueOf accepts only "true" in any
				// case, so a cached "TRUE" gives true while "1" or "yes" give false.
				paramsMaps.put(entry.getKey(), Boolean.valueOf(customParamResult.getOrDefault(entry.getKey(),entry.getValue())));
			}
		}catch (Exception e){
			log.error(e);
		}
		return paramsMaps;
	}


	public static Boolean getBooleanCusParams(String paramKey){
		// The starting value is the key's default when it has one and false otherwise, so an
		// unknown key with nothing cached yields false.
		boolean val = Boolean.parseBoolean(properties.getOrDefault(paramKey, String.valueOf(Boolean.FALSE)));
		try {
			Set<String> keySet = new HashSet<>(1);
			keySet.add(paramKey);
			CustomParam customParam = new CustomParam();
			customParam.setSearchKeySet(keySet);
			Map<String, String> customParamResult = parameterReaderService.loadCustomParameterFromCache(customParam);
			// An empty result, a missing entry or a blank value all keep the default, so a blank
			// cache entry cannot turn a true default into false.
			if(MapUtils.isEmpty(customParamResult)){
				return val;
			}
			String cusVal = customParamResult.get(paramKey);
			if(StringUtils.isBlank(cusVal)){
				return val;
			}
			// Any non-blank value other than a case-insensitive "true" becomes false.
			val = Boolean.parseBoolean(cusVal);
		}catch (Exception e){
			log.error(e);
		}
		return val;
	}

	/**
	 * 自定义参数获取通用方法
	 */
	public static String getCustomParamsParamByKey(String paramKey){
		try {
			Set<String> keySet = new HashSet<>();
			keySet.add(paramKey);
			CustomParam customParam = new CustomParam();
			customParam.setSearchKeySet(keySet);
			Map<String, String> customParamResult = parameterReaderService.loadCustomParameterFromCache(customParam);
			// A key absent from the result gives an empty string, which matches what the exception
			// path returns.
			return customParamResult.getOrDefault(paramKey, kd.bos.util.StringUtils.getEmpty());
		}catch (Exception e){
			log.error(e);
		}
		return "";
	}
}
