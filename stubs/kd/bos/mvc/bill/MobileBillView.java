// Stand-in for the host platform: a mobile bill view.
package kd.bos.mvc.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IMobileView;

public class MobileBillView extends BillView implements IMobileView {
	public MobileBillView(DynamicObject bill) {
		super(bill);
	}
}
