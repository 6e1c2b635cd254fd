/*
 * Holds the state of one device or slave as public fields filled by the CLib layer: identity,
 * login and network state, an object list, and per-appliance sub-objects. Instance helpers find
 * objects by handle, point them back at this instance and pick a display name. Static helpers map
 * type codes to drawables and labels and check login permission with a prompt dialog. Others test
 * IR support across slaves and read or create a persistent client UUID kept in the app's files
 * directory.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.ixnezo.utils.MyCrypt;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.PhoneHandleDevUpgrade;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 设备信息的对象。
 *
 */
public class DevInfo {
	
	//登陆类型常量
    public static int LT_NORMAL=1;
    public static int LT_BIND=2;
    public static int LT_UNBIND=3;
    //网络类型。服务器在线或者局域网
    public static int NT_SERVER=1;
    public static int NT_DEVICE=2;
    public static int NT_DEVICE_OFFLINE=3;
    
    //DDR mode
    public static int DR_MODE_SLAVE=0;
    public static int DR_MODE_MASTER=1;
    public static int DR_MODE_INDPD=2;

	//从设备对象
	public boolean is_slave;		/* 是否是从设备 */
	public int sub_type;			//子类型
	public int ext_type;			//扩展子类型
	public String developer_id;		//厂商id
	/**
	 * idx_slave and num_slave mark a window of objs. Slaves sit at objs[idx_slave] up to, but not
	 * including, objs[idx_slave + num_slave], as SlaveSupportIR reads them.
	 */
	public int idx_slave;
	public int num_slave;
	//非网关设备时所拥有的对象
	public int idx_equipment;
	public int num_equipment;
    
	/**
	 * num_objs, not objs.length, bounds the loops in findObjByHandle and resetAllSubObjectInfo, so
	 * objs must hold at least num_objs entries.
	 */
	public int num_objs;
    public Obj[] objs;

	//以下字段 设备和从设备都会使用，SDK会保证对应的字段都有值
	
	//从组合设备获取信息
	public int handle;				//句柄
	/**
	 * getShowName falls back to this serial, formatted by MyUtils.formatSnShow, when there is no
	 * nickname.
	 */
	public long sn = 0L;
	public String vendor_id;		//厂商id
	public int rmt_id;

	public int lan_dev_subtype;
	public boolean isLanDev;

    /**
     * Read directly by DevAllowAddEq; the slaves' own has_ir flags are checked separately through
     * SlaveSupportIR.
     */
    public boolean has_ir;
    public boolean has_rf;
    public boolean has_db_rf;		//与数据库绑定的rf
    public boolean has_eq_gencode;
    public boolean has_eq_add_by_json;
    public short factory_type;
    public boolean factory_type_valid;
    
    public boolean is_login = false;
    public boolean is_online = false;
    public int last_err;	//最近一次执行命令的错误码，

	//以下字段通常基础信息中都无法得到，返回的状态包中包含这些字段，
	//因此这些字段都必须判断 status_valid是否有效，如果无效则不能使用这些字段，0x0208服务器或者设备在线都可以上报状态。
	public boolean status_valid;
    public int obj_status;
    public byte display_stat;

	//以下是DevInfo复合字段
    public byte	group_id;
    public byte	    group_type;		//T_GROUP_TYPE_*
    
	public EPlug eplug;//智能插座
    public IfInfo ifInfo;
   
    public boolean has_area;
    public Area[] areas;
  
    //用于搜索设备添加设备的交互，不要误用，联网设备或者局域网设备请使用 com_udp_info或者Equipment的dev_controller
    public AirPlug airPlug;					//空气净化器
    public int idx_usb_video;
    public int num_usb_video;
    public boolean has_scene;				//与数据库绑定的scene
    public Scene[] scenes;
    public PhoneHandleDevUpgrade upInfo;	//设备升级信息
    
    //UDP局域网键信息就存储在此，返回该句柄的设备类型为DEV_TYPE_UDP
    public CommUdpInfo com_udp_info;
    public int 		net_type;				//NT_SERVER/NT_DEVICE
    
    
    public int main_type;	//主机子设备类型
    public int main_handle; //主机子设备的句柄
    public long main_sn;	//主机子设备的序列号
    
