// Stand-in for the host platform: the cross-tenant links of source bills, read from the bos_ctbotp_billlk rows.
package kd.bos.ctbotp.link;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CtBillLinkService {
	public static List<CtBillLk> getCtBillLks(List<Long> billIds, String entityNumber) {
		List<CtBillLk> links = new ArrayList<>();
		for (DynamicObject link : BusinessDataServiceHelper.load("bos_ctbotp_billlk", "*",
				new QFilter[] { new QFilter("sbillid", "in", billIds).and(new QFilter("sentitykey", "=", entityNumber)) })) {
			links.add(new CtBillLk(link));
		}
		return links;
	}
}
