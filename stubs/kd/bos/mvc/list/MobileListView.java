// Stand-in for the host platform: a mobile list view.
package kd.bos.mvc.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IMobileView;

public class MobileListView extends ListView implements IMobileView {
	public MobileListView(ListSelectedRowCollection selectedRows) {
		super(selectedRows);
	}
}
