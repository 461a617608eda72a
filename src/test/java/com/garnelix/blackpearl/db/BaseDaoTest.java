/*
 * Round-trips rows of logi_blackpearl_log through BaseDao on the live log database. It checks the
 * update count and reading back through a row mapper, and that executeInsert returns the id of the
 * new row. It also checks that executeProcedure closes its connection when the call cannot be
 * prepared.
 */
package com.garnelix.blackpearl.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BaseDaoTest {
	@Test
	public void rowWrittenWithExecuteUpdateComesBackThroughExecuteQueryList() {
		BaseDao dao = new BaseDao();
		// The table keeps rows between runs, so a message made unique with nanoTime finds only
		// this row.
		String message = "BaseDaoTest " + System.nanoTime();

		// One row inserted gives an update count of 1; the id comes from the sequence.
		assertEquals(1, dao.executeUpdate("insert into logi_blackpearl_log (id, message, created)"
				+ " values (logisplog_seq.nextval, ?, sysdate)", new Object[] { message }));
		List rows = dao.executeQueryList("select message from logi_blackpearl_log where message = ?",
				new String[] { message }, new ResultObjectCall<String>() {
					// Maps each row to its first column.
					public String getResultObject(ResultSet rs) throws SQLException {
						return rs.getString(1);
					}
				});
		dao.closeConnection();

		assertEquals(Arrays.asList(message), rows);
	}

	@Test
	public void executeInsertReturnsTheIdOfTheNewRow() {
		BaseDao dao = new BaseDao();
		String message = "BaseDaoTest " + System.nanoTime();

		long id = dao.executeInsert("insert into logi_blackpearl_log (id, message, created)"
				+ " values (logisplog_seq.nextval, ?, sysdate)", new String[] { message });
		Object stored = dao.getColumn("select id from logi_blackpearl_log where message = ?", new String[] { message });
		dao.closeConnection();

		// The id returned must be the one the sequence gave the stored row.
		assertEquals(((Number) stored).longValue(), id);
	}

	@Test
	public void executeProcedureClosesTheConnectionWhenTheCallCannotBePrepared() throws SQLException {
		BaseDao dao = new BaseDao();

		// A failing call is expected to return without throwing.
		dao.executeProcedure("no_such_procedure(?)", new String[] { "x" });

		assertTrue(dao.conn.isClosed());
	}
}
