/*
 * Collects the module's shared constant values in one holder class with no methods and no state:
 * database table names, agent type and name strings, timer periods in milliseconds, status,
 * operation and error codes, message keys and alarm keys. Nested static classes group the
 * process-control values, the message keys, the adapter command names and the ASPN ranges,
 * referenced as Constant.KEYRES.KEY_APPID and so on. Every field except FTP_NAME_PASS is a
 * compile-time constant, so other classes embed the value itself and must be rebuilt after it
 * changes; FTP_NAME_PASS is the one value read at run time.
 */
package com.welrivex.util;

/**
 * 描述常量名称定义。
 * 
 */
public class Constant
{
    /**
     * PROCESS数据表名
     */
    public static final String TBL_PROCESS = "TBL_PLA_PROCESS";

    /**
     * 进程安装表的约束名
     */
    public static final String TBL_SFTINSTALL = "TBL_PLA_APPLDSFPKG";

    /**
     * SERVERAPP数据表名
     */
    public static final String TBL_SERVERAPP = "TBL_PMA_SERVERAPPS";
    
    /**
     * TYPE_PMAP and NAME_PMAP hold the same text but are separate constants, so editing one leaves
     * the other unchanged.
     */
    public static final String TYPE_PMAX = "PMAX";

    public static final String TYPE_PMAP = "PMAP"; // 平台策略管理代理

    public static final String TYPE_SWMP_AGT = "SWMP-AGT"; // 平台软件管理代理

    public static final String TYPE_SWM_AGT = "SWM-AGT"; // 业务软件管理代理

    public static final String NAME_PMAP = "PMAP"; // 平台策略管理代理

    /**
     * The name string "SWMAP" differs from the type string TYPE_SWMP_AGT, so a name and a type of
     * the same agent are not interchangeable.
     */
    public static final String NAME_SWMP_AGT = "SWMAP"; // 平台软件管理代理

    public static final String PATH_SOFT_STR = "/"; // 软件路径

    public static final String NAME_PROCMGR = "procmgr"; // 进程管理名

    public static final String DESC_PMAP = "Process Monit Agent of Platform"; // 平台策略管理代理

    public static final String DESC_SWMP_AGT = "Software Management Agent of Platform"; // 平台软件管理代理
    
    public static final String OMECM_WEBNAME = "omecm"; // WEB上下文名称

    // 数字定义
    public static final int CONST_ZERO = 0;

    /**
     * CONST_ZERO to CONST_THREE simply name the integers 0 to 3.
     */
    public static final int CONST_ONE = 1;

    public static final int CONST_TWO = 2;

    public static final int CONST_THREE = 3;

    public static final String HASH_BASE = "@@";

    /**
     * The timer values below are plain int milliseconds, as the notes pair 5000 with 5 seconds and
     * 120000 with 2 minutes.
     */
    public static final int TIME_DELAY = 5000; // 5秒

    public static final int TIME_DELAY_DISPOSEPKG = 120000; // 2min

    /**
     * Written as a product, 3 × 60 × 1000 = 180000 ms; it is still a constant expression, so it is
     * embedded like a literal.
     */
    public static final int TIME_CHECKPROC_DELAY = 3 * 60 * 1000; // 3分钟

    /**
     * 15000 ms is 15 seconds between automatic queries.
     */
    public static final int TIME_AUTO_QUERY = 15000; // 自动查询时间间隔

    public static final int HA_TIME_CHECK = 30000; // 每隔30秒判断一次

    /**
     * 600000 ms is 10 minutes, five times TIME_DELAY_DISPOSEPKG.
     */
    public static final int TIME_SEND_DISPOSEPKG = 600000; // 10min

    public static final int APPID_ECM = 0; // ECM的应用ID

    /**
     * The value -1 is shared with ERROR_NO, ERROR_PARA, STATUS_UNKOWN,
     * CONFIURE_COMMITTABLE_SESSION_ID and the ProcStatus send codes, so a bare -1 does not tell
     * which of these meanings applies.
     */
    public static final int INVALID_ID = -1;

