// Stand-in for the host platform: a view that records the forms, tips and errors a plug-in shows.
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.id.ID;

public abstract class FormView implements IFormView {
	public final List<FormShowParameter> shownForms = new ArrayList<>();
	public final List<String> tips = new ArrayList<>();
	public final List<String> errors = new ArrayList<>();
	public final Map<String, String> pageCache = new HashMap<>();
	private final String pageId = String.valueOf(ID.genLongId());
	private final FormShowParameter formShowParameter;

	protected FormView(FormShowParameter formShowParameter) {
		this.formShowParameter = formShowParameter;
	}

	@Override
	public IDataModel getModel() {
		// Gives null in this stub, unlike the platform's FormView, which returns the data model of
		// the view.
		return null;
	}

	@Override
	public FormShowParameter getFormShowParameter() {
		return formShowParameter;
	}

	@Override
	public void showForm(FormShowParameter parameter) {
		shownForms.add(parameter);
	}

	@Override
	public void showTipNotification(String message) {
		tips.add(message);
	}

	@Override
	public void showErrorNotification(String message) {
		errors.add(message);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getService(Class<T> serviceClass) {
		return serviceClass == IPageCache.class ? (T) (IPageCache) pageCache::put : null;
	}

	@Override
	public String getPageId() {
		return pageId;
	}
}
