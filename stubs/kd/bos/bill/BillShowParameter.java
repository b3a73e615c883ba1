// Stand-in for the host platform: show parameter of a bill form, with its status and bill.
package kd.bos.bill;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
	private OperationStatus status;
	private String cachePageId;
	private Object pkId;
	private boolean hasRight;
	private List<String> custPlugins = new ArrayList<>();

	public void setStatus(OperationStatus status) {
		this.status = status;
	}

	public void setCachePageId(String cachePageId) {
		this.cachePageId = cachePageId;
	}

	public void setPkId(Object pkId) {
		this.pkId = pkId;
	}

	public void setHasRight(boolean hasRight) {
		this.hasRight = hasRight;
	}

	public void addCustPlugin(String plugin) {
		custPlugins.add(plugin);
	}
}
