/*
 * Wraps one SysMsgDB with operations on neural-net rows and generic data rows, turning Java
 * objects into stored strings and back. Writes serialize with Jackson, then either compress the
 * text through ServiceCyveLix or swap its double quotes for '#'. Reads undo that, and most of them
 * pick the form per row by looking for a marker string in the stored text. The other methods hand
 * their arguments to SysMsgDB and return its result unchanged. Feature rows get the server's
 * cluster name put in front of their name on both write and read, and in the methods that catch
 * exceptions a failure comes back as 0 or null.
 */
package com.cyvelix.dbnndata;

import com.cyvelix.model.AsyncObj;
import com.cyvelix.model.CFeatObj;
import com.cyvelix.model.FeatListObj;
import com.cyvelix.processcache.ECacheService;
import com.cyvelix.service.ServiceCyveLix;
import com.cyvelix.util.StringTag;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lib.nn.model.AFneuralNet;
import com.lib.nn.model.ComDataObj;
import com.lib.stock.model.AFcomData;
import com.lib.stock.model.AFcpData;
import com.lib.stock.model.ReferNameData;

import java.util.ArrayList;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class SysMsgImp 
{
    protected static Logger logger = Logger.getLogger("SysMsgImp");

    /**
     * Each instance owns its own SysMsgDB, and every storage call below goes through this field.
     */
    private SysMsgDB sysmsgdb =  new SysMsgDB();
   

    public SysMsgImp() 
    {

    }

    public void setSysMsgDataSource(DataSource dataSource,String URL)
    {
        sysmsgdb.setDataSource(dataSource, URL);
    }

    /**
     * Reads the static remoteURL of the SysMsgDB class rather than anything held by this
     * instance's field.
     */
    public String getSysMsgDataSource()
    {        
        return SysMsgDB.remoteURL;
    }
 
    public boolean restSysMsgDB(){
        return sysmsgdb.restSysMsgDB();
    }
        
    public boolean cleanSysMsgDB(){
        return sysmsgdb.cleanSysMsgDB();
    }
    
    public int initSysMsgDB(){
        return sysmsgdb.initSysMsgDB();
    } 
    
    /**
     * The table name and the raw list of SQL statements go to SysMsgDB unchanged; the int returned
     * is whatever it reports.
     */
    public int updateSQLSysMsgArrayList(String table, ArrayList SQLTran){
        return sysmsgdb.updateSQLArrayList(table,SQLTran);
    }
    
    public ArrayList getAllIdSysMsgSQL(String table,String id)
    {       
        return sysmsgdb.getAllIdNNSQL(table,id);
    }
    
    public ArrayList<AFneuralNet> getAllSysMsgDBArrayById(String tableName, String first)   
    {      
        return sysmsgdb.getAllNNDBArrayById(tableName, first);       
    }

    public ArrayList<AFneuralNet> getAllSysMsgDBArrayByIdRange(String tableName, String first, String last)   
    {      
        return sysmsgdb.getAllNNDBArrayByIdRange(tableName, first, last);       
    }
    
    public int updateNeuralNetStatus0(String name, int status, int type){
      return sysmsgdb.updateNeuralNetStatus0(name,status,type);
    }
    
    public int deleteNeuralNet0Table(){
      return sysmsgdb.deleteNeuralNet0Table();
    }    

    public int deleteNeuralNet1Table(){
      return sysmsgdb.deleteNeuralNet1Table();
    }        

    public int deleteNeuralNet0Rel(String name){
      return sysmsgdb.deleteNeuralNet0Rel(name);
    }    
    
    public int deleteNeuralNet0(String name){
      return sysmsgdb.deleteNeuralNet0(name);
    }    
    
    public int deleteNeuralNet1(String name){
      return sysmsgdb.deleteNeuralNet1(name);
    }    
        
    public int updateNeuralNetStatus1(String name, int status, int type){
        return sysmsgdb.updateNeuralNetStatus1(name,status,type);
    }
    
    public ArrayList<String> getAllNeuralNetUniqueNameList()
    {
        return sysmsgdb.getAllNeuralNetUniqueNameList();
    }

    public String getNeuralNetName0(String name)
    {
        return sysmsgdb.getNeuralNetName0(name);
    }

    public String getNeuralNetName1(String name)
    {
        return sysmsgdb.getNeuralNetName1(name);
    }
    
    /**
     * Stores the reference data as JSON text; the name identifies the row in the first neural-net
     * store.
     */
    public int updateNeuralNetRef0(String name, ReferNameData refnameData){
       String nameSt ="";
       try
       {
        nameSt =new ObjectMapper().writeValueAsString(refnameData); 
        // Double quotes become '#' before storage, the same plain form addComDataObject writes
        // when not compressing.
        nameSt = StringTag.replaceAll("\"", "#", nameSt);          
       } catch (JsonProcessingException ex)
       {          
         // A serialization failure returns 0 without calling the database.
         return 0;
       }       
      return sysmsgdb.updateNeuralNetRef0(name,nameSt);
    }

    /**
     * Same encoding as updateNeuralNetRef0, but written through the second neural-net update call.
     */
    public int updateNeuralNetRef1(String name, ReferNameData refnameData){
       String nameSt ="";
       try
       {
        nameSt =new ObjectMapper().writeValueAsString(refnameData); 
        nameSt = StringTag.replaceAll("\"", "#", nameSt);          
       } catch (JsonProcessingException ex)
       {          
         return 0;
       }
      return sysmsgdb.updateNeuralNetRef1(name,nameSt);
    }
    
    /**
     * Loads a stored net and makes its weight readable, whether it was stored compressed or as
     * plain text.
     */
    public AFneuralNet getNeuralNetObjWeight0(String name)
    {
        AFneuralNet nn = sysmsgdb.getNeuralNetObjWeight0(name);
        if (nn != null) {
            String weightSt = nn.getWeight();
            if (weightSt != null && weightSt.length() > 0) {
                // Only weights containing the shorter marker '%1F%C2' are decompressed; other
                // weights are set back as they were. A null net, or a null or empty weight, is
                // returned untouched.
                if (weightSt.indexOf("%1F%C2") != -1) {
                    weightSt = ServiceCyveLix.decompress(weightSt);
                }
                nn.setWeight(weightSt);
            }
        }
        return nn;
    }

    /**
     * Same weight handling as getNeuralNetObjWeight0, applied to the second neural-net store.
     */
    public AFneuralNet getNeuralNetObjWeight1(String name)
    {
        AFneuralNet nn = sysmsgdb.getNeuralNetObjWeight1(name);
        if (nn != null) {
            String weightSt = nn.getWeight();
            if (weightSt != null && weightSt.length() > 0) {
                if (weightSt.indexOf("%1F%C2") != -1) {
                    weightSt = ServiceCyveLix.decompress(weightSt);
                }
                nn.setWeight(weightSt);
            }
        }
        return nn;
    }
    
      
    /**
     * When caching is on, the cached weight for this name is dropped before the write, so a later
     * cached read cannot return the weight that was replaced.
     */
    public int setCreateNeuralNetObj0(String name, String weight){       
      //remove stand alone from cache
      if (ECacheService.cacheFlag)
      ECacheService.removeNeuralNetObjWeight0(name);
      return sysmsgdb.setCreateNeuralNetObj0(name,weight);
    }

    public int setCreateNeuralNetObjRef0(String name, String weight, String RefName){               
      return sysmsgdb.setCreateNeuralNetObRefj0(name,weight,RefName);
    }
    
    public int setCreateNeuralNetObj1(String name, String weight){
       // Creation must report exactly 1; only then is the status reset to 0 with type 0, and that
       // update's result is returned. Any other create result gives 0.
       int ret = sysmsgdb.setCreateNeuralNetObj1(name,weight);
       if (ret==1)
       return sysmsgdb.updateNeuralNetStatus1(name,0,0);
       return 0;
    }
     
    /**
     * Always stores the object compressed, with the given status and the time taken from objData.
     * Any exception, including one raised by a null objData, ends in a return of 0.
     */
    public int addAsyncDataObject(String name, String ref, int status, int type, AsyncObj objData) 
    {
      try {
        String stData = new ObjectMapper().writeValueAsString(objData);
        String stDataComp = ServiceCyveLix.compress(stData);
        return sysmsgdb.insertComDataObject(name, ref, status, type, stDataComp, objData.getUpdatedatel());
      } catch (Exception e) {
      }
      return 0;
    }
    
    /**
     * Reads up to length rows for the name, as SysMsgDB applies that limit. Each row is always
     * decompressed, with no marker check, so only rows written compressed parse here.
     */
    public ArrayList<AsyncObj> getAsyncDataObj(String name, int length) 
    {
        try {            
            ArrayList<AFcomData> aFcomDataList = sysmsgdb.getComDataObj(name, length);
            // A null list from SysMsgDB is passed on as null; an empty list gives an empty result.
            if (aFcomDataList == null) {
                return null;
            }
            ArrayList objDataList = new ArrayList();
            for (int i = 0; i < aFcomDataList.size(); i++) {
                AFcomData        aFcomData = aFcomDataList.get(i);
                String stDataComp = aFcomData.getData();
                String stData = ServiceCyveLix.decompress(stDataComp);
                ObjectMapper mapper = new ObjectMapper();
                // Id, name, status, type, reference name and time are then copied from the row
                // columns, so they override the values decoded from the stored JSON.
                AsyncObj objData = mapper.readValue(stData, AsyncObj.class);
                objData.setId(aFcomData.getId());
                objData.setName(aFcomData.getName());
                objData.setStatus(aFcomData.getStatus());
                objData.setType(aFcomData.getType());
                objData.setRefname(aFcomData.getRefname());
                objData.setUpdatedatel(aFcomData.getUpdatedatel());
                objDataList.add(objData);
            }
            return objDataList;
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Same decoding as getAsyncDataObj, but rows are chosen by reference name and no length is
     * passed.
     */
    public ArrayList<AsyncObj> getAsyncObjByRefN(String refname) 
    {
        try {            
            ArrayList<AFcomData> aFcomDataList = sysmsgdb.getComDataObjByRefN(refname);
            if (aFcomDataList == null) 
            {
                return null;
            }
            ArrayList objDataList = new ArrayList();
            for (int i = 0; i < aFcomDataList.size(); i++) 
            {
                AFcomData        aFcomData = aFcomDataList.get(i);
                String stDataComp = aFcomData.getData();
                String stData = ServiceCyveLix.decompress(stDataComp);
                ObjectMapper mapper = new ObjectMapper();
                AsyncObj objData = mapper.readValue(stData, AsyncObj.class);
                objData.setId(aFcomData.getId());
                objData.setName(aFcomData.getName());
                objData.setStatus(aFcomData.getStatus());
                objData.setType(aFcomData.getType());
                objData.setRefname(aFcomData.getRefname());
                objData.setUpdatedatel(aFcomData.getUpdatedatel());
                objDataList.add(objData);
            }
            return objDataList;
        } catch (Exception e) {
            return null;
        }
    }

    public int updateAsyncDataStatusById(int id, int status) 
    {
      return sysmsgdb.updateComDataStatusById(id, status);
    }
    
    /**
     * Only the data column is rewritten, always compressed; name, status and reference name stay
     * as they are. Only a Jackson serialization failure is caught and returns 0.
     */
    public int updateAsyncDataById(int id, AsyncObj objData){
        try {
            String stData = new ObjectMapper().writeValueAsString(objData);
            String stDataComp = ServiceCyveLix.compress(stData);
            return sysmsgdb.updateComDataById(id, stDataComp);
        } catch (JsonProcessingException e) {
            return 0;
        }
    }
  
      
    /**
     * Deletes by the name exactly as given; no cluster prefix is added here.
     */
    public int deleteAsyncDataObjByName(String name) {
      return sysmsgdb.deleteComDataObjByName(name);
    }

    
    public int addFeatDataObject(String name, String ref, int type, FeatListObj objData) 
    {
      // The cluster name is put in front, so a cluster "c1" and name "feat" store the row as
      // "c1feat".
      name = ServiceCyveLix.getServerObj().getCluster()+name;
      try {
        String stData = new ObjectMapper().writeValueAsString(objData);
        String stDataComp = ServiceCyveLix.compress(stData);
        // Feature rows are always inserted with status 0; any exception returns 0.
        return sysmsgdb.insertComDataObject(name, ref, 0, type, stDataComp,objData.getUpdatedatel());
      } catch (Exception e) {
      }
      return 0;
    }
    
    public ArrayList<FeatListObj> getFeatDataObj(String name, int length) 
    {
        // The same prefix is added so this read finds the rows addFeatDataObject stored under the
        // bare name.
        name = ServiceCyveLix.getServerObj().getCluster()+name;
        try {            
            ArrayList<AFcomData> aFcomDataList = sysmsgdb.getComDataObj(name, length);
            if (aFcomDataList == null) {
                return null;
            }
            ArrayList objDataList = new ArrayList();
            for (int i = 0; i < aFcomDataList.size(); i++) {
                AFcomData        aFcomData = aFcomDataList.get(i);
                String stDataComp = aFcomData.getData();
                String stData = ServiceCyveLix.decompress(stDataComp);
                ObjectMapper mapper = new ObjectMapper();
                FeatListObj objData = mapper.readValue(stData, FeatListObj.class);
                objData.setId(aFcomData.getId());
                objData.setType(aFcomData.getType());
                // Only id, type and reference name are copied from the row; the other fields keep
                // their decoded JSON values.
                objData.setRefname(aFcomData.getRefname());
                
                // Each list element is written back to JSON and read as CFeatObj, so the list
                // holds CFeatObj objects whatever type Jackson built for them when FeatListObj was
                // read.
                ArrayList<CFeatObj> featL = new ArrayList();
                ArrayList featDBL = objData.getFeatL();
                for (int j = 0; j < featDBL.size(); j++) {
                    String st = new ObjectMapper().writeValueAsString(featDBL.get(j));
                    CFeatObj featObj = mapper.readValue(st, CFeatObj.class);
                    featL.add(featObj);
                }
                objData.setFeatL(featL);
                objDataList.add(objData);
            }
            return objDataList;
        } catch (Exception e) {
            return null;
        }
    }
   
    /**
     * Rewrites the data by row id with no cluster prefix; the text is always compressed, which
     * getFeatDataObj expects.
     */
    public int updateFeatDataById(int id, FeatListObj objData){
        try {
            String stData = new ObjectMapper().writeValueAsString(objData);
            String stDataComp = ServiceCyveLix.compress(stData);
            return sysmsgdb.updateComDataById(id, stDataComp);
        } catch (JsonProcessingException e) {
            return 0;
        }
    }
           
    /**
     * compress picks the stored form: compressed, or plain JSON with quotes swapped for '#'.
     * Readers detect the form per row from the marker, so either choice reads back. Status is
     * always 0; any exception returns 0.
     */
    public int addComDataObject(String name, String ref, int type, ComDataObj objData, boolean compress) {
      try {
        String stData = new ObjectMapper().writeValueAsString(objData);
        String stDataComp;
        // The compressed form is the one readers recognise by the marker; plain text has no marker
        // and is read as '#'-swapped JSON.
        if (compress)
        stDataComp = ServiceCyveLix.compress(stData);
        else
        stDataComp = StringTag.replaceAll("\"", "#", stData);        
        return sysmsgdb.insertComDataObject(name, ref, 0, type, stDataComp,objData.getUpdatedatel());
      } catch (Exception e) {
      }
      return 0;
    }
    
    public int deleteComDataByBPname(String name) {
      return sysmsgdb.deleteComData(name);
    }
   
    /**
     * Passes the name and time to SysMsgDB, which decides which rows match the time.
     */
    public int deleteComDataByUpdatedatel(String name, long updatedatel){
      return sysmsgdb.deleteComDataByUpdatedatel(name, updatedatel);
    }
    
    public int deleteComDataObjByName(String name) {
      return sysmsgdb.deleteComDataObjByName(name);
    }

    public int deleteComDataObjById(int id) {
      return sysmsgdb.deleteComDataObjById(id);
    }
            
    public ArrayList<AFcpData>  getAllCpdataDBArrayById(String tableName, String first)   
    {      
        return sysmsgdb.getAllCpdataDBArrayById(tableName, first);       
    }
    
    public ArrayList<AFcpData>  getAllCpdataDBArrayByIdRange(String tableName, String first, String last)   
    {      
        return sysmsgdb.getAllCpdataDBArrayByIdRange(tableName, first, last);       
    }
    
    public ArrayList<AFcomData>  getAllComdataDBArrayById(String tableName, String first)   
    {      
        return sysmsgdb.getAllComdataDBArrayById(tableName, first);       
    }
    
    public ArrayList<AFcomData>  getAllComdataDBArrayByIdRange(String tableName, String first, String last)   
    {      
        return sysmsgdb.getAllComdataDBArrayByIdRange(tableName, first, last);       
    }
                          
    /**
     * Reads up to length rows for the name; the compress argument is overwritten per row, so the
     * caller's value has no effect.
     */
    public ArrayList<ComDataObj> getComDataObj(String name, int length, boolean compress){
        try {            
            ArrayList<AFcomData> aFcomDataList = sysmsgdb.getComDataObj(name, length);
            if (aFcomDataList == null) {
                return null;
            }
            ArrayList objDataList = new ArrayList();
            for (int i = 0; i < aFcomDataList.size(); i++) {
                AFcomData        aFcomData = aFcomDataList.get(i);
                String stDataComp = aFcomData.getData();
                String stData = stDataComp;
                
                // compressed data is recognized by its encoded header marker
                if (stData.indexOf("%1F%C2%8B")!=-1)
                compress = true;
                else compress = false;
                
                // Plain rows have their '#' turned back into double quotes before parsing.
                if (compress)
                stData = ServiceCyveLix.decompress(stDataComp);
                else
                stData = StringTag.replaceAll("#", "\"", stDataComp);
                
                // ServiceCyveLix.getComData turns the JSON text into a ComDataObj; id, type and
                // reference name then come from the row columns.
                ComDataObj objData = ServiceCyveLix.getComData(stData);
                objData.setId(aFcomData.getId());
                objData.setType(aFcomData.getType());
                objData.setRefname(aFcomData.getRefname());
                objDataList.add(objData);
            }
            return objDataList;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same per-row decoding as getComDataObj, choosing rows by reference name with a length passed
     * to SysMsgDB.
     */
    public ArrayList<ComDataObj> getComDataObjByRef(String ref, int length, boolean compress){
        try {            
            ArrayList<AFcomData> aFcomDataList = sysmsgdb.getComDataObjByRef(ref, length);
            if (aFcomDataList == null) 
            {
                return null;
            }
            ArrayList objDataList = new ArrayList();
            for (int i = 0; i < aFcomDataList.size(); i++) {
                AFcomData        aFcomData = aFcomDataList.get(i);               
                String stDataComp = aFcomData.getData();
                String stData = stDataComp;
                
                // Format is detected per row, as in getComDataObj; the compress argument is
                // ignored.
                if (stData.indexOf("%1F%C2%8B")!=-1)
                compress = true;
                else compress = false;

                if (compress)
                stData = ServiceCyveLix.decompress(stDataComp);
                else
                stData = StringTag.replaceAll("#", "\"", stDataComp);
                
                ComDataObj objData = ServiceCyveLix.getComData(stData);
                objData.setId(aFcomData.getId());
                objData.setType(aFcomData.getType());
                objData.setRefname(aFcomData.getRefname());
                objDataList.add(objData);
            }
            return objDataList;
        } catch (Exception e) {
        }
        return null;
    }        

    /**
     * Returns only the first row found for the id, decoded by the same per-row marker check; the
     * compress argument is overwritten.
     */
    public ComDataObj getComDataObjById(int id, boolean compress){
        try {            
            ArrayList<AFcomData> aFcomDataList = sysmsgdb.getComDataObjById(id);
            if (aFcomDataList == null) 
            {
                return null;
            }
            
            // The loop body returns on its first pass, so a list with several rows yields just the
            // first, and an empty list falls through to null.
            for (int i=0;i<aFcomDataList.size();i++)
            {
                AFcomData        aFcomData = aFcomDataList.get(i);
                String stDataComp = aFcomData.getData();
                String stData = stDataComp;
                
                if (stData.indexOf("%1F%C2%8B")!=-1)
                compress = true;
                else compress = false;

                if (compress)
                stData = ServiceCyveLix.decompress(stDataComp);
                else
                stData = StringTag.replaceAll("#", "\"", stDataComp);
                
                ComDataObj objData = ServiceCyveLix.getComData(stData);
                objData.setId(aFcomData.getId());
                objData.setType(aFcomData.getType());
                objData.setRefname(aFcomData.getRefname());
                return objData;
            }            
        } catch (Exception e) {
        }
        // Null also covers a null list from SysMsgDB and any exception while decoding.
        return null;
    }        

    /**
     * Selects rows by both name and type, then decodes each one as getComDataObj does.
     */
    public ArrayList<ComDataObj> getComDataObjByNameType(String name, int type, boolean compress){
        try {            
            ArrayList<AFcomData> aFcomDataList = sysmsgdb.getComDataObjByNameType(name, type);
            if (aFcomDataList == null) 
            {
                return null;
            }
            ArrayList objDataList = new ArrayList();
            for (int i = 0; i < aFcomDataList.size(); i++) {
                AFcomData        aFcomData = aFcomDataList.get(i);
                String stDataComp = aFcomData.getData();
                String stData = stDataComp;
                
                // Format is detected per row; the compress argument is ignored.
                if (stData.indexOf("%1F%C2%8B")!=-1)
                compress = true;
                else compress = false;

                if (compress)
                stData = ServiceCyveLix.decompress(stDataComp);
                else 
                stData = StringTag.replaceAll("#", "\"", stDataComp);
                
                ComDataObj objData = ServiceCyveLix.getComData(stData);
                objData.setId(aFcomData.getId());
                objData.setType(aFcomData.getType());
                objData.setRefname(aFcomData.getRefname());
                objDataList.add(objData);
            }
            return objDataList;
        } catch (Exception e) {
        }
        return null;
    }        
      
    /**
     * Selects rows by both name and reference name, then decodes each one as getComDataObj does.
     */
    public ArrayList<ComDataObj> getComDataObjByNameRef(String name, String refName, boolean compress){
        try {            
            ArrayList<AFcomData> aFcomDataList = sysmsgdb.getComDataObjByNameRef(name, refName);
            if (aFcomDataList == null) 
            {
                return null;
            }
            ArrayList objDataList = new ArrayList();
            for (int i = 0; i < aFcomDataList.size(); i++) {
                AFcomData        aFcomData = aFcomDataList.get(i);
                String stDataComp = aFcomData.getData();
                String stData = stDataComp;
                
                // Format is detected per row; the compress argument is ignored.
                if (stData.indexOf("%1F%C2%8B")!=-1)
                compress = true;
                else compress = false;

                if (compress)
                stData = ServiceCyveLix.decompress(stDataComp);
                else
                stData = StringTag.replaceAll("#", "\"", stDataComp);
                
                ComDataObj objData = ServiceCyveLix.getComData(stData);
                objData.setId(aFcomData.getId());
                objData.setType(aFcomData.getType());
                objData.setRefname(aFcomData.getRefname());
                objDataList.add(objData);
            }
            return objDataList;
        } catch (Exception e) {
        }
        return null;
    }        
    
    public ArrayList<String> getAllComDataUniqueNameList()
    {
        return sysmsgdb.getAllComDataUniqueNameList();
    }
    
    /**
     * Compress chooses the stored form for this update; since readers detect the form per row,
     * switching forms on an update still reads back. Only a Jackson serialization failure is
     * caught and returns 0.
     */
    public int updateComDataById(int id, ComDataObj objData, boolean compress){
        try {
            String stData = new ObjectMapper().writeValueAsString(objData);
            String stDataComp;
            if (compress)
            stDataComp = ServiceCyveLix.compress(stData);
            else
            stDataComp = StringTag.replaceAll("\"", "#", stData);            
            return sysmsgdb.updateComDataById(id, stDataComp);
        } catch (JsonProcessingException e) {
            return 0;
        }
    }
    
    /**
     * Changes only the reference name of the row with this id, leaving its stored data alone.
     */
    public int updateComDataRefNameById(int id, String refname){
        return sysmsgdb.updateComDataRefNameById(id, refname);
    }
}
