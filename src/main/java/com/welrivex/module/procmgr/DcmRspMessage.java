/*
 * Holds one process-status reply: the module ID, an integer process status, and the CPU and memory
 * shares as strings. It has a full constructor, getters and setters, and a one-line toString for
 * logging.
 */
package com.welrivex.module.procmgr;

import com.welrivex.util.Constant;

/** 
* @ClassName: DcmRspMessage 
* @Description: DCM服务应答信息
*/
public class DcmRspMessage {
	private int		iModuleID;
	private int		iProcStatus;	// 进程当前状态
	private String	cpu;			// 进程占用的CPU百分比
	private String	mem;			// 进程占用的内存百分比
	
	/**
	 * Stores the four values as given, with no check or conversion; cpu and mem stay in whatever
	 * string form the caller passes.
	 */
	public DcmRspMessage(int iModuleID, int iProcStatus, String cpu, String mem) {
		this.iModuleID		= iModuleID;
		this.iProcStatus	= iProcStatus;
		this.cpu			= cpu;
		this.mem			= mem;
	}

	public int getModuleID() {
		return iModuleID;
	}

	public void setModuleID(int moduleID) {
		this.iModuleID = moduleID;
	}

	public int getProcStatus() {
		return iProcStatus;
	}

	public void setProcStatus(int procStatus) {
		this.iProcStatus = procStatus;
	}
	
	public String getCpu() {
		return cpu;
	}

	public void setCpu(String cpu) {
		this.cpu = cpu;
	}

	public String getMem() {
		return mem;
	}

	public void setMem(String mem) {
		this.mem = mem;
	}

	public String toString() {
		StringBuffer sBuffer = new StringBuffer(Constant.STRING_MAX_LEN);
		sBuffer.append("Class Name:DcmRspMessage, members are");
		sBuffer.append(" iModuleID = " + iModuleID);
		sBuffer.append(", iProcStatus = " + iProcStatus);
		sBuffer.append(", cpu = " + cpu);
		sBuffer.append(", mem = " + mem);
		
		return sBuffer.toString();
	}

}
