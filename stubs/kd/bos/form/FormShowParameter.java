// Stand-in for the host platform: what a plug-in asks a view to show.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class FormShowParameter {
	private String formId;
	private String caption;
	private boolean showTitle;
	private String checkRightAppId;
	private OpenStyle openStyle = new OpenStyle();
	private Map<String, Object> customParams = new HashMap<>();

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public OpenStyle getOpenStyle() {
		return openStyle;
	}

	public Map<String, Object> getCustomParams() {
		return customParams;
	}

	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

	public String getCheckRightAppId() {
		return checkRightAppId;
	}
}
