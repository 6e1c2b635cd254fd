/*
 * Tracks the firmware upgrade of one device, identified by the serial number and handle copied
 * from its DevInfo. Device events go to filterEvent, which schedules an upgrade check through CLib
 * and, on a later event, reads the device state; startUpdate then reuses a cached firmware file or
 * downloads one on a background thread, sending progress to an optional Handler. update() pushes
 * the file to the device, upload progress events move status to UPGRADE_COMPLETE, and
 * upgradingEvent watches for the device going offline and then online. A static upload counter and
 * a static wake lock are shared by all instances so the screen stays bright while any upload runs.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevStateInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.httpdownload.DownloadProgressListener;
import com.ixnezo.httpdownload.FileDownloader;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;

import java.io.File;

/*
 * 设备升级处理类，封装设备升级所有操作
 *  自动升级检查
 *  下载
 *  升级
 */

public class PhoneHandleDevUpgrade 
{
	/***
	 * 定义升级 状态
	 */
	public static final int NOT_APPLICABLE = -1;  /* 不适用，不需要升级/不能叫升级*/
    public static final int DOWNLOADING = 1;      /* 正在下载 */
    public static final int DOWNLOAD_READY = 2;   /* 下载完成 等待升级 */
    public static final int UPLOADING = 3;        /* 正在向 设备上传升级文件 */
    public static final int UPLOAD_READY = 4;     /* 升级文件上传完成等待 设备升级 */
    public static final int UPGRADING = 5;        /* 设备正在升级 */
    public static final int UPGRADE_COMPLETE = 6; /* 升级完成 */
    
    
    /***
     * 设备升级过程状态
     */
    private enum UpgradingState{na, devOffline, devOnline};
    
    
	private long devSn;
	private UpgradingState upState = UpgradingState.na;
	private String strSn;
	private Context contextApplication;
	private int devHandle;
	private FileUtils fileUtils;
	private int status = NOT_APPLICABLE;
	private DownloadTask task;
	/**
	 * Percent of the current download or upload, written by the download thread and by upload
	 * events.
	 */
	private int process;
	private Handler downLoadHandler;
	private boolean canUpdate = false;
	/**
	 * 是否检查过升级信息
	 */
	public boolean hasCheckedUpdate = false; 
	/**
	 * Count of devices uploading across all instances: raised by update(), lowered on upload
	 * failure or completion, and checked before the wake lock is released.
	 */
	private static int hasUpgradingDevice = 0;
	private static boolean hasSetKeepScreenOnFlag = false;
	
	public PhoneHandleDevUpgrade(Context context, DevInfo dev)
	{
		this.devSn = dev.sn; 
		strSn = MyUtils.FormatSn(devSn);
		devHandle = dev.handle;
		// Holding the application context keeps this long-lived object and its download thread
		// from retaining an Activity.
		contextApplication = context.getApplicationContext();
	    fileUtils = new FileUtils(contextApplication);
	}
	
	public interface UpgradeComplete
	{
		public void upgradeCompleteListener(int devHandle);
	}
	private UpgradeComplete upgradeListener;
	
	public int getCurrentStatus()
	{
		return status;
	}

	private static PowerManager.WakeLock mWakeLock = null;
	/**
	 * 更新当前升级处理对象，如果用户手动刷新时调用
	 * @param newDev
	 * @return
	 */
	public PhoneHandleDevUpgrade refreshUpInfo(DevInfo newDev)
	{
		// When the refreshed DevInfo has the same serial and handle, it takes over this object so
		// download and upload state survives the refresh; otherwise nothing changes, and this is
		// returned either way.
		if(newDev!=null)
		if (devSn == newDev.sn && devHandle == newDev.handle)
		{
			newDev.upInfo = this;
		}
		return this;
	}
	
	/**
	 * 获取下载或者上创进度
	 * @return
	 */
	public int getProcess()
	{
		if(status == DOWNLOADING || status == UPLOADING)
			return process;
		else
			return 0;
	}
	
