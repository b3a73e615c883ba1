// Stand-in for the host platform: show parameter of a mobile basedata form.
package kd.bos.base;

import kd.bos.bill.MobileBillShowParameter;

public class MobileBaseShowParameter extends MobileBillShowParameter {
}
