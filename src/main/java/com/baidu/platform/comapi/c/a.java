package com.baidu.platform.comapi.c;

import android.os.Bundle;
import android.os.Handler;

import com.baidu.mapapi.model.LatLng;

public class a
{
  static d helper = null;
  private static Handler handler = null;
  private static volatile a instance = null;
  private com.baidu.platform.comjni.map.radar.a radar = null;

  private boolean initRadar() {
    boolean res = true;
    if (this.radar == null) {
      this.radar = new com.baidu.platform.comjni.map.radar.a();
      if (this.radar.a() == 0L) {
        this.radar = null;
        res = false;
      }
    }
    return res;
  }

  public static a a()
  {
    if (instance == null) {
      synchronized (a.class)
      {
        if (instance == null) {
          a local = new a();
          local.initRadar();
          instance = local;
        }
      }
    }

    return instance;
  }

  private a() {
    helper = new d();
    handler = new MessageHandler(this);
    com.baidu.platform.comjni.engine.a.a(30000, handler);
    helper.a(this);
  }

  public void a(c paramOnRadarCloudSearchListener) {
    helper.a(paramOnRadarCloudSearchListener);
  }

  // Clears the info uploaded for the given user
  public boolean a(String paramString)
  {
    boolean res = false;
    if ((paramString != null) && (!paramString.equals(""))) {
      Bundle localBundle = new Bundle();
      localBundle.putString("user_id", paramString);
      res = (this.radar != null) && this.radar.b(localBundle);
    }
    return res;
  }

  // Requests the users around the given position
  public boolean a(String paramString1, LatLng paramLatLng, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, String paramString2)
  {
    boolean res = false;
    if ((paramString1 != null) && (!paramString1.equals("")) && (paramLatLng != null) && (paramInt1 > 0)) {
      Bundle localBundle = new Bundle();
      localBundle.putString("user_id", paramString1);
      localBundle.putDouble("locx", paramLatLng.longitude);
      localBundle.putDouble("locy", paramLatLng.latitude);
      localBundle.putInt("radius", paramInt1);
      localBundle.putInt("pagenum", paramInt2);
      localBundle.putInt("count", paramInt3);
      localBundle.putInt("sortby", paramInt4);
      localBundle.putInt("sortrule", paramInt5);
      localBundle.putString("time_interval", paramString2);
      res = (this.radar != null) && this.radar.c(localBundle);
    }
    return res;
  }

  // Uploads the user's position together with comments
  public boolean a(String paramString1, LatLng paramLatLng, String paramString2) {
    boolean res = false;
    if ((paramString1 != null) && (!paramString1.equals("")) && (paramLatLng != null)) {
      Bundle localBundle = new Bundle();
      localBundle.putString("user_id", paramString1);
      localBundle.putDouble("locx", paramLatLng.longitude);
      localBundle.putDouble("locy", paramLatLng.latitude);
      localBundle.putString("comments", paramString2);
      res = (this.radar != null) && this.radar.a(localBundle);
    }
    return res;
  }

  public void b()
  {
    helper.a();
  }

  public String c() {
    return (this.radar != null) ? this.radar.a(30002) : null;
  }

  public void d()
  {
    if (instance != null) {
      com.baidu.platform.comjni.engine.a.b(30000, handler);
      if (instance.radar != null) {
        instance.radar.b();
        instance.radar = null;
        helper.b();
        helper = null;
      }
      instance = null;
    }
  }
}
