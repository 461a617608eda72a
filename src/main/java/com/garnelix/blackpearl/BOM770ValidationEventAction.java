/*
 * A change event action that fails the event when an 8x or 9x affected item has no 770 part
 * anywhere in its redline BOM. doAction takes the change from the event and calls
 * expandRedlineBom, which walks each qualifying item's BOM through BomExpandUtil down to 100
 * levels and records the failing items in the instance list afItmeNo770List. doAction then reads
 * that list to build the error message. Items whose new status is PilotBuild are skipped. Because
 * the list is shared instance state, it is cleared at the start of each expansion and must be read
 * right after it.
 */
package com.garnelix.blackpearl;

import com.agile.api.IAgileSession;
import com.agile.api.IChange;
import com.agile.api.INode;
import com.agile.px.ActionResult;
import com.agile.px.EventActionResult;
import com.agile.px.IEventAction;
import com.agile.px.IEventInfo;
import com.agile.px.IObjectEventInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/** 
* 检查change的affected items（8x和9x）的redline BOM里是否包含770组件，
* 如果存在某个item没有770 component,则throw exception, 把这些items返回
*/
public class BOM770ValidationEventAction implements IEventAction {
	
	static Logger LOG = Logger.getLogger(BOM770ValidationEventAction.class);

	BomExpandUtil bomExpand = new BomExpandUtil();
	
	/**
	 * Filled by expandRedlineBom and read by doAction; it holds only the items from the most
	 * recent call.
	 */
	List<ItemInfo> afItmeNo770List = new ArrayList<ItemInfo>();
	
	@Override
	public EventActionResult doAction(IAgileSession session, INode node,
			IEventInfo eventInfo) {
		
		EventActionResult result = null;
		try {
			IObjectEventInfo objEventInfo = (IObjectEventInfo) eventInfo;  
			IChange change = (IChange) objEventInfo.getDataObject();
				
				//检查验证Affected Items的BOM redline
				expandRedlineBom(change, 100);
				
				String eroMsg = "770 is required component in the BOM. <br>";
				String afItmenoStr = "";
				// For example, if items A and B lack a 770 part, the message ends "BOM of A,B,"
				// with a trailing comma. The exception is caught below and becomes a -1 result.
				if (afItmeNo770List.size() > 0) {
					for (int i = 0; i < afItmeNo770List.size(); i++) {
						afItmenoStr += afItmeNo770List.get(i).getName() + ",";
					}
					eroMsg += "770 component not found at all-level-BOM of " + afItmenoStr;  
					throw new RuntimeException(eroMsg);         
				}
	
			// Code 0 reports a pass.
			result = new EventActionResult(eventInfo, new ActionResult(0, "770 validation pass"));  
		} catch (Exception e) {
			LOG.error("error:",e);
			// Any exception, including the 770 failure above or a failed cast of the event, gives
			// result code -1 and carries the exception.
			result = new EventActionResult(eventInfo, new ActionResult(-1, e));  
		}
		return result; 
	}

	public void expandRedlineBom(IChange change, int expandToLevel) throws Exception {

		afItmeNo770List.clear();//每次expandBom都应该清空上一次的结果
		// The same list is passed to the expander below as its context for each item.
		List<ItemInfo> bomItems = bomExpand.getAffectedItems(change);
		for (ItemInfo itemInfo : bomItems) {
			if (itemInfo.getType() == PartType.Part8x
					|| itemInfo.getType() == PartType.Part9x) {
				
				String itemStatus = itemInfo.getAfNewStatus();
				if ("PilotBuild".equals(itemStatus)) {
					LOG.info(itemInfo.getName() + " status is " + itemStatus
							+ ", don't validate it");
					continue;//如果affect item自身状态已经是PilotBuild就不需要检查它的BOM了
				} 

				LOG.debug(itemInfo.toString());
				
				// A one-element array lets the anonymous handler set a flag, since it can only
				// capture effectively final locals.
				final boolean[] find770 = new boolean[1];
	
				// The traversal starts at level 0 and goes down to expandToLevel.
				bomExpand.expandRedlineBom(bomItems, itemInfo, expandToLevel, 0,
						new BomIteratorHandler() {
							@Override
							public boolean bomItem(ItemInfo itemInfo,
									ItemInfo parent) throws Exception {
								// The parameter itemInfo shadows the loop's affected item, so here
								// it is the BOM row being visited.
								if (itemInfo.getType() == PartType.Part770) {
									find770[0] = true;
									LOG.info(itemInfo.getName()
											+ " has 770 component "
											+ itemInfo.getName());

									return false;
								}
								return true;
							}
						});

				// The flag, not the handler's return value, decides whether the affected item is
				// recorded.
				if(!find770[0]) {
					afItmeNo770List.add(itemInfo);
					LOG.info("Search " + itemInfo.getName() +" all-level-BOM, don't find 770 component");
				}
			}
		}//end for
	
	}
	
}
