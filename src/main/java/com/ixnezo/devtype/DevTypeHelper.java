/*
 * Keeps an ordered list of device-type handlers, filled by each subclass's setConfig, and answers
 * questions about a device by walking that list. It delegates to the first handler whose isMyDev
 * accepts the device's sub type, extension type and, in a few calls, serial string. Because most
 * lookups stop at the first match, list order decides which handler wins when several accept the
 * same device. The flat supported-type lists are built once, on the first call to either
 * synchronized getter, and cached. AddLocalDev resets each handler, assigns saved users to
 * handlers, then groups them by main type.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class DevTypeHelper {
    /**
     * Handlers in lookup order; earlier entries take precedence wherever a lookup stops at the
     * first isMyDev match.
     */
    protected ArrayList<WuDev> wuDevs = new ArrayList<WuDev>();
    /**
     * Flattened sub types of all handlers; entry i pairs with entry i of extTypes.
     */
    protected ArrayList<Integer> subTypes = new ArrayList<Integer>();
    protected ArrayList<ArrayList<Integer>> extTypes = new ArrayList<ArrayList<Integer>>();
    /**
     * Set once subTypes and extTypes are filled, so later getter calls return the cached lists
     * instead of appending to them again.
     */
    private boolean initSupportType = false;

    public abstract void setConfig();

    protected void addUnkownDev() {
        // Registers a handler built on the unknown sub and extension type pair, with an empty
        // serial list; isUnkownDev recognises it by its class.
        int[] subtype = { Slave.IJ_SUBTYPE_UNKOWN };
        int[][] exttype = { { Slave.IJ_EXTTYPE_UNKOWN } };
        ArrayList<String> snList = new ArrayList<String>();
        UnkownDev unknown = new UnkownDev(subtype, exttype, snList);
        wuDevs.add(unknown);
    }

    public boolean isSupportSn(String sn) {
        Iterator<WuDev> i = wuDevs.iterator();
        boolean found = false;
        while (i.hasNext()) {
            WuDev dev = i.next();
            // The unknown handler is skipped, so only the other handlers decide whether a serial
            // is supported.
            if (dev instanceof UnkownDev)
                continue;

            // Only the serial is being tested here, so both types are passed as 0.
            if (dev.isMyDev(0, 0, sn)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Appends without clearing, so it must run only once. Sub type j of each handler is paired
     * with its extension array j; a missing array, or an index past the end of the extension
     * table, adds an empty list so both lists keep the same length. Example: subtypes {5, 6} with
     * exttypes {{1, 2}} append 5 and 6 to subTypes and [1, 2] and [] to extTypes.
     */
    protected void initSupportDevtype() {
        Iterator<WuDev> i = wuDevs.iterator();
        while (i.hasNext()) {
            WuDev dev = i.next();
            int[] devsubTypes = dev.subTypes;
            int[][] devextTypes = dev.extTypes;
            for (int j = 0; devsubTypes != null && j < devsubTypes.length; j++) {
                subTypes.add(devsubTypes[j]);
                if (devextTypes == null || devextTypes.length <= j || devextTypes[j] == null) {
                    extTypes.add(new ArrayList<Integer>());
                    continue;
                }
                ArrayList<Integer> ext_Types = new ArrayList<Integer>();
                for (int k = 0; k < devextTypes[j].length; k++) {
                    ext_Types.add(devextTypes[j][k]);
                }
                extTypes.add(ext_Types);
            }
        }
    }

    /**
     * 功能描述：获取此系统支持的所有的设备型号
     * 
     * @return
     */
    synchronized public ArrayList<Integer> getSubTypes() {
        // Both getters are synchronized on this object and share the flag, so the lists are filled
        // once even with concurrent callers. Handlers added after the first call are not
        // reflected, and callers receive the internal list itself.
        if (!initSupportType) {
            initSupportDevtype();
            initSupportType = true;
        }
        return subTypes;
    }

    /**
     * 功能描述： 获取此系统支持的所有设备型号所对应的扩展型号
     * 
     * @return
     */
    synchronized public ArrayList<ArrayList<Integer>> getExtTypes() {
        // Same lazy fill as getSubTypes, so either getter may be called first.
        if (!initSupportType) {
            initSupportDevtype();
            initSupportType = true;
        }
        return extTypes;
    }

    /**
     * 功能描述： 判断此型号是否被支持
     * 
     * @param subType
     * @param extType
     * @return
     */
    public boolean isSupportDev(int subType, int extType) {
        Iterator<WuDev> i = wuDevs.iterator();
        boolean found = false;
        while (i.hasNext()) {
            WuDev dev = i.next();
            // An empty serial is passed, so only the type pair decides; the loop ends as soon as
            // one handler accepts it.
            if (dev.isMyDev(subType, extType, "")) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * 功能描述：添加本地已经保存的设备
     * 
     * @param ctx
     * @param localUser
     * @param groupData
     * @param childData
     */
    public void AddLocalDev(Context ctx, ArrayList<UserInfo> localUser, List<String> groupData,
            List<List<UserInfo>> childData) {
        // Every handler's device list is cleared first, so a repeated call does not keep users
        // from an earlier one.
        Iterator<WuDev> iterator = wuDevs.iterator();
        while (iterator.hasNext()) {
            WuDev devType = iterator.next();
            devType.clearDev();
        }
        Iterator<UserInfo> i = localUser.iterator();
        while (i.hasNext()) {
            UserInfo user = i.next();
            DevInfo devinfo = user.getMasterDeviceInfo();
            if (devinfo != null) {
                // A known type from the live master device overwrites the saved one; unknown
                // values leave the saved type in place, so matching falls back to what was stored.
                if (devinfo.sub_type != Slave.IJ_SUBTYPE_UNKOWN)
                    user.local_devtype = devinfo.sub_type;
                if (devinfo.ext_type != Slave.IJ_EXTTYPE_UNKOWN)
                    user.local_devExtType = devinfo.ext_type;
            }
            iterator = wuDevs.iterator();
            while (iterator.hasNext()) {
                WuDev devType = iterator.next();
                // Each user goes only to the first accepting handler; a user that no handler
                // accepts appears in no group.
                if (devType.isMyDev(user.local_devtype, user.local_devExtType, user.username)) {
                    devType.addDev(user);
                    break;
                }
            }
        }

        ArrayList<Integer> allMainType = getAllMainType();

        // Main types come in first-seen handler order, which fixes the order of the groups.
        for (Integer integer : allMainType) {
            int mainType = integer;
            ArrayList<UserInfo> mainTypeUsers = new ArrayList<UserInfo>();
            WuDev theType = null;
            iterator = wuDevs.iterator();
            while (iterator.hasNext()) {
                WuDev devType = iterator.next();
                if (devType.getMainType() == mainType) {
                    ArrayList<UserInfo> typeUser = devType.getLocalUsers();
                    if (typeUser != null) {
                        mainTypeUsers.addAll(typeUser);
                        // When several handlers share a main type, the title comes from the last
                        // one returning a non-null list, even an empty one; the size check below
                        // skips groups with no users.
                        theType = devType;
                    }
                }
            }
            if (mainTypeUsers.size() > 0 && theType != null) {
                // groupData and childData are appended in step, so title i belongs to child list
                // i; neither is cleared here, so entries from earlier calls remain unless the
                // caller clears them.
                groupData.add(ctx.getString(theType.getGroupTitleRid()));
                childData.add(mainTypeUsers);
            }
        }
    }

    /**
     * 功能描述：根据设备的类型和扩展类型获取到在局域网搜索中显示的组名称资源id
     * 
     * @param devSubType
     * @param devExtType
     * @return
     */
    public int getGroupTextRid(int devSubType, int devExtType) {
        Iterator<WuDev> i = wuDevs.iterator();
        while (i.hasNext()) {
            WuDev dev = i.next();
            if (dev.isMyDev(devSubType, devExtType, "")) {
                return dev.getGroupTitleRid();
            }
        }
        // With no matching handler, the generic LAN-scan string id is returned; getScanTextRid
        // falls back the same way.
        return R.string.slave_lan_scan;
    }

    /**
     * 功能描述：根据设备的子类型和扩展类型获取到局域网扫描时的设备描述
     * 
     * @param subType
     * @param extType
     * @return
     */
    public int getScanTextRid(int subType, int extType) {
        Iterator<WuDev> i = wuDevs.iterator();
        while (i.hasNext()) {
            WuDev dev = i.next();
            if (dev.isMyDev(subType, extType, "")) {
                return dev.getScanDevDescRid();
            }
        }
        return R.string.slave_lan_scan;
    }

    /**
     * 功能描述： 根据设备的子类型和扩展类型获取设备的图标
     * 
     * @param ctx
     * @param devSubType
     * @param devExtType
     * @return
     */
    public Drawable getDevIcon(Context ctx, int devSubType, int devExtType) {
        Iterator<WuDev> i = wuDevs.iterator();
        while (i.hasNext()) {
            WuDev dev = i.next();
            if (dev.isMyDev(devSubType, devExtType, "")) {
                // Returns null when no handler matches, whereas the int overload below returns 0.
                return ctx.getResources().getDrawable(dev.getDevIconRid());
            }
        }
        return null;
    }

    public int getDevIcon(int devSubType, int devExtType) {
        Iterator<WuDev> i = wuDevs.iterator();
        while (i.hasNext()) {
            WuDev dev = i.next();
            if (dev.isMyDev(devSubType, devExtType, "")) {
                return dev.getDevIconRid();
            }
        }
        return 0;
    }

    /**
     * 功能描述： 获取此设备的升级提示信息资源id
     * 
     * @param devSubType
     * @param devExtType
     * @return
     */
    public int getUpgradeTip(int devSubType, int devExtType) {
        Iterator<WuDev> i = wuDevs.iterator();
        while (i.hasNext()) {
            WuDev dev = i.next();
            if (dev.isMyDev(devSubType, devExtType, "")) {
                return dev.getUpgradeTipRid();
            }
        }
        return 0;
    }

    /**
     * 功能描述：打开设备控制界面
     * 
     * @param devSubType
     * @param devExtType
     * @param activity
     * @param b
     */
    public void gotoControlPage(int devSubType, int devExtType, BaseActivity activity, Bundle b) {
        Iterator<WuDev> i = wuDevs.iterator();
        while (i.hasNext()) {
            WuDev dev = i.next();
            if (dev.isMyDev(devSubType, devExtType, "")) {
                dev.gotoControlPage(activity, b);
                break;
            }
        }
    }

    /**
     * 功能描述： 连接到智能配置的下一段
     * 
     * @param devSubType
     * @param devExtType
     * @param activity
     * @param b
     */
    public void gotoSmartconfigNextPage(int devSubType, int devExtType, BaseActivity activity, Bundle b) {
        Iterator<WuDev> i = wuDevs.iterator();
        while (i.hasNext()) {
            WuDev dev = i.next();
            if (dev.isMyDev(devSubType, devExtType, "")) {
                dev.gotoSmartconfigNextPage(activity, b);
                break;
            }
        }
    }

    /**
     * 功能描述： 检查此设备信息是否合法
     * 
     * @param devInfo
     * @return
     */
    public boolean checkDevData(DevInfo devInfo) {
        Iterator<WuDev> i = wuDevs.iterator();
        while (i.hasNext()) {
            WuDev dev = i.next();
            // devInfo must be non-null because its fields are read directly; a type that no
            // handler accepts counts as invalid.
            if (dev.isMyDev(devInfo.sub_type, devInfo.ext_type, "")) {
                return dev.checkData(devInfo);
            }
        }
        return false;
    }

    /**
     * 功能描述：获取设备描述信息
     * 
     * @param ctx
     * @param devInfo
     * @return
     */
    public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo devInfo) {
        Iterator<WuDev> i = wuDevs.iterator();
        while (i.hasNext()) {
            WuDev dev = i.next();
            // Unlike most lookups here, the serial is passed as its decimal string, so isMyDev can
            // also match on it; getDevDescText does the same.
            if (dev.isMyDev(devInfo.sub_type, devInfo.ext_type, Long.toString(devInfo.sn))) {
                return dev.getDevDescTextAndColor(ctx, devInfo);
            }
        }
        return null;
    }

    /**
     * 功能描述： 获取设备描述信息（不做字体色彩设置）
     * 
     * @param ctx
     * @param devInfo
     * @return
     */
    public String getDevDescText(Context ctx, DevInfo devInfo) {
        Iterator<WuDev> i = wuDevs.iterator();
        while (i.hasNext()) {
            WuDev dev = i.next();
            if (dev.isMyDev(devInfo.sub_type, devInfo.ext_type, Long.toString(devInfo.sn))) {
                return dev.getDevDescText(ctx, devInfo);
            }
        }
        return null;
    }

    /**
     * 功能描述： 获取此设备的父类型
     * 
     * @param devSubType
     * @param devExtType
     * @return
     */
    public int getMainType(int devSubType, int devExtType) {
        Iterator<WuDev> i = wuDevs.iterator();
        while (i.hasNext()) {
            WuDev dev = i.next();
            if (dev.isMyDev(devSubType, devExtType, "")) {
                return dev.getMainType();
            }
        }

        // 0xFFFF is returned when no handler accepts the pair.
        return 0xFFFF;
    }

    /**
     * 功能描述： 获取所有的父类型
     * 
     * @return
     */
    public ArrayList<Integer> getAllMainType() {
        Iterator<WuDev> i = wuDevs.iterator();
        ArrayList<Integer> allMainType = new ArrayList<Integer>();

        while (i.hasNext()) {
            WuDev dev = i.next();
            int mainType = dev.getMainType();
            boolean find = false;
            for (Integer type : allMainType) {
                // type is unboxed for the comparison, so values compare numerically. Example:
                // handlers with main types 3, 1, 3 yield [3, 1].
                if (type == mainType) {
                    find = true;
                    break;
                }
            }
            if (find == false) {
                allMainType.add(mainType);
            }
        }
        return allMainType;
    }

    /**
     * 功能描述： 判断此设备是否为未知设备
     * 
     * @param devInfo
     * @return
     */
    public boolean isUnkownDev(DevInfo devInfo) {
        Iterator<WuDev> i = wuDevs.iterator();
        while (i.hasNext()) {
            WuDev dev = i.next();
            // Handlers of other classes are passed over rather than ending the scan, so the result
            // depends only on whether an UnkownDev entry accepts the pair.
            if (dev instanceof UnkownDev && dev.isMyDev(devInfo.sub_type, devInfo.ext_type, "")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first accepting handler or null; the DevInfo overload below does the same with
     * the record's types and needs a non-null record.
     */
    public final WuDev getDevTypeClass(int sub_type, int ext_type) {
        Iterator<WuDev> i = wuDevs.iterator();
        while (i.hasNext()) {
            WuDev dev = i.next();
            if (dev.isMyDev(sub_type, ext_type, "")) {
                return dev;
            }
        }
        return null;
    }

    public final WuDev getDevTypeClass(DevInfo di) {
        Iterator<WuDev> i = wuDevs.iterator();
        while (i.hasNext()) {
            WuDev dev = i.next();
            if (dev.isMyDev(di.sub_type, di.ext_type, "")) {
                return dev;
            }
        }
        return null;
    }

    /**
     * 功能描述： 判断此设备为子设备时对其的信息是否合法
     * 
     * @param devInfo
     * @return
     */

    public boolean isSubDevInfoValid(DevInfo devInfo) {
        Iterator<WuDev> i = wuDevs.iterator();
        while (i.hasNext()) {
            WuDev dev = i.next();
            if (dev.isMyDev(devInfo.sub_type, devInfo.ext_type, "")) {
                return dev.isSubDevInfoValid(devInfo);
            }
        }
        return false;
    }

    /**
     * 功能描述： 获取此设备的子设备信息
     * 
     * @param handle
     * @param isPhoneUser
     * @return
     */
    public final Object getSubDevInfo(int handle, boolean isPhoneUser) {
        // 获得子设备的信息
        DevInfo sub_devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        // Null comes back when the handle resolves to no device or no handler accepts its types;
        // otherwise the matching handler decides what object describes the sub-device.
        if (sub_devInfo != null) {
            Iterator<WuDev> i = wuDevs.iterator();
            while (i.hasNext()) {
                WuDev dev = i.next();
                if (dev.isMyDev(sub_devInfo.sub_type, sub_devInfo.ext_type, "")) {
                    return dev.getSubDevInfo(sub_devInfo);
                }
            }
        }

        return null;
    }

    /**
     * 功能描述： 根据设备的组名称来找到此设备的类
     * 
     * @param ctx
     * @param gTitle
     * @return
     */
    public final WuDev getDevTypeByGroupTitle(Context ctx, String gTitle) {
        Iterator<WuDev> i = wuDevs.iterator();
        while (i.hasNext()) {
            WuDev dev = i.next();
            // Matches on the localized title string, so the result follows the current locale's
            // resources; when several handlers share one title, the first wins.
            String devGroupTitle = ctx.getString(dev.getGroupTitleRid());
            if (devGroupTitle.equals(gTitle)) {
                return dev;
            }
        }
        return null;
    }
}
