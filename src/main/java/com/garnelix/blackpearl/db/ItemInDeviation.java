/*
 * Holds one row relating a part number to a change and to a deviation with its status, along with
 * model name and PRD countries of sale values, an id, and a creation value kept as a string. It
 * has only getters and setters, with no checks.
 */
package com.garnelix.blackpearl.db;

public class ItemInDeviation {
	long id;
	String change;
	String partNumber;
	String deviation;
	String deviationStatus;
	/**
	 * Each of these values is paired with a field of the same name prefixed with "new".
	 */
	String modleName;
	String newModleName;
	String prdCos;
	String newPrdCos;
	String created;
	
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getChange() {
		return change;
	}
	public void setChange(String change) {
		this.change = change;
	}
	public String getPartNumber() {
		return partNumber;
	}
	public void setPartNumber(String partNumber) {
		this.partNumber = partNumber;
	}
	public String getDeviation() {
		return deviation;
	}
	public void setDeviation(String deviation) {
		this.deviation = deviation;
	}
	public String getDeviationStatus() {
		return deviationStatus;
	}
	public void setDeviationStatus(String deviationStatus) {
		this.deviationStatus = deviationStatus;
	}
	public String getModleName() {
		return modleName;
	}
	public void setModleName(String modleName) {
		this.modleName = modleName;
	}
	public String getNewModleName() {
		return newModleName;
	}
	public void setNewModleName(String newModleName) {
		this.newModleName = newModleName;
	}
	public String getPrdCos() {
		return prdCos;
	}
	public void setPrdCos(String prdCos) {
		this.prdCos = prdCos;
	}
	public String getNewPrdCos() {
		return newPrdCos;
	}
	public void setNewPrdCos(String newPrdCos) {
		this.newPrdCos = newPrdCos;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
}