    public static final int STRING_MAX_LEN = 4096; // 字符串长度最大值

    /**
     * Half of STRING_MAX_LEN, 2048 against 4096.
     */
    public static final int SQL_MAX_LEN = 2048; // SQL语句的最大长度

    public static final int HASH_INIT_NUMBER = 500; // HashMap初始长度

    public static final int MODULEID_BASE_PMAP = 0x3; // 作为PMAP编码的基本值

    public static final int MODULEID_BASE_SWMP = 0x4; // 作为SWMP编码的基本值

    public static final int MODULEID_BASE_MULTI = 10;

    /**
     * Generic result codes: zero is success, and the negative values mark an error or an
     * exception.
     */
    public static final int EXCEPTION_NO = -2;

    public static final int ERROR_NO = -1;

    public static final int SUCCESS_NO = 0;

    /**
     * HA_CONFIG_OPER_ADD and HA_CONFIG_OPER_DEL use 1 and 0 instead, so 0 means modify in this set
     * but delete in that one.
     */
    public static final int OPER_MOD = 0; // 对配置的修改

    public static final int OPER_ADD = 1; // 对配置的添加

    public static final int OPER_DEL = 2; // 对配置的删除

    /**
     * 0x7fffffff equals Integer.MAX_VALUE (2147483647); together with PROCID_MIN = 1 it spans
     * every positive int.
     */
    public static final int PROCID_MAX = 0x7fffffff;
    
    /**
     * -2 is also the value of EXCEPTION_NO, ERROR_MOD_NOEXIST and HA_NOT_EXIST_DATA.
     */
    public static final int ERROR_SFT_NOEXIST = -2;

    // 获取服务的变量
    public static final int PROCID_MIN = 0x1;
    
    // 状态:未知的
    
    public static final int STATUS_UNKOWN = -1; // 未知状态
    
    // 软件安装状态:未安装、已安装
    public static final int SFT_UNINSTALL = 0x0; // 未安装

    public static final int SFT_INSTALLED = 0x1; // 已安装

    /**
     * All south-bound waits are in milliseconds: 3000 here, 8000 for process status queries and
     * 35000 in SEND_COMMONDTOSOUTH_TIMEOUT.
     */
    public static final int SOUTH_SEND_TIMEOUT = 3000; // 发送消息给南向设置3秒的超时时间

    public static final int PROCSTATUS_QUERY_TIMEOUT = 8000; // 查询进程状态时设置的超时时间,为8s.

    /**
     * Install and uninstall reuse 1 and 2, the same numbers as OPER_ADD and OPER_DEL, so a field
     * holding codes from both sets could not tell them apart.
     */
    public static final int OPER_INSTALL = 0x1; // 安装操作

    public static final int OPER_UNINSTALL = 0x2; // 卸载操作

    public static final int OPER_PROCESS_FINISH = 100; // 软件安装操作进度完成值(关联前端)

    /**
     * Declared long, unlike the int timers, and equal to TIME_DELAY_DISPOSEPKG at 120000.
     */
    public static final long REPORT_GUAGE_TIMEOUT = 120000;

    /**
     * 90000 ms is 90 seconds per timer run.
     */
    public static final int SWM_PROCESS_TIMEOUT_TIME = 90000; //业务SWM的定时器的执行间隔
    
    public static final int SWM_TIMEOUT_COUNT = 18; // 业务SWM的定时器的重启次数
    
    public static final int AUTO_QUERY_TIMEOUT = 12;  //周期查询的超时时间
    
    /** 业务SWM进程状态-正常 */
    public static final int SWM_STATE_NORMAL = 1;
    
    /** 业务SWM进程状态-停止 */
    public static final int SWM_STATE_STOPPED = 2;
    
    /** 业务SWM进程状态-重启中 */
    public static final int SWM_STATE_RESTARTING = 3;
    
    /** 业务SWM进程状态-异常 */
    public static final int SWM_STATE_ERROR = 4;
    
