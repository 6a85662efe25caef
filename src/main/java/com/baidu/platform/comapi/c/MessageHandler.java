/*
 * Passes each message this handler receives on to the shared static helper in class a, but only
 * while that helper is set.
 */
package com.baidu.platform.comapi.c;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler
{
  final a manager;

  MessageHandler(a manager)
  {
    this.manager = manager;
  }

  public void handleMessage(Message msg)
  {
    if (a.helper != null)
      a.helper.a(msg);
  }
}
