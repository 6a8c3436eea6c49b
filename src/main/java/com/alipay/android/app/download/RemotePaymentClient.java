package com.alipay.android.app.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IPayCallback;

public final class RemotePaymentClient {

    Activity activity;
    Object lock;
    IAlixPay paymentService;
    private boolean binding = false;

    private ServiceConnection connection = new PayServiceConnection(this);
    private IPayCallback callback = new PayCallback(this);

    public RemotePaymentClient(Activity activity) {
        this.activity = activity;
        this.lock = new Object();
    }

    /**
     * Only one request runs at a time: an overlapping call returns an empty string, and an
     * exception (also a service that cannot be bound) returns null.
     */
    private String sendRequest(String body, Intent intent) {
        String response = null;
        if (binding) {
            return "";
        }
        binding = true;
        boolean bound = true;
        if (paymentService == null) {
            bound = activity.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
        try {
            // onServiceConnected is delivered on the main thread, so calling this there would wait
            // forever. A service that was not bound never connects: nothing to wait for.
            synchronized (lock) {
                if (paymentService == null && bound) {// 如果paymentService是空，说明onServiceConnected方法没有被回调

                    lock.wait();// 等待onServiceConnected方法通知结束等待
                }
            }
            paymentService.registerCallback(callback);
            response = paymentService.pay(body);
            paymentService.unregisterCallback(callback);
            // Cleared so the next call binds again.
            paymentService = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Unbound through the context that bound it.
            try {
                activity.getApplicationContext().unbindService(connection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            paymentService = null;
            // Always reset, even after an error, so later requests are not refused.
            binding = false;
        }

        return response;
    }

    public String pay(String body) {
        return sendRequest(body, new Intent(IAlixPay.class.getName()));
    }

    public String payWithGphone(String body) {
        return sendRequest(body, new Intent("com.eg.android.AlipayGphone.IAlixPay"));
    }

}
