/*
 * Receives each visited child together with its parent.
 */
package com.garnelix.blackpearl;

public interface BomIteratorHandler {
	/**
	 * A false result ends that level's loop in the BomExpandUtil walkers that check it.
	 */
	boolean bomItem(ItemInfo itemInfo, ItemInfo parentItemInfo) throws Exception;

}
