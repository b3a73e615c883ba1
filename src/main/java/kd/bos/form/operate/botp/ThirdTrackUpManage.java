/*
 * Turns a TrackUp's selection into LookTrackerArgs for the entity being tracked.
 */
package kd.bos.form.operate.botp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.botp.LookTrackerArgs;
import kd.bos.entity.datamodel.ListSelectedRow;

/**
 * 联查参数：由联查操作所选的单据（或分录行）构造
 */
public class ThirdTrackUpManage {

	private final TrackUp trackUp;

	public ThirdTrackUpManage(TrackUp trackUp) {
		this.trackUp = trackUp;
	}

	/**
	 * 按单据联查时只有单据id；按分录联查时 billIds 与 entityIds 逐行对应，并带分录标识
	 */
	public LookTrackerArgs getLookTrackParams() {
		List<Long> billIds = new ArrayList<>();
		List<Long> entryIds = new ArrayList<>();
		String entryKey = null;
		if (trackUp.isSearchEntry()) {
			for (ListSelectedRow row : trackUp.getListSelectedData()) {
				// Rows without an entry key are skipped, which keeps billIds and entryIds the same
				// length; entryKey ends up as the key of the last row kept.
				if (row.getEntryPrimaryKeyValue() != null) {
					billIds.add(((Number) row.getPrimaryKeyValue()).longValue());
					entryIds.add(((Number) row.getEntryPrimaryKeyValue()).longValue());
					entryKey = row.getEntryEntityKey();
				}
			}
		} else {
			// In bill mode entryIds stays empty and entryKey stays null.
			billIds.addAll(trackUp.getSelectedBillIds());
		}
		return new LookTrackerArgs(trackUp.getEntityId(), entryKey, billIds, entryIds);
	}
}
