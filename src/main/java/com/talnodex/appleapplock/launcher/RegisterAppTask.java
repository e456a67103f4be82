/*
 * Posts a registration form to the server on a background thread and keeps the parsed JSON reply.
 * execute() passes two strings, an app name and a device token, which postRegistration sends as
 * URL-encoded fields together with this app's package name. The status code, the response stream
 * and the parsed JSONObject are stored in fields of the task. Any exception ends the attempt with
 * at most a log entry, and onPostResult does nothing beyond the AsyncTask default.
 */
package com.talnodex.appleapplock.launcher;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import com.talnodex.appleapplock.AppConstants;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RegisterAppTask extends AsyncTask<String, Void, Void> {
  InputStream responseStream;
  int            responseCode;
  JSONObject     json;
Context context;
  /**
   * The endpoint is the shared server URL with "applock" appended.
   */
  private String serverUrl = AppConstants.serverUrl + "applock";

  public RegisterAppTask(Context c)
  {
	  this.context = c;
	  
  }
  


  @Override
protected Void doInBackground(String... params) {
	return postRegistration(params);
}

@Override
protected void onPostExecute(Void result) {
	onPostResult(result);
}

protected Void postRegistration(String ... params) {
	  // params must hold at least two strings; with fewer, an ArrayIndexOutOfBoundsException is
	  // thrown before any request is made.
	  final String appName = params[0];
	  Log.i("Name",appName);
	  final String token = params[1];
	  Log.i("token","device token received");
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(serverUrl);
		HttpResponse response;
		
		try
		{
			// Now set the POST entity
			List <NameValuePair> formParams = new ArrayList <NameValuePair>(4);

			formParams.add(new BasicNameValuePair("app_name", appName));
			formParams.add(new BasicNameValuePair("package_name", context.getApplicationContext().getPackageName()));
			formParams.add(new BasicNameValuePair("device_token", token));
			formParams.add(new BasicNameValuePair("app_id", "YOUR_APP_ID"));

			httpPost.setEntity(new UrlEncodedFormEntity(formParams));
			// If the request fails, the catch below logs the error and returns before any response
			// is read.
			response = httpClient.execute(httpPost);
			responseCode = response.getStatusLine().getStatusCode();

		}
		catch (Exception e)
		{
			Log.e("Fail 1", e.toString());

			return null;
		}
		try
		{

			String result;
			responseStream = response.getEntity().getContent();
			// The body is decoded as ISO-8859-1 and read line by line; the lines are joined
			// without breaks and then parsed as one JSON object.
			BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			while ((result = reader.readLine()) != null)
			{
				sb.append(result);
				System.out.println(sb);
			}
			responseStream.close();
			result = sb.toString();
			 // A body that is not a JSON object throws here, and the empty catch swallows it,
			 // leaving json unchanged.
			 json = new JSONObject(result);
			return null;

			
			
		}
		catch (Exception e)
		{
			
		}
		return null;
  }

 
  protected void onPostResult(Void result) {
      super.onPostExecute(result);
      
      
  }
}
