// Stand-in for the host platform: the cross-tenant bills directly below source bills, from the bos_ctbotp_billlk rows.
package kd.bos.service.ctbotp.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ctbotp.apiresponse.CtBillLkRes;
import kd.bos.entity.ctbotp.link.CtLkDownQueryArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CtBillLkServiceHelper {
	public static List<CtBillLkRes> getDirtBillLkDown(CtLkDownQueryArgs args) {
		QFilter filter = new QFilter("sbillid", "in", args.getsBillIds())
				.and(new QFilter("stenantcode", "=", args.getsTenantCode()))
				.and(new QFilter("saccountid", "=", args.getsAccountId()))
				.and(new QFilter("sentitykey", "=", args.getsEntityKey()));
		List<CtBillLkRes> bills = new ArrayList<>();
		for (DynamicObject link : BusinessDataServiceHelper.load("bos_ctbotp_billlk", "*", new QFilter[] { filter })) {
			bills.add(new CtBillLkRes(link.getString("ttenantcode"), link.getString("taccountid"),
					link.getString("tentitykey"), link.getLong("tbillid")));
		}
		return bills;
	}
}
