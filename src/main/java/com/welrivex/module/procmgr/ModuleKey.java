/*
 * Composite map key for a module, built from an app ID and a module ID. equals and hashCode both
 * use just these two ints, so equal keys always hash alike. Changing either field while the key is
 * in a hash map makes it unreachable.
 */
package com.welrivex.module.procmgr;

import com.welrivex.util.Constant;

/** 
* @ClassName: ModuleKey 
* @Description: 由appID和moduleID组成的模块键
*/
public class ModuleKey {
	private int 	iAppID;
	private int 	iModuleID;
	
	public ModuleKey(int iAppID, int iModuleID) {
		this.iAppID 	= iAppID;
		this.iModuleID	= iModuleID;
	}
	
	public int getAppID() {
		return iAppID;
	}

	public void setAppID(int appID) {
		this.iAppID = appID;
	}

	public int getModuleID() {
		return iModuleID;
	}

	public void setModuleID(int moduleID) {
		this.iModuleID = moduleID;
	}
	
	// 由appID和moduleID拼接后计算复合哈希值
	private int getHashCode() {
		// For app 3 and module 12 the string is "@@3@@12". The markers keep pairs such as (1, 23)
		// and (12, 3) apart: "@@1@@23" against "@@12@@3".
		String result = "@@" + iAppID + "@@";
		result += iModuleID;
		return result.hashCode();
	}

	public int hashCode() {
		int hashCode = getHashCode();
		
		return hashCode;
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		// Only a ModuleKey with both IDs equal matches; any other type, including a subclass-free
		// object of another class, gives false.
		if (obj instanceof ModuleKey) {
			ModuleKey moduleKey = (ModuleKey) obj;         
			if (moduleKey.getAppID() == this.iAppID 
					&& moduleKey.getModuleID() == this.iModuleID){
				return true;
			}else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	public String toString() {
		StringBuffer sBuffer = new StringBuffer(Constant.STRING_MAX_LEN);
		sBuffer.append("Class Name:ModuleKey, members are");
		sBuffer.append(" iAppID = " + iAppID);
		sBuffer.append(", iModuleID = " + iModuleID);
	
		return sBuffer.toString();
	}
}
