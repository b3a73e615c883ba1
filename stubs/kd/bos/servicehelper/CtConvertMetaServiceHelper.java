// Stand-in for the host platform: the enabled cross-tenant routes of a source, read from T_CTBOTP_ConvertRule.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.ctbotp.CtTenantData;

public class CtConvertMetaServiceHelper {
	public static List<CtTenantData> loadTenantDatas(String tenantId, String accountId, String entityNumber) {
		String sql = "SELECT FId, FTargetTenant, FTargetDataCenter, FTargetEntityNumber FROM T_CTBOTP_ConvertRule"
				+ " WHERE FSourceTenant = ? AND FSourceDataCenter = ? AND FSourceEntityNumber = ? AND FEnabled = '1'";
		return DB.query(DBRoute.basedata, sql, new Object[] { tenantId, accountId, entityNumber }, rs -> {
			List<CtTenantData> routes = new ArrayList<>();
			while (rs.next()) {
				routes.add(new CtTenantData(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)));
			}
			return routes;
		});
	}
}
