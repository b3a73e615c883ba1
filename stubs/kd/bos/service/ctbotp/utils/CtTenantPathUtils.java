// Stand-in for the host platform: a tenant path by number, from the ctbotp_tenantpath rows.
package kd.bos.service.ctbotp.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CtTenantPathUtils {
	public static DynamicObject getTenantPath(String number) {
		DynamicObject[] paths = BusinessDataServiceHelper.load("ctbotp_tenantpath", "sourcetenant,targettenant",
				new QFilter[] { new QFilter("number", "=", number) });
		return paths.length == 0 ? null : paths[0];
	}
}
