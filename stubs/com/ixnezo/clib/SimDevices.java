package com.ixnezo.clib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN: the simulated devices, phone accounts, weather and alarms behind the CLib stand-in
 * (the native SDK is not here). They come from a plain text file read at ClInit: system property
 * clib.devices, default stubs/devices.txt (relative to the working directory or one of its
 * parents); the default file explains the format. Every answer is computed from the file and the
 * calls made since: each device keeps its own state (the model) and writes it into the objects
 * the app holds (publish) after each change it accepts or refuses.
 */
public final class SimDevices {
	static final Object LOCK = new Object();

	/* Return codes of the calls (0 = sent). */
	static final int ERR_PARAM = -1;
	static final int ERR_HANDLE = -2;
	static final int ERR_OFFLINE = -3;

	/* Timings of the simulated devices, in ms. */
	static final long STEP_MS = 300;
	static final long SETUP_MS = 3000;
	static final long REBOOT_MS = 3000;
	static final long LEARN_MS = 2000;
	/** A device's alarms and bind requests reach the phone accounts this long after it comes online. */
	static final long NOTICE_MS = 2000;
	static final int MATCH_STEPS = 5;
	/** Commands a device holds before it answers the next ones as failed (too many). */
	static final int MAX_PENDING = 8;

	/* ---------------------------------------------------------------- file model */

	/** One device line of the file and the device's current state. */
	public static final class Dev {
		public long sn;
		public String password;
		public int subType;
		public int extType;
		public String name;
		/** "lan", "setup" or "offline" as the file gives it. */
		public String network;
		public String setupSsid;
		public String setupPwd = "";
		/** The start saves this device's login before launching (the stand-in ignores it). */
		public boolean saved;
		public String vendor = "ixnezo";

		String filePassword;
		String version = "1.0.0";
		String newest = "";
		int upFail;
		boolean periodTimers = true;
		int acCodeId;
		int watts = 100;
		int voltage = 22000;
		int faults;
		List<int[]> errors = new ArrayList<int[]>();
		List<AlarmMsg> alarms = new ArrayList<AlarmMsg>();
		List<String[]> bindRequests = new ArrayList<String[]>();
		/** Options state=, equipment= (name, kind), area= (name, equipment numbers), scene=; a tip line. */
		int[] state = new int[0];
		List<String[]> equipment = new ArrayList<String[]>(), areas = new ArrayList<String[]>();
		List<String> scenes = new ArrayList<String>();
		boolean tip;
		String nickname;

		boolean known = true;
		boolean onLan;
		boolean rebooting;
		/** The Wi-Fi the device was last given (setup or reset). */
		public String wifiSsid;
		public String wifiPwd;
		int notifyExpect;
		boolean alarmPosted;
		boolean bindPosted;
		boolean checked;
		int pending;
		int flatPrice = 60;
		long elecClearedAt;
		int matchGen, learnGen;
		boolean matching;
		/** Each user's DevInfo of the device, with handles of its own. */
		Map<Session, DevInfo> views = new LinkedHashMap<Session, DevInfo>();
		/** The DevInfo through which the device was last named (devByHandle): a call answers to it. */
		DevInfo info;
		Model model;
	}

	/** The device's own state: the type's clib object(s) it fills. */
	static final class Model {
		AirPlug air;
		EPlug eplug;
		CommUdpInfo udp;
		CodeMatchState match;
	}

	/** One phone account line. */
	public static final class Account {
		public String number;
		public String password;
		public List<Long> sns = new ArrayList<Long>();
	}

	/** The weather line. */
	static final class Weather {
		String city;
		String weather;
		int temperature;
		String air_quality;
	}

	/** A login: a device user (handle = its device's handle) or a phone account. */
	static final class Session {
		int handle;
		boolean phone;
		String username;
		String password;
		UserInfo live;
		boolean isLogin;
		int lastErr;
		Account account;
		List<Dev> devs = new ArrayList<Dev>();
	}

	final List<Dev> devs = new ArrayList<Dev>();
	final List<Account> accounts = new ArrayList<Account>();
	final Map<Integer, Session> sessions = new LinkedHashMap<Integer, Session>();
	Weather weather;

	CLibInfo info;
	boolean background;
	int netType = 1;
	String netSsid;
	boolean probing;
	boolean supportAll = true;
	List<Integer> supportSub;
	List<ArrayList<Integer>> supportExt;
	long apDestSn;
	int setupGen;
	boolean setupRunning;
	String lastSetupSsid;
	String lastSetupPwd;
	private int nextHandle = 0x10001;

	/* ---------------------------------------------------------------- loading */

	/** Reads the file named by clib.devices (default stubs/devices.txt). */
	static SimDevices load() {
		SimDevices s = new SimDevices();
		s.info = new CLibInfo();
		s.info.svn = 1;
		s.info.limit = new CLibInfo.limit();
		s.info.limit.max_equipment = 64;
		s.info.limit.max_area = 16;
		s.info.limit.max_scene = 16;
		s.info.limit.max_user_name_len = 16;
		s.info.limit.max_user_passwd_len = 16;
		File f = devicesFile();
		if (f == null) {
			android.util.Log.e("CLib", "simulated-devices file not found: " + System.getProperty("clib.devices", "stubs/devices.txt"));
			return s;
		}
		try {
			s.parse(f);
		} catch (IOException e) {
			android.util.Log.e("CLib", "cannot read " + f + ": " + e);
		}
		return s;
	}

	/** The file, looked up relative to the working directory and then its parents. */
	public static File devicesFile() {
		String path = System.getProperty("clib.devices", "stubs/devices.txt");
		File f = new File(path);
		if (f.isFile())
			return f;
		if (f.isAbsolute())
			return null;
		File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
		while (dir != null) {
			File c = new File(dir, path);
			if (c.isFile())
				return c;
			dir = dir.getParentFile();
		}
		return null;
	}

