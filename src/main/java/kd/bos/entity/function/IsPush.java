/*
 * Answers, inside a formula, whether the current bill or some of its entry rows have been pushed
 * to downstream bills. call finds the bill id by climbing from the active row to its head row. If
 * validator options name an entry and row indexes, isRowPush checks each row and adds validation
 * errors for pushed rows. Otherwise isPush checks the whole bill. In a validator it loads
 * downstream targets for every bill of the entity in one query and keeps them in the context's
 * local variables for later calls. Bills whose primary key is not a LongProp always yield false.
 */
package kd.bos.entity.function;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.botp.runtime.BFRow;
import kd.bos.entity.formula.BOSExpressionContext;
import kd.bos.entity.formula.ExpressionContext;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateExpressionContext;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;

/**
 * 是否下推了.<br>
 * 调用方式: IsPush()
 * 
 * <li> 校验单据是否下推了。
 * <li> 如果是单据行，这需要获取行号(entrykey,parentindex,rowindex)，判断此行数据是否下推，如果下推返回是
 *
 */
public class IsPush implements BOSUDFunction {
	
	/**
	 * Key under which isPush stores the downstream-target map in the validate context's local
	 * variables, so later calls with the same context read the map instead of querying the tracker
	 * again.
	 */
	private static final String VAR_KEY_TARGET_BILLS = "Is_Push_TargetBills";

	/**
	 * call casts this to BOSExpressionContext and uses it at once, so it must be set; instances
	 * built with the no-arg constructor can only serve to create bound instances through
	 * getInstance.
	 */
	private ExpressionContext expContext;

	public IsPush() {

	}

	public IsPush(ExpressionContext expContext) {
		this.expContext = expContext;
	}

	@Override
	public BOSUDFunction getInstance(ExpressionContext expContext) {
		// Each evaluation gets its own instance bound to its context; the context is the only
		// state the function holds.
		return new IsPush(expContext);
	}

	@Override
	public Object call(Object... args) {
		BOSExpressionContext bosExpContext = (BOSExpressionContext) expContext;

		// 获取单据Id。
		ISimpleProperty primaryKey = bosExpContext.getRowDataModel().getMainEntityType().getPrimaryKey();
		// Later code casts primary key values to Long, so any other key type falls through to the
		// false at the end.
		if (primaryKey instanceof LongProp) {
			//校验器入口判断，是否单据行
			String entryKey = null;
			int parentIndex = 0;
			List<Integer> rowIndex = new ArrayList<>();
			// Only a validator context can supply an entry key; without one rowIndex stays empty
			// and the bill-level check is used.
			if (bosExpContext instanceof ValidateExpressionContext) {
				entryKey = ((ValidateExpressionContext)bosExpContext).getValidateContext().getOption().getVariables().get("entrykey");
			}
			
			int levelId = 0;  //提示框类型
			if (StringUtils.isNotBlank(entryKey)) {
				// This cast holds because entryKey can be non-blank only when the context is a
				// ValidateExpressionContext.
				String parentIndexStr = ((ValidateExpressionContext)bosExpContext).getValidateContext().getOption().getVariableValue("parentindex");
				if (StringUtils.isNotBlank(parentIndexStr)) {
					parentIndex = Integer.parseInt(parentIndexStr);
				}
				
				String rowIndexStr = ((ValidateExpressionContext)bosExpContext).getValidateContext().getOption().getVariableValue("rowindex");
				if (StringUtils.isNotBlank(rowIndexStr)) {
					// rowindex holds a JSON list of 0-based row indexes, for example "[0,2]" for
					// the first and third rows.
					rowIndex.addAll(SerializationUtils.fromJsonStringToList(rowIndexStr, Integer.class));
				}
				String levelIdStr = ((ValidateExpressionContext)bosExpContext).getValidateContext().getOption().getVariableValue("levelId");
				if (StringUtils.isNotBlank(levelIdStr)) {
					// Passed on to ErrorLevel.valueOf for the errors isRowPush records; stays 0
					// when the option is blank.
					levelId = Integer.parseInt(levelIdStr);
				}
			}
			
			String entityNumber = bosExpContext.getRowDataModel().getMainEntityType().getName();
			DynamicObject activeRow = (DynamicObject) bosExpContext.getRowDataModel().getActiveRow();
			Long billId = null;
			// The active row may be an entry or sub-entry row, so parents are followed until a
			// main-entity row is reached, making billId the head's key; if no such parent exists
			// the result is false.
			while (activeRow != null && !(activeRow.getDataEntityType() instanceof MainEntityType)) {
				//如果是非单头实体类型，则是单据体获取其父实体记录
				activeRow = (DynamicObject) activeRow.getParent();
			}
			if (activeRow != null) {
				billId = (Long) activeRow.getPkValue();
			}
			if (billId == null) {
				return false;
			}
			// Row-level checks replace the bill-level check entirely whenever at least one row
			// index was given.
			if (!rowIndex.isEmpty()) {
				return isRowPush((ValidateExpressionContext)bosExpContext, activeRow,  entityNumber, entryKey, parentIndex, rowIndex, levelId);
			}
			//判断是否已经下推
			return isPush(entityNumber, billId);
		}
		return false;
	}
	