	public boolean getCanUpdate()
	{
		return canUpdate;
	}
	
	/**
	 * 设备可以升级则调用此方法，使得设备上传文件和进入升级模式
	 * @return
	 */
	public boolean update()
	{
		boolean res = false;
		String filepath = getUpgrateDevPath(devSn);
		// Looks in the same per-serial directory that startUpdate downloads into and uploads its
		// first file; a null or empty listing leaves the result false, and true is returned only
		// when ClDevUpdateCli reports 0.
		if(FileUtils.listPathFiles(filepath)!=null 
				&& FileUtils.listPathFiles(filepath).size()>0)
		{
	
			// 获取文件存放路径
			filepath = FileUtils.listPathFiles(filepath).get(0).getAbsolutePath();
			if(FileUtils.checkFilePathExists(filepath))
			{
				int ret = CLib.ClDevUpdateCli(devHandle, filepath);
				if (ret != 0)
				{
					CLib.showRSErro(contextApplication, ret);
					Log.File.d("handle = "+ devHandle+ "  filepath = " + filepath);
				} else {
					// The counter must rise before keepAllScreenOn, because that method first
					// calls resetScreenLock, which releases the lock whenever no device is
					// counted.
					status = UPLOADING;
					res =true;
					
					// 开始升级，加一
					hasUpgradingDevice++;
					// 设置时刻保持屏幕高亮
					keepAllScreenOn();
				}
			}
		}
		return res;
	}
	
	public void filterEvent(int event, final int obj_handle, int err_no, String vendor_id) 
	{
		Log.File.d("filterEvent  event="+event+" obj_handle="+obj_handle + " err_no="+err_no+" vendor_id="+ vendor_id);
		switch (event) 
		{
			// 上传过程中失败
			case 2:
			case 11:
			// Failure events are ignored outside UPLOADING; decrementing before resetScreenLock
			// lets the last failing device release the wake lock.
			if (status == UPLOADING)
		    {
		        status = NOT_APPLICABLE;
		        hasUpgradingDevice--;
		        // 终止升级，减一
				resetScreenLock();
		        AlertToast.showAlert(contextApplication, contextApplication.getString(R.string.v3_upgrate_failed));
		    } 
			
			break;
			case 3:
				// Event 3 clears progress, status, listeners and hasCheckedUpdate, so the
				// following checkUpInfo really schedules a new check; event 4 checks only if none
				// was made yet.
				process = 0;
				resetStatus();
				hasCheckedUpdate = false;
				checkUpInfo(vendor_id);
				break;
			case 4:
				checkUpInfo(vendor_id);
				break;
			case 34:
				getUpfirmeware();
				break;
			// err_no carries the upload percentage here.
			case 39:
				// 没有此函数的回调 故此这里处理返回的百分比
				upLoadingCallBack(event,obj_handle,err_no);
				break;
			default:
				break;
		}
	}
	
	/**
	 * 判断该事件是否是设备升级中的若干事件 处理设备进入升级模式前后的状态
	 * @param event 事件
	 * @param obj_handle 句柄
	 * @param err_no  错误码
	 */
	public void upgradingEvent(int event, final int obj_handle, int err_no)
	{
		// Acts only while status is UPGRADING; completion needs an offline event before an online
		// one, and the listener fires once because status then leaves UPGRADING.
		if (obj_handle == devHandle && status == UPGRADING)
		{
			switch (event)
			{
			// 设备升级中，设备断开网络，说明进入了升级模式
			case 2:
				// 设备断开网络，说明进入了升级模式
				if (status == UPGRADING)
				{
					upState = UpgradingState.devOffline;
				}
				break;
	
			// 设备升级中，设备上线表示升级完成
			case 3:
				if (status == UPGRADING && upState == UpgradingState.devOffline)
				{
					upState = UpgradingState.devOnline;
					status = UPGRADE_COMPLETE;
					// 升级完成，执行回调
					if (upgradeListener != null)
					{
						upgradeListener.upgradeCompleteListener(devHandle);
					}
				}
				break;
	
			default:
				break;
			}
		}
	}
	