	private void parse(File f) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
		try {
			String line;
			int no = 0;
			while ((line = in.readLine()) != null) {
				no++;
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				String[] p = line.split("\\|", -1);
				for (int i = 0; i < p.length; i++)
					p[i] = p[i].trim();
				try {
					parseLine(p);
				} catch (RuntimeException e) {
					android.util.Log.e("CLib", f + ":" + no + ": bad line: " + line + " (" + e + ")");
				}
			}
		} finally {
			in.close();
		}
	}

	private void parseLine(String[] p) {
		String kind = p[0].toLowerCase();
		if (kind.equals("device")) {
			Dev d = new Dev();
			d.sn = Long.parseLong(p[1]);
			d.password = p[2];
			d.filePassword = p[2];
			d.subType = Integer.parseInt(p[3]);
			d.extType = Integer.parseInt(p[4]);
			d.name = p[5];
			d.nickname = d.name;
			String[] net = p[6].split("\\s+");
			d.network = net[0].toLowerCase();
			if (d.network.equals("setup")) {
				d.setupSsid = net[1];
				d.setupPwd = net.length > 2 ? net[2] : "";
			}
			d.onLan = d.network.equals("lan");
			if (d.subType == Slave.IJ_LEDE)
				d.periodTimers = false;
			if (p.length > 7)
				parseOptions(d, p[7]);
			devs.add(d);
		} else if (kind.equals("account")) {
			Account a = new Account();
			a.number = p[1];
			a.password = p[2];
			if (p.length > 3) {
				for (String sn : p[3].split("[\\s,]+")) {
					if (!sn.isEmpty())
						a.sns.add(Long.parseLong(sn));
				}
			}
			accounts.add(a);
		} else if (kind.equals("weather")) {
			weather = new Weather();
			weather.city = p[1];
			weather.weather = p[2];
			weather.temperature = Integer.parseInt(p[3]);
			weather.air_quality = p.length > 4 ? p[4] : "";
		} else if (kind.equals("alarm")) {
			Dev d = devBySn(Long.parseLong(p[1]));
			AlarmMsg a = new AlarmMsg();
			a.dev_sn = d.sn;
			a.alarm_uuid = d.alarms.size() + 1;
			a.alarm_time = (int) (System.currentTimeMillis() / 1000 - Integer.parseInt(p[2]) * 60L);
			a.alarm_type = Integer.parseInt(p[3]);
			a.alarm_name = p[4];
			a.alarm_msg = p.length > 5 ? p[5] : "";
			a.alarm_duration = 0;
			d.alarms.add(a);
		} else if (kind.equals("bind")) {
			Dev d = devBySn(Long.parseLong(p[1]));
			d.bindRequests.add(new String[] {p[2], p.length > 3 ? p[3] : ""});
		} else if (kind.equals("tip")) {
			devBySn(Long.parseLong(p[1])).tip = true;
		}
	}

	private static void parseOptions(Dev d, String opts) {
		for (String opt : opts.split("\\s+")) {
			if (opt.isEmpty())
				continue;
			int eq = opt.indexOf('=');
			String key = eq < 0 ? opt : opt.substring(0, eq);
			String val = eq < 0 ? "" : opt.substring(eq + 1);
			if (key.equals("saved"))
				d.saved = true;
			else if (key.equals("vendor"))
				d.vendor = val;
			else if (key.equals("version"))
				d.version = val;
			else if (key.equals("upgrade"))
				d.newest = val;
			else if (key.equals("upfail"))
				d.upFail = Integer.parseInt(val);
			else if (key.equals("timers"))
				d.periodTimers = !val.equals("single");
			else if (key.equals("ac"))
				d.acCodeId = Integer.parseInt(val);
			else if (key.equals("watts"))
				d.watts = Integer.parseInt(val);
			else if (key.equals("volts"))
				d.voltage = Math.round(Float.parseFloat(val) * 100);
			else if (key.equals("faults"))
				d.faults = Integer.decode(val);
			else if (key.equals("errors")) {
				for (String e : val.split(",")) {
					String[] te = e.split(":");
					d.errors.add(new int[] {Integer.parseInt(te[0]), Integer.parseInt(te[1])});
				}
			} else if (key.equals("state")) {
				String[] v = val.split(",");
				d.state = new int[v.length];
				for (int k = 0; k < v.length; k++)
					d.state[k] = Integer.parseInt(v[k]);
			} else if (key.equals("equipment")) {
				for (String e : val.split(","))
					d.equipment.add(e.replace('_', ' ').split(":"));
			} else if (key.equals("area"))
				d.areas.add(val.replace('_', ' ').split("[:,]"));
			else if (key.equals("scene"))
				d.scenes.add(val.replace('_', ' '));
		}
	}

	/** The devices of the file, for a start or a test (e.g. to save the "saved" ones). */
	public static List<Dev> fileDevices() {
		synchronized (LOCK) {
			return new ArrayList<Dev>(current().devs);
		}
	}

	/**
	 * Forgets everything, as a new process would: the next call reads the file again and
	 * ClGetInfo is null until ClInit. For tests.
	 */
	public static void reset() {
		synchronized (LOCK) {
			CLib.sim = null;
			CLib.initialized = false;
			synchronized (CLib.UserList) {
				CLib.UserList.clear();
			}
		}
	}

	/** A device of the file by SN (its current state), or null. */
	public static Dev device(long sn) {
		synchronized (LOCK) {
			return current().devBySn(sn);
		}
	}

	/** The type's state the device itself holds (CommUdpInfo.device_info), or null. For tests. */
	public static Object deviceInfo(long sn) {
		synchronized (LOCK) {
			Dev d = current().devBySn(sn);
			return d == null || d.model == null || d.model.udp == null ? null : d.model.udp.device_info;
		}
	}

	/** The SSID and password of the last Wi-Fi setup started, or null before any. */
	public static String[] lastSetup() {
		synchronized (LOCK) {
			SimDevices s = current();
			return s.lastSetupSsid == null ? null : new String[] {s.lastSetupSsid, s.lastSetupPwd};
		}
	}

	static SimDevices current() {
		return CLib.sim();
	}

	/* ---------------------------------------------------------------- helpers */

	int newHandle() {
		return nextHandle++;
	}

	Dev devBySn(long sn) {
		for (Dev d : devs) {
			if (d.sn == sn)
				return d;
		}
		return null;
	}

	Account account(String number) {
		for (Account a : accounts) {
			if (a.number.equals(number))
				return a;
		}
		return null;
	}

	/** The session with this user handle, else one holding a device or object with it. */
	Session sessionOf(int handle) {
		if (handle == 0)
			return null;
		Session s = sessions.get(handle);
		if (s != null)
			return s;
		for (Session x : sessions.values()) {
			if (devOf(x, handle) != null)
				return x;
		}
		return null;
	}

	/** The device of session s with this device or object handle (its DevInfo becomes d.info). */
	static Dev devOf(Session s, int handle) {
		for (Dev d : s.devs) {
			DevInfo v = d.views.get(s);
			for (int i = 0; v != null && i <= v.num_objs; i++) {
				if ((i == 0 ? v.handle : v.objs[i - 1].handle) == handle) {
					d.info = v;
					return d;
				}
			}
		}
		return null;
	}

	/** The device a handle names: a device or object handle, or a device user's handle. */
	Dev devByHandle(int handle) {
		if (handle == 0)
			return null;
		for (Session s : sessions.values()) {
			Dev d = devOf(s, handle);
			if (d != null)
				return d;
		}
		return null;
	}

	/** Every session that holds d. */
	List<Session> sessionsOf(Dev d) {
		List<Session> ret = new ArrayList<Session>();
		for (Session s : sessions.values()) {
			if (s.devs.contains(d))
				ret.add(s);
		}
		return ret;
	}

	/** Sends events {event, obj_handle, err_no} in order (called on the main looper). */
	static void sendAll(List<int[]> ev) {
		for (int[] e : ev)
			CLib.send(e[0], e[1], e[2]);
	}

	/* ---------------------------------------------------------------- device state */

	/** The live DevInfo of d that session s holds, made on first use. */
	DevInfo view(Session ss, Dev d) {
		if (d.views.get(ss) == null) {
			if (d.model == null)
				initModel(d);
			DevInfo i = new DevInfo();
			i.handle = newHandle();
			i.sn = d.sn;
			i.sub_type = d.subType;
			i.ext_type = d.extType;
			i.vendor_id = d.vendor;
			i.developer_id = d.vendor;
			i.name = d.name;
			i.nickname = d.known ? d.nickname : "";
			i.password = d.password;
			i.login_type = DevInfo.LT_NORMAL;
			i.net_type = DevInfo.NT_DEVICE;
			i.can_bind_phone = true;
			i.factory_type_valid = true;
			i.ifInfo = new IfInfo();
			i.la_info = new LinkageLanInfo();
			i.phone_list = new String[0];
			i.has_ir = d.subType == Slave.IJ_001 || d.subType == Slave.IJ_808;
			i.has_area = d.subType == Slave.IJ_001;
			i.has_scene = d.subType == Slave.IJ_001;
			Slave s = new Slave();
			s.sn = d.sn;
			s.name = i.nickname;
			s.handle = newHandle();
			s.type = Obj.OT_SLAVE;
			s.dev_info = i;
			s.is_type_last = true;
			s.dev_type = d.subType;
			s.developer_id = d.vendor;
			s.soft_version = d.version;
			s.upgrade_version = newer(d) ? d.newest : d.version;
			s.has_ir = i.has_ir;
			s.is_master_dev = true;
			s.has_electric_stat = d.subType == Slave.IJ_808;
			s.status = Obj.BMS_BIND_OFFLINE;
			// The slave, then the equipment of the file (the areas hold their numbers, from 1).
			i.objs = new Obj[1 + d.equipment.size()];
			i.objs[0] = s;
			for (int k = 1; k < i.objs.length; k++) {
				Equipment eq = new Equipment();
				eq.name = d.equipment.get(k - 1)[0];
				eq.dev_type = Integer.parseInt(d.equipment.get(k - 1)[1]);
				eq.handle = newHandle();
				eq.type = Obj.OT_APPLIANCES;
				eq.dev_info = i;
				i.objs[k] = eq;
			}
			i.num_objs = i.objs.length;
			i.num_equipment = d.equipment.size();
			i.num_slave = 1;
			i.areas = new Area[d.areas.size()];
			for (int k = 0; k < i.areas.length; k++) {
				String[] a = d.areas.get(k);
				i.areas[k] = new Area();
				i.areas[k].area_name = a[0];
				i.areas[k].items = new int[a.length - 1];
				for (int n = 1; n < a.length; n++)
					i.areas[k].items[n - 1] = i.objs[Integer.parseInt(a[n])].handle;
			}
			i.scenes = new Scene[d.scenes.size()];
			for (int k = 0; k < i.scenes.length; k++) {
				i.scenes[k] = new Scene();
				i.scenes[k].scene_name = d.scenes.get(k);
			}
			d.views.put(ss, i);
			publish(d);
		}
		return d.views.get(ss);
	}

	/** The device's name, in each user's DevInfo and its slave. */
	static void rename(Dev d, String nickname) {
		d.nickname = nickname;
		for (DevInfo i : d.views.values()) {
			i.nickname = nickname;
			i.objs[0].name = nickname;
		}
	}

	/** The device's starting state of its type, with every sub-object filled. */
	void initModel(Dev d) {
		Model m = new Model();
		d.model = m;
		switch (d.subType) {
		case Slave.IJ_808: {
			AirPlug a = new AirPlug();
			a.is_support_period_timer = d.periodTimers;
			a.timers = new AirplugTimer[0];
			a.period_timers = new AirplugPeriodTimer[0];
			a.code_infos = new AirPlugMatchCodeInfo[0];
			// The fixed keys of the learned-key panel (power to energy saving), none learned yet.
			a.keys = new AirPlugNoScreenKeyInfo[AirPlug.AC_KEY_ID_MODE_ENERGY_SAVE];
			for (int k = 0; k < a.keys.length; k++) {
				a.keys[k] = new AirPlugNoScreenKeyInfo();
				a.keys[k].key_id = (byte) (k + 1);
			}
			a.is_support_switch_pan = true;
			a.is_support_led_color = true;
			a.air_led_on_off = true;
			a.onoff = st(d, 0) != 0;
			a.mode = AirPlug.CL_AC_MODE_COLD;
			a.temp = 26;
			a.room_temp = 28;
			a.current_code_id = d.acCodeId;
			// A plug matched in the file knows its air conditioner's code.
			if (d.acCodeId > 0)
				a.code_infos = new AirPlugMatchCodeInfo[] {codeInfo(d.acCodeId, a)};
			// Smart power-on between 16 and 30 C, power-off after 30 minutes, sleep for 60.
			a.smart_on_info = new AirPlugSmartOn();
			a.smart_on_info.on_temp_high = 30;
			a.smart_on_info.on_temp_low = 16;
			a.smart_off_info = new AirPlugSmartOff();
			a.smart_off_info.off_minutes = 30;
			a.smart_sleep_info = new AirPlugSmartSleep();
			a.smart_sleep_info.sleep_minutes = 60;
			a.elec_stat_info = newElecStat();
			fill(a);
			m.air = a;
			m.match = new CodeMatchState();
			fill(m.match);
			break;
		}
		case Slave.IJ_101:
		case Slave.IJ_102: {
			EPlug e = new EPlug();
			e.is_support_period_timer = d.periodTimers;
			e.timers = new EPlugTimer[0];
			e.period_timers = new EplugPeriodTimer[0];
			fill(e);
			m.eplug = e;
			// Its electricity figures are in its UDP info (WunengDev.getElecApi).
			CommUdpInfo u = new CommUdpInfo();
			u.sub_type = d.subType;
			u.ext_type = d.extType;
			u.is_suppport_elec_stat = true;
			u.elec_stat_info = newElecStat();
			fill(u);
			m.udp = u;
			break;
		}
		case Slave.IJ_TMC_JNB:
		case Slave.IJ_TMC_YL:
		case Slave.IJ_LEDE:
		case Slave.IJ_PDC_JCX:
		case Slave.IJ_HTC_HP: {
			CommUdpInfo u = new CommUdpInfo();
			u.sub_type = d.subType;
			u.ext_type = d.extType;
			u.is_support_period_timer = d.periodTimers;
			u.is_suppport_elec_stat = d.subType == Slave.IJ_PDC_JCX;
			u.is_stat_info_valid = true;
			u.is_system_info_valid = true;
			u.is_support_dev_restory_factory = d.subType == Slave.IJ_LEDE;
			u.is_support_dev_set_wifi_param = true;
			u.is_support_dev_err_info = d.subType == Slave.IJ_PDC_JCX;
			u.room_temp = 25;
			u.temp_humidity = 50;
			u.temp_curve = new AcTempCurve[0];
			u.timer_info = new TimerInfo();
			u.timer_info.timers = new UdpTimer[0];
			u.timer_info.period_timers = new UdpPeriodTimer[0];
			u.comm_timer = new CommTimerInfo();
			u.comm_timer.timer = new CommTimer[0];
			u.elec_stat_info = newElecStat();
			u.dev_err_info = new DevErrInfo();
			List<DevErrItem> errs = new ArrayList<DevErrItem>();
			int now = (int) (System.currentTimeMillis() / 1000);
			for (int[] e : d.errors) {
				DevErrItem it = new DevErrItem();
				fill(it);
				it.type = e[0];
				it.err_id = e[1];
				it.time = now - 60 * (d.errors.size() - errs.size());
				errs.add(it);
			}
			u.dev_err_info.err_items = errs.toArray(new DevErrItem[errs.size()]);
			u.device_info = newDeviceInfo(d);
			fill(u);
			m.udp = u;
			break;
		}
		default:
			break;
		}
		if (m.air != null || m.eplug != null || m.udp != null)
			recompute(d);
	}

	static ElecStatInfo newElecStat() {
		ElecStatInfo e = new ElecStatInfo();
		e.peak_price = 85;
		e.valley_price = 40;
		e.peak_time = new ElecStatInfo.ElecTime();
		e.peak_time.begin_minute = 8 * 60;
		e.peak_time.last_minute = 14 * 60;
		e.valley_time = new ElecStatInfo.ElecTime();
		e.valley_time.begin_minute = 22 * 60;
		e.valley_time.last_minute = 10 * 60;
		e.month_peak = new int[13];
		e.month_valley = new int[13];
		e.month_normal = new int[13];
		return e;
	}

	/** Value k of the device's state= option, 0 when it gives none. */
	static int st(Dev d, int k) {
		return k < d.state.length ? d.state[k] : 0;
	}

	/** CommUdpInfo.device_info of the device's type. */
	Object newDeviceInfo(Dev d) {
		switch (d.subType) {
		case Slave.IJ_LEDE: {
			LedeLampInfo l = new LedeLampInfo();
			l.onoff = true;
			l.r = 255;
			l.g = 255;
			l.b = 255;
			l.l = 80;
			l.cold = 50;
			l.action = 1;
			l.lampTimers = new LedeLampTimerInfo[0];
			return l;
		}
		case Slave.IJ_TMC_JNB: {
			TmcJNBInfo t = new TmcJNBInfo();
			t.work_status = st(d, 0);
			t.temp_temperature = st(d, 1);
			t.comfort_temperaute = st(d, 2);
			t.economic_temperature = st(d, 3);
			return t;
		}
		case Slave.IJ_TMC_YL: {
			TmcYLInfo t = new TmcYLInfo();
			t.onoff = st(d, 0) != 0;
			t.work_mode = st(d, 1);
			t.temp = st(d, 2);
			t.cur_scene = st(d, 3);
			return t;
		}
		case Slave.IJ_PDC_JCX: {
			PdcJCXInfo p = new PdcJCXInfo();
			fill(p);
			return p;
		}
		case Slave.IJ_HTC_HP:
			if (d.extType == Slave.ETYPE_IJ_824_HTC) {
				HtcHp h = new HtcHp();
				h.tb_sn = "";
				h.u_config = new HtchpUserConfig();
				h.u_config.onoff = false;
				h.u_config.work_mode = HtcHp.WORK_MODE_SMART;
				h.u_config.temp = 50;
				h.w_config = new HtchpWorkConfig();
				// pump, recycle valve, electric heater, low fan; probes (bits 8 to 12) all fitted
				h.w_config.facility_state = 0x1f1b;
				h.w_config.return_diff_temp = 5;
				h.w_config.heat_defrost_circle = 45;
				h.w_config.stop_heat_defrost_time = 8;
				h.w_config.start_heat_defrost_temp = -3;
				h.w_config.stop_heat_defrost_temp = 13;
				h.w_config.eheat_value = 3;
				h.w_config.backlight_delay_time = 30;
				h.temp_info = new HtchpTempInfo();
				// Temperatures are sent with 30 added.
				h.temp_info.env_temp = HtcHp.TEMP_MINUS_VALUE + 18;
				h.temp_info.tanktop_temp = HtcHp.TEMP_MINUS_VALUE + 47;
				h.temp_info.tankbottom_temp = HtcHp.TEMP_MINUS_VALUE + 45;
				h.temp_info.inwater_temp = HtcHp.TEMP_MINUS_VALUE + 40;
				h.temp_info.outwater_temp = HtcHp.TEMP_MINUS_VALUE + 46;
				h.temp_info.returnwater_temp = HtcHp.TEMP_MINUS_VALUE + 41;
				h.temp_info.air_temp = HtcHp.TEMP_MINUS_VALUE + 60;
				h.temp_info.coil_temp = HtcHp.TEMP_MINUS_VALUE + 10;
				h.temp_info.returnair_temp = HtcHp.TEMP_MINUS_VALUE + 12;
				h.fault_stat = new HtchpFaultStat();
				h.fault_stat.dev_fault = d.faults & 0xffff;
				h.fault_stat.dev_guard = (d.faults >> 16) & 0xffff;
				h.other_info = new HtchpOtherInfo();
				h.other_info.fw_version = 1;
				h.other_info.mb_version = 1;
				htcRun(h);
				return h;
			} else {
				TbCommercial t = new TbCommercial();
				t.mode = TbCommercial.MODE_HEAT;
				t.upgrade_info = new TbCommercialUpgrade();
				t.status = new TbCommercialStat();
				t.status.support_mode = d.extType == Slave.ETYPE_IJ_824_POOL ? 0x07 : 0x0f;
				t.status.fault1 = d.faults & 0xffff;
				t.status.fault2 = (d.faults >> 16) & 0xffff;
				// Fitted parts: current switches of both systems, flow, emergency and phase switches;
				// pump, heaters, fan, inlet/outlet water and ambient probes; the systems' probes.
				t.status.set_on = 0x70f;
				t.status.set_on1 = 0x135f;
				t.status.set_on2 = 0xff;
				t.status.ele_valve = new int[] {300, 300};
				t.status.scroll_tmp = new TbCommercialStat.SysTmp[2];
				for (int k = 0; k < 2; k++) {
					t.status.scroll_tmp[k] = new TbCommercialStat.SysTmp();
				}
				t.hd_ver = new TbCommercialHdVer();
				t.bindinfo = new TbCommercialBind();
				t.bindinfo.tb_sn = "";
				t.config = new TbCommercialConfig();
				t.config.org_type_tmp = TbCommercial.TEMP_UNIT_CENTI;
				t.config.defrost = new TbCommercialDefrost();
				t.config.misc = new TbCommercialMisc();
				t.config.misc.sys_num = 2;
				t.config.misc.sys_select = 1;
				t.config.misc.heat_pump_diff = 2;
				t.config.protect = new TbCommercialProtect();
				t.config.eev = new TbCommercialEev();
				t.config.auto_tmp = new TbCommercialConfTemp();
				t.config.auto_tmp.auto_tmp = 27;
				t.config.auto_tmp.cool_tmp = 12;
				t.config.auto_tmp.heat_tmp = 28;
				t.config.bottom_ele_heat_tmp = 5;
				t.config.defrost.in_defrost_time = 45;
				t.config.defrost.in_defrost_tmp = -3;
				t.config.defrost.out_defrost_tmp = 13;
				t.config.defrost.out_defrost_time = 8;
				t.config.defrost.defrost_continue_time = 10;
				t.config.protect.env_tmp = 5;
				t.config.protect.in_water_tmp = 5;
				t.config.protect.cool_out_water = 7;
				t.config.protect.in_out_tmp = 10;
				t.config.protect.heat_out_water = 55;
				t.config.protect.pump_begin_time = 30;
				t.config.protect.pump_delay_time = 30;
				t.config.protect.wind_ordor_tmp = 15;
				t.config.eev.hand_ctrl_step = 30;
				t.config.eev.cool_ele_valve = 30;
				t.tmp = t.config.auto_tmp.heat_tmp;
				tbReadings(t);
				fill(t);
				tbRun(t);
				return t;
			}
		default:
			return null;
		}
	}

	/** Writes the device's state into the objects of each user's DevInfo that the app holds. */
	void publish(Dev d) {
		Model m = d.model;
		for (DevInfo i : d.views.values()) {
			if (m.air != null) {
				m.air.handle = i.handle;
				if (i.airPlug == null)
					i.airPlug = new AirPlug();
				copyInto(m.air, i.airPlug);
			}
			if (m.eplug != null) {
				if (i.eplug == null)
					i.eplug = new EPlug();
				copyInto(m.eplug, i.eplug);
			}
			if (m.udp != null) {
				if (i.com_udp_info == null)
					i.com_udp_info = new CommUdpInfo();
				copyInto(m.udp, i.com_udp_info);
			}
		}
	}

	/* ---------------------------------------------------------------- reflection */

	static boolean isModelClass(Class<?> c) {
		return c.getName().startsWith("com.ixnezo.clib.") && c != DevInfo.class && !Obj.class.isAssignableFrom(c)
				&& c != UserInfo.class;
	}

	static List<Field> fields(Class<?> c) {
		List<Field> l = new ArrayList<Field>();
		for (; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || f.isSynthetic())
					continue;
				f.setAccessible(true);
				l.add(f);
			}
		}
		return l;
	}

	static Object newInstance(Class<?> c) {
		try {
			java.lang.reflect.Constructor<?> k = c.getDeclaredConstructor();
			k.setAccessible(true);
			return k.newInstance();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Gives every null field of a clib model object a value: an empty array, a new object
	 * (filled the same way), or "" for a String.
	 */
	static void fill(Object o) {
		fill(o, 0);
	}

	private static void fill(Object o, int depth) {
		if (o == null || depth > 6)
			return;
		try {
			for (Field f : fields(o.getClass())) {
				Class<?> t = f.getType();
				if (t.isPrimitive())
					continue;
				Object v = f.get(o);
				if (v == null) {
					if (t == String.class)
						v = "";
					else if (t.isArray())
						v = Array.newInstance(t.getComponentType(), 0);
					else if (isModelClass(t) && !Modifier.isAbstract(t.getModifiers()) && !t.isInterface())
						v = newInstance(t);
					if (v != null)
						f.set(o, v);
				}
				if (v != null && isModelClass(v.getClass()))
					fill(v, depth + 1);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** A deep copy of a clib model object. */
	static Object copyOf(Object src) {
		if (src == null)
			return null;
		Object dst = newInstance(src.getClass());
		copyInto(src, dst);
		return dst;
	}

	/** Copies src into dst deeply, keeping dst's sub-objects where their class matches. */
	static void copyInto(Object src, Object dst) {
		try {
			for (Field f : fields(src.getClass())) {
				Object v = f.get(src);
				Class<?> t = f.getType();
				if (v == null || t.isPrimitive() || v instanceof String || v instanceof Number || v instanceof Boolean) {
					f.set(dst, v);
				} else if (v.getClass().isArray()) {
					f.set(dst, copyArray(v));
				} else if (isModelClass(v.getClass())) {
					Object cur = f.get(dst);
					if (cur == null || cur.getClass() != v.getClass())
						cur = newInstance(v.getClass());
					copyInto(v, cur);
					f.set(dst, cur);
				} else {
					f.set(dst, v);
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	static Object copyArray(Object a) {
		int n = Array.getLength(a);
		Class<?> c = a.getClass().getComponentType();
		Object r = Array.newInstance(c, n);
		for (int k = 0; k < n; k++) {
			Object v = Array.get(a, k);
			if (v != null && !c.isPrimitive()) {
				if (v.getClass().isArray())
					v = copyArray(v);
				else if (isModelClass(v.getClass()))
					v = copyOf(v);
			}
			Array.set(r, k, v);
		}
		return r;
	}

	/* ---------------------------------------------------------------- start */

	/** The app's device types (index-aligned sub and ext types; an empty ext list takes any). */
	void setSupportDevType(boolean all, ArrayList<Integer> subTypes, ArrayList<ArrayList<Integer>> extTypes) {
		synchronized (LOCK) {
			supportAll = all || subTypes == null;
			supportSub = supportAll ? null : new ArrayList<Integer>(subTypes);
			supportExt = supportAll || extTypes == null ? null : new ArrayList<ArrayList<Integer>>(extTypes);
		}
	}

	/** Only the supported types are probed. */
	boolean supported(Dev d) {
		if (supportAll)
			return true;
		for (int k = 0; k < supportSub.size(); k++) {
			if (supportSub.get(k) != d.subType)
				continue;
			List<Integer> ext = supportExt == null || supportExt.size() <= k ? null : supportExt.get(k);
			if (ext == null || ext.isEmpty() || ext.contains(d.extType))
				return true;
		}
		return false;
	}

	void setProbing(boolean on) {
		synchronized (LOCK) {
			if (probing == on)
				return;
			probing = on;
		}
		if (on)
			CLib.post(901, 0, 0);
	}

	LanDevInfo[] probeList() {
		synchronized (LOCK) {
			if (!probing)
				return null;
			List<LanDevInfo> ret = new ArrayList<LanDevInfo>();
			for (Dev d : devs) {
				if (!d.onLan || d.rebooting || !supported(d))
					continue;
				LanDevInfo l = new LanDevInfo();
				l.dev_sn = d.sn;
				l.dev_type = d.subType;
				l.ext_type = d.extType;
				l.developer_id = d.vendor;
				l.dev_run_mode = LanDevInfo.DR_MODE_MASTER;
				l.la_info = new LinkageLanInfo();
				l.last_alive_time = (int) (System.currentTimeMillis() / 1000);
				ret.add(l);
			}
			return ret.toArray(new LanDevInfo[ret.size()]);
		}
	}

	int setNettype(int type, String ssid) {
		synchronized (LOCK) {
			netType = type;
			netSsid = ssid;
		}
		return 0;
	}

	/* ---------------------------------------------------------------- users */

	/**
	 * A device login (name = an SN of the file or 12 digits) or a phone account (name = its
	 * number). mode 2 registers the number as a new phone account first. The user gets its handle
	 * and devices now; the outcome comes as events 3 and 4, or 11 with last_err (1 unknown SN,
	 * 3 wrong password, 4 unknown phone number, 5 number already registered, 13 offline).
	 */
	int login(final UserInfo u, String name, String pwd, int mode) {
		if (u == null || name == null)
			return ERR_PARAM;
		synchronized (LOCK) {
			if (pwd == null)
				pwd = "";
			Account acc = account(name);
			Dev dev = null;
			boolean phone;
			int regErr = 0;
			if (mode == 2) {
				phone = true;
				if (acc != null) {
					regErr = 5;
				} else {
					acc = new Account();
					acc.number = name;
					acc.password = pwd;
					accounts.add(acc);
				}
			} else if (acc != null) {
				phone = true;
			} else {
				long sn = parseSn(name);
				dev = sn > 0 ? devBySn(sn) : null;
				phone = dev == null && !name.matches("\\d{12}");
				if (!phone && dev == null) {
					dev = new Dev();
					dev.sn = sn;
					dev.password = "";
					dev.subType = Slave.IJ_SUBTYPE_UNKOWN;
					dev.extType = Slave.IJ_EXTTYPE_UNKOWN;
					dev.name = name;
					dev.network = "offline";
					dev.known = false;
				}
			}
			Session s = null;
			// A second login of the same name replaces the first.
			for (Session x : sessions.values()) {
				if (x.username.equals(name) && x.phone == phone) {
					s = x;
					break;
				}
			}
			if (s == null) {
				s = new Session();
				s.phone = phone;
				s.username = name;
				if (phone) {
					s.handle = newHandle();
				} else {
					s.devs.add(dev);
					s.handle = view(s, dev).handle;
				}
				sessions.put(s.handle, s);
			}
			s.password = pwd;
			s.live = u;
			s.account = phone ? acc : null;
			if (phone)
				s.devs.clear();
			if (phone && acc != null && regErr == 0 && acc.password.equals(pwd)) {
				for (long sn : acc.sns) {
					Dev d = devBySn(sn);
					if (d != null)
						s.devs.add(d);
				}
			}
			u.UserHandle = s.handle;
			u.username = name;
			u.password = pwd;
			u.is_phone_user = phone;
			fillUser(u, s);
			final Session fs = s;
			final int fRegErr = regErr;
			CLib.runDelayed(new Runnable() {
				@Override
				public void run() {
					finishLogin(fs, fRegErr);
				}
			}, 0);
			return 0;
		}
	}

	/** Checks a session's login and answers it (runs on the main looper). */
	void finishLogin(Session s, int regErr) {
		List<int[]> ev = new ArrayList<int[]>();
		synchronized (LOCK) {
			if (sessions.get(s.handle) != s)
				return;
			int err;
			if (s.phone) {
				if (regErr != 0)
					err = regErr;
				else if (s.account == null)
					err = 4;
				else if (!s.account.password.equals(s.password))
					err = 3;
				else
					err = 0;
				s.isLogin = err == 0;
				s.lastErr = err;
				if (err == 0) {
					for (Dev d : s.devs) {
						checkDevLogin(view(s, d), d, d.password);
						d.bindPosted = false;
					}
				}
			} else {
				Dev d = s.devs.get(0);
				err = checkDevLogin(view(s, d), d, s.password);
				s.isLogin = err == 0;
				s.lastErr = err;
			}
			fillUser(s.live, s);
			if (err == 0) {
				ev.add(new int[] {3, s.handle, 0});
				ev.add(new int[] {4, s.handle, 0});
				if (weather != null)
					ev.add(new int[] {30, s.handle, 0});
				for (Dev d : s.devs) {
					DevInfo v = view(s, d);
					if (s.phone && v.is_login) {
						ev.add(new int[] {3, v.handle, 0});
						ev.add(new int[] {4, v.handle, 0});
					}
					if (v.is_online)
						devNotices(d, ev);
					// A device with error items reports them as it comes online (2001).
					if (v.is_online && d.model != null && d.model.udp != null
							&& d.model.udp.dev_err_info.err_items.length > 0)
						ev.add(new int[] {2001, v.handle, 0});
					// The file's smart-home tip reaches each user after its login.
					if (v.is_online && d.tip)
						CLib.postDelayed(1263, v.handle, 0, NOTICE_MS);
				}
			} else {
				ev.add(new int[] {11, s.handle, err});
			}
		}
		sendAll(ev);
	}

	/**
	 * Logs device d in with pwd: 0 ok, 1 unknown, 3 wrong password, 13 offline. Sets a user's DevInfo i.
	 */
	int checkDevLogin(DevInfo i, Dev d, String pwd) {
		int err;
		if (!d.known)
			err = 1;
		else if (!d.password.equals(pwd))
			err = 3;
		else if (!reachable(d))
			err = 13;
		else
			err = 0;
		i.password = pwd;
		i.last_err = err;
		i.is_login = err == 0;
		i.is_online = err == 0;
		i.status_valid = err == 0;
		for (int k = 0; k < i.num_objs; k++) {
			if (i.objs[k] instanceof Slave) {
				Slave sl = (Slave) i.objs[k];
				sl.online = i.is_online ? 1 : 0;
				sl.status = i.is_online ? Obj.BMS_BIND_ONLINE : Obj.BMS_BIND_OFFLINE;
			}
		}
		return err;
	}

	/** A device answers while it is on the LAN (or in the cloud) and not rebooting. */
	boolean reachable(Dev d) {
		return d.known && d.onLan && !d.rebooting;
	}

	/**
	 * Alarm push (503) and bind requests (20) a device raises when it comes online; they go to
	 * the phone accounts that hold it, NOTICE_MS later (after the login's own answers).
	 */
	void devNotices(Dev d, List<int[]> ev) {
		boolean alarm = pendingAlarms(d).size() > 0 && !d.alarmPosted, bind = d.bindRequests.size() > 0 && !d.bindPosted;
		for (Session s : sessionsOf(d)) {
			if (s.phone && alarm)
				CLib.postDelayed(503, d.views.get(s).handle, 0, NOTICE_MS);
			if (s.phone && bind)
				CLib.postDelayed(20, d.views.get(s).handle, 0, NOTICE_MS);
			d.alarmPosted |= s.phone && alarm;
			d.bindPosted |= s.phone && bind;
		}
	}

	/** Copies a session's state into a UserInfo (dev[] = the live DevInfo objects). */
	void fillUser(UserInfo u, Session s) {
		u.UserHandle = s.handle;
		u.username = s.username;
		u.password = s.password;
		u.is_phone_user = s.phone;
		u.is_login = s.isLogin;
		u.last_err = s.lastErr;
		u.num_dev = s.devs.size();
		u.dev = new DevInfo[s.devs.size()];
		for (int k = 0; k < s.devs.size(); k++)
			u.dev[k] = view(s, s.devs.get(k));
		u.vendor_id = s.phone || s.devs.isEmpty() ? "" : s.devs.get(0).vendor;
	}

	static long parseSn(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	int relogin(int userHandle) {
		synchronized (LOCK) {
			final Session s = sessions.get(userHandle);
			if (s == null)
				return ERR_HANDLE;
			CLib.runDelayed(new Runnable() {
				@Override
				public void run() {
					finishLogin(s, 0);
				}
			}, 0);
			return 0;
		}
	}

	/** Ends a session; a device handle of a phone user drops just that device. */
	int logout(int handle) {
		synchronized (LOCK) {
			Session s = sessions.remove(handle);
			if (s != null) {
				for (Dev d : s.devs) {
					DevInfo i = d.views.remove(s);
					i.is_login = false;
					i.is_online = false;
				}
				return 0;
			}
			for (Session x : sessions.values()) {
				Dev d = devOf(x, handle);
				if (d != null && x.phone) {
					x.devs.remove(d);
					d.views.remove(x);
					CLib.post(4, x.handle, 0);
					return 0;
				}
			}
			return ERR_HANDLE;
		}
	}

	/** A fresh copy of the user; its dev[] are the live DevInfo objects. */
	UserInfo userCopy(int userHandle) {
		synchronized (LOCK) {
			Session s = sessionOf(userHandle);
			if (s == null)
				return null;
			UserInfo u = new UserInfo();
			fillUser(u, s);
			if (s.live != null) {
				u.local_nickname = s.live.local_nickname;
				u.local_devtype = s.live.local_devtype;
				u.local_devExtType = s.live.local_devExtType;
				u.local_devsn = s.live.local_devsn;
			}
			return u;
		}
	}

	/** The app's entry (CLib.UserList) of the session that owns handle, else the logged-in object. */
	UserInfo userLookup(int handle) {
		synchronized (LOCK) {
			return entryOf(sessionOf(handle));
		}
	}

	UserInfo entryOf(Session s) {
		if (s == null)
			return null;
		synchronized (CLib.UserList) {
			for (UserInfo u : CLib.UserList) {
				if (u != null && u.UserHandle == s.handle)
					return u;
			}
		}
		return s.live;
	}

	UserInfo userLookupBySn(long sn) {
		synchronized (LOCK) {
			for (Session s : sessions.values()) {
				if (!s.phone && s.devs.get(0).sn == sn)
					return entryOf(s);
			}
			return null;
		}
	}

	UserInfo userLookupByName(String name) {
		synchronized (LOCK) {
			for (Session s : sessions.values()) {
				if (s.username.equals(name))
					return entryOf(s);
			}
			return null;
		}
	}

	/** Renames a device: 7 (air plug 1214) then 4, or 8 (1260) for an empty or too long name. */
	int modifyNickname(int devHandle, final String nickname) {
		synchronized (LOCK) {
			final Dev d = devByHandle(devHandle);
			if (d == null)
				return ERR_HANDLE;
			final boolean air = d.subType == Slave.IJ_808;
			return command(d, new Op() {
				public boolean run() {
					if (nickname == null || nickname.trim().isEmpty() || nickname.length() > info.limit.max_user_name_len)
						return false;
					rename(d, nickname);
					return true;
				}
			}, air ? AirPlug.SAE_SET_NICK_NAME_OK : 7, air ? AirPlug.SAE_SET_NICK_NAME_FAILED : 8, true);
		}
	}

	/**
	 * Changes the password of a phone account (user handle) or of a device (device handle):
	 * 5 then 4, or 6 for an empty or too long password.
	 */
	int modifyPassword(int handle, final String pwd) {
		synchronized (LOCK) {
			final Session ps = sessions.get(handle);
			if (ps != null && ps.phone) {
				boolean ok = ps.account != null && ps.isLogin && validPwd(pwd);
				if (ok) {
					ps.account.password = pwd;
					ps.password = pwd;
				}
				CLib.post(ok ? 5 : 6, handle, 0);
				return 0;
			}
			final Dev d = devByHandle(handle);
			if (d == null)
				return ERR_HANDLE;
			return command(d, new Op() {
				public boolean run() {
					if (!validPwd(pwd))
						return false;
					d.password = pwd;
					for (DevInfo i : d.views.values())
						i.password = pwd;
					for (Session s : sessionsOf(d)) {
						if (!s.phone) {
							s.password = pwd;
							if (s.live != null)
								s.live.password = pwd;
						}
					}
					return true;
				}
			}, 5, 6, true);
		}
	}

	boolean validPwd(String pwd) {
		return pwd != null && !pwd.isEmpty() && pwd.length() <= info.limit.max_user_passwd_len;
	}

	/** Whether pwd is the current password of the account or device. */
	boolean samePassword(int handle, String pwd) {
		synchronized (LOCK) {
			Session s = sessions.get(handle);
			if (s != null && s.phone)
				return s.account != null && s.account.password.equals(pwd);
			Dev d = devByHandle(handle);
			return d != null && d.password.equals(pwd);
		}
	}

	/** Logs a user's device in again with another password: 3 and 4, or 11 with last_err. */
	int modifyLogin(int devHandle, final String pwd) {
		synchronized (LOCK) {
			final Dev d = devByHandle(devHandle);
			if (d == null)
				return ERR_HANDLE;
			final DevInfo v = d.info;
			final Session s = sessionOf(devHandle);
			if (!s.phone) {
				s.password = pwd;
				if (s.live != null)
					s.live.password = pwd;
			}
			CLib.runDelayed(new Runnable() {
				@Override
				public void run() {
					List<int[]> ev = new ArrayList<int[]>();
					synchronized (LOCK) {
						int err = checkDevLogin(v, d, pwd);
						if (!s.phone) {
							s.isLogin = err == 0;
							s.lastErr = err;
							fillUser(s.live, s);
						}
						if (err == 0) {
							ev.add(new int[] {3, v.handle, 0});
							ev.add(new int[] {4, v.handle, 0});
							devNotices(d, ev);
						} else {
							ev.add(new int[] {11, v.handle, err});
						}
					}
					sendAll(ev);
				}
			}, 0);
			return 0;
		}
	}

	/**
	 * Adds a device to a phone user: int_out is its handle; then 4 (user), and 3/4 for the device
	 * or 11 with its last_err, then 27 (the add's reply).
	 */
	OperResult addDev(int userHandle, String snText, final String pwd) {
		synchronized (LOCK) {
			OperResult r = new OperResult();
			final Session s = sessionOf(userHandle);
			long sn = parseSn(snText == null ? "" : snText);
			if (s == null || sn <= 0) {
				r.ret = s == null ? ERR_HANDLE : ERR_PARAM;
				return r;
			}
			Dev d = devBySn(sn);
			if (d == null) {
				for (Dev x : s.devs) {
					if (x.sn == sn)
						d = x;
				}
			}
			if (d == null) {
				d = new Dev();
				d.sn = sn;
				d.password = "";
				d.subType = Slave.IJ_SUBTYPE_UNKOWN;
				d.extType = Slave.IJ_EXTTYPE_UNKOWN;
				d.name = snText;
				d.network = "offline";
				d.known = false;
			}
			if (!s.devs.contains(d))
				s.devs.add(d);
			final Dev fd = d;
			r.int_out = view(s, d).handle;
			CLib.runDelayed(new Runnable() {
				@Override
				public void run() {
					List<int[]> ev = new ArrayList<int[]>();
					synchronized (LOCK) {
						if (!s.devs.contains(fd))
							return;
						DevInfo v = view(s, fd);
						int err = checkDevLogin(v, fd, pwd);
						if (err == 0 && s.account != null && !s.account.sns.contains(fd.sn))
							s.account.sns.add(fd.sn);
						ev.add(new int[] {4, s.handle, 0});
						if (err == 0) {
							ev.add(new int[] {3, v.handle, 0});
							ev.add(new int[] {4, v.handle, 0});
							devNotices(fd, ev);
						} else {
							ev.add(new int[] {11, v.handle, err});
						}
						ev.add(new int[] {27, v.handle, err});
					}
					sendAll(ev);
				}
			}, 0);
			return r;
		}
	}

	/** Removes a device from its phone user (a device user's session ends). Then 4 (user). */
	int delDev(int devHandle) {
		synchronized (LOCK) {
			// Phone accounts first: a device that a device login holds as well leaves the account.
			List<Session> order = new ArrayList<Session>();
			for (Session s : sessions.values())
				order.add(s.phone ? 0 : order.size(), s);
			for (Session s : order) {
				Dev d = devOf(s, devHandle);
				if (d == null)
					continue;
				if (s.phone) {
					s.devs.remove(d);
					if (s.account != null)
						s.account.sns.remove(d.sn);
					CLib.post(4, s.handle, 0);
				} else {
					sessions.remove(s.handle);
				}
				d.views.remove(s);
				return 0;
			}
			return ERR_HANDLE;
		}
	}

	/** The first alarm uuid the app still wants from the device; pending ones raise 503. */
	int setNotifyExpect(int devHandle, long sn, int nextUuid) {
		synchronized (LOCK) {
			Dev d = devByHandle(devHandle);
			if (d == null)
				d = devBySn(sn);
			if (d == null)
				return ERR_HANDLE;
			d.notifyExpect = nextUuid;
			List<int[]> ev = new ArrayList<int[]>();
			if (d.info != null && d.info.is_online)
				devNotices(d, ev);
			return 0;
		}
	}

	BindPhone bindRequests(int handle) {
		synchronized (LOCK) {
			Dev d = devByHandle(handle);
			if (d == null)
				return null;
			BindPhone b = new BindPhone();
			b.items = new BindPhone.BindPhoneItem[d.bindRequests.size()];
			for (int k = 0; k < b.items.length; k++) {
				b.items[k] = new BindPhone.BindPhoneItem();
				b.items[k].phone_number = d.bindRequests.get(k)[0];
				b.items[k].message = d.bindRequests.get(k)[1];
			}
			return b;
		}
	}

	/* ---------------------------------------------------------------- devices */

	/** Device, object or device user handle; a phone user's handle names no device. */
	DevInfo devLookup(int handle) {
		synchronized (LOCK) {
			Dev d = devByHandle(handle);
			return d == null ? null : d.info;
		}
	}

	DevInfo devLookupBySn(long sn) {
		synchronized (LOCK) {
			for (Session s : sessions.values()) {
				for (Dev d : s.devs) {
					if (d.sn == sn)
						return d.views.get(s);
				}
			}
			return null;
		}
	}

	/** Reboots the device (device, object or user handle): 2 now, 3 and 4 when it is back. */
	int reboot(int handle) {
		synchronized (LOCK) {
			Dev d = devByHandle(handle);
			if (d == null)
				return ERR_HANDLE;
			if (!d.info.is_online)
				return ERR_OFFLINE;
			restart(d, REBOOT_MS);
			return 0;
		}
	}

	/** The device goes offline (event 2) and comes back after ms (3, 4). */
	void restart(final Dev d, long ms) {
		d.rebooting = true;
		CLib.runDelayed(new Runnable() {
			@Override
			public void run() {
				synchronized (LOCK) {
					setOnline(d, false, 0);
				}
			}
		}, 0);
		CLib.runDelayed(new Runnable() {
			@Override
			public void run() {
				synchronized (LOCK) {
					d.rebooting = false;
					setOnline(d, true, 0);
				}
			}
		}, ms);
	}

	/** Brings a device on or off line for every session holding it, with events 2 or 3/4. */
	void setOnline(Dev d, boolean online, int err) {
		List<int[]> ev = new ArrayList<int[]>();
		// Back on line, the device reports its whole state again.
		if (online)
			publish(d);
		for (Session s : sessionsOf(d)) {
			DevInfo i = d.views.get(s);
			if (online) {
				int e = checkDevLogin(i, d, s.phone ? d.password : s.password);
				if (!s.phone) {
					s.isLogin = e == 0;
					s.lastErr = e;
					fillUser(s.live, s);
				}
				if (e == 0) {
					ev.add(new int[] {3, i.handle, 0});
					ev.add(new int[] {4, i.handle, 0});
					devNotices(d, ev);
				} else {
					ev.add(new int[] {11, i.handle, e});
				}
			} else {
				i.is_online = false;
				i.is_login = false;
				i.last_err = 13;
				((Slave) i.objs[0]).online = 0;
				((Slave) i.objs[0]).status = Obj.BMS_BIND_OFFLINE;
				ev.add(new int[] {2, i.handle, err});
			}
		}
		sendAll(ev);
	}

	/** Back to the state of the file (name, password, light, timers), then restarts. */
	int restoreFactory(int handle) {
		synchronized (LOCK) {
			Dev d = devByHandle(handle);
			if (d == null)
				return ERR_HANDLE;
			if (!d.info.is_online)
				return ERR_OFFLINE;
			d.password = d.filePassword;
			rename(d, d.name);
			d.model = null;
			initModel(d);
			publish(d);
			restart(d, REBOOT_MS);
			return 0;
		}
	}

	/** The device takes the new Wi-Fi and restarts on it. */
	int resetDevWifi(int handle, String ssid, String pwd) {
		synchronized (LOCK) {
			Dev d = devByHandle(handle);
			if (d == null)
				return ERR_HANDLE;
			if (!d.info.is_online)
				return ERR_OFFLINE;
			if (ssid == null || ssid.isEmpty())
				return ERR_PARAM;
			d.wifiSsid = ssid;
			d.wifiPwd = pwd == null ? "" : pwd;
			restart(d, REBOOT_MS);
			return 0;
		}
	}

	/** The file's weather line, for a logged-in user or device; null when there is none. */
	EnvMonitorInfo weather(int handle) {
		synchronized (LOCK) {
			if (weather == null || sessionOf(handle) == null)
				return null;
			EnvMonitorInfo w = new EnvMonitorInfo();
			w.city = weather.city;
			w.weather = weather.weather;
			w.temperature = weather.temperature;
			w.air_quality = weather.air_quality;
			return w;
		}
	}

	/** The device's alarms from the wanted uuid on; they count as delivered afterwards. */
	AlarmMsgList alarms(int handle) {
		synchronized (LOCK) {
			Dev d = devByHandle(handle);
			if (d == null)
				return null;
			AlarmMsgList l = new AlarmMsgList();
			l.dev_sn = d.sn;
			List<AlarmMsg> p = pendingAlarms(d);
			l.msg = new AlarmMsg[p.size()];
			for (int k = 0; k < p.size(); k++) {
				AlarmMsg a = p.get(k);
				AlarmMsg c = new AlarmMsg();
				copyInto(a, c);
				l.msg[k] = c;
				d.notifyExpect = Math.max(d.notifyExpect, a.alarm_uuid + 1);
			}
			d.alarmPosted = false;
			return l;
		}
	}

	List<AlarmMsg> pendingAlarms(Dev d) {
		List<AlarmMsg> ret = new ArrayList<AlarmMsg>();
		for (AlarmMsg a : d.alarms) {
			if (a.alarm_uuid >= d.notifyExpect)
				ret.add(a);
		}
		return ret;
	}

	/** Empties the device's error list, then 4. */
	int clearDevErr(int handle) {
		synchronized (LOCK) {
			final Dev d = udpDev(handle);
			if (d == null)
				return ERR_HANDLE;
			return command(d, new Op() {
				public boolean run() {
					d.model.udp.dev_err_info.err_items = new DevErrItem[0];
					return true;
				}
			}, 0, 0, false);
		}
	}

	/* ---------------------------------------------------------------- Wi-Fi setup */

	/**
	 * A device of the file waiting for a setup with this SSID and Wi-Fi password joins the LAN
	 * (901) after a few seconds; the hotspot way first answers 907. Another password joins none.
	 */
	int startSetup(final String ssid, final String pwd, final boolean hotspot) {
		synchronized (LOCK) {
			if (ssid == null || ssid.isEmpty())
				return ERR_PARAM;
			final int gen = ++setupGen;
			setupRunning = true;
			lastSetupSsid = ssid;
			lastSetupPwd = pwd;
			for (final Dev d : devs) {
				if (d.onLan || !"setup".equals(d.network))
					continue;
				if (!ssid.equals(d.setupSsid) || !d.setupPwd.equals(pwd == null ? "" : pwd))
					continue;
				if (hotspot) {
					CLib.runDelayed(new Runnable() {
						@Override
						public void run() {
							synchronized (LOCK) {
								if (gen != setupGen || !setupRunning)
									return;
								apDestSn = d.sn;
							}
							CLib.send(907, 0, 0);
							joinLater(d, gen, SETUP_MS);
						}
					}, SETUP_MS);
				} else {
					joinLater(d, gen, SETUP_MS);
				}
			}
			return 0;
		}
	}

	/** d joins the LAN after ms unless the setup was stopped (the hotspot way joins anyway). */
	void joinLater(final Dev d, final int gen, long ms) {
		final boolean viaAp = apDestSn == d.sn;
		CLib.runDelayed(new Runnable() {
			@Override
			public void run() {
				synchronized (LOCK) {
					if (d.onLan || gen != setupGen || (!setupRunning && !viaAp))
						return;
					d.onLan = true;
					d.wifiSsid = d.setupSsid;
					d.wifiPwd = d.setupPwd;
					setOnline(d, true, 0);
				}
				if (probing)
					CLib.send(901, 0, 0);
			}
		}, ms);
	}

	void stopSetup() {
		synchronized (LOCK) {
			setupRunning = false;
		}
	}
	/* ---------------------------------------------------------------- device control */

	static final int AC_POWER = 0;
	static final int AC_MODE = 1;
	static final int AC_TEMP = 2;
	static final int AC_WIND = 3;
	static final int AC_DIR = 4;

	static final int TB_POWER = 0;
	static final int TB_MODE = 1;
	static final int TB_TEMP = 2;
	static final int TB_CONFIG = 3;

	/** A change a device makes when its command comes in; false = the device refuses it. */
	interface Op {
		boolean run();
	}

	/**
	 * Sends a command to d: it runs on the main looper, then d answers okEvent (and 4 when
	 * data is true, or just 4 when okEvent is 0), or failEvent when it refuses, is offline by then
	 * or has too many commands waiting. Returns 0 (sent) or ERR_OFFLINE.
	 */
	int command(final Dev d, final Op op, final int okEvent, final int failEvent, final boolean data) {
		final DevInfo v = d.info;
		if (!v.is_online)
			return ERR_OFFLINE;
		final boolean overflow = d.pending >= MAX_PENDING;
		d.pending++;
		CLib.runDelayed(new Runnable() {
			@Override
			public void run() {
				boolean ok;
				int h;
				synchronized (LOCK) {
					d.pending--;
					h = v.handle;
					ok = !overflow && v.is_online && op.run();
					if (ok)
						recompute(d);
					// The device's state is written back into the objects the app holds, so a
					// refused change the app made in place is undone.
					publish(d);
				}
				if (ok) {
					if (okEvent != 0)
						CLib.send(okEvent, h, 0);
					if (data || okEvent == 0)
						CLib.send(4, h, 0);
				} else {
					CLib.send(failEvent != 0 ? failEvent : 4, h, failEvent != 0 ? 1 : 0);
					// The e-plug reports its state after a refused switch too.
					if (failEvent == EPlug.EBE_SET_WORK_FAULT)
						CLib.send(4, h, 0);
				}
			}
		}, 0);
		return 0;
	}

	Dev typedDev(int handle, int... subTypes) {
		Dev d = devByHandle(handle);
		if (d == null)
			return null;
		for (int t : subTypes) {
			if (d.subType == t)
				return d;
		}
		return null;
	}

	Dev airDev(int handle) {
		return typedDev(handle, Slave.IJ_808);
	}

	Dev udpDev(int handle) {
		Dev d = devByHandle(handle);
		return d != null && d.model != null && d.model.udp != null ? d : null;
	}

	int airCtrl(int handle, final int what, final int value) {
		synchronized (LOCK) {
			final Dev d = airDev(handle);
			if (d == null)
				return ERR_HANDLE;
			final AirPlug a = d.model.air;
			// Without a matched IR code the plug cannot control the air conditioner (1261).
			if (a.current_code_id == 0)
				return command(d, new Op() {
					public boolean run() {
						return false;
					}
				}, 0, AirPlug.SAE_AIR_CTRL_NOT_MATCH, false);
			return command(d, new Op() {
				public boolean run() {
					switch (what) {
					case AC_POWER:
						a.onoff = value != 0;
						break;
					case AC_MODE:
						if (value < AirPlug.CL_AC_MODE_AUTO || value > AirPlug.CL_AC_MODE_HOT)
							return false;
						a.mode = value;
						break;
					case AC_TEMP:
						if (value < AirPlug.AIRPLUG_TEMPER_LOW || value > AirPlug.AIRPLUG_TEMPER_MAX)
							return false;
						a.temp = value;
						break;
					case AC_WIND:
						if (value < AirPlug.CL_AC_WIND_AUTO || value > AirPlug.CL_AC_WIND_LOW)
							return false;
						a.wind = value;
						break;
					default:
						if (value < AirPlug.CL_AC_DIR_AUTO || value > AirPlug.CL_AC_DIR_3)
							return false;
						a.wind_direct = value;
						break;
					}
					return true;
				}
			}, AirPlug.SAE_AIR_CTRL_OK, AirPlug.SAE_AIR_CTRL_FAILED, true);
		}
	}

	int airLedPower(int handle, final int onoff) {
		synchronized (LOCK) {
			final Dev d = airDev(handle);
			if (d == null)
				return ERR_HANDLE;
			final AirPlug a = d.model.air;
			return command(d, new Op() {
				public boolean run() {
					if (onoff < AirPlug.AIRPLUG_LED_ON || onoff > AirPlug.AIRPLUG_LED_SMART)
						return false;
					a.air_led_on_off = onoff != AirPlug.AIRPLUG_LED_OFF;
					a.air_led_smart_on_off = onoff == AirPlug.AIRPLUG_LED_SMART ? 1 : 0;
					return true;
				}
			}, AirPlug.SAE_CTRL_LED_OK, AirPlug.SAE_CTRL_LED_FAILED, true);
		}
	}

	int airLedColor(int handle, final int colorOn, final int colorOff) {
		synchronized (LOCK) {
			final Dev d = airDev(handle);
			if (d == null)
				return ERR_HANDLE;
			final AirPlug a = d.model.air;
			return command(d, new Op() {
				public boolean run() {
					if (!a.is_support_led_color || !ledColor(colorOn) || !ledColor(colorOff))
						return false;
					a.led_color_on = colorOn;
					a.led_color_off = colorOff;
					return true;
				}
			}, AirPlug.SAE_CRT_LED_COLOR_OK, AirPlug.SAE_CTRL_LED_COLOR_FAILED, true);
		}
	}

	static boolean ledColor(int c) {
		return c >= AirPlug.AIR_LED_DEFAULT_COLOR && c <= AirPlug.AIR_LED_WHITE_COLOR;
	}

	/** kind 0 smart on, 1 smart off, 2 smart sleep: switched by set, or its detail replaced. */
	int airSmart(int handle, final int kind, final Boolean set, Object detail) {
		synchronized (LOCK) {
			final Dev d = airDev(handle);
			if (d == null)
				return ERR_HANDLE;
			final AirPlug a = d.model.air;
			final Object snap = detail == null ? null : copyOf(detail);
			return command(d, new Op() {
				public boolean run() {
					if (kind == 0) {
						if (set != null)
							a.smart_on_enable = set;
						else
							a.smart_on_info = (AirPlugSmartOn) snap;
					} else if (kind == 1) {
						if (set != null)
							a.smart_off_enable = set;
						else
							a.smart_off_info = (AirPlugSmartOff) snap;
					} else {
						if (set != null)
							a.smart_sleep_enable = set;
						else
							a.smart_sleep_info = (AirPlugSmartSleep) snap;
					}
					return true;
				}
			}, AirPlug.SAE_SMART_CTRL_OK, AirPlug.SAE_SMART_CTRL_FAILED, true);
		}
	}

	/**
	 * IR code match: the plug gets ready (1209), receives the air conditioner's code (1210), steps
	 * its progress (1211) and ends matched (1213, the code id of the file's ac= option) or, when
	 * the air conditioner has no code in the file, not matched (1259).
	 */
	int startCodeMatch(int handle, boolean all, int timeout) {
		synchronized (LOCK) {
			final Dev d = airDev(handle);
			if (d == null)
				return ERR_HANDLE;
			if (!d.info.is_online)
				return ERR_OFFLINE;
			final int gen = ++d.matchGen;
			final int h = d.info.handle;
			d.matching = true;
			d.model.match.cur_step = 0;
			d.model.match.max_step = MATCH_STEPS;
			CLib.postDelayed(AirPlug.SAE_CODE_MATCH_DEV_READY_OK, h, 0, STEP_MS);
			CLib.postDelayed(AirPlug.SAE_CODE_MATCH_DEV_RECV_CODE, h, 0, 2 * STEP_MS);
			for (int k = 1; k <= MATCH_STEPS; k++) {
				final int step = k;
				CLib.runDelayed(new Runnable() {
					@Override
					public void run() {
						int ev;
						synchronized (LOCK) {
							if (gen != d.matchGen || !d.matching)
								return;
							d.model.match.cur_step = step;
							ev = AirPlug.SAE_CODE_MATCH_STAT_MODIFY;
							if (step == MATCH_STEPS) {
								d.matching = false;
								if (d.acCodeId > 0) {
									d.model.air.current_code_id = d.acCodeId;
									d.model.air.code_infos = new AirPlugMatchCodeInfo[] {codeInfo(d.acCodeId, d.model.air)};
									ev = AirPlug.SAE_CODE_MATCH_OK;
								} else {
									ev = AirPlug.SAE_CODE_MATCH_FAILED;
								}
								publish(d);
							}
						}
						CLib.send(ev, h, 0);
						if (ev != AirPlug.SAE_CODE_MATCH_STAT_MODIFY)
							CLib.send(4, h, 0);
					}
				}, (2 + k) * STEP_MS);
			}
			return 0;
		}
	}

	/** The code with this id as the plug knows it: the air conditioner's state it was matched in. */
	static AirPlugMatchCodeInfo codeInfo(int codeId, AirPlug a) {
		AirPlugMatchCodeInfo ci = new AirPlugMatchCodeInfo();
		ci.c_id = codeId;
		ci.is_on = a.onoff;
		ci.mode = a.mode;
		ci.temp = a.temp - AirPlugMatchCodeInfo.JUST_TEMP;
		ci.fan = a.wind;
		ci.fan_dir = a.wind_direct;
		return ci;
	}

	int stopCodeMatch(int handle) {
		synchronized (LOCK) {
			Dev d = airDev(handle);
			if (d == null)
				return ERR_HANDLE;
			d.matching = false;
			d.matchGen++;
			CLib.post(AirPlug.SAE_CODE_MATCH_STOP_OK, d.info.handle, 0);
			return 0;
		}
	}

	CodeMatchState codeMatchState(int handle) {
		synchronized (LOCK) {
			Dev d = airDev(handle);
			return d == null ? null : (CodeMatchState) copyOf(d.model.match);
		}
	}

	/** Sets the IR code id the plug uses (0 = none); 1201 then 4. */
	int resetIrCodeId(int handle, final int codeId) {
		synchronized (LOCK) {
			final Dev d = airDev(handle);
			if (d == null)
				return ERR_HANDLE;
			return command(d, new Op() {
				public boolean run() {
					if (codeId < 0 || codeId > 255)
						return false;
					d.model.air.current_code_id = codeId;
					return true;
				}
			}, AirPlug.SAE_INFO_MODIFY, AirPlug.SAE_AIR_CTRL_FAILED, true);
		}
	}

	int acSetPanelType(int handle, final byte panelType) {
		synchronized (LOCK) {
			final Dev d = airDev(handle);
			if (d == null)
				return ERR_HANDLE;
			return command(d, new Op() {
				public boolean run() {
					if (panelType != AirPlug.AC_PAN_CLOUD && panelType != AirPlug.AC_PAN_WINDOW)
						return false;
					d.model.air.current_pan_type = panelType;
					return true;
				}
			}, AirPlug.SAE_INFO_MODIFY, AirPlug.SAE_AIR_CTRL_FAILED, true);
		}
	}

	int acRefreshKeys(int handle) {
		synchronized (LOCK) {
			final Dev d = airDev(handle);
			if (d == null)
				return ERR_HANDLE;
			return command(d, new Op() {
				public boolean run() {
					return true;
				}
			}, AirPlug.SAE_INFO_MODIFY, AirPlug.SAE_AIR_CTRL_FAILED, true);
		}
	}

	/** The key with this id, added (named "Key n") when create is set. */
	AirPlugNoScreenKeyInfo key(Dev d, int keyId, boolean create) {
		for (AirPlugNoScreenKeyInfo k : d.model.air.keys) {
			if (k.key_id == keyId)
				return k;
		}
		if (!create)
			return null;
		AirPlugNoScreenKeyInfo k = new AirPlugNoScreenKeyInfo();
		fill(k);
		k.key_id = (byte) keyId;
		k.name = "Key " + keyId;
		AirPlugNoScreenKeyInfo[] keys = new AirPlugNoScreenKeyInfo[d.model.air.keys.length + 1];
		System.arraycopy(d.model.air.keys, 0, keys, 0, d.model.air.keys.length);
		keys[keys.length - 1] = k;
		d.model.air.keys = keys;
		return k;
	}

	int acSetKey(int handle, final byte keyId, final String name) {
		synchronized (LOCK) {
			final Dev d = airDev(handle);
			if (d == null)
				return ERR_HANDLE;
			return command(d, new Op() {
				public boolean run() {
					if (name == null || name.trim().isEmpty())
						return false;
					key(d, keyId, true).name = name;
					return true;
				}
			}, AirPlug.SAE_INFO_MODIFY, AirPlug.SAE_SET_NICK_NAME_FAILED, true);
		}
	}

	int acDeleteKey(int handle, final byte keyId) {
		synchronized (LOCK) {
			final Dev d = airDev(handle);
			if (d == null)
				return ERR_HANDLE;
			return command(d, new Op() {
				public boolean run() {
					AirPlugNoScreenKeyInfo k = key(d, keyId, false);
					if (k == null)
						return false;
					List<AirPlugNoScreenKeyInfo> l = new ArrayList<AirPlugNoScreenKeyInfo>();
					for (AirPlugNoScreenKeyInfo x : d.model.air.keys) {
						if (x != k)
							l.add(x);
					}
					d.model.air.keys = l.toArray(new AirPlugNoScreenKeyInfo[l.size()]);
					return true;
				}
			}, AirPlug.SAE_INFO_MODIFY, AirPlug.SAE_AIR_CTRL_FAILED, true);
		}
	}

	/**
	 * Learning a key: the plug waits for the remote's code and, a few seconds after the start,
	 * holds it (1210 then 1201 and 4). A stop before that leaves the key as it was (1212).
	 */
	int acLearnKey(int handle, final byte keyId, boolean start) {
		synchronized (LOCK) {
			final Dev d = airDev(handle);
			if (d == null)
				return ERR_HANDLE;
			if (!d.info.is_online)
				return ERR_OFFLINE;
			final int h = d.info.handle;
			final int gen = ++d.learnGen;
			if (!start) {
				CLib.post(AirPlug.SAE_CODE_MATCH_STOP_OK, h, 0);
				return 0;
			}
			CLib.postDelayed(AirPlug.SAE_CODE_MATCH_DEV_READY_OK, h, 0, STEP_MS);
			CLib.runDelayed(new Runnable() {
				@Override
				public void run() {
					synchronized (LOCK) {
						if (gen != d.learnGen)
							return;
						AirPlugNoScreenKeyInfo k = key(d, keyId, true);
						k.has_code = true;
						publish(d);
					}
					CLib.send(AirPlug.SAE_CODE_MATCH_DEV_RECV_CODE, h, 0);
					CLib.send(AirPlug.SAE_INFO_MODIFY, h, 0);
					CLib.send(4, h, 0);
				}
			}, LEARN_MS);
			return 0;
		}
	}

	/** Presses a learned key: the air conditioner takes it (1202), an unlearned key fails (1251). */
	int acCtrlKey(int handle, final byte keyId) {
		synchronized (LOCK) {
			final Dev d = airDev(handle);
			if (d == null)
				return ERR_HANDLE;
			final AirPlug a = d.model.air;
			return command(d, new Op() {
				public boolean run() {
					AirPlugNoScreenKeyInfo k = key(d, keyId, false);
					if (k == null || !k.has_code)
						return false;
					switch (keyId) {
					case AirPlug.AC_KEY_ID_POWER:
						a.onoff = !a.onoff;
						break;
					case AirPlug.AC_KEY_ID_TEMP_ADD:
						a.temp = Math.min(AirPlug.AIRPLUG_TEMPER_MAX, a.temp + 1);
						break;
					case AirPlug.AC_KEY_ID_TEMP_DEC:
						a.temp = Math.max(AirPlug.AIRPLUG_TEMPER_LOW, a.temp - 1);
						break;
					case AirPlug.AC_KEY_ID_FAN_ADD:
						a.wind = Math.max(AirPlug.CL_AC_WIND_HIGH, a.wind == 0 ? AirPlug.CL_AC_WIND_LOW : a.wind - 1);
						break;
					case AirPlug.AC_KEY_ID_FAN_DEC:
						a.wind = Math.min(AirPlug.CL_AC_WIND_LOW, a.wind + 1);
						break;
					case AirPlug.AC_KEY_ID_MODE_COLD:
						a.onoff = true;
						a.mode = AirPlug.CL_AC_MODE_COLD;
						break;
					case AirPlug.AC_KEY_ID_MODE_HOT:
						a.onoff = true;
						a.mode = AirPlug.CL_AC_MODE_HOT;
						break;
					case AirPlug.AC_KEY_ID_MODE_FAN:
						a.onoff = true;
						a.mode = AirPlug.CL_AC_MODE_WIND;
						break;
					default:
						break;
					}
					return true;
				}
			}, AirPlug.SAE_AIR_CTRL_OK, AirPlug.SAE_AIR_CTRL_FAILED, true);
		}
	}

	/* ---------------------------------------------------------------- timers */

	/** Adds (id 0) or changes a timer of the device; 1203/1297/1803 ok, 1250/1298/1804 failed. */
	int modifyTimer(int handle, DevTimer timer) {
		synchronized (LOCK) {
			final Dev d = devByHandle(handle);
			if (d == null || d.model == null || timer == null)
				return ERR_HANDLE;
			final DevTimer snap = (DevTimer) copyOf(timer);
			int[] ev = timerEvents(d);
			return command(d, new Op() {
				public boolean run() {
					List<DevTimer> l = timers(d);
					if (l == null || !timerClassOk(d, snap))
						return false;
					if (snap.hour < 0 || snap.hour > 23 || snap.minute < 0 || snap.minute > 59)
						return false;
					if (snap.id == 0) {
						if (l.size() >= maxTimers(d))
							return false;
						snap.id = freeTimerId(l);
						l.add(snap);
					} else {
						int k = indexOf(l, snap.id);
						if (k < 0)
							return false;
						l.set(k, snap);
					}
					setTimers(d, l);
					return true;
				}
			}, ev[0], ev[1], true);
		}
	}

	int deleteTimer(int handle, final int id) {
		synchronized (LOCK) {
			final Dev d = devByHandle(handle);
			if (d == null || d.model == null)
				return ERR_HANDLE;
			int[] ev = timerEvents(d);
			return command(d, new Op() {
				public boolean run() {
					List<DevTimer> l = timers(d);
					int k = l == null ? -1 : indexOf(l, id & 0xff);
					if (k < 0)
						return false;
					l.remove(k);
					setTimers(d, l);
					return true;
				}
			}, ev[2], ev[3], true);
		}
	}

	/** ok/fail events of modify, then of delete. */
	static int[] timerEvents(Dev d) {
		if (d.model.air != null)
			return new int[] {AirPlug.SAE_MODIFY_TIMER_OK, AirPlug.SAE_MODIFY_TIMER_FAILED, AirPlug.SAE_DEL_TIMER_OK, AirPlug.SAE_DEL_TIMER_FAILED};
		if (d.model.eplug != null)
			return new int[] {EPlug.EBE_SET_TIMER_OK, EPlug.EBE_SET_TIMER_FAULT, EPlug.EBE_SET_TIMER_OK, EPlug.EBE_SET_TIMER_FAULT};
		return new int[] {1297, 1298, 1297, 1298};
	}

	static int maxTimers(Dev d) {
		return d.subType == Slave.IJ_HTC_HP ? 3 : 20;
	}

	/** The timer kind the device keeps. */
	static boolean timerClassOk(Dev d, DevTimer t) {
		if (d.model.air != null)
			return d.model.air.is_support_period_timer ? t instanceof AirplugPeriodTimer : t instanceof AirplugTimer;
		if (d.model.eplug != null)
			return d.model.eplug.is_support_period_timer ? t instanceof EplugPeriodTimer : t instanceof EPlugTimer;
		if (d.model.udp.device_info instanceof LedeLampInfo)
			return t instanceof LedeLampTimerInfo;
		return d.model.udp.is_support_period_timer ? t instanceof UdpPeriodTimer : t instanceof UdpTimer;
	}

	static int indexOf(List<DevTimer> l, int id) {
		for (int k = 0; k < l.size(); k++) {
			if (l.get(k).id == id)
				return k;
		}
		return -1;
	}

	static int freeTimerId(List<DevTimer> l) {
		for (int id = 1; id < 256; id++) {
			if (indexOf(l, id) < 0)
				return id;
		}
		return 255;
	}

	/** The device's timer list (a copy to edit), or null when it keeps none. */
	static List<DevTimer> timers(Dev d) {
		DevTimer[] a;
		Model m = d.model;
		if (m.air != null)
			a = m.air.is_support_period_timer ? m.air.period_timers : m.air.timers;
		else if (m.eplug != null)
			a = m.eplug.is_support_period_timer ? m.eplug.period_timers : m.eplug.timers;
		else if (m.udp == null)
			return null;
		else if (m.udp.device_info instanceof LedeLampInfo)
			a = ((LedeLampInfo) m.udp.device_info).lampTimers;
		else
			a = m.udp.is_support_period_timer ? m.udp.timer_info.period_timers : m.udp.timer_info.timers;
		List<DevTimer> l = new ArrayList<DevTimer>();
		for (DevTimer t : a)
			l.add(t);
		return l;
	}

	static void setTimers(Dev d, List<DevTimer> l) {
		Model m = d.model;
		if (m.air != null) {
			if (m.air.is_support_period_timer)
				m.air.period_timers = l.toArray(new AirplugPeriodTimer[l.size()]);
			else
				m.air.timers = l.toArray(new AirplugTimer[l.size()]);
			m.air.timer_count = l.size();
		} else if (m.eplug != null) {
			if (m.eplug.is_support_period_timer)
				m.eplug.period_timers = l.toArray(new EplugPeriodTimer[l.size()]);
			else
				m.eplug.timers = l.toArray(new EPlugTimer[l.size()]);
			m.eplug.timer_count = l.size();
		} else if (m.udp.device_info instanceof LedeLampInfo) {
			((LedeLampInfo) m.udp.device_info).lampTimers = l.toArray(new LedeLampTimerInfo[l.size()]);
		} else if (m.udp.is_support_period_timer) {
			m.udp.timer_info.period_timers = l.toArray(new UdpPeriodTimer[l.size()]);
		} else {
			m.udp.timer_info.timers = l.toArray(new UdpTimer[l.size()]);
		}
	}

	/** Re-reads the device (4); electricity and timers are already current here. */
	int refresh(int handle) {
		synchronized (LOCK) {
			final Dev d = devByHandle(handle);
			if (d == null || d.model == null)
				return ERR_HANDLE;
			return command(d, new Op() {
				public boolean run() {
					return true;
				}
			}, 0, 0, true);
		}
	}

	/** The next on and off action of the device's enabled timers, from now. */
	void recompute(Dev d) {
		Model m = d.model;
		if (m == null)
			return;
		if (m.air != null || m.udp != null)
			computeElec(d);
		List<DevTimer> l = timers(d);
		if (l == null)
			return;
		int[] on = null, off = null;
		java.util.Calendar now = java.util.Calendar.getInstance();
		for (DevTimer t : l) {
			if (!t.enable)
				continue;
			boolean range = t instanceof PeriodTimer && ((PeriodTimer) t).duration != PeriodTimer.OFF_TIMER_DISABLE;
			int start = t.hour * 60 + t.minute;
			if (range || t.onoff)
				on = earlier(on, next(now, t.week, start));
			if (range)
				off = earlier(off, next(now, t.week, start + ((PeriodTimer) t).duration));
			else if (!t.onoff)
				off = earlier(off, next(now, t.week, start));
		}
		boolean onEff = on != null, offEff = off != null;
		if (on == null)
			on = new int[3];
		if (off == null)
			off = new int[3];
		if (m.air != null) {
			m.air.on_effect = onEff;
			m.air.next_on_day = on[0];
			m.air.next_on_hour = on[1];
			m.air.next_on_min = on[2];
			m.air.off_effect = offEff;
			m.air.next_off_day = off[0];
			m.air.next_off_hour = off[1];
			m.air.next_off_min = off[2];
		} else if (m.eplug != null) {
			m.eplug.on_effect = onEff;
			m.eplug.next_on_day = on[0];
			m.eplug.next_on_hour = on[1];
			m.eplug.next_on_min = on[2];
			m.eplug.off_effect = offEff;
			m.eplug.next_off_day = off[0];
			m.eplug.next_off_hour = off[1];
			m.eplug.next_off_min = off[2];
		} else {
			TimerInfo ti = m.udp.timer_info;
			ti.on_effect = onEff;
			ti.next_on_day = on[0];
			ti.next_on_hour = on[1];
			ti.next_on_min = on[2];
			ti.off_effect = offEff;
			ti.next_off_day = off[0];
			ti.next_off_hour = off[1];
			ti.next_off_min = off[2];
			CommTimerInfo ct = m.udp.comm_timer;
			ct.next_on.next_valid = onEff;
			ct.next_on.next_day = on[0];
			ct.next_on.next_hour = on[1];
			ct.next_on.next_min = on[2];
			ct.next_off.next_valid = offEff;
			ct.next_off.next_day = off[0];
			ct.next_off.next_hour = off[1];
			ct.next_off.next_min = off[2];
		}
	}

	/**
	 * {days from today, hour, minute} of the next run after now of an action at minuteOfDay
	 * (past 1440 on a following day) of a timer repeating on the week mask (bit0 Sunday; 0 once).
	 */
	static int[] next(java.util.Calendar now, int week, int minuteOfDay) {
		int nowMin = now.get(java.util.Calendar.HOUR_OF_DAY) * 60 + now.get(java.util.Calendar.MINUTE);
		int today = now.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
		for (int start = 0; start <= 8; start++) {
			if ((week & 0x7f) != 0 && (week & (1 << ((today + start) % 7))) == 0)
				continue;
			int at = start * 1440 + minuteOfDay;
			if (at > nowMin)
				return new int[] {at / 1440, (at % 1440) / 60, at % 60};
		}
		return null;
	}

	static int[] earlier(int[] a, int[] b) {
		if (a == null)
			return b;
		if (b == null)
			return a;
		return (b[0] * 1440 + b[1] * 60 + b[2]) < (a[0] * 1440 + a[1] * 60 + a[2]) ? b : a;
	}

	/* ---------------------------------------------------------------- electricity */

	/** Sets the peak (or valley) period in minutes from midnight; the figures follow. */
	int setElecTime(int handle, final boolean peak, final int begin, final int length) {
		synchronized (LOCK) {
			final Dev d = elecDev(handle);
			if (d == null)
				return ERR_HANDLE;
			return command(d, new Op() {
				public boolean run() {
					if (begin < 0 || begin >= 1440 || length <= 0 || length > 1440)
						return false;
					ElecStatInfo e = elecStat(d);
					ElecStatInfo.ElecTime t = peak ? e.peak_time : e.valley_time;
					t.begin_minute = begin;
					t.last_minute = length;
					computeElec(d);
					return true;
				}
			}, elecOk(d), elecFail(d), true);
		}
	}

	/** kind 1 peak, 2 valley, 0 flat price (in 1/100 of the currency per kWh). */
	int setElecPrice(int handle, final int kind, final int price) {
		synchronized (LOCK) {
			final Dev d = elecDev(handle);
			if (d == null)
				return ERR_HANDLE;
			return command(d, new Op() {
				public boolean run() {
					if (price < 0)
						return false;
					ElecStatInfo e = elecStat(d);
					if (kind == 1)
						e.peak_price = price;
					else if (kind == 2)
						e.valley_price = price;
					else
						d.flatPrice = price;
					return true;
				}
			}, elecOk(d), elecFail(d), true);
		}
	}

	/** Clears the counted electricity (the month and day figures start again from now). */
	int clearElec(int handle, int type) {
		synchronized (LOCK) {
			final Dev d = elecDev(handle);
			if (d == null)
				return ERR_HANDLE;
			return command(d, new Op() {
				public boolean run() {
					d.elecClearedAt = System.currentTimeMillis();
					computeElec(d);
					return true;
				}
			}, elecOk(d), elecFail(d), true);
		}
	}

	Dev elecDev(int handle) {
		Dev d = devByHandle(handle);
		return d != null && d.model != null && (d.model.air != null || d.model.udp != null) ? d : null;
	}

	static int elecOk(Dev d) {
		return d.model.air != null ? AirPlug.SAE_MODIFY_PRICE_OK : 1297;
	}

	static int elecFail(Dev d) {
		return d.model.air != null ? AirPlug.SAE_MODIFY_PRICE_FAILED : 1298;
	}

	static ElecStatInfo elecStat(Dev d) {
		return d.model.air != null ? d.model.air.elec_stat_info : d.model.udp.elec_stat_info;
	}

	/**
	 * The electricity figures from the device's average power (file option watts=) since it was
	 * cleared: per day for the last 365 days, per month split into peak, valley and normal by the
	 * peak and valley periods, and the current power (only while it is switched on).
	 */
	void computeElec(Dev d) {
		Model m = d.model;
		ElecStatInfo e;
		ElecDaysStatInfo days;
		boolean on;
		if (m.air != null) {
			e = m.air.elec_stat_info;
			days = m.air.elec_days_info;
			on = m.air.onoff;
		} else if (m.udp != null) {
			e = m.udp.elec_stat_info;
			days = m.udp.elec_days_info;
			on = m.eplug != null ? m.eplug.on_off : udpOn(m.udp);
		} else {
			return;
		}
		long nowMs = System.currentTimeMillis();
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTimeInMillis(nowMs);
		int[] peak = new int[13], valley = new int[13], normal = new int[13];
		short[] data = new short[365];
		int peakMin = overlap(e.peak_time), valleyMin = overlap(e.valley_time);
		for (int k = 0; k < 365; k++) {
			java.util.Calendar day = (java.util.Calendar) c.clone();
			day.add(java.util.Calendar.DAY_OF_YEAR, -k);
			if (day.getTimeInMillis() < d.elecClearedAt)
				break;
			// Watts over 24 h in 1/100 kWh, with a weekly swing so the days differ.
			int total = (int) (d.watts * 24L / 10 * (85 + 5 * (day.get(java.util.Calendar.DAY_OF_WEEK))) / 100);
			if (k == 0)
				total = total * (c.get(java.util.Calendar.HOUR_OF_DAY) * 60 + c.get(java.util.Calendar.MINUTE)) / 1440;
			data[k] = (short) Math.min(Short.MAX_VALUE, total);
			int mon = day.get(java.util.Calendar.MONTH);
			if (day.get(java.util.Calendar.YEAR) != c.get(java.util.Calendar.YEAR) && mon == c.get(java.util.Calendar.MONTH))
				continue;
			int p = total * peakMin / 1440, v = total * valleyMin / 1440;
			peak[mon] += p;
			valley[mon] += v;
			normal[mon] += total - p - v;
			peak[12] += p;
			valley[12] += v;
			normal[12] += total - p - v;
		}
		e.month_peak = peak;
		e.month_valley = valley;
		e.month_normal = normal;
		days.elec_data = data;
		days.days_count = data.length;
		days.is_info_valid = true;
		days.nearest_data_time = (int) (nowMs / 1000);
		int mw = on ? d.watts * 1000 : 0;
		if (m.air != null) {
			m.air.cur_power = mw / 1000;
			m.air.cur_milli_power = mw;
		} else {
			m.udp.current_power = mw / 1000;
			m.udp.cur_milli_power = mw;
		}
		if (m.udp != null && m.udp.device_info instanceof PdcJCXInfo) {
			PdcJCXInfo p = (PdcJCXInfo) m.udp.device_info;
			p.voltage = d.voltage;
			p.elec = d.voltage > 0 ? (int) (mw * 100L / d.voltage) : 0;
		}
	}

	static int overlap(ElecStatInfo.ElecTime t) {
		return t == null ? 0 : Math.max(0, Math.min(1440, t.last_minute));
	}

	static boolean udpOn(CommUdpInfo u) {
		Object o = u.device_info;
		if (o instanceof HtcHp)
			return ((HtcHp) o).u_config.onoff;
		if (o instanceof TbCommercial)
			return ((TbCommercial) o).on;
		if (o instanceof LedeLampInfo)
			return ((LedeLampInfo) o).onoff;
		if (o instanceof TmcYLInfo)
			return ((TmcYLInfo) o).onoff;
		return true;
	}

	/* ---------------------------------------------------------------- e-plug, LED */

	/** Switches the e-plug: 1801 then 4, or 1802 then 4. */
	int eplugWork(int handle, final boolean on) {
		synchronized (LOCK) {
			final Dev d = typedDev(handle, Slave.IJ_101, Slave.IJ_102);
			if (d == null)
				return ERR_HANDLE;
			return command(d, new Op() {
				public boolean run() {
					d.model.eplug.on_off = on;
					return true;
				}
			}, EPlug.EBE_SET_WORK_OK, EPlug.EBE_SET_WORK_FAULT, true);
		}
	}

	/** The lamp takes on/off, colour, brightness, white value, action and scene: 1297 then 4. */
	int ledCtrl(int handle, LedeLampInfo state) {
		synchronized (LOCK) {
			final Dev d = typedDev(handle, Slave.IJ_LEDE);
			if (d == null || state == null)
				return ERR_HANDLE;
			final int[] v = {state.onoff ? 1 : 0, state.r, state.g, state.b, state.l, state.cold, state.action, state.modeId};
			return command(d, new Op() {
				public boolean run() {
					LedeLampInfo l = (LedeLampInfo) d.model.udp.device_info;
					for (int k = 1; k < 6; k++) {
						if (v[k] < 0 || v[k] > (k < 4 ? 255 : 100))
							return false;
					}
					l.onoff = v[0] != 0;
					l.r = v[1];
					l.g = v[2];
					l.b = v[3];
					l.l = v[4];
					l.cold = v[5];
					l.action = v[6];
					l.modeId = v[7];
					return true;
				}
			}, 1297, 1298, true);
		}
	}

	/* ---------------------------------------------------------------- heat pumps */

	Dev htcDev(int handle) {
		Dev d = udpDev(handle);
		return d != null && d.model.udp.device_info instanceof HtcHp ? d : null;
	}

	Dev tbDev(int handle) {
		Dev d = udpDev(handle);
		return d != null && d.model.udp.device_info instanceof TbCommercial ? d : null;
	}

	/** Household heat pump: on/off, mode and set temperature (in the range of the mode and condition). */
	int tbCtrlStat(int handle, HtchpUserConfig config) {
		synchronized (LOCK) {
			final Dev d = htcDev(handle);
			if (d == null || config == null)
				return ERR_HANDLE;
			final HtchpUserConfig c = (HtchpUserConfig) copyOf(config);
			return command(d, new Op() {
				public boolean run() {
					HtcHp h = (HtcHp) d.model.udp.device_info;
					// 28 to 55; up to 75 on the high work condition in winter, or in smart mode
					// below 20 degrees ambient.
					boolean wide = ((h.w_config.sysfunc & 0x04) >> 2) == HtcHp.WORK_CONDITION_HIGH
							&& (c.work_mode == HtcHp.WORK_MODE_WINTER
							|| (c.work_mode == HtcHp.WORK_MODE_SMART && h.temp_info.env_temp - HtcHp.TEMP_MINUS_VALUE < 20));
					int max = wide ? 75 : 55;
					if (c.work_mode < HtcHp.WORK_MODE_SUMMER || c.work_mode > HtcHp.WORK_MODE_SMART || c.temp < 28 || c.temp > max)
						return false;
					h.u_config.onoff = c.onoff;
					h.u_config.work_mode = c.work_mode;
					h.u_config.temp = c.temp;
					htcRun(h);
					return true;
				}
			}, 1297, 1298, true);
		}
	}

	/** Household heat pump parameters; refused while it runs. */
	int tbSetWorkParam(int handle, HtchpWorkConfig config) {
		synchronized (LOCK) {
			final Dev d = htcDev(handle);
			if (d == null || config == null)
				return ERR_HANDLE;
			final HtchpWorkConfig c = (HtchpWorkConfig) copyOf(config);
			return command(d, new Op() {
				public boolean run() {
					HtcHp h = (HtcHp) d.model.udp.device_info;
					if (h.u_config.onoff)
						return false;
					c.cid = h.w_config.cid;
					h.w_config = c;
					return true;
				}
			}, 1297, 1298, true);
		}
	}

	/** Run state bits of the household heat pump from its settings. */
	static void htcRun(HtcHp h) {
		// htchp_run_states: bit 0 heating water, 3 standby.
		h.fault_stat.slave_onoff = h.u_config.onoff ? 1 : 1 << 3;
		h.fault_stat.load_state = h.u_config.onoff ? 0x07 : 0;
	}

	/** Pool and commercial heat pumps: power, mode (supported ones), temperature, parameters. */
	int tbCommCtrl(int handle, final int what, final int value, TbCommercialConfig config) {
		synchronized (LOCK) {
			final Dev d = tbDev(handle);
			if (d == null)
				return ERR_HANDLE;
			final TbCommercialConfig c = config == null ? null : (TbCommercialConfig) copyOf(config);
			return command(d, new Op() {
				public boolean run() {
					TbCommercial t = (TbCommercial) d.model.udp.device_info;
					switch (what) {
					case TB_POWER:
						t.on = value != 0;
						break;
					case TB_MODE:
						if (value < 0 || value > 3 || (t.status.support_mode & (1 << value)) == 0)
							return false;
						t.mode = (byte) value;
						t.tmp = modeTemp(t);
						break;
					case TB_TEMP:
						int[] r = tbRange(d, t);
						if (value < r[0] || value > r[1])
							return false;
						t.tmp = (short) value;
						setModeTemp(t, (short) value);
						break;
					default:
						if (c == null || t.on)
							return false;
						t.config = c;
						t.tmp = modeTemp(t);
						tbReadings(t);
						break;
					}
					tbRun(t);
					return true;
				}
			}, 1297, 1298, true);
		}
	}

	/** The set temperature range {min, max} of the mode, in the device's unit. */
	static int[] tbRange(Dev d, TbCommercial t) {
		boolean pool = d.extType == Slave.ETYPE_IJ_824_POOL;
		boolean c = t.config.org_type_tmp == TbCommercial.TEMP_UNIT_CENTI;
		int[][] cel = pool ? new int[][] {{8, 40}, {8, 37}, {8, 40}, {20, 50}} : new int[][] {{8, 40}, {10, 25}, {20, 60}, {20, 50}};
		int[][] fah = pool ? new int[][] {{46, 104}, {46, 99}, {46, 104}, {68, 122}} : new int[][] {{46, 104}, {50, 77}, {68, 140}, {68, 122}};
		int m = Math.max(0, Math.min(3, t.mode));
		return c ? cel[m] : fah[m];
	}

	static short modeTemp(TbCommercial t) {
		switch (t.mode) {
		case TbCommercial.MODE_AUTO:
			return t.config.auto_tmp.auto_tmp;
		case TbCommercial.MODE_COLD:
			return t.config.auto_tmp.cool_tmp;
		case TbCommercial.MODE_HEAT:
			return t.config.auto_tmp.heat_tmp;
		default:
			return t.tmp;
		}
	}

	static void setModeTemp(TbCommercial t, short v) {
		switch (t.mode) {
		case TbCommercial.MODE_AUTO:
			t.config.auto_tmp.auto_tmp = v;
			break;
		case TbCommercial.MODE_COLD:
			t.config.auto_tmp.cool_tmp = v;
			break;
		case TbCommercial.MODE_HEAT:
			t.config.auto_tmp.heat_tmp = v;
			break;
		default:
			break;
		}
	}

	/** The sensor readings (tenths of a degree) in the device's unit, config.org_type_tmp. */
	static void tbReadings(TbCommercial t) {
		short[] v = {265, 281, 192, 85, 650, 120};
		for (int k = 0; k < v.length && t.config.org_type_tmp != TbCommercial.TEMP_UNIT_CENTI; k++)
			v[k] = (short) (v[k] * 9 / 5 + 320);
		t.status.in_water_tmp = v[0];
		t.status.out_water_tmp = v[1];
		t.status.env_tmp = v[2];
		for (TbCommercialStat.SysTmp st : t.status.scroll_tmp) {
			st.scroll_tmp = v[3];
			st.out_air_tmp = v[4];
			st.back_air_tmp = v[5];
		}
	}

	/** Run state of a pool/commercial heat pump from its settings. */
	static void tbRun(TbCommercial t) {
		// htchp_run_states: bit 0 heating water, 1 heating, 2 cooling, 3 standby.
		int bit = t.mode == TbCommercial.MODE_COLD ? 2 : t.mode == TbCommercial.MODE_HEAT ? 1 : 0;
		t.status.slave_status = t.on ? 1 << bit : 1 << 3;
		t.status.pump_info = t.on ? 0x0f : 0;
	}

	/** Binds a 17-character bar code to the heat pump: 1297, or 1298 for another length. */
	int tbBindBarCode(int handle, final String barCode) {
		synchronized (LOCK) {
			final Dev d = udpDev(handle);
			if (d == null || !(d.model.udp.device_info instanceof HtcHp || d.model.udp.device_info instanceof TbCommercial))
				return ERR_HANDLE;
			return command(d, new Op() {
				public boolean run() {
					if (barCode == null || barCode.length() != HtcHp.BAR_CODE_LENGTH)
						return false;
					Object o = d.model.udp.device_info;
					if (o instanceof HtcHp) {
						((HtcHp) o).tb_sn = barCode;
						((HtcHp) o).bind_state = 1;
					} else {
						((TbCommercial) o).bindinfo.tb_sn = barCode;
					}
					return true;
				}
			}, 1297, 1298, true);
		}
	}

	/**
	 * Lets the heat pump's controller take the newer firmware (file option upgrade=): 1297, then
	 * the progress on 4 (household other_info.stm_up_stat 5..20 then 127; pool/commercial
	 * upgrade_info.up_state to 100 with upgrade_state 127) until the new version runs, or the
	 * error of option upfail=. 1298 when there is nothing newer.
	 */
	int permitStmUpgrade(int handle) {
		synchronized (LOCK) {
			final Dev d = udpDev(handle);
			if (d == null || !(d.model.udp.device_info instanceof HtcHp || d.model.udp.device_info instanceof TbCommercial))
				return ERR_HANDLE;
			if (!d.info.is_online)
				return ERR_OFFLINE;
			final int h = d.info.handle;
			if (!newer(d)) {
				CLib.post(1298, h, 0);
				return 0;
			}
			CLib.post(1297, h, 0);
			final boolean house = d.model.udp.device_info instanceof HtcHp;
			int[] steps = house ? new int[] {5, 10, 15, 20, 127} : new int[] {10, 30, 50, 70, 90, 100};
			for (int k = 0; k < steps.length; k++) {
				final int step = steps[k];
				final boolean last = k == steps.length - 1;
				final boolean failHere = d.upFail != 0 && k == steps.length / 2;
				final boolean stop = d.upFail != 0 && k > steps.length / 2;
				CLib.runDelayed(new Runnable() {
					@Override
					public void run() {
						synchronized (LOCK) {
							if (stop)
								return;
							Object o = d.model.udp.device_info;
							if (house) {
								((HtcHp) o).other_info.stm_up_stat = (byte) (failHere ? d.upFail : step);
							} else {
								TbCommercial t = (TbCommercial) o;
								t.upgrade_info.up_state = step;
								t.upgrade_info.upgrade_state = failHere ? d.upFail : (last ? 127 : 1);
							}
							if (last && !failHere)
								d.version = d.newest;
							publish(d);
						}
						CLib.send(4, h, 0);
					}
				}, (k + 1) * STEP_MS);
			}
			return 0;
		}
	}

	/* ---------------------------------------------------------------- upgrade */

	static boolean newerVersion(String cur, String other) {
		return other != null && !other.isEmpty() && other.compareTo(cur) > 0;
	}

	static boolean newer(Dev d) {
		return newerVersion(d.version, d.newest);
	}

	/** Asks the device and server for newer firmware; the answer is event 34. */
	int upgradeCheck(int handle, int lang) {
		synchronized (LOCK) {
			Dev d = devByHandle(handle);
			if (d == null)
				return ERR_HANDLE;
			if (!d.info.is_online)
				return ERR_OFFLINE;
			d.checked = true;
			CLib.postDelayed(34, d.info.handle, 0, STEP_MS);
			return 0;
		}
	}

	/** Versions of the device and of the newer firmware (release_url on the HTTP stand-in). */
	DevStateInfo devStateInfo(int handle) {
		synchronized (LOCK) {
			Dev d = devByHandle(handle);
			if (d == null)
				return null;
			DevStateInfo s = new DevStateInfo();
			s.can_update = d.checked && newer(d);
			s.release_url = System.getProperty("stub.http.base", "http://127.0.0.1:8080") + "/firmware/firmware.bin";
			s.stm_cur_version = d.version;
			s.stm_newest_version = newer(d) ? d.newest : d.version;
			s.stm_can_update = newer(d);
			return s;
		}
	}

	/**
	 * Uploads a firmware file to the device: event 39 with the percent in err_no up to 100, after
	 * which the device runs the new version. With option upfail= the device drops off half way
	 * (2) and comes back with the old version.
	 */
	int updateCli(int handle, String path) {
		synchronized (LOCK) {
			final Dev d = devByHandle(handle);
			if (d == null)
				return ERR_HANDLE;
			if (!d.info.is_online)
				return ERR_OFFLINE;
			if (path == null || !new File(path).isFile())
				return ERR_PARAM;
			final int h = d.info.handle;
			for (int p = 10; p <= 100; p += 10) {
				final int percent = p;
				CLib.runDelayed(new Runnable() {
					@Override
					public void run() {
						synchronized (LOCK) {
							if (d.upFail != 0 && percent > 50)
								return;
							if (d.upFail != 0 && percent == 50) {
								restart(d, REBOOT_MS);
								return;
							}
							if (percent == 100) {
								d.version = d.newest;
								for (DevInfo i : d.views.values())
									((Slave) i.objs[0]).soft_version = d.version;
							}
						}
						CLib.send(39, h, percent);
					}
				}, p / 10 * STEP_MS);
			}
			return 0;
		}
	}
	/* ---------------------------------------------------------------- colours */

	/** h 0-360, s and l 0-100 to opaque ARGB. */
	static int hsl2rgb(int h, int s, int l) {
		double hh = ((h % 360) + 360) % 360 / 360.0;
		double ss = Math.max(0, Math.min(100, s)) / 100.0;
		double ll = Math.max(0, Math.min(100, l)) / 100.0;
		double r, g, b;
		if (ss == 0) {
			r = g = b = ll;
		} else {
			double q = ll < 0.5 ? ll * (1 + ss) : ll + ss - ll * ss;
			double p = 2 * ll - q;
			r = hue2rgb(p, q, hh + 1.0 / 3);
			g = hue2rgb(p, q, hh);
			b = hue2rgb(p, q, hh - 1.0 / 3);
		}
		int ri = (int) Math.round(r * 255), gi = (int) Math.round(g * 255), bi = (int) Math.round(b * 255);
		return 0xff000000 | (ri << 16) | (gi << 8) | bi;
	}

	private static double hue2rgb(double p, double q, double t) {
		if (t < 0)
			t += 1;
		if (t > 1)
			t -= 1;
		if (t < 1.0 / 6)
			return p + (q - p) * 6 * t;
		if (t < 1.0 / 2)
			return q;
		if (t < 2.0 / 3)
			return p + (q - p) * (2.0 / 3 - t) * 6;
		return p;
	}

	/** r, g, b 0-255 into hsl: h 0-360, s and l 0-100. */
	static void rgb2hsl(int r, int g, int b, int[] hsl) {
		double rr = (r & 0xff) / 255.0, gg = (g & 0xff) / 255.0, bb = (b & 0xff) / 255.0;
		double max = Math.max(rr, Math.max(gg, bb)), min = Math.min(rr, Math.min(gg, bb));
		double h = 0, s = 0, l = (max + min) / 2;
		if (max != min) {
			double d = max - min;
			s = l > 0.5 ? d / (2 - max - min) : d / (max + min);
			if (max == rr)
				h = (gg - bb) / d + (gg < bb ? 6 : 0);
			else if (max == gg)
				h = (bb - rr) / d + 2;
			else
				h = (rr - gg) / d + 4;
			h /= 6;
		}
		hsl[0] = (int) Math.round(h * 360) % 360;
		hsl[1] = (int) Math.round(s * 100);
		hsl[2] = (int) Math.round(l * 100);
	}
}
