// Stand-in for the host platform: conversion paths and bills, derived from the saved rules.
package kd.bos.botp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.ConvertPath;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.metadata.botp.ConvertRuleReader;

public class ConvertDataService {
	public List<ConvertPath> loadAllConvertPaths() {
		Map<String, ConvertPath> paths = new LinkedHashMap<>();
		for (ConvertRuleMetadata rule : new ConvertRuleReader().loadAll()) {
			paths.putIfAbsent(rule.getSourceEntityNumber() + "->" + rule.getTargetEntityNumber(),
					new ConvertPath(rule.getSourceEntityNumber(), rule.getTargetEntityNumber()));
		}
		return new ArrayList<>(paths.values());
	}

	/** Push: the targets of this source; Draw: the sources of this target. */
	public List<ConvertBill> loadConvertBills(String formId, ConvertOpType opType) {
		boolean push = opType == ConvertOpType.Push;
		Map<String, ConvertBill> bills = new LinkedHashMap<>();
		for (ConvertRuleMetadata rule : new ConvertRuleReader().loadAll()) {
			if (formId.equals(push ? rule.getSourceEntityNumber() : rule.getTargetEntityNumber())) {
				bills.computeIfAbsent(push ? rule.getTargetEntityNumber() : rule.getSourceEntityNumber(), n -> {
					ConvertBill bill = new ConvertBill();
					bill.setEntityNumber(n);
					return bill;
				});
			}
		}
		return new ArrayList<>(bills.values());
	}

	/** The push routes of a third-party source, to one target or, when blank, to all. */
	public List<ConvertBill> loadThirdConvertBills(String srcBOTPName, String targetFormId) {
		List<ConvertBill> bills = new ArrayList<>();
		for (ConvertBill bill : loadConvertBills(srcBOTPName, ConvertOpType.Push)) {
			if (StringUtils.isBlank(targetFormId) || targetFormId.equals(bill.getEntityNumber())) {
				bill.setThirdPush(true);
				bill.setSourceEntityNumber(srcBOTPName);
				bills.add(bill);
			}
		}
		return bills;
	}
}