    /** 业务SWM进程状态-30秒超时 */
    public static final int SWM_STATE_TIMEOUT = 10;

    /** 业务SWM进程状态-进程退出 */
    public static final int SWM_STATE_UNACTIVE = 99;
    
    /** 已经被转移 */
    public static final int HA_STATE_TRANSFERED = 1;
    
    /** 未被转移 */
    public static final int HA_STATE_UNTRANSFERED = 2;

    /** 应用服务器 */
    public static final int HA_APP_SERVER = 0;

    /** 冗余服务器 */
    public static final int HA_REDUNDANCE_SERVER = 1;
    
    /** 自动转移 */
    public static final int HA_TRANSTYPE_AUTO = 0;
    
    /** 手动转移 */
    public static final int HA_TRANSTYPE_MANUAL = 1;

    /** 手动转回 */
    public static final int HA_TRANSTYPE_BACK = 2;
    
    /** 标识HA转移标识 */
    public static final int HA_OPTYPE_TRANSFEER = 1;
    
    /** 标识HA转回标识 */
    public static final int HA_OPTYPE_TRANBACK = 2;
    
    /** 添加标识 */
    public static final int HA_CONFIG_OPER_ADD = 1;

    /** 删除标识 */
    public static final int HA_CONFIG_OPER_DEL = 0;
    
    /** 格式化标识 */
    public static final int TAG_FORMAT_YES = 1;
    
    /** 不格式化标识 */
    public static final int TAG_FORMAT_NO = 0;

    public static final int HA_NOT_EXIST_DATA = -2;
    
    /**
     * Groups process operation codes, send-failure markers and the key strings used for FTP server
     * address and account data in install messages.
     */
    public static final class ProcStatus
    {
        public static final int PROC_OPER_START = 0x1; // 启动进程

        public static final int PROC_OPER_STOP = 0x2; // 停止进程

        public static final int PROC_OPER_QUERY = 0x3; // 查询进程状态

        /**
         * Restart is 0 while start, stop and query count up from 1, so a zero operation field
         * means restart rather than no operation.
         */
        public static final int PROC_OPER_RESTART = 0x0; // 重启进程
        
        public static final int PROCDATA_PID = 215;
        
        public static final int PROCDSWM_PID = 218;
        
        /**
         * PROC_SENDRETRUN_FAILED and PROC_SENDMODULEID both hold -1.
         */
        public static final int PROC_SENDRETRUN_FAILED = -1;
        
        public static final int PROC_SENDMODULEID = -1;
        
        /** 安装软件包时使用的键->ftp服务器的IP */
        public static final String PROC_SERVERIP = "serverIP";
        
        /** 安装软件包时使用的键->查询ftp服务器的IP/端口/用户名/密码 */
        public static final String PROC_QUERY_FTP_CMD = "cmd";
        
        public static final String PROC_QUERY_FTP_INFO = "queryftpinfo";
        
        
        public static final String PROC_HANDFTPIP = "0.0.0.0";
        /** 安装软件包时使用的键->查询ftp服务器的IP/端口/用户名/密码 */
        public static final String PROC_SV_FTPIP = "sv_ftpip";
        
        /**
         * Plain keys use camel case (ftpIP, userName, passWord), while the sv_ keys are lower case
         * with underscores; the two sets are distinct strings.
         */
        public static final String PROC_FTPIP = "ftpIP";
        
        public static final String FTP_USERNAME = "userName";

        public static final String FTP_PWD = "passWord";
        
        public static final String FTP_SV_USERNAME = "sv_username";

        /**
         * Unlike these literal keys, the FTP account below is read with System.getProperty once,
         * when ProcStatus is first initialized, so setting the property afterwards has no effect
         * on it.
         */
        public static final String FTP_SV_PWD = "sv_password";
        
        /** FTP账号（用户名即密码），取系统属性omecm.ftp.account，默认ecmftp */
        public static final String FTP_NAME_PASS = System.getProperty("omecm.ftp.account", "ecmftp");
        
        public static final String KEY_TIME = "time";
        
