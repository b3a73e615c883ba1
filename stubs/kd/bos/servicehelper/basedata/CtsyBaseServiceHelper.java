// Stand-in for the host platform: the tenant an org belongs to, read from the ctsy_tenant rows (tenantid, accountid, org).
package kd.bos.servicehelper.basedata;

import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CtsyBaseServiceHelper {
	public static CtsyTenant getCtsyTenant(long orgId) {
		DynamicObject[] tenants = BusinessDataServiceHelper.load("ctsy_tenant", "tenantid,accountid",
				new QFilter[] { new QFilter("org", "=", orgId) });
		return tenants.length == 0 ? null : new CtsyTenant(tenants[0].getString("tenantid"), tenants[0].getLong("accountid"));
	}
}
