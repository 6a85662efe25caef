package com.arrownock.im.callback;

import com.arrownock.exception.ArrownockException;
import com.arrownock.im.AnIMMessage;

import java.util.List;

/** Stand-in for the Arrownock SDK's history callback (com.arrownock.im.callback.IAnIMHistoryCallback); called on the main looper. */
public interface IAnIMHistoryCallback {

	void onSuccess(List<AnIMMessage> data, int skip);

	void onError(ArrownockException e);
}
