// Stand-in for the host platform: marks a mobile view.
package kd.bos.form;

public interface IMobileView {
}
