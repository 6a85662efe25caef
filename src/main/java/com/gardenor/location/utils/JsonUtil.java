/*
 * Turns JSON reply strings from the server into entity objects, string lists or a status code.
 * Most parsers read an int "code" and a "result" member. Most list parsers fill entries only when
 * code is 0, and because optInt treats an absent code as 0, such a reply counts as success;
 * TerminaInfo, TerminaLocation and TraceTerminaLocation instead require a non-empty result. Each
 * parser catches JSONException, and getUserTerminalidInfo, getUserTerminalid and getNewApp catch
 * any Exception, returning what was built before the failure instead of throwing. The class keeps
 * no state, so one instance can serve any number of calls.
 */
package com.gardenor.location.utils;

import com.gardenor.location.entity.Alarm;
import com.gardenor.location.entity.SafeZoom;
import com.gardenor.location.entity.Termina;
import com.gardenor.location.entity.TraceTermina;
import com.gardenor.location.entity.Update;
import com.gardenor.location.entity.Version;
import com.gardenor.location.entity.WhiteNumber;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	// 终端列表的json解析
	public ArrayList<Termina> Terminallist(String resultjson) {
		// Needs code 0 and an array "result" whose elements each carry isowner, terminalid and
		// userterminalid;
		// {"code":0,"result":[{"isowner":1,"terminalid":"a","userterminalid":"b"}]} yields one
		// Termina. A non-zero code gives an empty list, and a key missing in element i stops
		// parsing with elements 0 to i-1 already in the list.
		ArrayList<Termina> list = new ArrayList<Termina>();
		try {
			JSONObject object = new JSONObject(resultjson);
			int code = object.optInt("code");
			String end = object.optString("result");
			if (code == 0) {
				JSONArray jsonArray = object.getJSONArray("result");
				for (int i = 0; i < jsonArray.length(); i++) {
					// Each element must be a JSON object: the cast sits outside the JSONException
					// handler, so any other element type is not caught here.
					JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
					Termina t = new Termina();
					t.setIsowner(jsonObject.getInt("isowner"));
					t.setTerminalid(jsonObject.getString("terminalid"));
					t.setUserterminalid(jsonObject.getString("userterminalid"));
					list.add(t);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	// 亲情号码
	public ArrayList<String> FamilyNumber(String resultjson) {
		// "result" is read with optString and parsed again as an object, so it may arrive as a
		// nested object or as a string holding one. Keys family1 to family4 are read in that order
		// and each is required; if family3 is absent, the list ends with two entries.
		ArrayList<String> list = new ArrayList<String>();
		try {
			JSONObject object = new JSONObject(resultjson);
			int code = object.optInt("code");
			String end = object.optString("result");
			if (code == 0) {
				JSONObject jsonObject = new JSONObject(end);
				String f = jsonObject.getString("family1");
				list.add(f);
				f = jsonObject.getString("family2");
				list.add(f);
				f = jsonObject.getString("family3");
				list.add(f);
				f = jsonObject.getString("family4");
				list.add(f);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	// 监护号码
	public ArrayList<String> MonitorNumber(String resultjson) {
		// Collects each element's monitornumber in array order, keeping duplicates as they come; a
		// non-zero code gives an empty list.
		ArrayList<String> list = new ArrayList<String>();
		try {
			JSONObject object = new JSONObject(resultjson);
			int code = object.optInt("code");
			String end = object.optString("result");
			if (code == 0) {
				JSONArray jsonArray = object.getJSONArray("result");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
					String monitornumber = jsonObject
							.getString("monitornumber");
					list.add(monitornumber);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	// 安全区域
	 public ArrayList<SafeZoom> Safezoomlist(String resultjson) {
		 // Builds one SafeZoom per array element from six required keys; the relation id comes
		 // from the camel-case key "relationId" while the other keys are lower case, so each
		 // spelling must match the reply exactly.
		 ArrayList<SafeZoom> list = new ArrayList<SafeZoom>();
		 try {
		 JSONObject object = new JSONObject(resultjson);
		 int code = object.optInt("code");
		 String end = object.optString("result");
		 if (code == 0) {
		 JSONArray jsonArray = object.getJSONArray("result");
		 for (int i = 0; i < jsonArray.length(); i++) {
		 SafeZoom safezoom = new SafeZoom();
		 JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
		 safezoom.setFencingdesc(jsonObject
		 .getString("fencingdesc"));
		 safezoom.setFencingid(jsonObject.getString("fencingid"));
		 safezoom.setFencingname(jsonObject
		 .getString("fencingname"));
		 safezoom.setFengcingtype(jsonObject.getInt("fencingtype"));
		 safezoom.setNotice(jsonObject.getInt("notice"));
		 safezoom.setRelationid(jsonObject.getString("relationId"));
		 list.add(safezoom);
		 }
		 }
		 } catch (JSONException e) {
		 e.printStackTrace();
		 }
		 return list;
	 }

	// 添加设备
	public int AddDevice(String resultjson) {
		// Starts at -1 so an unparseable reply stands apart from any server code; a parseable
		// reply without "code" yields 0, the optInt default.
		int result = -1;
		try {
			JSONObject object = new JSONObject(resultjson);
			result = object.optInt("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	// Sos
	public ArrayList<String> SosNumber(String resultjson) {
		// Same shape as FamilyNumber with keys sos1 to sos4: four entries when all are present,
		// fewer when one is missing partway.
		ArrayList<String> list = new ArrayList<String>();
		try {
			JSONObject object = new JSONObject(resultjson);
			int code = object.optInt("code");
			String end = object.optString("result");
			if (code == 0) {
				JSONObject jsonObject = new JSONObject(end);
				String f = jsonObject.getString("sos1");
				list.add(f);
				f = jsonObject.getString("sos2");
				list.add(f);
				f = jsonObject.getString("sos3");
				list.add(f);
				f = jsonObject.getString("sos4");
				list.add(f);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	// 白名单
	public ArrayList<WhiteNumber> WhilteNumber(String resultjson) {
		// Pairs each phonenumber with its phoneid in one WhiteNumber; both keys are required in
		// every element.
		ArrayList<WhiteNumber> list = new ArrayList<WhiteNumber>();
		try {
			JSONObject object = new JSONObject(resultjson);
			int code = object.optInt("code");
			String end = object.optString("result");
			if (code == 0) {
				JSONArray jsonArray = object.getJSONArray("result");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
					WhiteNumber whiteNumber = new WhiteNumber();
					whiteNumber.setPhonenumber(jsonObject.getString("phonenumber"));
					whiteNumber.setPhoneid(jsonObject.getString("phoneid"));
					list.add(whiteNumber);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	// Alarm
	public ArrayList<Alarm> AlarmList(String resultjson) {
		// alarmid and time are read as strings, while ringid, isopen and week are read as ints;
		// getInt also accepts a numeric string such as "3", but a missing or non-numeric value
		// ends the loop with the earlier alarms kept.
		ArrayList<Alarm> list = new ArrayList<Alarm>();
		try {
			JSONObject object = new JSONObject(resultjson);
			int code = object.optInt("code");
			String end = object.optString("result");
			if (code == 0) {
				JSONArray jsonArray = object.getJSONArray("result");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
					Alarm alarm = new Alarm();
					alarm.setAlarmid(jsonObject.getString("alarmid"));
					alarm.setTime(jsonObject.getString("time"));
					alarm.setRingid(jsonObject.getInt("ringid"));
					alarm.setIsopen(jsonObject.getInt("isopen"));
					alarm.setWeek(jsonObject.getInt("week"));
					list.add(alarm);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
    }

    //终端信息接口的json解析
    public ArrayList<Termina> TerminaInfo(String resultjson) {
        // Ignores code and checks only that "result" is present; on success the list holds exactly
        // one Termina whose five fields fall back to "" when missing.
        ArrayList<Termina> list = new ArrayList<Termina>();
        Termina t = new Termina();
        try {

            JSONObject object = new JSONObject(resultjson);
            int code = object.optInt("code");
            String end = object.optString("result");
            // optString returns "" for an absent "result", which leaves the list empty.
            if (!end.equals("")) {
                JSONObject jsonObject = new JSONObject(end);
                t.setTerminalname(jsonObject.optString("terminalname"));
                t.setMobile(jsonObject.optString("mobile"));
                t.setIconpath(jsonObject.optString("iconpath"));
                t.setImei(jsonObject.optString("imei"));
                t.setQrcode(jsonObject.optString("qrcode"));
                list.add(t);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    //终端位置的json解析
    public ArrayList<Termina> TerminaLocation(String resultjson) {
        // Takes only the first element of the result array and drops the rest; an empty array
        // gives an empty list.
        ArrayList<Termina> list = new ArrayList<Termina>();
        Termina t = new Termina();

        try {
            JSONObject object = new JSONObject(resultjson);
            int code = object.optInt("code");
            String end = object.optString("result");
            if (!end.equals("")) {
                JSONArray jsonArray = object.getJSONArray("result");
                if (jsonArray.length() != 0) {
                    JSONObject jsonObject = (JSONObject) jsonArray.opt(0);
                    t.setBaidulat(jsonObject.optInt("baidulat"));
                    t.setBaidulng(jsonObject.optInt("baidulng"));
                    t.setSatelliteCount(jsonObject.optInt("satelliteCount"));
                    // battery and positiontype use getInt and are required, unlike the opt fields
                    // that fall back to 0 or "": without either, the list stays empty, because the
                    // add comes last.
                    t.setBattery(jsonObject.getInt("battery"));
                    t.setDatetime(jsonObject.optString("datetime"));
                    t.setPostiontype(jsonObject.getInt("positiontype"));
                    list.add(t);
                }
			}
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }


    //终端位置的json解析
    public ArrayList<TraceTermina> TraceTerminaLocation(String resultjson) {
        // Like TerminaLocation, but fills a TraceTermina with twelve fields from the first
        // element; battery, direction, origilat, origilng, positiontype, positionmethod and speed
        // are required, while terminalid, baidulat, baidulng, datetime and satelliteCount may be
        // absent.
        ArrayList<TraceTermina> list = new ArrayList<TraceTermina>();
        TraceTermina t = new TraceTermina();

        try {
            JSONObject object = new JSONObject(resultjson);
            int code = object.optInt("code");
            String end = object.optString("result");
            if (!end.equals("")) {
                JSONArray jsonArray = object.getJSONArray("result");
                if (jsonArray.length() != 0) {
                    JSONObject jsonObject = (JSONObject) jsonArray.opt(0);
                    t.setTerminalid(jsonObject.optString("terminalid"));
                    t.setBaidulat(jsonObject.optInt("baidulat"));
                    t.setBaidulng(jsonObject.optInt("baidulng"));
                    t.setBattery(jsonObject.getInt("battery"));
                    t.setDatetime(jsonObject.optString("datetime"));
                    t.setDirection(jsonObject.getInt("direction"));
                    t.setOrigilat(jsonObject.getInt("origilat"));
                    t.setOrigilng(jsonObject.getInt("origilng"));
                    t.setPositiontype(jsonObject.getInt("positiontype"));
                    t.setPositionmethod(jsonObject.getInt("positionmethod"));
                    t.setSatelliteCount(jsonObject.optInt("satelliteCount"));
                    t.setSpeed(jsonObject.getInt("speed"));
                    list.add(t);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

	/**
	 * Same logic as AddDevice: -1 when the text is not a JSON object, otherwise the code, or 0
	 * when code is absent.
	 */
	public int Result(String resultjson) {
		int result = -1;
		try {
			JSONObject object = new JSONObject(resultjson);
			result = object.optInt("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * "result" must be a nested object, not a string; if it is missing or the text does not parse,
	 * none of the six setters is called on the returned Termina.
	 */
	public Termina getUserTerminalidInfo(String resultjson) {
		Termina t = new Termina();
		try {

			JSONObject object = new JSONObject(resultjson).getJSONObject("result");
			t.setBirthday(object.optString("birthday"));
			t.setGrade(object.optString("grade"));
			t.setMobile(object.optString("mobile"));
			t.setName(object.optString("name"));
			t.setRelation(object.optString("relation"));
			t.setExpire(object.optString("expire"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

    /**
     * Same body as getUserTerminalidInfo: both fill a Termina from the same six keys in the same
     * way.
     */
    public Termina getUserTerminalid(String resultjson) {
        Termina t = new Termina();
        try {

            JSONObject object = new JSONObject(resultjson).getJSONObject("result");
            t.setBirthday(object.optString("birthday"));
            t.setGrade(object.optString("grade"));
            t.setMobile(object.optString("mobile"));
            t.setName(object.optString("name"));
            t.setRelation(object.optString("relation"));
            t.setExpire(object.optString("expire"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    //获取新版本信息
    public Version getNewApp(String jsonString) {
        // code and desc are required at the top level, and "result" must be an object. Fields are
        // set in the order code, desc, update, so a failure leaves the earlier ones set and the
        // later ones untouched, and no trace is printed.
        Version version = new Version();
        try {
            JSONObject jsob = new JSONObject(jsonString);
            version.setCode(jsob.getInt("code"));
            version.setDesc(jsob.getString("desc"));
            Update update = new Update();
            JSONObject jsob2 = jsob.getJSONObject("result");
            // An absent url gives an Update whose url is the empty string.
            update.setUrl(jsob2.optString("url"));
            version.setUpdate(update);

        } catch (Exception e) {
        }
        return version;
    }

}
