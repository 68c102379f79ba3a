/*
 * Stores and reads billing, ledger, accounting, audit and transaction records as BillingObj rows
 * through one BillingDB instance, and many methods simply pass their arguments on to it. A type
 * code on each row separates the record kinds: 10 ledger billing, 20 accounting entries, 30 audit
 * data, 40 compressed transaction lists and 50 system transaction data. Audit and system
 * transaction payloads are Jackson JSON with each double quote stored as '#', so every writer and
 * reader of a kind must use the same escaping. Accounting rows that carry an AccDeprecateObj are
 * written through saveAccDeprecateObj and read back through getAccDeprecateObj. Most wrappers
 * report failure by returning null, 0 or -1 rather than throwing.
 */
package com.cyvelix.dbbilling;

import com.cyvelix.model.account.AccountObj;
import com.cyvelix.model.account.TransationOrderObj;
import com.cyvelix.service.ServiceCyveLix;
import com.cyvelix.util.StringTag;
import com.cyvelix.util.TimeConvertion;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lib.accounting.model.AccDeprecateObj;
import com.lib.billing.model.BillingObj;
import com.lib.nn.model.ComDataObj;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class BillingImp{
	
	  //---- LOGGER ----
	  protected static Logger logger = Logger.getLogger("BillingImp");
	  
	  /**
	   * Created once in the constructor and shared by every method below; its data source and URL
	   * come only from setBillingDataSource.
	   */
	  public BillingDB billingdb;
		
	//----------------------------------------------------------	  
	  public BillingImp(){
		  billingdb = new BillingDB();
	  }
	//----------------------------------------------------------	  
	  public void setBillingDataSource(DataSource dataSource, String URL){
		  // getBillingDataSource later returns the remoteURL field that BillingDB keeps after this
		  // call.
		  this.billingdb.setDataSource(dataSource, URL);
	  }		
		
	//----------------------------------------------------------	  
	  public String getBillingDataSource( ){
		  return this.billingdb.remoteURL;
	  }
	//----------------------------------------------------------	  		
	public boolean restBillingDB(){
		  return this.billingdb.restBillingDB();		
	}		
	//----------------------------------------------------------	  		
	public boolean cleanBillingDB(){
		  return this.billingdb.cleanBillingDB();		
	}	
	//----------------------------------------------------------	  	
  	public int initBillingDB( ){	  
		return this.billingdb.initBillingDB();
  	}	
	//----------------------------------------------------------	  	  		
	public int resetBillingSeqId(){
	  return this.billingdb.resetSeqId();
    }
  	//-----------------------------------------------------------------  
    public ArrayList<String> getBillingAllIdSQL( String sql ){
  	 return this.billingdb.getAllIdSQL(sql);
    }      
    //---------------------------------------------------------------
 	public int updateBillingSQLArrayList( ArrayList SQLTran ){
			// The untyped list is passed on unchanged; its element type is whatever
			// BillingDB.updateSQLArrayList accepts.
			return this.billingdb.updateSQLArrayList(SQLTran);			
 	} 
     //--------------------------------------------------------------------    	
 	 public String getAllBillingDBSQL( String sql ){
 		return this.billingdb.getAllBillingDBSQL(sql);   
 	 }  
//---------------------------------------------------------------
public int removeCustBilling(int custID){
	return this.billingdb.removeCustBilling(custID);
}
//---------------------------------------------------------------
public ArrayList<BillingObj> getBillingObjByAccountIDType(int accountID, int type, int length ){
	return this.billingdb.getBillingObjByAccountIDType(accountID, type, length);
}
//---------------------------------------------------------------
public ArrayList<String> getUniqueBillingNameList( int subStatus ){
	return this.billingdb.getUniqueBillingNameList(subStatus);
}	
//---------------------------------------------------------------
public ArrayList<BillingObj> getBillingObjByNameOnly(String name, int length ){		
	return this.billingdb.getBillingObjByNameOnly( name, length );	  	
}	
//---------------------------------------------------------------
public ArrayList<BillingObj> getBillingObjByName(int accountID, String name, int length ){		
	return this.billingdb.getBillingObjByName( accountID, name, length );	  	
}	
//---------------------------------------------------------------
//------- AUDIT -----------------------------------------------------
//---------------------------------------------------------------
public ArrayList<ComDataObj> getAuditComDataObj( String name, int accId, int length ){
	
	try{
		//------------
		ArrayList<BillingObj> billObjList = getBillingObjByName(accId, name, length );
		// A null lookup gives null here, while an empty list gives an empty result list.
		if (billObjList==null){ return null; }						 
		//---------
		ArrayList objDataList = new ArrayList();					
		for(int i=0; i<billObjList.size(); i++){
			BillingObj billObj = billObjList.get(i);
			String stData = billObj.getData();
			//----- restore quotes -------------		
			stData = StringTag.replaceAll("#", "\"", stData );
			//----- get data -------
   			ObjectMapper mapper = new ObjectMapper();				 	
   			// Every '#' in the stored text is turned back into a double quote before parsing,
   			// which undoes the escaping done in addAuditComDataObject.
   			ComDataObj objData = mapper.readValue(stData, ComDataObj.class);
   			// The id and type inside the stored JSON are replaced by the row's id and the row's
   			// status, so callers see the database values.
   			objData.setId(billObj.getId());
   			objData.setType(billObj.getStatus());
   			//----------
   			objDataList.add(objData);						
		}
		//--------------
		return objDataList;
		//----------------- 
	}catch(Exception e){		
		// Any parse failure on any row discards the rows already parsed and returns null.
		return null;
	}		
}
//---------------------------------------------------------------
public int removeAuditBillingByName( String name ){
	// Type 30 marks audit rows, the same code addAuditComDataObject writes.
	return this.billingdb.removeAccountBillingByNameType(name, 30);
}	
//---------------------------------------------------------------
public int removeAuditBillingByID( String name, int id ){
	return this.billingdb.removeAccountBillingByNameID(name, id);
}
//---------------------------------------------------------------
public int addAuditComDataObject( String name, int StatusType, ComDataObj objData ){
	
try{
	//----- Data to string ---------
	 ObjectMapper mapper = new ObjectMapper();
 	 String stData = mapper.writeValueAsString(objData );	 		
 	//---- escape quotes ----- 
 	stData = StringTag.replaceAll("#", "", stData  ); 
 	stData = StringTag.replaceAll("\"", "#", stData  );
	//----- add to DB-------------  
	BillingObj billObj = new BillingObj();
	// Audit rows belong to no customer or account, so both ids are 0.
	billObj.setCustomerid(0);
	billObj.setAccountid(0);
	billObj.setName(name);		
	billObj.setType(30);
	billObj.setStatus(StatusType);			
	billObj.setUpdatedatel( objData.getUpdatedatel() );				
	// The display date is built from the same milliseconds as the object's update time, so the two
	// columns always agree.
	billObj.setUpdatedatedisplay( new Date( billObj.getUpdatedatel()) );
	billObj.setData(stData);
	//---- insert
	return this.billingdb.insertAccountBillingData(billObj);
}catch(Exception e){
	// A serialization or insert exception becomes 0, the same value a failed insert might return.
	return 0;
}	
}
//---------------------------------------------------------------
public int removeAccountBillingByID(int AccountID, int BillID){
	return this.billingdb.removeAccountBillingByID(AccountID, BillID);
}
//---------------------------------------------------------------
public ArrayList<BillingObj> getAccountingByNameType( String name, int type, long begin, long end, int length ){		
	
	return this.billingdb.getAccountingByNameType(name, type, begin, end, length );
}
//---------------------------------------------------------------
public ArrayList<BillingObj> getAccountingByTypeTime( int type, long begin, long end, int length ){		
	return this.billingdb.getAccountingByTypeTime(type, begin, end, length );
}
//---------------------------------------------------------------
public int removeAccountingByTypeId(int type, int id){	
	return this.billingdb.removeAccountingByTypeId(type, id);
}
//---------------------------------------------------------------
public ArrayList<BillingObj> getAccountingByTypeId(int type, int id){
	return this.billingdb.getAccountingByTypeId(type, id);
}
//------- COMMON SYSTEM TRANSACTION ---------------------------------
//---------------------------------------------------------------
public ArrayList<ComDataObj> getComSysTranDataObj( String name, int length ){
	
try{
		//------------
		ArrayList<BillingObj> billObjList = getBillingObjByName(0, name, length );
		if (billObjList==null){ return null; }						 
		//---------
		ArrayList objDataList = new ArrayList();					
		for(int i=0; i<billObjList.size(); i++){
			BillingObj billObj = billObjList.get(i);
			String stData = billObj.getData();
			//----- restore quotes -------------		
			stData = StringTag.replaceAll("#", "\"", stData );
			//----- get data -------
 			ObjectMapper mapper = new ObjectMapper();				 	
 			ComDataObj objData = mapper.readValue(stData, ComDataObj.class);
 			objData.setId(billObj.getId());
 			// As in the audit reader, the row's status replaces the type held in the JSON.
 			objData.setType(billObj.getStatus());
 			//----------
    		objDataList.add(objData);						
		}
		//--------------
		return objDataList;
		//----------------- 
	}catch(Exception e){		
		// One unreadable row makes the whole call return null.
		return null;
	}	

}
//---------------------------------------------------------------
public int addComSysTranDataObject( String name, int StatusType, ComDataObj objData ){
	
try{
	//----- Data to string ---------
	ObjectMapper mapper = new ObjectMapper();
 	String stData = mapper.writeValueAsString(objData );	 		
 	//---- escape quotes ----- 
 	stData = StringTag.replaceAll("#", "", stData  ); 
 	// Same escaping as the audit writer: '#' removed, then each double quote stored as '#'.
 	stData = StringTag.replaceAll("\"", "#", stData  );
	//----- add to DB-------------
	BillingObj billObj = new BillingObj();
	billObj.setCustomerid(0);
	billObj.setAccountid(0);
	billObj.setName(name);		
	// Type 50 marks system transaction rows; removeComSysTranDataObjectByName deletes by this
	// code.
	billObj.setType(50);
	billObj.setStatus(StatusType);	
	
	billObj.setUpdatedatel( objData.getUpdatedatel() );				
	billObj.setUpdatedatedisplay( new Date( billObj.getUpdatedatel()) );
	
	billObj.setData(stData);
	//---- insert
	return this.billingdb.insertAccountBillingData(billObj);
}catch(Exception e){
	return 0;
}	

}
//---------------------------------------------------------------
public int removeComSysTranDataObjectByName( String name ){
	return this.billingdb.removeAccountBillingByNameType(name, 50);
}
//---------------------------------------------------------------
//------- COMMON TRANSACTION ---------------------------------
//---------------------------------------------------------------
public ArrayList<TransationOrderObj> getComTrTranDataObj( String name, int length ){
	
try{
		//------------
	
		ArrayList<BillingObj> billObjList = getBillingObjByName(0, name, length );
		ArrayList<TransationOrderObj> tranL = new ArrayList<TransationOrderObj>() ;	
		
		// The result list is built before this check, but a null lookup still returns null, not an
		// empty list.
		if (billObjList==null){ return null; }						 
		//---------
					
		for(int i=0; i<billObjList.size(); i++){
			BillingObj billObj = billObjList.get(i);
			// These rows hold compressed text, not '#'-escaped JSON, so only
			// ServiceCyveLix.decompress is applied before parsing.
			String stDataComp = billObj.getData();
			
			//---- decompress -----------------		
							
			String stData = ServiceCyveLix.decompress(stDataComp);
			
			//----- get data -------
			ObjectMapper mapper = new ObjectMapper();
			// Each row holds a whole JSON array of orders, and the arrays of all rows are joined
			// in query order into one flat list.
			TransationOrderObj[] arrayItem = mapper.readValue( stData, TransationOrderObj[].class );
			tranL.addAll(Arrays.asList(arrayItem));
			
		}
		//--------------
		return tranL;
		//----------------- 
	}catch(Exception e){		
		// A decompression or parse failure on any row returns null for the whole read.
		return null;
	}	

}
//---------------------------------------------------------------
public int addComTrTranDataObject( String name, int StatusType, ArrayList<TransationOrderObj> objData, long updatel ){
	
try{
	//----- Data to string ---------	
	BillingObj billObj = new BillingObj();
	ObjectMapper mapper = new ObjectMapper();
 	// The list is stored as one JSON array and then compressed, which is the form
 	// getComTrTranDataObj expects.
 	String stData = mapper.writeValueAsString(objData );	 		
 	
 	//---- String compress -----
 	String stDataComp = ServiceCyveLix.compress(stData);
 	 	
 	billObj.setData(stDataComp);
 	  	
 	// Logs the JSON length beside the compressed length, so the size saving of each insert can be
 	// seen.
 	logger.info(">>>>>>>>> addComTrTranComDataObject "+name+" St="+stData.length()+", comSt="+stDataComp.length());		
	//----- add to DB-------------
	
	billObj.setCustomerid(0);
	billObj.setAccountid(0);
	billObj.setName(name);		
	// Type 40 marks compressed transaction rows, the code removeComTrTranDataObjectByName deletes
	// by.
	billObj.setType(40);
	billObj.setStatus(StatusType);	
	
	// The row time comes from the updatel argument, not from any of the order objects.
	billObj.setUpdatedatel( updatel );					
	billObj.setUpdatedatedisplay( new Date( billObj.getUpdatedatel()) );
					
	//---- insert
	return this.billingdb.insertAccountBillingData(billObj);
}catch(Exception e){
	return 0;
}	

}
//---------------------------------------------------------------
public int removeComTrTranDataObjectByName( String name ){
	return this.billingdb.removeAccountBillingByNameType(name, 40);
}
//---------------------------------------------------------------
//------- LEDGER ACCOUNT ---------------------------------
//---------------------------------------------------------------
public int addAccountBilling(String name, AccountObj accountObj, float payment, float balance, String data, long billcycle){
	
	// With no account nothing is written and -1 is returned.
	if(accountObj==null) return -1;
	//----
	BillingObj billObj = new BillingObj();
	billObj.setCustomerid(accountObj.getCustomerid());
	billObj.setAccountid(accountObj.getId());
	billObj.setName(name);
	// Ledger billing rows use type 10 and are always inserted with status 2.
	billObj.setType(10);
	billObj.setStatus(2);
	//----
	billObj.setUpdatedatel( billcycle );				
	billObj.setUpdatedatedisplay( new Date( billObj.getUpdatedatel()) );
	
	billObj.setPayment(payment);
	billObj.setBalance(balance);
	//-----------
	data = StringTag.replaceAll("\"","#",data );
	data = StringTag.replaceAll("'","|",data );
	billObj.setData(data);
	//-----------	
	return this.billingdb.insertAccountBillingData(billObj);
	
}
//-------------------------------------------------------------------
public int updateAccountBillingStatusPaymentData(int billingId, int status, float payment, float balance, String data ){
	
	// The row is fetched and edited in memory so that only payment, balance, status and data
	// change before the update call.
	ArrayList<BillingObj> billingObjList = this.billingdb.getBillingObjByBillingID(billingId);
	//--------------
	if (billingObjList==null) 
		return -1;
		
	//------- update -------
	if (billingObjList.size()==1){
		
		// Only a lookup that returns exactly one row is updated.
		BillingObj  billingObj = billingObjList.get(0);
		billingObj.setPayment(payment);
		billingObj.setBalance(balance);
		billingObj.setStatus(status);
		
		//-----------
		data = StringTag.replaceAll("\"","#",data );
		data = StringTag.replaceAll("'","|",data );
		billingObj.setData(data);		
		//-----------
		return this.billingdb.updateAccountBillingStatusPaymentData(billingObj);
	}
	// Both zero rows and several rows reach this line, log the same message and return -1.
	logger.info("> updateAccountBillingData error more than one billing id="+billingId);
	return -1;
}
//-------------------------------------------------------------------
public int updateAccountBillingStatus(int billingId, int status, int subStatus ){
	
	ArrayList<BillingObj> billingObjList = this.billingdb.getBillingObjByBillingID(billingId);
	//--------------
	if (billingObjList==null) 
		return -1;
		
	//------- update -------
	if (billingObjList.size()==1){
		BillingObj  billingObj = billingObjList.get(0);
		billingObj.setStatus(status);
		// Only status and substatus change here; payment, balance and data keep their fetched
		// values.
		billingObj.setSubstatus(subStatus);
		//-----------
		return this.billingdb.updateAccountBillingStatus(billingObj);		
	}
	logger.info("> updateAccountBillingData error more than one billing id="+billingId);	
	return -1;
}
//-----------------------------------------------------------
public AccDeprecateObj getAccDeprecateObj(String accDataStr){

	// An empty object is the default result, so callers get a non-null value for null, empty or
	// unreadable input.
	AccDeprecateObj accData = new AccDeprecateObj();
	
	try{
		//------- no data -----------
		if (accDataStr==null || accDataStr.length()<=0){			
			return accData;
		}
		//----- restore quotes -------------		
		accDataStr = StringTag.replaceAll("#", "\"", accDataStr );
		//----- get data -------
    		ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);	
    		// Unknown JSON properties are ignored because of the mapper setting above, so stored
    		// text with extra fields still parses.
    		accData = mapper.readValue(accDataStr, AccDeprecateObj.class);
    		//------------,
    		return accData;
	}catch(Exception e){			
		return accData;
	}			 	  			
}
//-----------------------------------------------------------
public String saveAccDeprecateObj(AccDeprecateObj accData){
		
	// If serialization fails, the empty string is returned.
	String accDataStr = "";
	try{
		//-----------
		accDataStr = new ObjectMapper().writeValueAsString(accData);
		//---- a '#' in the text is kept as its JSON escape, apart from the quotes ----
		accDataStr = StringTag.replaceAll("#","\\u0023",accDataStr );
		accDataStr = StringTag.replaceAll("\"","#",accDataStr );
		//----------
	}catch(Exception e){}
	return accDataStr;
}
//-----------------------------------------------------------
public int addAccountingDoubleEntry(String accDebit, String accCredit, AccountObj accountObj, float amount, String data, long trantime){
	
	// For "Cash", "Sales" and 100.0 the prefix is " debit Cash :100.0  credit Sales:100.0 ", and
	// both rows get this same text.
	String tranData = " debit "+accDebit+" :"+amount+"  credit "+accCredit+":"+amount+" ";
	
	data = tranData+data;
	// The debit row is inserted first and its result is dropped. The return value is only the
	// credit insert's result.
	addAccountingEntry(accDebit, accountObj, amount, 0, data, trantime);
	// The credit row has 0 debit and the amount as credit, while the debit row above is the
	// reverse.
	return addAccountingEntry(accCredit, accountObj, 0, amount, data, trantime);
}
//-----------------------------------------------------------
public int addAccountingEntry(String name, AccountObj accountObj, float debit, float credit, String data, long entryDatel){
	
	// With no account, -1 is returned and no row is inserted.
	if(accountObj==null) return -1;
	//----
	BillingObj billObj = new BillingObj();
	billObj.setCustomerid(accountObj.getCustomerid());
	billObj.setAccountid(accountObj.getId());
	billObj.setName(name);
	
	// Accounting entries use type 20, the code that removeAccountingByTime and removeAccountingAll
	// delete by.
	billObj.setType(20);
	billObj.setStatus(2);
	//----
	long entrytime = TimeConvertion.currentTimeMillis();
	// A zero or negative entry time falls back to the current time, so 0 means "now".
	if(entryDatel>0){
		entrytime = entryDatel;
	}
	
	billObj.setUpdatedatel( entrytime );				
	billObj.setUpdatedatedisplay( new Date( billObj.getUpdatedatel()) );
	
	// The debit amount goes into the payment column and the credit amount into the balance column.
	billObj.setPayment(debit);
	billObj.setBalance(credit);
	//-----------
	data = StringTag.replaceAll("\"","#",data );
	data = StringTag.replaceAll("'","|",data );
	data = StringTag.replaceAll("\\n\\r","",data );
	billObj.setData(data);
	//-----------	
	
	return this.billingdb.insertAccountBillingData(billObj);
	
}
//-----------------------------------------------------------
public int addAccountingEntryRate(String name, AccountObj accountObj, float debit, float credit, int yearCnt, float rate, float orgAmount, String data, long entryDatel){
	
	if(accountObj==null) return -1;
	//----
	BillingObj billObj = new BillingObj();
	billObj.setCustomerid(accountObj.getCustomerid());
	billObj.setAccountid(accountObj.getId());
	billObj.setName(name);
	
	billObj.setType(20);
	billObj.setStatus(2);
	// Substatus 5 marks rate-based entries, while addAccountingEntryYear puts the year count in
	// this field.
	billObj.setSubstatus(5);
	//----
	long entrytime = TimeConvertion.currentTimeMillis();
	if(entryDatel>0){
		entrytime = entryDatel;
	}
	
	billObj.setUpdatedatel( entrytime );				
	billObj.setUpdatedatedisplay( new Date( billObj.getUpdatedatel()) );
	
	billObj.setPayment(debit);
	billObj.setBalance(credit);
	//-----------
	data = StringTag.replaceAll("\""," ",data );
	// Both kinds of quote become spaces, not '#', because the text becomes a field of a JSON
	// object that saveAccDeprecateObj escapes as a whole.
	data = StringTag.replaceAll("'"," ",data );
	data = StringTag.replaceAll("\\n\\r","",data );
	//------- add data ---------
	AccDeprecateObj accData = new AccDeprecateObj();
	accData.setData(data);
	// Monthly cost is 0 for rate entries, and the year variant sets rate to 0 instead.
	accData.setMonCost( 0 );
	accData.setRate( rate );
	accData.setYearCnt( yearCnt );
	accData.setOrgAmount( orgAmount );		
	
	//---- saved it into String ---
	String accDataStr = saveAccDeprecateObj( accData );
	billObj.setData(accDataStr);
	//-----------	
	return this.billingdb.insertAccountBillingData(billObj);
}
//-----------------------------------------------------------
public int addAccountingEntryYear(String name, AccountObj accountObj, float debit, float credit, int yearCnt, float monthCost, float orgAmount, String data, long entryDatel){
	
	if(accountObj==null) return -1;
	//----
	BillingObj billObj = new BillingObj();
	billObj.setCustomerid(accountObj.getCustomerid());
	billObj.setAccountid(accountObj.getId());
	billObj.setName(name);
	
	billObj.setType(20);
	billObj.setStatus(2);
	// The year count is stored both in the substatus column and inside the JSON data.
	billObj.setSubstatus(yearCnt);
	//----
	long entrytime = TimeConvertion.currentTimeMillis();
	if(entryDatel>0){
		entrytime = entryDatel;
	}
	
	billObj.setUpdatedatel( entrytime );				
	billObj.setUpdatedatedisplay( new Date( billObj.getUpdatedatel()) );
	
	billObj.setPayment(debit);
	billObj.setBalance(credit);
	//-----------
	data = StringTag.replaceAll("\""," ",data );
	data = StringTag.replaceAll("'"," ",data );
	data = StringTag.replaceAll("\\n\\r","",data );
	//------- add data ---------
	AccDeprecateObj accData = new AccDeprecateObj();
	accData.setData(data);
	accData.setMonCost( monthCost );
	accData.setRate( 0 );
	accData.setYearCnt( yearCnt );
	accData.setOrgAmount( orgAmount );		
	
	//---- saved it into String ---
	String accDataStr = saveAccDeprecateObj( accData );
	billObj.setData(accDataStr);
	//-----------	
	return this.billingdb.insertAccountBillingData(billObj);
	
}
//---------------------------------------------------------------
public int removeAccountingByTime(long BeginingYear, long EndingYear){
	// Only type 20 accounting rows in the given time range are deleted.
	return this.billingdb.removeAccountBillingByTypeTime( 20, BeginingYear, EndingYear );	
}
//---------------------------------------------------------------
public int removeAccountingAll(){
	return this.billingdb.removeAccountBillingByType( 20 );
}	
//---------------------------------------------------------------
public int removeAccountBilling(AccountObj accountObj){
	// A null account returns 0, reporting no rows removed, where the add methods return -1.
	if (accountObj==null) return 0;
	return this.billingdb.removeAccountBilling(accountObj.getId());
}
//---------------------------------------------------------------
public int removeAccountBillingByTime(long BeginingDay, long EndingDay){

	// Type 30 audit rows in the range are deleted first and their count is dropped. The return
	// value counts only the type 10 ledger rows deleted next.
	this.billingdb.removeAccountBillingByTypeTime( 30, BeginingDay, EndingDay );
	
	return this.billingdb.removeAccountBillingByTypeTime(10, BeginingDay, EndingDay);
	
}
//---------------------------------------------------------------
}
