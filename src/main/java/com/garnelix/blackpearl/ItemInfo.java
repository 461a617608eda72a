/*
 * Holds one item's Agile data, its place in a tree, and the model names and countries of sale used
 * to decide redlines. Both values are kept as sorted, semicolon-joined strings so old and new can
 * be compared as text. BomExpandUtil fills the tree fields. buildNewModelName and buildNewPRDCoS
 * then derive the new values from the direct children, so they must run after the children are
 * attached and before the needRedline checks.
 */
package com.garnelix.blackpearl;

import com.agile.api.APIException;
import com.agile.api.IAgileList;
import com.agile.api.IItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class ItemInfo implements Cloneable {
	static Logger LOG = Logger.getLogger(ItemInfo.class);
	private IItem item;
	private String name;
	private PartType type;
	private String status;
	/**
	 * This is the phase from the change's affected-items row; status is the item's own phase.
	 */
	private String afNewStatus;
	private int level;
	private ItemInfo parent;
	private List<ItemInfo> children = new ArrayList<ItemInfo>();
	private boolean isAffectedItem;
	private String modelName;
	private String prdCountriesOfSale;
	/**
	 * The setters for prdCos and newPrdCos also rebuild the matching string fields.
	 */
	private IAgileList[] prdCos;
	private IAgileList[] newPrdCos;
	private String newModelName;
	private String newPrdCountriesOfSale;
	private boolean redlineBom;

	public IItem getItem() {
		return item;
	}

	public void setItem(IItem item) {
		this.item = item;
	}

	public boolean isAffectedItem() {
		return isAffectedItem;
	}

	public void setAffectedItem(boolean isAffectedItem) {
		this.isAffectedItem = isAffectedItem;
	}

	public String getModelName() {
		return modelName;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Sorts the names split on semicolons and rejoins them with no trailing semicolon, so "b;a"
	 * becomes "a;b". Null or blank input is stored as is. Parts are not trimmed, so "b; a" sorts "
	 * a" before "b".
	 */
	public void setModelName(String modelName) {
		if(modelName!=null&&modelName.trim().length()>0){
			String[] mns = modelName.split(";");
			List<String> mnList = new ArrayList<String>();
			Collections.addAll(mnList, mns);
			Collections.sort(mnList);
			String tempModelName = "";
			for (String mn : mnList) {
				tempModelName += mn + ";";
			}
			int index = tempModelName.lastIndexOf(";");
			tempModelName = tempModelName.substring(0, index);
			this.modelName = tempModelName;
		}else{
			this.modelName = modelName;
		}
	}

	public String getPrdCountriesOfSale() {
		return prdCountriesOfSale;
	}

	public void setPrdCountriesOfSale(String prdCountriesOfSale) {
		this.prdCountriesOfSale = prdCountriesOfSale;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public PartType getType() {
		return type;
	}

	public void setType(PartType type) {
		this.type = type;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public ItemInfo getParent() {
		return parent;
	}

	public void setParent(ItemInfo parent) {
		this.parent = parent;
	}

	public void addChildItemInfo(ItemInfo itemInfo) {
		this.children.add(itemInfo);
	}

	public List<ItemInfo> getChildren() {
		return children;
	}

	public void setChildren(List<ItemInfo> children) {
		this.children = children;
	}

	public String getNewModelName() {
		return newModelName;
	}

	public void setNewModelName(String newModelName) {
		this.newModelName = newModelName;
	}

	public String getNewPrdCountriesOfSale() {
		return newPrdCountriesOfSale;
	}

	public void setNewPrdCountriesOfSale(String newPrdCountriesOfSale) {
		this.newPrdCountriesOfSale = newPrdCountriesOfSale;
	}

	public boolean isRedlineBom() {
		return redlineBom;
	}

	public void setRedlineBom(boolean redlineBom) {
		this.redlineBom = redlineBom;
	}

	public IAgileList[] getPrdCos() {
		return prdCos;
	}

	public void setPrdCos(IAgileList[] prdCos) {
		String buildResult = buildPrdCountriesOfSale(prdCos);
		this.setPrdCountriesOfSale(buildResult);
		this.prdCos = prdCos;
	}

	/**
	 * Unlike setModelName, this keeps a trailing semicolon: values US and CN give "CN;US;". A null
	 * or empty array gives null. An entry whose value cannot be read is logged and left out.
	 */
	private String buildPrdCountriesOfSale(IAgileList[] prdCos) {
		String temp = "";
		List<String> cosList = new ArrayList<String>();
		if (prdCos != null && prdCos.length > 0) {
			for (int i = 0; i < prdCos.length; i++) {
				IAgileList agileList = prdCos[i];
				try {
					cosList.add(agileList.getValue().toString().trim());
				} catch (APIException e) {
					LOG.error("get AgileList error:", e);
					e.printStackTrace();
				}
			}
			Collections.sort(cosList);
			for (String value : cosList) {
				temp += value + ";";
			}
			return temp;
		}
		return null;
	}

	public IAgileList[] getNewPrdCos() {
		return newPrdCos;
	}

	public void setNewPrdCos(IAgileList[] newPrdCos) {
		String buildResult = buildPrdCountriesOfSale(newPrdCos);
		setNewPrdCountriesOfSale(buildResult);
		this.newPrdCos = newPrdCos;
	}

	/**
	 * A blank new name never asks for a redline, even when the current name is set.
	 */
	public boolean needRedlineModelName() {
		if (newModelName != null && newModelName.trim().length() > 0 && !newModelName.equals(modelName)) {
			return true;
		}
		return false;
	}

	public String getAfNewStatus() {
		return afNewStatus;
	}

	public void setAfNewStatus(String afNewStatus) {
		this.afNewStatus = afNewStatus;
	}

	/**
	 * Uses direct children that are not Obsolete and whose type fits: a Part9x takes Part8x
	 * children, and a Part8x takes Part8x, Part770 and Part9x children. Any other type takes no
	 * children. Names are de-duplicated and sorted, so children with "a;b" and "a;c" give "a;b;c".
	 * With no names the result is "" rather than null.
	 */
	public void buildNewModelName() {
		List<ItemInfo> allChildren = getChildren();
		List<ItemInfo> children = new ArrayList<ItemInfo>();
		for (ItemInfo itemInfo : allChildren) {
			if ("Obsolete".equals(itemInfo.getStatus())) {
				continue;
			}
			if (this.getType() == PartType.Part9x) {
				if (itemInfo.getType() == PartType.Part8x) {
					children.add(itemInfo);
				}
			} else if (this.getType() == PartType.Part8x) {
				if ((itemInfo.getType() == PartType.Part8x) || (itemInfo.getType() == PartType.Part770) || (itemInfo.getType() == PartType.Part9x)) {
					children.add(itemInfo);
				}
			}
		}
		List<String> modelNameList = new ArrayList<String>();
		for (ItemInfo itemInfo : children) {
			// A child with no model name adds none.
			if (itemInfo.getModelName() == null || itemInfo.getModelName().trim().length() == 0) {
				continue;
			}
			String[] modelNames = itemInfo.getModelName().split(";");
			for (String mn : modelNames) {
				if (!modelNameList.contains(mn)) {
					modelNameList.add(mn);
				}
			}
		}
		Collections.sort(modelNameList);
		String tempModelName = "";
		for (String mn : modelNameList) {
			tempModelName += mn + ";";
		}
		int index = tempModelName.lastIndexOf(";");
		// In the empty case lastIndexOf returns -1, and the string is left as "".
		if (index > 0) {
			tempModelName = tempModelName.substring(0, index);
		}
		this.setNewModelName(tempModelName);
	}

	/**
	 * Intersects the countries of the same children that buildNewModelName selects. The result
	 * becomes null if there are no such children, if any child has none, or if nothing is shared.
	 * Otherwise the first child's values are kept, in its order, when every child has an equal
	 * value, so {US, CN} and {CN, DE} keep CN.
	 */
	public void buildNewPRDCoS() throws APIException {
		IAgileList[] newCos = null;
		List<ItemInfo> allChildren = getChildren();
		List<ItemInfo> children = new ArrayList<ItemInfo>();
		for (ItemInfo itemInfo : allChildren) {
			if ("Obsolete".equals(itemInfo.getStatus())) {
				continue;
			}
			if (this.getType() == PartType.Part9x) {
				if (itemInfo.getType() == PartType.Part8x) {
					children.add(itemInfo);
				}
			} else if (this.getType() == PartType.Part8x) {
				if ((itemInfo.getType() == PartType.Part8x) || (itemInfo.getType() == PartType.Part770) || (itemInfo.getType() == PartType.Part9x)) {
					children.add(itemInfo);
				}
			}
		}
		boolean hasEmpty = false;
		if (children.size() != 0) {
			for (ItemInfo itemInfo : children) {
				// One child with no countries is enough to skip the intersection.
				if (itemInfo.getPrdCos() == null) {
					setNewPrdCos(null);
					hasEmpty = true;
				}
			}
		} else {
			setNewPrdCos(null);
			hasEmpty = true;
		}
		if (!hasEmpty) {
			List<IAgileList> contains = new ArrayList<IAgileList>();
			IAgileList[] firstCos = children.get(0).getPrdCos();

			// keep only the countries of sale present in every relevant child
			for (int i = 0; i < firstCos.length; i++) {
				boolean allfind = true;
				for (ItemInfo itemInfo : children) {
					boolean currentFind = false;
					IAgileList[] cos = itemInfo.getPrdCos();
					// Values are compared with equals, so entries match by selected value, not by
					// identity.
					Object value = firstCos[i].getValue();
					for (int j = 0; j < cos.length; j++) {
						Object value2 = cos[j].getValue();
						if (value.equals(value2)) {
							currentFind = true;
						}
					}
					allfind = allfind & currentFind;
				}
				if (allfind) {
					contains.add(firstCos[i]);
				}
			}

			if (contains.size() > 0) {
				newCos = new IAgileList[contains.size()];
				for (int k = 0; k < contains.size(); k++) {
					newCos[k] = contains.get(k);
				}
			}
			setNewPrdCos(newCos);
		}
	}

	/**
	 * Compares the sorted, joined strings and treats null as empty, so null and "" are not a
	 * change.
	 */
	public boolean needRedlinePRDCoS() throws APIException {
		String newCoS = getNewPrdCountriesOfSale() == null ? "" : getNewPrdCountriesOfSale();
		String oldCoS = getPrdCountriesOfSale() == null ? "" : getPrdCountriesOfSale();
		if (newCoS.equals(oldCoS)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Object.clone copies shallowly, so item and the arrays are shared. The parent is cleared and
	 * the child list is fresh, so adding children to the clone leaves the original alone.
	 */
	@Override
	protected ItemInfo clone() throws CloneNotSupportedException {
		ItemInfo clone = (ItemInfo) super.clone();
		clone.setParent(null);
		List<ItemInfo> empty = new ArrayList<ItemInfo>();
		clone.setChildren(empty);
		return clone;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ItemInfo [");
		builder.append("name=");
		builder.append(name);
		builder.append(", type=");
		builder.append(type);
		builder.append(", level=");
		builder.append(level);
		builder.append(", isAffectedItem=");
		builder.append(isAffectedItem);
		builder.append(", modelName=");
		builder.append(modelName);
		builder.append(", prdCountriesOfSale=");
		builder.append(prdCountriesOfSale);
		builder.append(", newModelName=");
		builder.append(newModelName);
		builder.append(", newPrdCountriesOfSale=");
		builder.append(newPrdCountriesOfSale);
		builder.append("]");
		return builder.toString();
	}

}
