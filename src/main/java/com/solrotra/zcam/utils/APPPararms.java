/*
 * Holds two process-wide key/value stores. Both maps are static, so every instance shares them,
 * and each access locks the map it touches. Network results are read once: getNetWorkResult
 * returns the stored value and removes the key.
 */
package com.solrotra.zcam.utils;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class APPPararms {
	
	protected static Map<String, Object> mAppParams=new HashMap<String, Object>();
	protected static Map<String, Object> mAppNetworkParams=new HashMap<String, Object>();
	
	public void put(String action,Object parms){
		synchronized(mAppParams){
			mAppParams.put(action, parms);
		}
	}
	public Object get(String action){
		synchronized(mAppParams){
			return mAppParams.get(action);
		}
	}
	public static void delete(String action){
		synchronized(mAppParams){
			mAppParams.remove(action);
		}
	}
	public Object getdelete(String action){
		synchronized(mAppParams){
			Object returnobj=mAppParams.put(action, 0);
			mAppParams.remove(action);
			return returnobj;
		}
	}
	public void putNetWorkResult(String action,Object parms){
		synchronized(mAppNetworkParams){
			mAppNetworkParams.put(action, parms);
		}
	}
	/**
	 * As in getdelete, put yields the prior value or null, and remove then clears the key, so a
	 * second read of the same key returns null.
	 */
	public Object getNetWorkResult(String action){
		synchronized(mAppNetworkParams){
			Object returnobj=mAppNetworkParams.put(action, 0);
			mAppNetworkParams.remove(action);
			return returnobj;
		}
	}
	
	public void clearNetworkparams(){
		synchronized(mAppNetworkParams){
			mAppNetworkParams.clear();
		}
	}
	
}