        public static final String KEY_WANTSTATENUM = "wantStateNum";
    }
    
    
    /**
     * 消息中的关键字资源文件
     */
    public static final class KEYRES
    {
        // 操作软件请求消息中的关键字
        public static final String KEY_APPID = "appID";

        /**
         * Constant names and key texts differ in places: KEY_MODTYPE is "softType", KEY_SFTPATH is
         * "srvPath" and KEY_MODDESC is "softDesc"; messages carry the text, not the constant name.
         */
        public static final String KEY_MODTYPE = "softType";

        public static final String KEY_SERVER = "serverName";

        public static final String KEY_MODDESC = "softDesc";

        public static final String KEY_SFTNAME = "softName";

        public static final String KEY_SFTPATH = "srvPath";

        public static final String KEY_INITPARAM = "initParam";

        public static final String KEY_MODULEID = "moduleID";
        
        public static final String KEY_PROCSTATUS = "procStatus";

        public static final String KEY_SFTSTATUS = "sftStatus";

        public static final String KEY_PROGRESS = "progress";
        
        public static final String KEY_OPERTYPE = "operType";

        public static final String KEY_OPERMODULEID = "operModuleID";
        
        // 修复包打包请求消息中的关键字
        public static final String KEY_CHECKSTATUS = "checkStatus";
        
        public static final String KEY_PATCH_FLAG="patchFlag";
        
        public static final String KEY_SFT_VERSION = "softVersion";
        
        //返回消息中的关键字
        public static final String KEY_RESULT = "result";

        public static final String KEY_ITEMS = "items";
        
        public static final String KEY_ITEM = "item";
        
        /**
         * XmlParseUtil does not look these attribute names up; it reads an element's first and
         * second attributes by position.
         */
        public static final String KEY_ATTR_KEY = "key";
        
        public static final String KEY_ATTR_VALUE = "value";
        
        //最晚利用装载时间关键字
        public static final String KEY_LOADSTATE = "LoadStatus";
        
        public static final String KEY_SERVER_DEST = "svrNameDest";
        
        public static final String KEY_SERVER_SRC = "svrNameSrc";
        
        public static final String KEY_GROUPID = "groupID";
        
        public static final String KEY_ACTOR = "serverActor";
        
        /**
         * XmlParseUtil.getMsg matches this key, like KEY_APPID and KEY_SERVER, ignoring case, and
         * stores the paired value in MsgModel's transType.
         */
        public static final String KEY_TRRANSTYPE = "transferType";
        
        public static final String KEY_TRANSTIME = "transferTime";
        
        public static final String KEY_TAG_FORMAT = "tagFormat";
        
        public static final String KEY_BEGIN_DATE = "beginDate";
        
        public static final String KEY_END_DATE = "endDate";
        
        public static final String KEY_ISAUTOQRY = "isAutoQry";
        
        public static final String KEY_VERSION = "appVersion";
        
        public static final String KEY_RECKEY = "reckey";
        
        public static final String KEY_IRESERVE1 = "I_RESERVE1";

        /**
         * The text "cmd" is also held by ProcStatus.PROC_QUERY_FTP_CMD and HWMRES.HWM_CMD.
         */
        public static final String KEY_CMD = "cmd";
    }

    
    /** HiningAdapter变量资源文件 */
    public static final class HWMRES
    {
        /**
         * Adapter command and field names; the server lifecycle commands come in pre/after pairs
         * for add, modify and remove.
         */
        public static final String HWM_CMD = "cmd";
        
        public static final String HWM_QRYSERVER = "queryserver";
        
        public static final String HWM_FLAG = "flag";
        
        public static final String HWM_SVRIDENT = "srv_identifiers";

        public static final String HWM_REGIST = "regserverntf";

        public static final String HWM_MODULENAME = "module_name";
        
        public static final String HWM_PREADD = "preaddserver";
        
        public static final String HWM_AFTERADD = "afteraddserver";

        public static final String HWM_PREMOD = "premodserver";

        public static final String HWM_AFTERMOD = "aftermodserver";

