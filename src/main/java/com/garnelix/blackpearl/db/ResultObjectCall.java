/*
 * Maps the current ResultSet row to a T for BaseDao's query methods.
 */
package com.garnelix.blackpearl.db;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class  ResultObjectCall<T> {
	 public abstract T getResultObject(ResultSet rs)throws SQLException;
}
