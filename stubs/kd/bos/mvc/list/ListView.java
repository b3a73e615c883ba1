// Stand-in for the host platform: a list view with its selected rows.
package kd.bos.mvc.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormView;

public class ListView extends FormView implements IListView {
	private final ListSelectedRowCollection selectedRows;

	public ListView(ListSelectedRowCollection selectedRows) {
		super(new ListShowParameter());
		this.selectedRows = selectedRows;
	}

	@Override
	public ListSelectedRowCollection getSelectedRows() {
		return selectedRows;
	}
}
