/*
 * Gathers cross-tenant link records for a set of bills, tracing either up to their sources or down
 * to their targets. getCtBotpLinkBill loads sync-log rows that match the current tenant, account,
 * form and bill ids. For track-up it uses the target-side log, and for track-down the source-side
 * log filtered by keys from getBillKey. Each row becomes a CtBotpLinkBill, and target tenant names
 * are looked up once per tenant code through getTenantName. The rule ids of the rows then go to
 * getCtBillName, whose SQL maps tenant+account+entity keys to display names that fill in source
 * and target names. Null, not an empty list, comes back when nothing is found at any stage.
 */
package kd.bos.form.operate.botp;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.botp.ctbotp.CtBotpLinkBill;
import kd.bos.entity.ctbotp.apiresponse.CtBillLkRes;
import kd.bos.entity.ctbotp.link.CtLkDownQueryArgs;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ctbotp.service.CtBillLkServiceHelper;
import kd.bos.service.ctbotp.utils.CtTenantPathUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.CollectionUtils;

public class CtTrackUpManage {

        /**
         * Shared FROM clause; the alias t0 is what the select list and join in getCtBillName refer
         * to.
         */
        private static final String FROMBOTPCONVERTRULE = " FROM T_CTBOTP_ConvertRule t0 ";
        private static final Log log = LogFactory.getLog(CtTrackUpManage.class);

/**
 * 获取受影响的跨租户的关联关系的信息
 * @param isTrackUp		true：上查，false：下查
 * @param billFormId		单据标识
 * @param billIds		单据id集合
 * @return
 */
public static List<CtBotpLinkBill> getCtBotpLinkBill(boolean isTrackUp, String billFormId, Set<Long> billIds) {
    // Tenant and account come from the current request, so only links where this tenant is the
    // target (track-up) or the source (track-down) are found.
    RequestContext ctx = RequestContext.get();
    String tenantId = ctx.getTenantId();
    String accountId = ctx.getAccountId();
    String formId = null;
    QFilter qFilter = null;
    Set<String> tBillKeys = new HashSet<>(16);
    // Track-up matches the given bills on the target side of the log, i.e. bills created from
    // another tenant's bills.
    if (isTrackUp) {
        formId = "bos_ctbotp_synclog_t";
        qFilter = new QFilter("tbillid", "in", billIds).and(new QFilter("ttenantcode", "=", tenantId))
                .and(new QFilter("taccountid", "=", accountId))
                .and(new QFilter("tentitykey", "=", billFormId));
    }
    else {
        //查询单据是否在条件范围内
        CtLkDownQueryArgs ctLkDownQueryArgs = new CtLkDownQueryArgs();
                ctLkDownQueryArgs.setsTenantCode(tenantId);
                ctLkDownQueryArgs.setsAccountId(accountId);
                ctLkDownQueryArgs.setsEntityKey(billFormId);
                ctLkDownQueryArgs.setsBillIds(new ArrayList<>(billIds));
              // Track down first asks the link service for downstream bills. Their keys fill
              // tBillKeys, and only log rows whose target is in that set are kept.
              List<CtBillLkRes> ctBillLkRes =  CtBillLkServiceHelper.getDirtBillLkDown(ctLkDownQueryArgs);
              // No downstream bills from the link service ends the call with null, before the log
              // is read.
              if (CollectionUtils.isEmpty(ctBillLkRes)) {
                  return null;
            }
              for (CtBillLkRes ctBillLk : ctBillLkRes) {
                  String tKey = getBillKey(ctBillLk.gettTenantCode(), ctBillLk.gettAccountId(), ctBillLk.gettEntityKey(),
                          ctBillLk.gettBillId());
                  tBillKeys.add(tKey);
            }
              
        // Track-down matches the given bills on the source side of the log.
        formId = "bos_ctbotp_synclog_s";
        qFilter = new QFilter("sbillid", "in", billIds).and(new QFilter("stenantcode", "=", tenantId))
            .and(new QFilter("saccountid", "=", accountId)).and(new QFilter("sentitykey", "=", billFormId));
    }

    // ruleid is loaded so the display names can be looked up per rule afterwards.
    String selectPropStr = "id,sentitykey,tentitykey,sbillid,tbillid,stenantcode,saccountid,ttenantcode,taccountid,ruleid";
    DynamicObject[] billLinks = BusinessDataServiceHelper.load(formId, selectPropStr,
        new QFilter[] {qFilter} );
    // No matching log rows gives null, not an empty list.
    if (billLinks == null || billLinks.length == 0) {
        return null;
    }

    Set<String> ruleIds = new HashSet<>(16);

    List<CtBotpLinkBill> ctBotpLinkBills = new ArrayList<>(16);
    Map<String,String> tenantNameMap = new HashMap<>();
        for (DynamicObject billdata : billLinks) {
            CtBotpLinkBill ctBotpLinkBill = new CtBotpLinkBill();
        ctBotpLinkBill.setsEntityKey(billdata.getString("sentitykey"));
        ctBotpLinkBill.settEntityKey(billdata.getString("tentitykey"));
        ctBotpLinkBill.settBillId(billdata.getLong("tbillid"));
        ctBotpLinkBill.setsBillId(billdata.getLong("sbillid"));
        ctBotpLinkBill.setsAccountId(billdata.getString("saccountid"));
        ctBotpLinkBill.setsTenantCode(billdata.getString("stenantcode"));
        ctBotpLinkBill.settAccountId(billdata.getString("taccountid"));
        String tenantCode = billdata.getString("ttenantcode");
        ctBotpLinkBill.settTenantCode(tenantCode);
        ctBotpLinkBill.setId(billdata.getLong("id"));
        // Names are cached per call, so a target tenant shared by many rows is looked up once;
        // because containsKey is used, a null name is cached as well.
        if (tenantNameMap.containsKey(tenantCode)) {
            ctBotpLinkBill.settTenantName(tenantNameMap.get(tenantCode));
        }
        else {
            String tenantName = getTenantName(tenantCode);
            tenantNameMap.put(tenantCode, tenantName);
            ctBotpLinkBill.settTenantName(tenantName);
        }
        
        //查询单据是否在条件范围内
        if (isTrackUp) {
            // Track-up rows are kept without further filtering.
            ctBotpLinkBills.add(ctBotpLinkBill);
        }
        else {
        
        String tKey = getBillKey(ctBotpLinkBill.gettTenantCode(), ctBotpLinkBill.gettAccountId(),
                ctBotpLinkBill.gettEntityKey(), ctBotpLinkBill.gettBillId());
            if (tBillKeys.contains(tKey)) {
                ctBotpLinkBills.add(ctBotpLinkBill);
        }
        }
        // Rule ids are collected for every loaded row, including track-down rows dropped by the
        // filter above.
        ruleIds.add(billdata.getString("ruleid"));
    }

        Map<String,String> ctBillNameMap = getCtBillName(ruleIds);
           // If no rule yields any names the whole result becomes null, even when link rows were
           // found.
           if (ctBillNameMap == null || ctBillNameMap.size() == 0) {
               return null;
        }
           
        log.info("查询跨租户关联关系：ctBillNameMap:" + SerializationUtils.toJsonString(ctBillNameMap));
           for (CtBotpLinkBill ctBotpLinkBill : ctBotpLinkBills) {
            // Name keys are tenant code + account id + entity key with no bill id, built the same
            // way as in getCtBillName; tenant "t1", account "a1", entity "bill" give "t1a1bill". A
            // key absent from the map leaves that name null.
            String sKey = ctBotpLinkBill.getsTenantCode() + ctBotpLinkBill.getsAccountId() + ctBotpLinkBill.getsEntityKey();
            String tKey = ctBotpLinkBill.gettTenantCode() + ctBotpLinkBill.gettAccountId() + ctBotpLinkBill.gettEntityKey();
            
            log.info("skey:" + sKey);
            log.info("tkey:" + tKey);
            
         ctBotpLinkBill.setsEntityName(ctBillNameMap.get(sKey));
         ctBotpLinkBill.settEntityName(ctBillNameMap.get(tKey));
                log.info("ctBotpLinkBill:" + SerializationUtils.toJsonString(ctBotpLinkBill));
        }
        
    return ctBotpLinkBills;
}

/**
 * 拼接单据唯一键：租户编码+账套id+单据标识+单据id
 */
private static String getBillKey(String tenantCode, String accountId, String entityKey, Long billId) {
    // Parts are joined with no separator and a null part appears as "null"; ("t1","a1","bill",5L)
    // gives "t1a1bill5". Link-service results and log rows both go through this method, so their
    // keys match.
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(tenantCode);
    stringBuilder.append(accountId);
    stringBuilder.append(entityKey);
    stringBuilder.append(billId);
    return stringBuilder.toString();
}

/**
 * 获取租户名称
 * @param tenantId
 * @return
 */
private static String getTenantName( String tenantId) {
    //租户，查找租户名称,调用缓存方法。
            String formId ="ctsy_tenant";
            // Reads tenant records from the cache and returns the first non-null localized name in
            // the map's iteration order, or null when none is found.
            QFilter qFilter =new QFilter("tenantid","=", tenantId);
          String selectPropStr = "name";
          Map<Object,DynamicObject> tenantMap= BusinessDataServiceHelper.loadFromCache(formId, selectPropStr, 
              new QFilter[] {qFilter} );
          for (Map.Entry<Object, DynamicObject> entry : tenantMap.entrySet()) {
              DynamicObject dynamicObject = entry.getValue();
            ILocaleString iLocaleString=  dynamicObject.getLocaleString("name");
              if (iLocaleString != null) {
                  return iLocaleString.getLocaleValue();
        }
          }
        
    return null;
}

/**
 * 获取跨租户关联单据名称
 *
 * @param ruleIds
 * @return
 */
private static Map<String, String> getCtBillName(Set<String> ruleIds) {

    // The request's language selects the localized rule row in the join; being a LEFT JOIN, rules
    // with no row for that language still appear, with null names.
    String localeId = Lang.get().toString();
    StringBuilder sBuilder = new StringBuilder();
    sBuilder.append(
        "SELECT t0.ftenantpath AS ftenantpath,t0.fsourceentitynumber AS fsourceentitynumber, t0.ftargetentitynumber AS ftargetentitynumber, t0.FId, t0.FEnabled,"
            + " t0.FTargetTenant AS FTenant, t0.fsourcetenant AS FSTenant,"
            + "t0_l.FName AS FRuleName,t0.fsynctype as FSyncType,t0.fsourcedatacenter,t0.ftargetdatacenter,t0_l.fsourceentityname as fsourceentityname,t0_l.ftargetentityname as ftargetentityname");

	sBuilder.append(FROMBOTPCONVERTRULE);

    sBuilder.append("LEFT JOIN T_CTBOTP_CONVERTRULE_L t0_l ON (t0.FId = t0_l.FId and t0_l.FLocaleId = '")
        .append(localeId).append("') ");

    sBuilder.append("WHERE ");

    // Rule ids are joined into a quoted IN list, so {"r1","r2"} becomes in('r1','r2').
    sBuilder.append("t0.fid in('").append(String.join("','", ruleIds)).append("') ");

    // Rules whose FType is '2' are left out.
    sBuilder.append("and t0.FType <> '2'");

    ResultSetHandler<Map<String, String>> action = new ResultSetHandler<Map<String, String>>() {
        @Override
        public Map<String, String> handle(ResultSet rs) throws SQLException {
            Map<String, String> ruleMaps = new HashMap<>(16);
            while (rs.next()) {
                String fTenantPath = rs.getString("FTenantPath");
                // When a tenant path object exists, its source and target entries override the
                // tenant code and account id read from the rule columns, each side only when its
                // own entry is non-null.
                DynamicObject dynamicObject = CtTenantPathUtils.getTenantPath(fTenantPath);
                //源租户编码
                String sTenantCode = rs.getString("FSTenant");
                String sAccountId = rs.getString("fsourcedatacenter");
                //目标租户编码
                String tTenantCode = rs.getString("FTenant");
                String tAccountId = rs.getString("ftargetdatacenter");
                if (dynamicObject != null) {
                    DynamicObject sourceTenant = (DynamicObject)dynamicObject.get("sourcetenant");
                    if (sourceTenant != null) {
                        sTenantCode = sourceTenant.getString("tenantid");
                        sAccountId = sourceTenant.getString("accountid");
                    }

                    DynamicObject targetTenant = (DynamicObject)dynamicObject.get("targettenant");
                    if (targetTenant != null) {
                        tTenantCode = targetTenant.getString("tenantid");
                        tAccountId = targetTenant.getString("accountid");
                    }
                }
                String sourceEntityNumber = rs.getString("fsourceentitynumber");
                String targetEntityNumber = rs.getString("ftargetentitynumber");
                String  sourceEntityName = rs.getString("fsourceentityname");
                log.info("sourceEntityName:" + sourceEntityName);
                String  targetEntityName = rs.getString("ftargetentityname");
                log.info("targetEntityName:" + targetEntityName);
                // Both a source and a target key are stored per rule; a later rule with the same
                // key overwrites the earlier name.
                String sKey = sTenantCode + sAccountId + sourceEntityNumber;
                ruleMaps.put(sKey, sourceEntityName);
                String tKey = tTenantCode + tAccountId + targetEntityNumber;
                ruleMaps.put(tKey, targetEntityName);
            }
            return ruleMaps;
        }
    };
    // Queried on the basedata route; the SQL and the resulting map are logged after the query.
    Map<String, String> billNameMap = DB.query(DBRoute.basedata, sBuilder.toString(), null, action);
    log.info("查询跨租户关联关系queryname_sql:" + sBuilder.toString());
    log.info("查询跨租户关联关系billNameMap:" + SerializationUtils.toJsonString(billNameMap));
    return billNameMap;
}

}
