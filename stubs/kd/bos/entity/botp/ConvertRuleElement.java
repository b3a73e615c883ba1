// Stand-in for the host platform: a conversion rule between a source and a target entity.
package kd.bos.entity.botp;

/**
 * Defaults: normual and visibled true, visibledCtrl and drawVisibled false, empty bill type
 * mapping; the no-argument constructor leaves every string null.
 */
public class ConvertRuleElement {
	private String id;
	private String name;
	private String sourceEntityNumber;
	private String targetEntityNumber;
	private boolean normual = true;
	private boolean visibled = true;
	private boolean visibledCtrl;
	private boolean drawVisibled;
	private BillTypeMapPolicy billTypeMapPolicy = new BillTypeMapPolicy();

	protected ConvertRuleElement() {
	}

	public ConvertRuleElement(String id, String name, String sourceEntityNumber, String targetEntityNumber) {
		this.id = id;
		this.name = name;
		this.sourceEntityNumber = sourceEntityNumber;
		this.targetEntityNumber = targetEntityNumber;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSourceEntityNumber() {
		return sourceEntityNumber;
	}

	public String getTargetEntityNumber() {
		return targetEntityNumber;
	}

	public boolean isNormual() {
		return normual;
	}

	public void setNormual(boolean normual) {
		this.normual = normual;
	}

	public boolean isVisibled() {
		return visibled;
	}

	public void setVisibled(boolean visibled) {
		this.visibled = visibled;
	}

	public boolean isVisibledCtrl() {
		return visibledCtrl;
	}

	public void setVisibledCtrl(boolean visibledCtrl) {
		this.visibledCtrl = visibledCtrl;
	}

	public boolean isDrawVisibled() {
		return drawVisibled;
	}

	public void setDrawVisibled(boolean drawVisibled) {
		this.drawVisibled = drawVisibled;
	}

	public BillTypeMapPolicy getBillTypeMapPolicy() {
		return billTypeMapPolicy;
	}
}
