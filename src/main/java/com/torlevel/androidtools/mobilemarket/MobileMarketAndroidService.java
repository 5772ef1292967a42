/*
 * Started service that reports a payment result to the server. Each start reads orderId, price and
 * payState from the intent and launches an UpdateOrder thread. That thread schedules a daemon
 * Timer that calls MobileMarketService.recordOrderResult at once and then every 12 seconds until
 * the reply is "0".
 */
package com.torlevel.androidtools.mobilemarket;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class MobileMarketAndroidService extends Service{
	private static String TAG= "MobileMarketAndroidService";
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public void onCreate() {
		Log.i(TAG, "MobileMarketAndroidService create");
	}

	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "MobileMarketAndroidService start");
		try{
			String orderId = intent.getStringExtra("orderId");
			String price = intent.getStringExtra("price");
			String payState = intent.getStringExtra("payState");
			Log.i(TAG, "订单信息：orderId:"+orderId+"price:"+price+"payState:"+payState);
			// Each start makes its own thread and timer, so several orders can be retried at the
			// same time.
			new UpdateOrder(orderId, price, payState).start();
		}catch(Exception ex){
			Log.e(TAG, "",ex);
		}
	}
	public void onDestroy() {
		Log.i(TAG, "MobileMarketAndroidService destroy");
	}
	
	class UpdateOrder extends Thread{
		private String orderId,price,payState;
		public UpdateOrder(String orderId,String price,String payState){
			this.orderId = orderId;
			this.price = price;
			this.payState = payState;
		}
		@Override
		public void run() {
			// The timer's thread is a daemon, and the UpdateOrder thread ends right after
			// scheduling, leaving the timer to do the work.
			Timer timer = new Timer(true);
			timer.schedule(new TimerTask(){
			    @Override
			    public void run() {
			    	String result = MobileMarketService.recordOrderResult(orderId, price, payState);
			    	Log.i(TAG, "订单信息：orderId:"+orderId+"price:"+price+"payState:"+payState+" 更新订单结果:"+result);
					// Any other reply, including "" after a failed post, leaves the task to run
					// again 12 seconds later.
					if("0".equals(result)){
						//当返回值为0的时候为订单入库成功。取消任务，终止循环。
						if(timer != null){
			   			   	timer.cancel();
						}
					}
			    }
			  }, 0, 12000);//立即启动，每12秒提交一次订单结果.			
		}
	}
}
