// Stand-in for the host platform: show parameter of a list, with its user option.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
	private ListUserOption listUserOption = new ListUserOption();

	public ListUserOption getListUserOption() {
		return listUserOption;
	}
}
