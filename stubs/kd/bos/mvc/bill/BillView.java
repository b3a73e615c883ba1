// Stand-in for the host platform: a bill view whose model is one bill.
package kd.bos.mvc.bill;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.mvc.FormView;

public class BillView extends FormView implements IBillView, IBillModel {
	private final DynamicObject bill;

	public BillView(DynamicObject bill) {
		super(new BillShowParameter());
		this.bill = bill;
	}

	@Override
	public IDataModel getModel() {
		// Here the view is its own model, unlike the host's separate model.
		return this;
	}

	@Override
	public Object getPKValue() {
		return bill.getPkValue();
	}

	@Override
	public MainEntityType getDataEntityType() {
		return (MainEntityType) bill.getDataEntityType();
	}

	@Override
	public Object getValue(String key) {
		return bill.get(key);
	}
}