	public void setDownLoadCallbackHandler(Handler callbackHandler)
	{
		downLoadHandler = callbackHandler;
	}
	/**
	 * 上传进度显示回调（UI显示要用）
	 * @param event
	 * @param objHandle
	 * @param errNo
	 */
	public void upLoadingCallBack(int event, final int objHandle,int errNo)
	{
		process = errNo;
		// Reaching 100 while uploading clamps progress, lowers the counter before resetScreenLock
		// so the last finisher frees the wake lock, and marks the upgrade complete; smaller values
		// only update process.
		if(status == UPLOADING && process >= 100){
			process = 100;
			// 上传文件结束，减一
			hasUpgradingDevice--;
			resetScreenLock();
			status = UPGRADE_COMPLETE;
		}
	}
	
	public void resetStatus()
	{
		upState = UpgradingState.na;
		status = NOT_APPLICABLE;
		canUpdate = false;
		downLoadHandler = null;
		upgradeListener = null;
	}
	
	public void checkUpInfo(String vendor_id)
	{
		// 检查升级信息
		if (hasCheckedUpdate == false && vendor_id != null && vendor_id.length() > 0)
		{
			hasCheckedUpdate = true;

			Handler checkUpdatehandler = new Handler();
			checkUpdatehandler.postDelayed(new Runnable()
			{	
				@Override
				public void run()
				{
					Log.File.d("开始检查 " + devSn + " 升级状态...");
					int ret = CLib.ClDevUpgradeCheck(devHandle, 1);
					Log.File.d("ClDevUpgradeCheck ret=" + ret);
				}
			}, 3000);
		}
	}
	public void getUpfirmeware() 
	{
		DevStateInfo devStateInfo = CLib.ClGetDevStateInfo(devHandle);
		if (devStateInfo != null && devStateInfo.can_update) 
		{
			if(nativeIdentity())
			{
				canUpdate = devStateInfo.can_update;
				String fileName = fileUtils.dirForApp() + File.separator + "upgrade";
				startUpdate(devStateInfo, fileName, strSn);
			}
		}
	}
	
	/**
	 * 保持屏幕高亮，升级时调用
	 */
	public void keepAllScreenOn()
	{
		// The static flag lets only the first upgrading instance acquire the single bright-screen
		// wake lock; later calls find it set and share it.
		resetScreenLock();
		if (!hasSetKeepScreenOnFlag)
		{
			PowerManager pm = (PowerManager) contextApplication.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Debug");
			mWakeLock.acquire();
			hasSetKeepScreenOnFlag = true;
		}
	}
	/**
	 * 释放屏幕高亮锁，升级完成或失败后调用，当所有设备完成或失败升级，真正释放
	 */
	public void resetScreenLock()
	{
		// Releases only when no upload is counted, so one device finishing cannot darken the
		// screen while another still uploads.
		if (mWakeLock != null && hasUpgradingDevice <= 0)
		{
			mWakeLock.release();
			mWakeLock = null;
			hasSetKeepScreenOnFlag = false;
		}
	}
	private boolean nativeIdentity()	
	{
		return true;
	}	
	private String getUpgrateDevPath(long sn)
	{
		String file_devname = MyUtils.FormatSn(sn);
		// Produces <SD or files path>/<app dir>/upgrade/<12-digit serial>, the same directory
		// startUpdate builds as saveDir.
		String filepath = fileUtils.dirForApp() + File.separator + "upgrade" + File.separator + file_devname;
		if (fileUtils.hasSD()) 
		{
			filepath = fileUtils.getSDPATH() + File.separator + filepath;
		}
		else
		{
			filepath = fileUtils.getFILESPATH() + File.separator + filepath;
		}
		return filepath;
	}
	
