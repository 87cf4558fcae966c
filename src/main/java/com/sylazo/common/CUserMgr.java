/*
 * Keeps one shared list of TMODURec records, reached through getInstance, which creates the
 * instance on its first call. Records are added and read by position, or found by a linear search
 * on IUID or Name. change unpacks a TUserPacket from bytes and copies its IUID and CUID onto the
 * record with the same Name. lookupOperator collects the records whose Name starts with the
 * operator name from CMyInfo and returns one of them at random.
 */
package com.sylazo.common;

import com.sylazo.base.CMyInfo;
import com.sylazo.network.Protocol.TMODURec;
import com.sylazo.network.Protocol.TUserPacket;

import java.util.ArrayList;

public class CUserMgr {

	/**
	 * Stays null until the first getInstance call.
	 */
	private static CUserMgr _instance = null;
	 
    /**
     * Public, so callers can change the list directly; get2 indexes it in insertion order.
     */
    public ArrayList<TMODURec> _users;
    public CUserMgr() {
         _users = new ArrayList<TMODURec>();
     } 
 
     public static CUserMgr getInstance() {
         if (_instance == null)
               _instance = new CUserMgr();
         return _instance;
     }
     
     public void clear(){
    	 _users.clear();
     }
     public int count() {
         return _users.size();
     }
     
     public boolean isEmpty(){
    	 return _users.isEmpty();
     }
  
     public void add(TMODURec user) {
         _users.add(user);
     }
 
     /**
      * The index must lie in 0..count()-1, or ArrayList throws IndexOutOfBoundsException.
      */
     public TMODURec get2(int index) {
         return _users.get(index);
     }
     
     /**
      * Returns the record's new IUID, or -1 when no record has the packet's Name; an unknown name
      * adds no record.
      */
     public int change(byte [] buff){
    	 TUserPacket lo = new TUserPacket();
         lo.unpack(buff);
         
         TMODURec rc = lookupByName(lo.Name);
         if(rc != null){
        	 rc.IUID = lo.IUID;
        	 rc.CUID = lo.CUID;
        	 return rc.IUID;
         }
         return -1;
     }
     /**
      * The first record with a matching IUID wins; returns null when none match.
      */
     public TMODURec lookup(int iuid){
         for(int idx=0;idx<_users.size(); idx++){
        	 TMODURec rc = _users.get(idx);
        	 if(rc.IUID == iuid)
        		return rc;
        	
         }         
         return null;
     }
 
     /**
      * The match is exact and case-sensitive, and the first matching record is returned.
      */
     public TMODURec lookupByName(String name) {
        
    	 for(int i=0;i<_users.size(); i++){
        	 TMODURec rc = _users.get(i);
        	 
        	 if(rc.Name.equals(name)){
        		return rc;
        	 }
         }
         return null;
     }
     public TMODURec lookupOperator(){
    	 String op = CMyInfo.getOpNameByLang();
    	 // An empty operator name would match every name through indexOf, so it returns null
    	 // instead.
    	 if(op.length() < 1)return null;
    	 ArrayList<TMODURec> opers = new ArrayList<TMODURec>();
    	 opers.clear();
    	 for(int i=0;i<_users.size(); i++){
        	 TMODURec rc = _users.get(i);
        	 String name = rc.Name;
        	 if(name == null)continue;
        	 // Names of zero or one character are skipped.
        	 if(name.length() > 1){
        		// indexOf(op)==0 means the name begins with op, so "op7" matches op "op" but
        		// "xop7" does not.
        		if(name.indexOf(op)==0)
        	      opers.add(rc);
        	 }
        	 
         }
    	 if(opers.size() < 1)
    		 return null;
    	 // pick one of the matching operators at random
    	 long t = System.currentTimeMillis()%100;
    	 double val = Math.random()*1000;
    	 // val lies in [0,1000) and t in 0..99, so the sum is a non-negative int and the modulo
    	 // gives a valid index; for example 523.7+40 gives 563, and with 3 matches that is index
    	 // 2.
    	 int ren = (int)(val+t);
    	 ren %= opers.size() ;
    	 
    	 return  opers.get(ren);   	
     }
     
}
