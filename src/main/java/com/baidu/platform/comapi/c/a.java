/*
 * Keeps one lazily created instance that wraps a native radar object and turns upload, clear and
 * nearby-search requests into Bundles for it. Creating the instance replaces the shared helper,
 * builds a MessageHandler, registers that handler with the engine under key 30000 and links the
 * helper back to the instance. From then on, incoming messages reach the helper through
 * MessageHandler. Each request method returns false when its arguments fail validation or the
 * radar object is missing. d() unregisters the handler and clears the instance, so a later a()
 * builds a fresh one.
 */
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

  /**
   * If the new radar object's a() returns 0, the field is set back to null, so every request
   * method afterwards short-circuits to false.
   */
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

  /**
   * Uses double-checked locking on the volatile field, so only one thread constructs the object.
   * The instance is fully built, radar included, before it is assigned to instance and becomes
   * visible to other threads.
   */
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

  /**
   * Assigns the static helper and handler, replacing any left over from an earlier instance; the
   * same key, 30000, is used again when d() unregisters.
   */
  private a() {
    helper = new d();
    handler = new MessageHandler(this);
    com.baidu.platform.comjni.engine.a.a(30000, handler);
    helper.a(this);
  }

  public void a(c listener) {
    helper.a(listener);
  }

  // Clears the info uploaded for the given user
  public boolean a(String userId)
  {
    boolean res = false;
    // A null or empty user id returns false without touching radar.
    if ((userId != null) && (!userId.equals(""))) {
      Bundle bundle = new Bundle();
      bundle.putString("user_id", userId);
      res = (this.radar != null) && this.radar.b(bundle);
    }
    return res;
  }

  // Requests the users around the given position
  public boolean a(String userId, LatLng position, int radius, int pageNum, int count, int sortBy, int sortRule, String timeInterval)
  {
    boolean res = false;
    // Only a positive radius is accepted. As in the upload request, "locx" carries longitude and
    // "locy" latitude.
    if ((userId != null) && (!userId.equals("")) && (position != null) && (radius > 0)) {
      Bundle bundle = new Bundle();
      bundle.putString("user_id", userId);
      bundle.putDouble("locx", position.longitude);
      bundle.putDouble("locy", position.latitude);
      bundle.putInt("radius", radius);
      bundle.putInt("pagenum", pageNum);
      bundle.putInt("count", count);
      bundle.putInt("sortby", sortBy);
      bundle.putInt("sortrule", sortRule);
      // timeInterval is stored as given, including null.
      bundle.putString("time_interval", timeInterval);
      res = (this.radar != null) && this.radar.c(bundle);
    }
    return res;
  }

  // Uploads the user's position together with comments
  public boolean a(String userId, LatLng position, String comments) {
    boolean res = false;
    // Comments are not checked; only the user id and position must be present.
    if ((userId != null) && (!userId.equals("")) && (position != null)) {
      Bundle bundle = new Bundle();
      bundle.putString("user_id", userId);
      bundle.putDouble("locx", position.longitude);
      bundle.putDouble("locy", position.latitude);
      bundle.putString("comments", comments);
      res = (this.radar != null) && this.radar.a(bundle);
    }
    return res;
  }

  public void b()
  {
    helper.a();
  }

  public String c() {
    // Returns null when the radar object was never created or has been released.
    return (this.radar != null) ? this.radar.a(30002) : null;
  }

  public void d()
  {
    if (instance != null) {
      com.baidu.platform.comjni.engine.a.b(30000, handler);
      // The helper is released only when a radar object exists; instance is cleared either way.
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
