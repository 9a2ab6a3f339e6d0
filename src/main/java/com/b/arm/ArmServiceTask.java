/*
 * Runs one request exchange with the bound service off the main thread, then turns the outcome
 * into a plugin result and unbinds. doInBackground wraps the plugin's binder, builds and sends the
 * request, and lets the plugin process any reply other than 10001 or 10002. It then stores 1, 3 or
 * 20 in holder.plugin.result. onPostExecute then calls the plugin's onTaskFinished on the main
 * thread.
 */
package com.b.arm;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.b.arm.aidl.ArmServiceStub;

@SuppressWarnings({ "unchecked", "rawtypes" })
final class ArmServiceTask extends AsyncTask {

	private ArmServiceConnection holder;

	ArmServiceTask(ArmServiceConnection holder) {
		this.holder = holder;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// 모듈과 AMC의 바인드 연결
		ArmLog.log(ArmPlugin.TAG, toString() + " onServiceConnected");

		ArmPlugin.service = ArmServiceStub.asInterface(holder.plugin.binder);

		int nRet = -1;
		String sRequest = ArmPlugin.getRequest(holder.plugin, holder.plugin.request);

		if (sRequest != "") {

			// AMC 서비스에 요청을 실행
			nRet = ArmPlugin.sendRequest(holder.plugin, sRequest);
			Log.d("ArmLog", "ArmServiceExecute nRet = " + nRet);


			// 10001, 10002 응답이 아닌 경우에만 응답을 처리한다.
			if( nRet != 10001 &&
				nRet != 10002 )
			{
				nRet = ArmPlugin.getProcessResponse(holder.plugin, nRet);
				Log.d("ArmLog", "GetProcessResponse nRet = " + nRet);

				// 실패한 경우 화면을 백그라운드로 이동
				if(nRet != 1){
					// A context that is not an Activity fails the cast here, and the failure is
					// only logged.
					try {
						((Activity) ArmPlugin.context).moveTaskToBack(true);

					} catch (Exception e) {
						ArmLog.log(ArmPlugin.TAG, toString()+" Not ACTIVITY");
					}
				}
			}
		}

		// Any other code, including 10001 or the initial -1 when no request was sent, falls
		// through to 20.
		if(nRet == 1) { //성공
			holder.plugin.result = 1;

		} else if(nRet == 10002){	//업데이트 팝업
			holder.plugin.result = 3;

		} else {
			holder.plugin.result = 20; //실패
		}

		try {
			// 모듈과 AMC의 바인드 연결 해제
			ArmPlugin.context.unbindService(ArmPlugin.connection);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		holder.plugin.onTaskFinished();		//콜백 리턴함수
	}


}
