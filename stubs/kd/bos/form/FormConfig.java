// Stand-in for the host platform: a form's configuration.
package kd.bos.form;

public class FormConfig {
	private final String appId;

	public FormConfig(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}
}
