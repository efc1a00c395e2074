/*
 * Stand-in for the device's UCS service ("com.samsung.ucs.ucsservice"), which can't be had here.
 * It holds credential storages under their uri, each with a PIN, a PUK and their attempt counts,
 * and checks what the pinpad sends. The host registers it with the ServiceManager.
 */
package com.sec.enterprise.knox.ucm.core;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class UcsServiceStandIn extends IUcmService.Stub {
	public static final int STATE_UNLOCKED = 131;
	public static final int STATE_LOCKED = 132;
	public static final int STATE_BLOCKED = 133;

	private static class Storage {
		String pin;
		String puk;
		int maxPinCnt;
		int maxPukCnt;
		int pinRemainCnt;
		int pukRemainCnt;
	}

	private final Map<String, Storage> storages = new HashMap<String, Storage>();

	public UcsServiceStandIn addStorage(String uri, String pin, String puk, int maxPinCnt,
			int maxPukCnt) {
		Storage s = new Storage();
		s.pin = pin;
		s.puk = puk;
		s.maxPinCnt = s.pinRemainCnt = maxPinCnt;
		s.maxPukCnt = s.pukRemainCnt = maxPukCnt;
		storages.put(uri, s);
		return this;
	}

	@Override
	public synchronized Bundle verifyPin(String uri, String pin) {
		Storage s = storages.get(uri);
		if (s == null) {
			return null;
		}
		if (s.pinRemainCnt == 0) {
			return result(STATE_BLOCKED, s.pukRemainCnt);
		}
		if (s.pin.equals(pin)) {
			s.pinRemainCnt = s.maxPinCnt;
			return result(STATE_UNLOCKED, s.pinRemainCnt);
		}
		s.pinRemainCnt--;
		if (s.pinRemainCnt == 0) {
			return result(STATE_BLOCKED, s.pukRemainCnt);
		}
		return result(STATE_LOCKED, s.pinRemainCnt);
	}

	@Override
	public synchronized Bundle verifyPuk(String uri, String puk, String newPin) {
		Storage s = storages.get(uri);
		if (s == null) {
			return null;
		}
		if (s.pukRemainCnt > 0 && s.puk.equals(puk)) {
			s.pin = newPin;
			s.pinRemainCnt = s.maxPinCnt;
			s.pukRemainCnt = s.maxPukCnt;
			return result(STATE_UNLOCKED, s.pinRemainCnt);
		}
		if (s.pukRemainCnt > 0) {
			s.pukRemainCnt--;
		}
		return result(STATE_BLOCKED, s.pukRemainCnt);
	}

	private static Bundle result(int state, int remainCnt) {
		Bundle b = new Bundle();
		b.putInt("state", state);
		b.putInt("remainCnt", remainCnt);
		return b;
	}
}
