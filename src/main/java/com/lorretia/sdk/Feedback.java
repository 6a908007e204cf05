/*
 * A process-wide singleton that passes each scanned device and its RSSI to the one listener set
 * last. Calls made before any listener is set, or after it is set to null, are dropped.
 */
package com.lorretia.sdk;

import android.bluetooth.BluetoothDevice;

/**
 * 反馈: hands the signal of every scanned tag on to its listener.
 */
public class Feedback {
	private static Feedback feedback;
	private Feedbackible feedbackible;

	public static synchronized Feedback getInstance() {
		if (feedback == null) {
			feedback = new Feedback();
		}
		return feedback;
	}

	public void setFeedbackible(Feedbackible feedbackible) {
		this.feedbackible = feedbackible;
	}

	public void sendRssi(BluetoothDevice device, int rssi) {
		if (feedbackible != null) {
			feedbackible.getRssi(device, rssi);
		}
	}

	public interface Feedbackible {
		void getRssi(BluetoothDevice device, int rssi);
	}
}