    /**
     * checkLoginType treats LT_UNBIND as lacking permission and shows a prompt.
     */
    public int login_type;	   //登陆类型，LT_*
    /**
     * getShowNickorName and getShowName both prefer nickname whenever it is non-null and
     * non-empty.
     */
    public String name;	
    public String nickname;	
    public String password;
    
    public boolean can_bind_phone; //是否可以绑定手机
    
    /**
     * 上次上线（登陆）时间，若设备断网，则需要具备新的登陆请到到来，recv_heart 的递增才会被触发
     */	
    public long onlineStatuChangeTime;	
    /**
     * 最新未读日志数
     */
    public int unreadLogs;			
	public boolean has_recv_flag_pkt;	

	public boolean isRouteHoset() {
        return (sub_type==Slave.IJ_006||sub_type==Slave.IJ_007||sub_type==Slave.IJ_807);
	}
	
	public boolean isEplug() {
        return (sub_type==Slave.IJ_101||sub_type==Slave.IJ_102);
	}
	
    /**
     * Linear scan of the first num_objs entries, returning the first object whose handle matches,
     * or null. Every slot up to num_objs must be non-null, since handle is read without a check.
     */
    public Obj findObjByHandle(int obj_handle) {
        int i;

        for (i = 0; i < num_objs; i++) {
            if (objs[i].handle == obj_handle)
                return objs[i];
        }
        return null;
    }

    public void resetAllSubObjectInfo(){
    	// Sets dev_info on each non-null object to this instance, so every object refers back to
    	// the DevInfo that holds it; null slots are skipped.
    	for (int i = 0; i < num_objs; i++) {
			if (objs[i] != null)
				objs[i].dev_info = this;
		}
    }
    
    /**
     * has_alarm alone is enough for DevAllowAddEq to allow adding equipment.
     */
    public boolean has_alarm, has_alarm_swich;
	public int num_alarm_conf_phone;
	public boolean has_green_net = false;
	public String vendor_url;
	public boolean  has_belter = false;
	public String[] phone_list;


	public boolean dev_ver_is_too_low, dev_ver_is_valid;
    
    public boolean has_scene_timer;
    public boolean has_scene_linkage_alarm;
    public boolean is_support_la;
    public LinkageLanInfo la_info;
    
    public IaAircondition aircondition;
    public IaWaterHeater waterHeater;
    public IaAirHeaterYcyt airHeaterYcyt;
    public IaAirHeater airHeater;
    public IaAirCleaner aircleaner;
    public IaElectricfan eletricFan;
    public IaBathHeaterAupu bathHeaterAupu;
    public IaWaterHeaterA9 waterHeaterA9;
    
    /**
     * Maps a type code to a drawable id, falling back to device_unknown for unlisted codes; IJ_101
     * and IJ_102 share one image.
     */
    public static int getDevImg(int dev_type) {
        int resid=R.drawable.device_unknown;
        switch (dev_type) {
	        case Slave.IJ_007:
	        		resid=R.drawable.device_007;break;
	        case Slave.IJ_001:
	        		resid=R.drawable.device_001e;break;
	        case Slave.IJ_003:
	        		resid=R.drawable.device_003;break;
	        case Slave.IJ_006	:
	        		resid=R.drawable.device_006;break;
	        case Slave.IJ_008	:
	        		resid=R.drawable.device_008;break;
            case Slave.IJ_807	:
            	    resid=R.drawable.device_807;break;
            case Slave.IJ_808	:
            	    resid=R.drawable.device_808;break;
            case Slave.IJ_101	:
            case Slave.IJ_102	:resid=R.drawable.dev_eplug;break;
            case Slave.IJ_AIRCONDITION	:
                    resid=R.drawable.dev_ia_airconditioner;break;
            case Slave.IJ_WATERHEATER	:
                resid=R.drawable.dev_ia_waterheater;break;
            case Slave.IJ_AIRHEATER	:
                resid=R.drawable.dev_ia_heater;break;
            case Slave.IJ_AIRCLEANER	:
                resid=R.drawable.dev_ia_aircleaner;break;
            case Slave.IJ_ELECTRICFAN	:
                resid=R.drawable.dev_ia_fan;break;                        	                                                      	                          	                          	                          	                          	                          	                          	                          	                           
        }
        return resid;
    }
    