        public static final String HWM_PRERMV = "prermvserver";
        
        public static final String HWM_AFTERRMV = "afterrmvserver";

        public static final String HWM_SVRID = "srv_id";

    }    
    
    /**
     * SWM上报的告警所需参数
     */
    /** 告警ID */
    public static final int SWM_PROCESS_ALARM_ID = 113;
    
    /** 告警的key-应用ID */
    public static final String ALARM_KEY_APPID = "I_APPID";
    
    /** 告警的key-应用名称 */
    public static final String ALARM_KEY_APPNAME = "I_APPNAME";
    
    /** 告警的key-模块编号 */
    public static final String ALARM_KEY_MODULENO = "I_MODULENO";
    
    /** 告警的key-服务器名称 */
    public static final String ALARM_KEY_SERVERNAME = "SV_SERVER";
    
    /** 告警的key-软件类型 */
    public static final String ALARM_KEY_SOFTWARETYPE = "SV_SOFTWARETYPE";
    
    /** 告警的key-软件名称 */
    public static final String ALARM_KEY_SOFTWARENAM = "SV_SOFTWARENAME";
    
    /** 告警的key-软件描述 */
    public static final String ALARM_KEY_SOFTWAREDESC = "SV_SOFTWAREDESC";

    /** 服务器名称长度 */
    public static final int ALARM_SERVERNAME_LEN = 200;
    
    /** 应用名称长度 */
    public static final int ALARM_APPNAME_LEN = 40;

    /** 软件类型长度 */
    public static final int ALARM_SOFTWARETYPE_LEN = 128;

    /** 软件名称长度 */
    public static final int ALARM_SOFTWARENAME_LEN = 256;

    /** 软件描述长度 */
    public static final int ALARM_SOFTWAREDESC_LEN = 256;
    
    /** 业务转移告警ID */
    public static final int SERVER_TRANSFER_ALARM_ID = 114;

    /** 告警的key-源服务器 */
    public static final String ALARM_KEY_SOURCE_SERVER = "SOURCE_SERVER";

    /** 告警的key-冗余服务器 */
    public static final String ALARM_KEY_REDUNANT_SERVER = "REDUNANT_SERVER";
    
    /** 告警的key-种类 */
    public static final String ALARM_KEY_CATEGORY = "CATEGORY";

    /** 告警的key-对象 */
    public static final String ALARM_KEY_OBJECT = "OBJECT";

    /** 服务器名称长度 */
    public static final int ALARM_SERVER_LEN = 65;
    /** 默认HA组ID */
    public static final int HA_GROUP_ID_DEFAULT = 0;
    
    /**
     * ECM的返回错误码定义.
     */
    
    /** 通用的错误码 */
    public static final int ERROR_PARA = -1;
    
    /** 服务器不存在 */
    public static final int ERROR_SERVER_NOTEXIST = -10;
    
    /** 软件包未安装 */
    public static final int ERROR_SOFT_NOTINSTALL = -11;
    
    /** 没有APPID数据 */
    public static final int ERROR_APPID_NOTEXIST = -12;
    
    /** 相应物理机器上PMAX或SWM已存在 */
    public static final int ERROR_PMAXSWM_EXIST = -13;
    
    /** 不存在该数据 */
    public static final int ERROR_MOD_NOEXIST = -2;
    
    /** 模块ID已存在 */
    public static final int ERROR_MOD_EXIST = -14;
    
    /** 如果SFT修复包已存在 */
    public static final int ERROR_SFT_EXIST = -15;
    
    /** SFT修复包不是PMAX包或者SWM包 */
    public static final int ERROR_SFT_PMAXSWM_NOTEXIST = -16;
    
    /** SFT修复包不是PM包或者其它的包 */
    public static final int ERROR_MOD_PMAXSWM_NOTEXIST = -17;
    
    /** SFT修复包包过程已存在 */
    public static final int ERROR_SFT_PROCEXIST = -18;
    
    /**SFT修复包互相存在*/
    public static final int ERROR_SFT_ALLEXIST = -19;
    