    private void startUpdate(DevStateInfo devStateInfo, String DirName, String fileName) 
    {
    	// A cached file is reused when its name occurs anywhere in release_url, e.g. a stored
    	// fw.bin matches a URL ending in /fw.bin, giving DOWNLOAD_READY; otherwise the directory
    	// is deleted and fetched again.
    	status = DOWNLOADING;
    	String str_Dir;
        if (fileUtils.hasSD()) 
        {
        	str_Dir = fileUtils.getSDPATH() + File.separator + DirName;
        } 
        else
        {
        	str_Dir = fileUtils.getFILESPATH() + File.separator + DirName;
        }
        
        // 创建存储目录
        Log.File.d("创建存储目录：" + fileUtils.createDir(str_Dir));
        File saveDir = new File(str_Dir, fileName);
        boolean isFoundFile = false;
        if (FileUtils.listPathFiles(saveDir.getAbsolutePath())!=null 
        		&& FileUtils.listPathFiles(saveDir.getAbsolutePath()).size() > 0) 
        {
        	String filepath = FileUtils.listPathFiles(saveDir.getAbsolutePath()).get(0).getAbsolutePath();
    		String filename = FileUtils.getFileName(filepath);
    		if (devStateInfo.release_url.contains(filename)) 
            {
                isFoundFile = true;
                status = DOWNLOAD_READY;
            }
		}
        
        if(!isFoundFile){
        	FileUtils.deleteDirectory(saveDir.getAbsolutePath());
        	download(devStateInfo.release_url, saveDir, devSn); 
        }
    }

    private void download(String path, File saveDir, long devsn)
	{
		
		task = new DownloadTask(path, saveDir,devsn);
		new Thread(task).start();

	}
    
	private final class DownloadTask implements Runnable 
	{
		private long sn;
		private String path;
		private File saveDir;
		private FileDownloader loader;
		public DownloadTask(String path, File saveDir, long devsn)
		{
			this.path = path;
			this.saveDir = saveDir;
			this.sn = devsn;
		}

		public void run() 
		{
			try 
			{
				// 实例化一个文件下载器
				loader = new FileDownloader(contextApplication, path,saveDir, 5);
				// 开始下载
				loader.download(new DownloadProgressListener()
				{
					@Override
					public void onDownloadSize(int size) 
					{
						// Integer percentage of bytes received, e.g. 512 of 2048 gives 25.
						int result = size * 100 / loader.getFileSize();
						process = result;
						Log.File.d("下载进度:" + result);
						// Reading the field once means a concurrent reset to null cannot strike
						// between the null check and sendMessage.
						Handler handler = downLoadHandler;
						if(handler != null )
						{
							Message msg = handler.obtainMessage(DOWNLOADING);
							msg.getData().putInt("size", result);
							msg.getData().putLong("sn", sn);
							handler.sendMessage(msg);
						}
						if(result >= 100)
						{
							process = 100;
							status = DOWNLOAD_READY;
							downLoadHandler = null;
						}
						
					}
				});
			} catch (Exception e) 
			{
				e.printStackTrace();

				// On any failure the handler, if set, receives a Message whose what is
				// NOT_APPLICABLE and is then cleared.
				status = NOT_APPLICABLE;
				Handler handler = downLoadHandler;
				if (handler != null) 
				{
					Log.File.d("下载错误");
					handler.sendMessage(handler.obtainMessage(NOT_APPLICABLE));
					downLoadHandler = null;
				}
			}
		}
	}

    private final class UIHanderCallback implements Handler.Callback 
	{
		public boolean handleMessage(Message msg) 
		{
			int size = 0;
			long sn = 0; // 设备序列号，用以区分是哪个设备的升级状态
			Bundle bundle = msg.getData();
			if (bundle != null) 
			{
				size = msg.getData().getInt("size"); // 获得进度条数据
				sn = msg.getData().getLong("sn");
			}

			UserManager.sharedUserManager().findUserBySn(sn);

			switch (msg.what) 
			{
				
				
			}
			return true;
		}
	}
}