    /**
     * Returns false and shows a prompt with only a dismiss button when CLib.DevLookup(h) finds a
     * device whose login_type is LT_UNBIND. A null lookup or any other login type returns true
     * with no dialog. a hosts the dialog and ctx supplies the strings.
     */
    public static boolean checkLoginType(int h, Activity a, Context ctx)
    {
    	boolean ret = true;
    	DevInfo dev = CLib.DevLookup(h);
    	if(dev != null)
    	{
    		int currentType = dev.login_type;
    		if(currentType == DevInfo.LT_UNBIND){
    			new CustomDialog(a)
    					.setMessage(ctx.getString(R.string.bind_phone_authority_tip))
    			        .setTitle(ctx.getString(R.string.common_prompt))
    			        .setCancelable(true)
    			        .setPositiveButton(ctx.getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
    	                    @Override
    	                    public void onClick(CustomDialogInterface dialog, int position, CharSequence text) {
    	                    	dialog.dismiss();	
    	                    }})
    								.show();
    			ret = false;
    		}
    	}
    		return ret;
    }
    /**
     * Outline variant of getDevImg. Unlisted codes, including IJ_101 and IJ_102, fall back to
     * device_unknown, and several cases reuse the same images as getDevImg.
     */
    public static int getDevImgLine(int dev_type) {
        int resid=R.drawable.device_unknown;
        switch (dev_type) {
	        case Slave.IJ_007:
	        		resid=R.drawable.device_007_line;break;
	        case Slave.IJ_001:
	        		resid=R.drawable.device_001e_line;break;
	        case Slave.IJ_003:
	        		resid=R.drawable.device_003_line;break;
	        case Slave.IJ_006	:
	        		resid=R.drawable.device_006_line;break;
	        case Slave.IJ_008	:
	        		resid=R.drawable.device_008_line;break;
            case Slave.IJ_807	:
            	    resid=R.drawable.device_807_line;break;
            case Slave.IJ_808	:
            	    resid=R.drawable.device_808;break;
            case Slave.IJ_AIRCONDITION	:
                resid=R.drawable.dev_ia_airconditioner;break;case Slave.IJ_WATERHEATER	:
                resid=R.drawable.dev_ia_waterheater;break;
            case Slave.IJ_AIRHEATER	:
                resid=R.drawable.dev_ia_heater;break;
            case Slave.IJ_AIRCLEANER	:
                resid=R.drawable.dev_ia_aircleaner;break;
            case Slave.IJ_ELECTRICFAN	:
                resid=R.drawable.dev_ia_fan;break; 	   	                          	                          	                          	                           
        }
        return resid;
    }
    
    /**
     * Returns a persistent client id in three steps. First the copy in the internal files
     * directory is read. Failing that, a copy on external storage is read, deleted and moved
     * inside. Failing that, a new UUID is built from telephony values. In the last two cases the
     * value is written to the internal file, so later calls take the first branch.
     */
    public static String getUUID(Context cont)
    {
        String uuid = "";
        File fd_new = new File(cont.getFilesDir().getPath(),"ihome_p_uuid.txt");
        try {
        	if(fd_new.exists()){
        		FileInputStream in = new FileInputStream(fd_new);
                // The buffer is sized by available() and filled by one read call, and the bytes
                // are decoded as UTF-8.
                byte[] b = new byte[in.available()];
                in.read(b);
                in.close();            
                uuid=new String(b,"utf-8");
        	}else
        	{
                File fd_7=new File(Environment.getExternalStorageDirectory(),"ihome_p_uuid.txt");		
        		if(fd_7.exists()){
        			FileInputStream in = new FileInputStream(fd_7);
                    byte[] b = new byte[in.available()];
                    in.read(b);
                    in.close();            
                    uuid=new String(b,"utf-8");
        		    fd_7.delete();
        		}else{

        			// The UUID's high 64 bits are the hashCode of the MD5 text of the device id.
        			// The low 64 bits are the device id hash shifted left 32 bits, ORed with the
        			// SIM serial hash. String concatenation turns a null telephony result into the
        			// text null instead of throwing.
        			TelephonyManager tm = (TelephonyManager) cont.getSystemService(Context.TELEPHONY_SERVICE);  
        			String tmDevice = "" + tm.getDeviceId();  
        			String tmSerial = "" + tm.getSimSerialNumber();  
        			String androidId = "" + MyCrypt.encodeByMd5(tmDevice.getBytes("utf-8"),tmDevice.getBytes("utf-8").length);    
        			UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());  
        			uuid = deviceUuid.toString();  
        		}
        		// Reached both for the moved id and for the freshly built one, so either ends up
        		// stored internally.
        		fd_new.createNewFile();	
        		FileOutputStream fos = new FileOutputStream(fd_new);
        		fos.write(uuid.getBytes("utf-8"));
        		fos.flush();
        		fos.close();    
        	}
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return uuid;
    }
    
	/**
	 * Scans the slave window of objs and returns true on the first slave with has_ir. A null dev
	 * or a num_slave of zero yields false. Every entry in the window must be a Slave, since each
	 * is cast without a check.
	 */
	public static boolean SlaveSupportIR(DevInfo dev) {
		if (dev != null) {
			int i;
			Slave s;
			for (i = dev.idx_slave; i < dev.idx_slave + dev.num_slave; i++) {
				s = (Slave)dev.objs[i];
				if (s.has_ir)
					return true;

			}
		}
		return false;
	}
	
	/**
	 * Adding equipment is allowed when the device or any slave has IR, or when the device has RF,
	 * JSON-based adding or alarm support. info must be non-null, because info.has_ir is read
	 * before SlaveSupportIR's own null check.
	 */
	public static boolean DevAllowAddEq(DevInfo info) {
		return (info.has_ir || SlaveSupportIR(info) || info.has_rf || info.has_eq_add_by_json || info.has_alarm);
	}
    
    /**
     * Uses name when nickname is null or empty, so the result is null if both are missing.
     */
    public String getShowNickorName(){
    	String show_name;
    	if(nickname==null||nickname.equals("")){
    		show_name=name;
    	}
    	else{
    		show_name=nickname;
    	}
    	return show_name;
    }
    
    /**
     * Same nickname rule, but the fallback is the formatted serial number instead of name.
     */
    public String getShowName(){
    	String show_name;
    	if(nickname==null||nickname.isEmpty()){
    		show_name=MyUtils.formatSnShow(sn);  		
    	}else{
    		show_name=nickname;
    	}
    	return show_name;
       }
    //根据gw找出其下的摄像头handle
    public static int getSlavehandle1FromDev(DevInfo dev){
    	// Looks only at objs[0] and returns its handle when it is a slave of type IJ_803 or
    	// IJ_003, otherwise 0. A null dev, a null objs or a null first entry also gives 0. objs
    	// must have at least one element.
    	int slave_handle=0;
    	if(dev!=null&&dev.objs!=null&&dev.objs[0]!=null){
    		Obj obj=dev.objs[0];
    		if(obj.type==Obj.OT_SLAVE){
    			Slave camera=(Slave)obj;
    			if(camera.dev_type==Slave.IJ_803){
    				slave_handle=camera.handle;
    			}
    			else if(camera.dev_type==Slave.IJ_003){
    		    	if(camera.dev_type==Slave.IJ_003)
    		    		slave_handle=camera.handle;
    			}
    		}    		
    	}
		return slave_handle;    	
    }
    /**
     * Maps a type code to a localized label, defaulting to the unknown-type string; IJ_101 and
     * IJ_102 share one label. It reads no instance fields.
     */
    public String getDevtypeName(Context context,int dev_type){

        String name=context.getString(R.string.slave_unkown_type);
        switch(dev_type){
            case Slave.IJ_007:
                name=context.getString(R.string.slave_007);
                break;
            case Slave.IJ_001:
                name=context.getString(R.string.slave_001);
                break;
            case Slave.IJ_003:
                name=context.getString(R.string.slave_003);
                break;
            case Slave.IJ_006:
                name=context.getString(R.string.slave_006);
                break;
            case Slave.IJ_008:
                name=context.getString(R.string.slave_008);
                break;
            case Slave.IJ_807:
                name=context.getString(R.string.slave_807);
                break;
            case Slave.IJ_FANSBOX:
                name=context.getString(R.string.fansbox);
                break;
            case Slave.IJ_808:
                name=context.getString(R.string.slave_808);
                break;
            case Slave.IJ_101:
            case Slave.IJ_102:
                name=context.getString(R.string.slave_101);
                break;
            case Slave.IJ_MAINTYE_SCAN:
            	name=context.getString(R.string.slave_lan_scan);
            	break;
            case Slave.IJ_MAINTYE_IA:
            	name=context.getString(R.string.slave_ia);
            	break;
            default:
                break;
        }
        return name;
    }
    
}
