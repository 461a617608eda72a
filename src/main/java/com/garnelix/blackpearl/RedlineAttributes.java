/*
 * Redlines the model name and PRD countries of sale of Agile items, either by writing the values
 * straight onto Preliminary items or by raising MCO change orders. createGroupMCO cuts the item
 * list into batches of at most 100 and hands each batch to createMCO. createMCO creates the MCO
 * with an autonumber, fills its cover page, adds the items as affected items, writes the new
 * values to their redline page three, and then pushes the change along its workflow until it
 * reaches Released. Outcomes come back as returned text and log entries rather than exceptions,
 * and every Agile call uses the session the caller passes in.
 */
package com.garnelix.blackpearl;

import com.agile.api.APIException;
import com.agile.api.ChangeConstants;
import com.agile.api.IAgileClass;
import com.agile.api.IAgileList;
import com.agile.api.IAgileSession;
import com.agile.api.IAutoNumber;
import com.agile.api.IChange;
import com.agile.api.IDataObject;
import com.agile.api.IItem;
import com.agile.api.IRow;
import com.agile.api.ITable;
import com.agile.api.IUser;
import com.agile.api.IUserGroup;
import com.agile.api.ItemConstants;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class RedlineAttributes{
	Logger LOG=Logger.getLogger(RedlineAttributes.class);
	
	/**
	 * Used as both the description and the reason for change of every MCO created here.
	 */
	static final String MCO_DESCRIPTION = "[System] redline Model Name or PRD Countries of Sale";
	
	/**
	 * Returns the createMCO messages, one per batch, each followed by ";", so three batches give
	 * "m1;m2;m3;"; an empty list creates no MCO and returns "".
	 */
	public String createGroupMCO(IAgileSession session,List<ItemInfo> itemsForRedline ){
    	//one MCO is created per batch of up to 100 items
		String result="";
		
		int listSize = itemsForRedline.size();
		int toIndex = 100;
		// For 250 items the batches are 0–100, 100–200 and 200–250: toIndex stays 100 until i=200,
		// where 200+100>250 sets it to 250-200=50.
		for (int i = 0; i < itemsForRedline.size(); i += 100) {
			if (i + 100 > listSize) {
				toIndex = listSize - i;
			}
			
			List<ItemInfo> newList = itemsForRedline.subList(i, i + toIndex);
			String message = createMCO(session, newList);
			result=result+message+";";
		}
    	
    	return result;
    }
	
	/**
	 * Writes the new values directly onto items whose status is Preliminary, without a change
	 * order, and returns the names of the updated items as a list with a trailing comma, such as
	 * "A1,B2,"; items in any other status are only logged.
	 */
	public String updatePreliminaryPartMNCoS(List<ItemInfo> items){
		if(items==null) return "";
		String itemNumbers="";
		for(ItemInfo itemInfo:items){
			if("Preliminary".equals(itemInfo.getStatus())){
				IItem item=itemInfo.getItem();
				try{
					if(itemInfo.needRedlineModelName()){
						String newModelName=itemInfo.getNewModelName();
						// Values longer than 30 characters keep only their first 30, so a
						// 42-character name is stored as 30 characters.
						if(newModelName!=null && newModelName.length()>30){
							newModelName=newModelName.substring(0,30);
						}
						item.setValue(ItemConstants.ATT_PAGE_THREE_TEXT01,newModelName);
					}
					if(itemInfo.needRedlinePRDCoS()){	
						// The current list value is read, its selection replaced with the new
						// entries, and the list written back; a null new selection is passed as an
						// empty array.
						IAgileList itemContryOfSaleList = (IAgileList)item.getValue(ItemConstants.ATT_PAGE_THREE_MULTILIST03);
						IAgileList[] cos=itemInfo.getNewPrdCos()!=null?itemInfo.getNewPrdCos():new IAgileList[0];          
						itemContryOfSaleList.setSelection(cos);
						item.setValue(ItemConstants.ATT_PAGE_THREE_MULTILIST03, itemContryOfSaleList);
					}
					// Reached only when both updates succeeded, so an item whose update throws is
					// logged and left out of the returned list.
					itemNumbers=itemNumbers+itemInfo.getName()+",";
				}catch (APIException e) {
					LOG.error("update Priliminary Part "+itemInfo.getName()+" error:"+e);
					e.printStackTrace();
				} 
			}else{
				LOG.info(itemInfo.getName()+" isn't Preliminary error");
				continue;
			}
		}
		return itemNumbers;
	}
	
    /**
     * Creates one MCO for the given items and tries to release it; the returned text says whether
     * it reached Released or carries the failure or warning details.
     */
    public String createMCO(IAgileSession session,List<ItemInfo>  items ){
        
        String mcoStatus="Released"; //the status to release a MCO.
        
        StringBuffer returnMsg=new StringBuffer();
        String number=null;
        try
        {
        	session.disableWarning(568);
        	// Warnings are turned off for the session before the change is created, edited and
        	// moved through its workflow.
        	session.disableAllWarnings();
            number = getAutonumber(session);
            IChange change = (IChange)session.createObject(ChangeConstants.CLASS_MCO, number);
            LOG.info("MCO "+number+" created");
                        
            IUser user = (IUser)session.getObject(42, "sysdeviation");
            change.setValue(ChangeConstants.ATT_COVER_PAGE_ORIGINATOR, user);

            IUserGroup changeAnalyst = (IUserGroup)session.getObject(45, "Analyst - WW");
            change.setValue(ChangeConstants.ATT_COVER_PAGE_COMPONENT_ENGINEER, changeAnalyst);
            
            change.setValue(ChangeConstants.ATT_COVER_PAGE_DESCRIPTION, MCO_DESCRIPTION);
            change.setValue(ChangeConstants.ATT_COVER_PAGE_REASON_FOR_CHANGE, MCO_DESCRIPTION);
            change.setValue(ChangeConstants.ATT_COVER_PAGE_CHANGE_CATEGORY, "OTHER");
            
            // The first workflow the change offers is assigned; the status moves below follow that
            // workflow.
            change.setWorkflow(change.getWorkflows()[0]);
            
            ITable affectedItems =change.getTable(ChangeConstants.TABLE_AFFECTEDITEMS);
            
            for(ItemInfo itemInfo:items){
	            	IItem item = itemInfo.getItem();
	            	// The item is added as an affected item before its redline page three table is
	            	// read, and the new values go into the first row of that table.
	            	affectedItems.createRow(item);
	            	LOG.info(number+" added "+itemInfo.getName()+" as Affected Item");
                    ITable redlineTab = item.getTable(ItemConstants.TABLE_REDLINEPAGETHREE);
                    Iterator<IRow> it = redlineTab.getTableIterator();
                    IRow redPage3Row =  it.next();
                    if(itemInfo.needRedlineModelName()){
    					String newModelName=itemInfo.getNewModelName();
    					// A name over 50 characters is cut to its first 45 plus "...", so a
    					// 60-character name becomes 48 characters; a name of exactly 50 is kept
    					// whole.
    					if(newModelName!=null && newModelName.length()>50){
    						newModelName=newModelName.substring(0,45)+"...";
						}
    					redPage3Row.setValue(ItemConstants.ATT_PAGE_THREE_TEXT01,newModelName);
					}
					if(itemInfo.needRedlinePRDCoS()){	
						 IAgileList itemContryOfSaleList = (IAgileList)redPage3Row.getValue(ItemConstants.ATT_PAGE_THREE_MULTILIST03);
						 IAgileList[] cos=itemInfo.getNewPrdCos()!=null?itemInfo.getNewPrdCos():new IAgileList[0];   
				         itemContryOfSaleList.setSelection(cos);
				         redPage3Row.setValue(ItemConstants.ATT_PAGE_THREE_MULTILIST03, itemContryOfSaleList);
					}
                
            } 
            
                        
            // Each pass of the outer loop rereads the status; it ends once the status is Released,
            // once a move leaves the status unchanged, or once three attempts to move it have
            // failed.
            int maxTryTime=3;
            int index=1;
            IDataObject notify_users[] = null;
            IDataObject defaultApprovers[] = new IDataObject[0];
            IDataObject defaultObservers[] = new IDataObject[0];
            boolean isEndStatus=false;
            while(!isEndStatus){
            	String status=change.getStatus().getName();
            	if(status.equals(mcoStatus)){
            		isEndStatus=true;
            		// Appended to whatever returnMsg already holds, which may be warning details
            		// from an earlier attempt.
            		returnMsg.append(change.getName()+" is created and in "+status);
            	}else{
            		isEndStatus=false;
            	}
            	LOG.info("MCO "+number+" status is "+status);
            	//stop once released
	            if(isEndStatus){
	            	break;
	            }
	            
            	index=1;
                // Up to maxTryTime attempts to move to the default next status; each attempt after
                // the first reloads the change first.
                while(index<=maxTryTime){
                	//reload the change before retrying
                	if(index>1){
	                	System.out.println("try "+index);
	                	change.refresh();
                	}
                	try{
                    	change.changeStatus(change.getDefaultNextStatus(), false, "", true, false, notify_users, defaultApprovers, defaultObservers, true);
                    	// A move that returns without error but leaves the status as it was stops
                    	// the loop, so it cannot spin on the same status.
                    	if(status.equals(change.getStatus().getName())){
                    		isEndStatus=true;
                    		LOG.error("MCO "+number+" Status couldn't be Changed, still at "+status);
                    	}
                    	break;
                	}catch(APIException ex)
    		        {   		            
    		            // For a warning, that warning code is disabled and the move retried once
    		            // at once; if that succeeds, the inner loop ends and the outer loop reads
    		            // the new status.
    		            if (ex.isWarning())
    		            {
    		                ex.printStackTrace();
    		                returnMsg=new StringBuffer(getErrorInfoFromException(ex));               
    		                try{    
		        	             session.disableWarning((Integer)ex.getErrorCode());
			                     change.changeStatus(change.getDefaultNextStatus(), false, "", true, false, notify_users, defaultApprovers, defaultObservers, true);
			                     
			                     LOG.info("MCO "+number+" is Released");
			                     break;
    		                }catch(Exception e){
    		                	e.printStackTrace();
    	    	                LOG.error("error:",e);
			                	returnMsg=new StringBuffer("MCO "+number+" failed to Release");
    		                }
    		            }else{
    		            	ex.printStackTrace();
	    	                LOG.error("error:", ex);
	    	                returnMsg=new StringBuffer(getErrorInfoFromException(ex));
    		            }
    		            
		                // After the third failed attempt the loop stops and the message reports
		                // the failure.
		                if(index==maxTryTime){
		                	isEndStatus=true;
		                	returnMsg=new StringBuffer("MCO "+number+" failed to Release");
		                }
		                
		                index++;
		            }
                }
            }
                   
        }catch(APIException e)
        {
            // Any APIException outside the retry handling, for example while creating or filling
            // the change, ends here with a failure message.
            e.printStackTrace();
            returnMsg=new StringBuffer("MCO "+number+" failed to Release");
            LOG.error("MCO "+number+" failed to Release. ",e);
        }
        	
       
        
        return returnMsg.toString(); 
    }
	
    /**
     * Returns the next number of the MCO class's first autonumber source, or null if the class has
     * none.
     */
    private String getAutonumber(IAgileSession session) throws APIException
    {
        IAgileClass cls = session.getAdminInstance().getAgileClass(ChangeConstants.CLASS_MCO);
        IAutoNumber auto[] = cls.getAutoNumberSources();
        String number = null;
        if(auto != null && auto.length > 0)
            number = auto[0].getNextNumber();            
        LOG.info("MCO number generate "+number);
        return number;
    }
    
    /**
	 * print the printStackTrace info into string, cut to 1000 characters.
	 * 
	 */
	public static String getErrorInfoFromException(Exception e) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String eStr = sw.toString();
			// A 2500-character trace is cut to its first 1000 characters; shorter traces are kept
			// whole.
			int length = eStr.length() > 1000 ? 1000 : eStr.length();
			eStr = eStr.substring(0, length);
			return eStr;
		} catch (Exception e2) {
			return "bad getErrorInfoFromException";
		}
	}
}
