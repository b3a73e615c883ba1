// Stand-in for the host platform: the ways a form opens.
package kd.bos.form;

public enum ShowType {
	Floating, MainNewTabPage, Modal
}
