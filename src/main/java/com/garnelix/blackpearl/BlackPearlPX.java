/*
 * Works out which parts touched by a change need their model name or PRD countries of sale
 * redlined, and hands them to a group MCO. expandECORedlineBom drives the run: it sorts affected
 * items into 770, 8x and 9x lists, lifts 770s to their where-used 8x parents, checks 8x items
 * before 9x items, strips excluded parts and then calls redlineAttributes. The itemsForRedline
 * list carries state between these steps: a 9x parent only counts a child it finds there, so the
 * 8x pass has to run first. Every message goes both to log4j and to the database through dao,
 * whose connection is closed when the run ends.
 */
package com.garnelix.blackpearl;

import com.agile.api.IAgileSession;
import com.agile.api.IChange;
import com.agile.api.ItemConstants;
import com.garnelix.blackpearl.db.BaseDao;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class BlackPearlPX{

	static Logger LOG = Logger.getLogger(BlackPearlPX.class);

	/**
	 * Used only by redlineAttributes, which passes it on when creating the group MCO.
	 */
	IAgileSession session = null;

	/**
	 * Items queued for the group MCO, at most one per name: the build methods remove any entry
	 * with the same name before adding, and the one-level checks look children up here to pick up
	 * their pending new values.
	 */
	final List<ItemInfo> itemsForRedline = new ArrayList<ItemInfo>();
	/**
	 * Filled only by excludeParts, which moves Preliminary items here out of itemsForRedline.
	 */
	List<ItemInfo> itemsForPreliminary = new ArrayList<ItemInfo>();// items in preliminary status

	BomExpandUtil bomExpand = new BomExpandUtil();
	
	BaseDao dao = new BaseDao();

	public BlackPearlPX(IAgileSession session){
		this.session = session;
	}

	/**
	 * expand ECO/MCO/Deviation to get all the affected item 770/8x/9x
	 * @param change
	 * @return
	 * @throws Exception
	 */
	public String expandECORedlineBom(IChange change) throws Exception {

		try {
			// Set first because excludeParts reads the change number back when it inserts
			// deviation rows.
			this.dao.setChangeNumber(change.getName());
			LOG.info("ECO/MCO/Deviation:"+change.getName());
			this.dao.writeLogToDB("ECO/MCO/Deviation:"+change.getName());
		
			//expand ECO
			List<ItemInfo> items = this.bomExpand.getAffectedItems(change);

			List<ItemInfo> item8xList = new ArrayList<ItemInfo>();
			List<ItemInfo> item9xList = new ArrayList<ItemInfo>();
			List<ItemInfo> item770List = new ArrayList<ItemInfo>();

			// Items of any other type are dropped without a log line.
			for(ItemInfo itemInfo: items) {
				if(itemInfo.getType() == PartType.Part8x) {
					item8xList.add(itemInfo);
					LOG.info("AffectedItem8x:"+itemInfo);
					this.dao.writeLogToDB("AffectedItem8x:"+itemInfo);
				}else if(itemInfo.getType() == PartType.Part9x) {
					item9xList.add(itemInfo);
					LOG.info("AffectedItem9x:"+itemInfo);
					this.dao.writeLogToDB("AffectedItem9x:"+itemInfo);
				}else if(itemInfo.getType() == PartType.Part770) {
					item770List.add(itemInfo);
					LOG.info("AffectedItem770:"+itemInfo);
					this.dao.writeLogToDB("AffectedItem770:"+itemInfo);
				}
			}

			//expand affected 770 to get whereused 8x
			handleAffected7xItems(item770List, item8xList);

			//check affected 8x/9x if they need to redline
			handleAffected8xItems(item8xList);

			// Must follow the 8x pass, since findOneLevelBomHas8x treats any child already in
			// itemsForRedline as a reason to redline.
			handleAffected9xItems(item9xList);

			//search all exclude items and found 9x in deviation in released
			excludeParts();
		
			// Runs inside the try so that its database logging happens before the finally closes
			// the connection.
			return this.redlineAttributes();
		} finally {
			// Reached even when a step throws, so the connection is released on every path.
			this.dao.closeConnection();
		}
	}

	/**
	 * Builds the result text from two parts. The first is the MCO creation output when
	 * itemsForRedline has entries, otherwise empty with only a log line. The second is the
	 * preliminary update result, given a label prefix when it is not blank. The preliminary update
	 * runs even when nothing is redlined.
	 */
	public String redlineAttributes(){
		String redlineResult = "";
		//need create mco
		RedlineAttributes redlineAtr = new RedlineAttributes();
		if(itemsForRedline!=null && itemsForRedline.size()>0){
			redlineResult = redlineAtr.createGroupMCO(session, itemsForRedline);
		}else{
			LOG.info("No any Items need to redline attributes");
			this.dao.writeLogToDB("No any Items need to redline attributes");
		}
		
		String result = redlineAtr.updatePreliminaryPartMNCoS(itemsForPreliminary);
		if(result!=null && result.trim().length() > 0){
			result = "Preliminary Par "+result+" are updated";
		}
		
		return redlineResult+result;
	}

	//not included in an MCO:
	//items in obsolete or preliminary status
	//9x in a released deviation, saved to DB
	private void excludeParts() throws Exception{
		// Exclusions are collected and removed after the loop because removing from
		// itemsForRedline while iterating it would throw ConcurrentModificationException.
		List<ItemInfo> excludeParts = new ArrayList<ItemInfo>();

		// With nothing queued there is nothing to exclude, and itemsForPreliminary stays empty.
		if(itemsForRedline==null || itemsForRedline.size()<=0){
			return;
		}

		for(ItemInfo itemInfo: itemsForRedline) {
			if("Obsolete".equals(itemInfo.getStatus())) {
				excludeParts.add(itemInfo);
				LOG.info(itemInfo.getName()+" in Obsolete status, ignore it");
				this.dao.writeLogToDB(itemInfo.getName()+" in Obsolete status, ignore it");
			}else if("Preliminary".equals(itemInfo.getStatus())) {
				excludeParts.add(itemInfo);
				this.itemsForPreliminary.add(itemInfo);
				LOG.info(itemInfo.getName()+" in Preliminary status, will not be added to MCO");
				this.dao.writeLogToDB(itemInfo.getName()+" in Preliminary status, will not be added to MCO");
			}else {
				// For items that are neither Obsolete nor Preliminary, the part type is read fresh
				// from the Agile item's title block rather than taken from itemInfo.getType().
				String partTypeName = itemInfo.getItem().getValue(ItemConstants.ATT_TITLE_BLOCK_ITEM_TYPE).toString();
				PartType partType = PartType.getPartType(partTypeName);
				if(PartType.Part9x==partType) {
					// A non-null result means the 9x sits in a released deviation; the returned
					// text is both logged and stored in the deviation column.
					String deviations = this.bomExpand.getDeviationChangesInReleased(itemInfo.getItem());
					if(deviations!=null) {
						excludeParts.add(itemInfo);
						LOG.info(itemInfo.getName()+" in Deviation "+deviations+", save it to DB");
						this.dao.writeLogToDB(itemInfo.getName()+" in Deviation "+deviations+", save it to DB");
						//save to DB
						long id = ((Number) this.dao.getColumn("select logisplog_seq.nextval from dual", new String[0])).longValue();
						String sql = "insert into logi_redlineitemindeviation"
								+" (id, change, part_number, deviation, deviation_status, modle_name, new_model_name, prd_cos, new_prd_cos, created)"
					    		+" values ("
								+id
					    		+", ?, ?, ?, ?, ?, ?, ?, ?, sysdate)";

						// Order must match the eight placeholders after id: change, part_number,
						// deviation, deviation_status (always "Released"), then old and new model
						// name and old and new PRD countries of sale.
						String[] params = {this.dao.getChangeNumber(), 
								itemInfo.getName(), 
								deviations,
								"Released",
								itemInfo.getModelName(),
								itemInfo.getNewModelName(),
								itemInfo.getPrdCountriesOfSale(),
								itemInfo.getNewPrdCountriesOfSale()};
						this.dao.executeUpdate(sql, params);
					}
				}
			}
		}
		itemsForRedline.removeAll(excludeParts);
	}

	/**
	 * 770 expand to whereused 8x
	 * @throws Exception 
	 */
	public void handleAffected7xItems(List<ItemInfo> item7xList, final List<ItemInfo> item8xList) throws Exception{
		// expandWhereusedBom fills the 770's children with its where-used parents, which the inner
		// loop then reads. Only 8x parents are kept, deduplicated by name. For example, if 770s A
		// and B are both used in 8x P, P is added once but logged twice.
		for(ItemInfo item7x: item7xList) {
			this.bomExpand.expandWhereusedBom(item7x, 1, 0, null);
			for(ItemInfo whereused: item7x.getChildren()) {
				if(whereused.getType() == PartType.Part8x) {
					ItemInfo find = this.findItem(item8xList,whereused);
					if(find==null){
						item8xList.add(whereused);
					}
					LOG.info("Affected item 770:"+item7x.getName()+", whereused8x:"+whereused.getName());
					this.dao.writeLogToDB("Affected item 770:"+item7x.getName()+", whereused8x:"+whereused.getName());
				}
			}
		}
	}

	/**
	 * for each affected 8x, check immediate children if it needs to redline
	 * @throws Exception 
	 */
	public void handleAffected8xItems(List<ItemInfo> item8xList) throws Exception{
		// Holds clones of the 8x items that buildItemInfo8xForRedline accepted; only these are
		// walked upward afterwards.
		List<ItemInfo> items8xForRedline = new ArrayList<ItemInfo>();
		//first, check 8x need to redline
		for(ItemInfo itemInfo8x: item8xList) {//model name and PRD Countries of Sale of Affected Item
			LOG.info("Affected item 8x:"+itemInfo8x.getName()+" will be checked");
			this.dao.writeLogToDB("Affected item 8x:"+itemInfo8x.getName()+" will be checked");
			// A non-null result means the item was also placed in itemsForRedline.
			ItemInfo newInfo = this.buildItemInfo8xForRedline(itemInfo8x);
			if(newInfo!=null) {
				ItemInfo cloneItemInfo = itemInfo8x.clone();
				items8xForRedline.add(cloneItemInfo);
			}else {
				LOG.info("Affected item 8x:"+itemInfo8x.getName()+" don't need redline");
				this.dao.writeLogToDB("Affected item 8x:"+itemInfo8x.getName()+" don't need redline");
			}
		}
		//second, expand affected 8x to find all where used 8x/9x
		this.findWhereused8x9xItems(items8xForRedline);
	}

	/**
	 * for each affected 9x, check immediate child if they need to redline
	 * @throws Exception 
	 */
	public void handleAffected9xItems(List<ItemInfo> item9xList) throws Exception{
		// Clones of the accepted 9x items; only these get the upward where-used walk.
		List<ItemInfo> items9xForRedline = new ArrayList<ItemInfo>();
		//first, check 9x need to redline
		for(ItemInfo itemInfo9x: item9xList) {//model name and PRD Countries of Sale of Affected Item
			LOG.info("Affected item 9x:"+itemInfo9x.getName()+" will be checked");
			this.dao.writeLogToDB("Affected item 9x:"+itemInfo9x.getName()+" will be checked");
			ItemInfo newInfo = this.buildItemInfo9xForRedline(itemInfo9x);
			if(newInfo!=null) {
				ItemInfo cloneItemInfo = itemInfo9x.clone();
				items9xForRedline.add(cloneItemInfo);
			}else {
				LOG.info("Affected item 9x:"+itemInfo9x.getName()+" don't need redline");
				this.dao.writeLogToDB("Affected item 9x:"+itemInfo9x.getName()+" don't need redline");
			}
		}
		//second, expand 9x to find all where used 9x
		this.findWhereused9xItems(items9xForRedline);
	}

	/**
	 * The 8x check: new values are computed only when the one-level BOM holds a 770, 8x or 9x
	 * child. If either needRedline check is then true, any same-named entry in itemsForRedline is
	 * replaced by this one and it is returned; otherwise null is returned.
	 */
	public ItemInfo buildItemInfo8xForRedline(ItemInfo itemInfo8x) throws Exception{
		//check one level hierarchy, if find 770/8x/9x parts, need redline this part attribute
		boolean find= this.findOneLevelBomHas770Or8x(itemInfo8x);//side effect, will update child itemInfo if it is already in itemsForRedline

		ItemInfo needRedlineItemInfo = null;
		if(find) {
			if(itemInfo8x.needRedlineModelName() || itemInfo8x.needRedlinePRDCoS()) {
				// Removing first keeps one entry per name, so a part reached again along another
				// path carries its latest computed values.
				this.removeItem(this.itemsForRedline, itemInfo8x);
				this.itemsForRedline.add(itemInfo8x);
				needRedlineItemInfo = itemInfo8x;
			}
			if(itemInfo8x.needRedlineModelName()) {
				LOG.info("8xitem "+itemInfo8x.getName()+" should redline Model Name:"+itemInfo8x.getNewModelName());
				this.dao.writeLogToDB("8xitem "+itemInfo8x.getName()+" should redline Model Name:"+itemInfo8x.getNewModelName());
			}
			if(itemInfo8x.needRedlinePRDCoS()) {
				LOG.info("8xitem "+itemInfo8x.getName()+" should redline PRD Countries of Sale:"+itemInfo8x.getNewPrdCountriesOfSale());
				this.dao.writeLogToDB("8xitem "+itemInfo8x.getName()+" should redline PRD Countries of Sale:"+itemInfo8x.getNewPrdCountriesOfSale());
			}
		} else {
			LOG.debug(itemInfo8x.getName()+" don't have children 770 or 8x Parts");
			this.dao.writeLogToDB(itemInfo8x.getName()+" don't have children 770 or 8x Parts");
		}
		
		return needRedlineItemInfo;
	}

	/**
	 * The 9x counterpart of buildItemInfo8xForRedline. Here a child counts when it is 8x or is
	 * already queued in itemsForRedline.
	 */
	public ItemInfo buildItemInfo9xForRedline(ItemInfo itemInfo9x) throws Exception{
		//check one level hierarchy, if find 8x parts, need redline this part attribute
		boolean find= this.findOneLevelBomHas8x(itemInfo9x);//side effect, will update child itemInfo if it is already in itemsForRedline

		ItemInfo needRedlineItemInfo = null;
		if(find) {
			if(itemInfo9x.needRedlineModelName() || itemInfo9x.needRedlinePRDCoS()) {
				this.removeItem(this.itemsForRedline, itemInfo9x);
				this.itemsForRedline.add(itemInfo9x);
				needRedlineItemInfo = itemInfo9x;
			}
			if(itemInfo9x.needRedlineModelName()) {
				LOG.info("9xitem "+itemInfo9x.getName()+" should redline Model Name:"+itemInfo9x.getNewModelName());
				this.dao.writeLogToDB("9xitem "+itemInfo9x.getName()+" should redline Model Name:"+itemInfo9x.getNewModelName());
			}
			if(itemInfo9x.needRedlinePRDCoS()) {
				LOG.info("9xitem "+itemInfo9x.getName()+" should redline PRD Countries of Sale:"+itemInfo9x.getNewPrdCountriesOfSale());
				this.dao.writeLogToDB("9xitem "+itemInfo9x.getName()+" should redline PRD Countries of Sale:"+itemInfo9x.getNewPrdCountriesOfSale());
			}
		} else {
			LOG.debug(itemInfo9x.getName()+" don't have children 8x Parts");
			this.dao.writeLogToDB(itemInfo9x.getName()+" don't have children 8x Parts");
		}

		return needRedlineItemInfo;
	}

	/**
	 * Propagates redlines upward. Every 8x or 9x node in the where-used tree of an accepted 8x is
	 * cloned and rechecked. For example, if accepted 8x A is used in 8x B, B's one-level check
	 * finds A in itemsForRedline and takes A's new values.
	 */
	public void findWhereused8x9xItems(List<ItemInfo> items8xForRedline) throws Exception {
		for(ItemInfo item8x: items8xForRedline) {
			this.bomExpand.expandWhereusedBom(item8x, 3, 0, null);

			this.bomExpand.expandChildrenItemInfo(item8x, 0, new BomIteratorHandler(){
				public boolean bomItem(ItemInfo itemInfo, ItemInfo parent) throws Exception {
					if(itemInfo.getType()==PartType.Part9x) {
						LOG.info(parent.getName()+" whereused 9x "+itemInfo.getName());
						dao.writeLogToDB(parent.getName()+" whereused 9x "+itemInfo.getName());
						// The instance that is checked, and possibly queued, is a copy, so the
						// node inside the where-used tree is not the one stored in
						// itemsForRedline.
						ItemInfo cloneItemInfo = itemInfo.clone();
						buildItemInfo9xForRedline(cloneItemInfo);
					}else if(itemInfo.getType()==PartType.Part8x) {
						LOG.info(parent.getName()+" whereused 8x "+itemInfo.getName());
						dao.writeLogToDB(parent.getName()+" whereused 8x "+itemInfo.getName());
						ItemInfo cloneItemInfo = itemInfo.clone();
						buildItemInfo8xForRedline(cloneItemInfo);
					}
					return true;
				}
			});	
		}
	}

	/**
	 * Unlike the 8x walk, only 9x ancestors are rechecked here; 8x nodes above a 9x are passed
	 * over.
	 */
	public void findWhereused9xItems(List<ItemInfo> items9xForRedline) throws Exception {
		for(ItemInfo item9x: items9xForRedline) {
			this.bomExpand.expandWhereusedBom(item9x, 3, 0, null);

			this.bomExpand.expandChildrenItemInfo(item9x, 0, new BomIteratorHandler(){
				public boolean bomItem(ItemInfo itemInfo, ItemInfo parent) throws Exception {
					if(itemInfo.getType()==PartType.Part9x) {
						LOG.info(parent.getName()+" whereused 9x "+itemInfo.getName());
						dao.writeLogToDB(parent.getName()+" whereused 9x "+itemInfo.getName());
						ItemInfo cloneItemInfo = itemInfo.clone();
						buildItemInfo9xForRedline(cloneItemInfo);
					}
					return true;
				}
			});	
		}
	}

	/**
	 * Despite its name, a child of type 770, 8x or 9x all mark the parent. As a side effect,
	 * children already queued are updated in place.
	 */
	public boolean findOneLevelBomHas770Or8x(final ItemInfo itemInfo8x) throws Exception {
		// A one-element array, because the anonymous handler may only capture final locals but
		// still has to report back.
		final boolean[] find = new boolean[1];
		this.bomExpand.expandBom(itemInfo8x, 1, 0, new BomIteratorHandler(){//expand top level

			public boolean bomItem(ItemInfo itemInfo, ItemInfo parent) {
				// A queued child takes that entry's new model name and PRD countries of sale and
				// is flagged as not affected. This way the parent's new values, built below,
				// reflect the pending redlines rather than current values.
				ItemInfo findItemInfo = findItem(itemsForRedline,itemInfo);
				if(findItemInfo!=null) {
					itemInfo.setModelName(findItemInfo.getNewModelName());
					itemInfo.setPrdCos(findItemInfo.getNewPrdCos());
					itemInfo.setAffectedItem(false);
				}
				if (itemInfo.getType() == PartType.Part770 || itemInfo.getType() == PartType.Part8x || itemInfo.getType() == PartType.Part9x) {
					find[0] = true;
					LOG.info(parent.getName()+" has child "+itemInfo.getName()+" in one level "+itemInfo);
					dao.writeLogToDB(parent.getName()+" has child "+itemInfo.getName()+" in one level "+itemInfo);
				}

				return true; // continue iteration
			}
		});
		// New values are built only after all children have been visited, and only when a
		// qualifying child was seen.
		if(find[0]) {
			itemInfo8x.buildNewPRDCoS();
			itemInfo8x.buildNewModelName();
		}

		return find[0];
	}

	/**
	 * Same shape as findOneLevelBomHas770Or8x, but only an 8x child or a child already in
	 * itemsForRedline marks the 9x.
	 */
	public boolean findOneLevelBomHas8x(final ItemInfo itemInfo9x) throws Exception {
		final boolean[] find = new boolean[1];
		this.bomExpand.expandBom(itemInfo9x, 1, 0, new BomIteratorHandler(){//expand top level

			public boolean bomItem(ItemInfo itemInfo, ItemInfo parent) {
				ItemInfo findItemInfo = findItem(itemsForRedline,itemInfo);
				if(findItemInfo!=null) {
					itemInfo.setModelName(findItemInfo.getNewModelName());
					itemInfo.setPrdCos(findItemInfo.getNewPrdCos());
					itemInfo.setType(PartType.Part8x);//fix type
					itemInfo.setAffectedItem(false);
				}
				if (itemInfo.getType() == PartType.Part8x || findItemInfo != null) {
					find[0] = true;
					LOG.info(parent.getName()+" has child "+itemInfo.getName()+" in one level "+itemInfo);
					dao.writeLogToDB(parent.getName()+" has child "+itemInfo.getName()+" in one level "+itemInfo);
				}

				return true; // continue iteration
			}
		});
		if(find[0]) {
			itemInfo9x.buildNewPRDCoS();
			itemInfo9x.buildNewModelName();
		}

		return find[0];
	}

	/**
	 * Linear scan by name that returns the first match, or null when none matches.
	 */
	private ItemInfo findItem(List<ItemInfo> list, ItemInfo itemInfo) {
		for(ItemInfo item: list) {
			if(itemInfo.getName().equals(item.getName())) {
				return item;
			}
		}

		return null;
	}
	
	/**
	 * Removes only the last entry with the given name. That is enough for itemsForRedline, which
	 * the build methods keep to one entry per name.
	 */
	private void removeItem(List<ItemInfo> list, ItemInfo itemInfo) {
		ItemInfo finditem = null;
		for(ItemInfo item: list) {
			if(itemInfo.getName().equals(item.getName())) {
				finditem = item;
			}
		}
		if(finditem!=null) {
			list.remove(finditem);
		}
	}
}