    /**APPSERVER或REDSERVER的进程已存在*/
    public static final int ERROR_APP_PROC_EXIST = -20;
    
    /**数据库异常*/
    public static final int ERROR_DB_EXCEPTION = 11111;
    
    /**等待SOUTH消息返回的超时时间为35*/
    public static final int SEND_COMMONDTOSOUTH_TIMEOUT = 35000;
    
    /**正在被转移错误码*/
    public static final int ERR_HA_TRANSFERED = 101;
    
    /**没有冗余服务器错误码*/
    public static final int ERR_HA_NORANDSERVER = 102;
    
    /**待转移列表没有数据错误码*/
    public static final int ERR_HA_NOT_TRANSFER = 103;
    
    /**HA配置时，有冗余服务器说明是HA配置错误码*/
    public static final int ERR_HA_STATE_RANDSERVER = 104;
    
    /**HA配置时，HA资源已经存在*/
    public static final int ERR_HA_APP_EXIST = 105;
    
    /**HA转回时，源服务器不存在HA配置错误码*/
    public static final int ERR_HA_SRC_RANDSERVER = 106;

    /**转回目的服务器不是源服务器错误码*/
    public static final int ERR_HA_NOT_SRCSERVER = 107;

    /**配置操作时不能操作HA配置错误码*/
    public static final int ERR_HA_OPER_CONFIG = 108;
    
    /**HA操作时不能操作配置*/
    public static final int ERR_CONFIG_OPER_HA = 109;

    /**AMU定时器检查业务转移状态的次数*/
    public static final int HA_TRANSFER_CHECK_AMU_TIMES = 10;

    /**PMAX定时器检查业务转移状态的次数*/
    public static final int HA_TRANSFER_CHECK_PMAX_TIMES = 1;
    
    /**业务转移过程中检查状态，需要睡6秒，让出cpu*/
    public static final long HA_TRANSFER_SLEEP_TIME = 6000;
    
    /**HA操作错误码*/
    public static final int ERR_HA_OPER_FORBID = 110;
    
    /** server端返回修复包版本 */
    public static final String SOFTWARE_VERSION = "pkgVersion";
    
    /** HA转移配置参数名 */
    public static final String HAMGR_CONF_TRANSFER = "allowMigration";
    
    /** HA转回配置参数名 */
    public static final String HAMGR_CONF_TRANBACK = "allowBackMigration";
    
    /** 已提交操作配置的虚拟session id.*/
    public static final int CONFIURE_COMMITTABLE_SESSION_ID = -1;
    
    /** 已提交操作配置的虚拟task id.*/
    public static final int CONFIURE_COMMITTABLE_TASK_ID = -1;

    /**一个小时后发送告警信息 */
    public static final int ALARM_TIMEOUT_COUNT = 72;
    
    /**软件安装操作：增加 */
    public static final String INSTAL_OPRATOR_ADD = "add";
    
    /** 软件安装操作：删除 */
    public static final String INSTAL_OPRATOR_DELETE = "delete";
    
    /** 软件安装请求的参数名称：应用ID */
    public static final String PARAM_APPID = "appId";
    
    /** 软件安装请求的参数名称：安装包名称 */
    public static final String PARAM_FILENAME = "pkgFileName";
    
    /**
     * Each ASPN range runs from 0x80 to 0xFF, that is 128 to 255, and the EMC and SWMT ranges have
     * identical bounds.
     */
    public static final class ASPN{
        /** ASPN设置:EMC */
        public static final int ASPN_EMC_MIN = 0x80;
        public static final int ASPN_EMC_MAX = 0xFF;
        
        /** ASPN设置:SWMT */
        public static final int ASPN_SMT_MIN = 0x80;
        public static final int ASPN_SMT_MAX = 0xFF;
        
        /** ASPN设置:进程管理统一的专业编号 */
        public static final int ASPN_PM = 0x3;
        
        /** ASPN设置:进程管理统一的厂商编号 */
        public static final int ASPN_AGT = 0x4;
    }
}
