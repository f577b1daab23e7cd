/*
 * Decides whether an HA switch of a given type is allowed by reading a flag from
 * WEB-INF/conf/hamgr.properties. The servlet context must be injected before the first call. The
 * file is loaded again on every call into one shared Properties object.
 */
package com.welrivex.module.hamgr;

import com.welrivex.util.Constant;
import com.welrivex.util.Log4jUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletContext;

import org.springframework.beans.factory.annotation.Autowired;

public final class PropertiesRead {
	private static final Log4jUtil logger = 
			Log4jUtil.getLogger(PropertiesRead.class);
	
	/**
	 * Shared across calls: load adds to the existing entries, so a key removed from the file keeps
	 * its earlier value.
	 */
	private Properties properties = new Properties();

	private ServletContext servletContext = null;

	@Autowired
	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}
	
	/** 
	* @methodName: isOperationAllow
	* @param:int iTransferType 
	* @Description: 是否允许自动倒换
	* @return boolean: 允许自动倒换为true,禁止自动倒换为false
	 */
	
	public boolean isOperationAllow(int iTransferType) {
		// Only the transfer and transfer-back types are checked; any other type is refused without
		// reading the file.
		if ((Constant.HA_OPTYPE_TRANBACK != iTransferType)
			&& (Constant.HA_OPTYPE_TRANSFEER != iTransferType)) {
			logger.error(String.format("[websvrprocmgr-s]:PropertiesRead: " +
					"the type(%d) not transfer and tranback.", 
					iTransferType));
			return false;
		}
		
		String filePath = servletContext.getRealPath("/WEB-INF/conf/hamgr.properties");
		logger.info(
				String.format(
						"[websvrprocmgr-s]:PropertiesRead: the property file is (%s).", 
						filePath));
		File file = new File(filePath);
		if (!file.exists()) {
			logger.error(
					String.format("[websvrprocmgr-s]:PropertiesRead: " +
							"the property file(%s) is not exsit", 
							filePath));
			// A missing file means the switch is allowed.
			return true;
		}
		
		InputStream iStream = null;
		try {
			iStream = new BufferedInputStream(new FileInputStream(file));
			properties.load(iStream);
		} catch (IOException e) {
			logger.error(String.format("[websvrprocmgr-s]:PropertiesRead: " +
					"load property file(%s) failed.", 
					filePath) + e.toString());
			// A failed read refuses the switch, unlike a missing file or a missing key.
			return false;
		} finally {
			if (null != iStream) {
				try {
					iStream.close();
				} catch (IOException e) {
					logger.error(String.format("[websvrprocmgr-s]:PropertiesRead: " +
							"close inputStream failed, file(%s).", 
							filePath) + e.toString());
				}
			}
		}
        
		// Transfer maps to allowMigration; transfer-back maps to allowBackMigration.
		String proKey = 
				(Constant.HA_OPTYPE_TRANSFEER == iTransferType) ? 
						"allowMigration":"allowBackMigration";
        String proValue = properties.getProperty(proKey);
        if (null == proValue) {
        	logger.error(String.format("[websvrprocmgr-s]:PropertiesRead: " +
        			"the property(%s) is not config.", proKey));
            // An absent key allows the switch, the same as a missing file.
            return true;
        }

        // Any integer other than 0 allows the switch, so " 1 " or "-1" gives true. A value that is
        // not an integer throws NumberFormatException to the caller.
        return (0 != Integer.parseInt(proValue.trim()));
	}
}
