/*
 * Wraps one JDBC connection per instance, opened in the constructor, for parameterised queries,
 * updates, inserts, stored-procedure calls and log rows. Each statement method binds its
 * parameters in order, maps rows through a ResultObjectCall where one is given, and closes its
 * statement and result set. On SQLException it logs the error and returns an empty, null or zero
 * result instead of throwing. The connection stays open across calls until closeConnection or
 * executeProcedure closes it.
 */
package com.garnelix.blackpearl.db;

import com.garnelix.blackpearl.AgileSessionUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class BaseDao{
	static Logger LOG=Logger.getLogger(BaseDao.class);
	
	/**
	 * Owned by this instance; closeConnection closes it and sets it to null.
	 */
	Connection conn=null;
	
	String changeNumber=null;
	
	public BaseDao(){
		conn=AgileSessionUtil.getConnection();
		LOG.info("get new db connection "+conn.hashCode());
	}
	
	/**
	 * Stored with ", " appended so that writeLogToDB can put it before each message: "C100"
	 * becomes "C100, ".
	 */
	public void setChangeNumber(String changeNumber){
		this.changeNumber=changeNumber;
		if(this.changeNumber!=null){
			this.changeNumber=this.changeNumber+", ";
		}
	}
	
	/**
	 * The number as it was set, without the ", " that setChangeNumber appends.
	 */
	public String getChangeNumber(){
		return changeNumber==null?null:changeNumber.substring(0,changeNumber.length()-2);
	}
	
	/**
	 * para must not be null; null entries are replaced with "" in the caller's own array before
	 * binding. On SQLException the rows read so far are returned.
	 */
	public List executeQueryList(String sql,String[] para,ResultObjectCall rsObjCall){
		
		List list=new ArrayList();
		
		PreparedStatement pstm=null;
		ResultSet rs=null;
		try {
			pstm=conn.prepareStatement(sql);
			for(int i=0;i<para.length;i++){
				if(para[i]==null){
					para[i]="";
				}
				pstm.setObject(i+1, para[i]);
			}
			rs=pstm.executeQuery();
			while (rs.next()) {
				list.add(rsObjCall.getResultObject(rs));
			}
			return list;
		} catch (SQLException e) {
			LOG.error("error:",e);
			e.printStackTrace();
		}finally{
			destoryResource(pstm, rs);
		}
		return list;
	}
	
	/**
	 * Maps only the first row; returns null when there is no row or on SQLException.
	 */
	public Object executeQuery(String sql,String[] para,ResultObjectCall objCall){
		Object  t=null;
		PreparedStatement pstm=null;
		ResultSet rs=null;
		try {
			pstm=conn.prepareStatement(sql);
			for(int i=0;i<para.length;i++){
				if(para[i]==null){
					para[i]="";
				}
				pstm.setObject(i+1, para[i]);
			}
			rs=pstm.executeQuery();
			if (rs.next()) {
				t=objCall.getResultObject(rs);
			}
			return t;
		} catch (SQLException e) {
			LOG.error("error:",e);
			e.printStackTrace();
		}finally{
			destoryResource(pstm, rs);
		}
		return t;
	}
	
	/**
	 * Returns column 1 of the first row, or null when there is no row or on SQLException.
	 */
	public Object getColumn(String sql,String[] para){
		Object obj=null;
		PreparedStatement pstm=null;
		ResultSet rs=null;
		try {
			pstm=conn.prepareStatement(sql);
			for(int i=0;i<para.length;i++){
				if(para[i]==null){
					para[i]="";
				}
				pstm.setObject(i+1, para[i]);
			}
			rs=pstm.executeQuery();
			if (rs.next()) {
				obj=rs.getObject(1);
			}
			return obj;
		} catch (SQLException e) {
			LOG.error("error:",e);
			e.printStackTrace();
		}finally{
			destoryResource(pstm, rs);
		}
		return obj;
	}
	
	/**
	 * Returns the affected row count, or 0 on SQLException.
	 */
	public int executeUpdate(String sql,Object[] para){
		int result=0;
		PreparedStatement pstm=null;
		
		try {
			pstm=conn.prepareStatement(sql);
			for(int i=0;i<para.length;i++){
				if(para[i]==null){
					para[i]="";
				}
				pstm.setObject(i+1, para[i]);
			}
			result=pstm.executeUpdate();
			return result;
		} catch (SQLException e) {
			e.printStackTrace();
			LOG.error("error:",e);
		}finally{
			destoryResource(pstm);
		}
		return result;
	}
	
	public void writeLogToDB(String message){
		String sql="insert into logi_blackpearl_log (id, message, created) values  (logisplog_seq.nextval, ?, sysdate)";
		// With change number "C100" and message "done" the stored text is "C100, done"; with no
		// change number set, the prefix is the text "null".
		executeUpdate(sql, new String[]{changeNumber+message});
	}
	
	/**
	 * Returns the id column of the new row, read back as a generated key, or 0 when none is
	 * returned or on any exception.
	 */
	public long executeInsert(String sql,String[] para){
		long currentId=0;
		PreparedStatement pstm=null;
		ResultSet rs=null;
		try {
			// The driver is asked to return the "id" column as the generated key.
			pstm=conn.prepareStatement(sql, new String[]{"id"});
			for(int i=0;i<para.length;i++){
				if(para[i]==null){
					para[i]="";
				}
				pstm.setObject(i+1, para[i]);
			}
			pstm.executeUpdate();
			rs=pstm.getGeneratedKeys();
			if(rs.next()){
				currentId=rs.getLong(1);
			}
			return currentId;	
		} catch (Exception e) {
			LOG.error("error:",e);
			e.printStackTrace();
		}finally{
			destoryResource(pstm, rs);
		}
		return currentId;
	}
	
	/**
	 * The procedure text is wrapped in JDBC call syntax, so it must carry its own placeholders,
	 * e.g. "p(?,?)" with two params; para may be null.
	 */
	protected void executeProcedure(String procedure,String[] para){
		CallableStatement proc=null;
		try {
			proc=conn.prepareCall("{call "+procedure+"}");
			
			if(para!=null){
				for(int i=0;i<para.length;i++){
					proc.setString(i+1, para[i]);
				}
			}
			proc.execute();
		} catch (SQLException e) {
			LOG.error("error:",e);
			e.printStackTrace();
		}finally{
			// The connection is closed here whether or not the call succeeded, and it is not
			// reopened.
			destoryResource(proc);
			try {
				conn.close();
			} catch (SQLException e) {
			}
		}
	}
	
	private void destoryResource(PreparedStatement pstm,ResultSet rs) {
		try {
			if (pstm!=null) {
				pstm.close();
			}
			if (rs!=null) {
				rs.close();
			}
		} catch (SQLException e) {
			LOG.error("error:",e);
		}
	}
	
	private void destoryResource(PreparedStatement pstm) {
		try {
			if (pstm!=null) {
				pstm.close();
			}
		} catch (SQLException e) {
			LOG.error("error:",e);
		}
	}
	
	/**
	 * A second call does nothing, because conn is set to null after closing.
	 */
	public void closeConnection(){
		try {
			if (conn!=null) {
				LOG.info("close db connection "+conn.hashCode());
				conn.close();
				conn=null;
			}
		} catch (Exception e) {
			LOG.error("error:",e);
		}
	}
	
}