	/**
	 * 校验是否存在行下推
	 * @param entityNumber		单据标识
	 * @param entryKey			分录标识
	 * @param parentIndex		父分录行号
	 * @param rowIndex			行号
	 * @param levelId			错误提示类型
	 * @return
	 */
	private boolean isRowPush(ValidateExpressionContext bosExpContext, DynamicObject dataEntity, String entityNumber, String entryKey, int parentIndex, List<Integer> rowIndex,int levelId) {
		// entryKey is resolved on the head entity type; a SubEntryType means the rows sit under
		// one row of the parent entry, picked by parentIndex.
		IDataEntityProperty entryType = ((EntityType) dataEntity.getDataEntityType()).findProperty(entryKey);
		DynamicObjectCollection linkEntryRows = null;
		if (entryType instanceof SubEntryType) {
			//二级分录
			DynamicObjectCollection entryrows = dataEntity.getDynamicObjectCollection(entryType.getParent().getName());
			// An empty parent entry or an out-of-range parentIndex returns false without recording
			// any error.
			if (entryrows.isEmpty() || parentIndex >= entryrows.size()) {
				return false;
			}
			linkEntryRows = entryrows.get(parentIndex).getDynamicObjectCollection(entryType);
		} else {
			 linkEntryRows = dataEntity.getDynamicObjectCollection(entryType);
		}
		//批量校验检查
		boolean existConvertLink = false;
		List<OperateErrorInfo> operateErrorInfos = new ArrayList<>(10);
		// Indexes past the end of the entry are skipped; each remaining row is checked on its own,
		// so rows [0,3] that are both pushed give two errors, for rows 1 and 4.
		for (Integer rk : rowIndex) {
			if (rk >= linkEntryRows.size()) {
				continue;
			}
			if (BFTrackerServiceHelper.isPush(entityNumber, entryKey, (Long)dataEntity.getPkValue(),(Long)(linkEntryRows.get(rk)).getPkValue())) {
				OperateErrorInfo errorInfo = new OperateErrorInfo();
				errorInfo.setPkValue(dataEntity.getPkValue());
				errorInfo.setLevel(ErrorLevel.valueOf(levelId));
				errorInfo.setMessage(String.format(ResManager.loadKDString("第%s行：存在关联关系。", "IsPush_0", "bos-botp-business"), rk+1));
				operateErrorInfos.add(errorInfo);
				existConvertLink = true;
			}
		}
		if (existConvertLink) {
			ValidateResult validateResult = new ValidateResult();
			validateResult.setSuccess(false);
			validateResult.setAllErrorInfo(operateErrorInfos);
			// Errors are registered under "ExistPushLink" only when at least one row was pushed;
			// the same flag is the function's return value.
			bosExpContext.getValidateContext().getValidateResults().addValidateError("ExistPushLink", validateResult);
		}
		return existConvertLink;
	}

	@Override
	public String getName() {
		return "IsPush";
	}

	/**
	 * 是否已下推
	 * @param entityNumber 单据标识
	 * @param billId	单据id
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private boolean isPush(String entityNumber, Long billId) {
		//校验器需要批量处理数据，这里进行处理
		if (expContext instanceof ValidateExpressionContext) {
			ValidateExpressionContext validateExpressionContext = (ValidateExpressionContext) expContext;
			Map<Long, List<BFRow>> targetBills = (Map<Long, List<BFRow>>) validateExpressionContext.getLoaclVars().get(VAR_KEY_TARGET_BILLS);
			// On the first call in a validate context, the ids of every bill of this entity in the
			// validate set are gathered and their targets fetched in one call; the map is then
			// stored for the rest of the batch.
			if (targetBills == null) {
				ExtendedDataEntity[] billHeads = validateExpressionContext.getValidateContext().getExtendedDataEntitySet()
						.FindByEntityKey(entityNumber);
				//收集id
				Long[] billIds = new Long[billHeads.length];
				for (int i = 0; i< billHeads.length ; i++) {
					billIds[i] = (Long) billHeads[i].getDataEntity().getPkValue();
				}
				targetBills = BFTrackerServiceHelper.findDirtTargetBills(entityNumber, billIds);
				validateExpressionContext.getLoaclVars().put(VAR_KEY_TARGET_BILLS, targetBills);
			}
			List<BFRow> list = targetBills.get(billId);
			
			// A bill counts as pushed only when it has at least one target row; a missing or empty
			// list gives false.
			return list != null && !list.isEmpty();
		} else {
			// Outside a validator each call asks the tracker about this single bill.
			return BFTrackerServiceHelper.isPush(entityNumber, billId);
		}
	}

}
