package com.baidu.platform.comapi.c;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler
{
  final a manager;

  MessageHandler(a paramManager)
  {
    this.manager = paramManager;
  }

  public void handleMessage(Message msg)
  {
    if (a.helper != null)
      a.helper.a(msg);
  }
}
