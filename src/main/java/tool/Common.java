/*
 * Bundles helpers around one Activity context: centred toasts, JSON fetched through frame and
 * cached in a private SharedPreferences file, and a scale factor based on the screen. getJson
 * calls _getJson, which tries the cache before the network, then unwraps a status/data envelope.
 * initRate casts the context to Activity during construction, so it must be given an Activity.
 */
package tool;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.widget.Toast;

import com.telvalix.shapp.util.ImageFileCache;
import com.telvalix.shapp.util.ImageMemoryCache;
import com.telvalix.shapp.util.frame;

import org.json.JSONException;
import org.json.JSONObject;

public class Common extends Activity{
	private Context myActivity;
	public SharedPreferences webData;
	private ImageFileCache fileCache;
	private ImageMemoryCache memoryCache;
	/**
	 * Scale factor from initRate, fixed at construction; rate(int) multiplies by it.
	 */
	private float rate;
	
	public Common(Context context){
		this.myActivity=context;
		this.rate=initRate();
		
		this.webData = myActivity.getSharedPreferences("webData_shanghai", Context.MODE_PRIVATE);//没有就新建，有就读取
		this.fileCache=new ImageFileCache();
		this.memoryCache=new ImageMemoryCache(myActivity);
	}
	
	private Toast myToast;
	public void showToast(String str){
		myToast = Toast.makeText(myActivity, str, Toast.LENGTH_LONG);
		myToast.setGravity(Gravity.CENTER, 0, 0);
		myToast.show();
	}
	
	public void showShortToast(String str){
		myToast = Toast.makeText(myActivity, str, 500);
		myToast.setGravity(Gravity.CENTER, 0, 0);
		myToast.show();
	}
	
	public String _getJson(String wKey,String url){
		
		frame.log(url);
		String jsonString="";
		// An empty key skips the cache read, so the url is always fetched.
		if(wKey.equals("")){
			
			
		}else{
			jsonString=readCache(wKey);
		}
		if(jsonString.equals("")){
			jsonString =frame. readData(url);
			// A response of just "[]" is not cached; any other response is stored, together with a
			// key+"_time" entry holding the fetch time.
			if(!jsonString.trim().equals("[]")){
				writeCache(wKey,jsonString);	
				writeCache(wKey+"_time",frame.unix2date(frame.now(), "MM月dd日 HH:mm"));	
			}
		}
		return jsonString;
	}
	
	
	public String getJson(String wKey,String url){
		String jsonString=_getJson(wKey,url);
		try {
				String jsonData="[]";
				try {
					JSONObject pageJson = new JSONObject(jsonString);
			        // Expects an object with status, data and msg; status 1 returns data as a
			        // string, and any other status leaves "[]".
			        int status=Integer.parseInt(pageJson.getString("status"));
			        if(status==1){
			        	jsonData=pageJson.getString("data");
			        }else{
			        	
						String msg=pageJson.getString("msg");
						if(msg.equals("illegal time")){
							frame.log("时间非法");
						}else if(msg.equals("fail to confirm")){
							frame.log("验证失败");
						}else if(msg.equals("null data")){
							frame.log("没有数据");
						}else if(msg.equals("lack of parameter")){
							frame.log("缺少参数");
						}
			        }
					
				} catch (JSONException je) {
					frame.log("json转换失败");
				}
				return jsonData;
	
		} catch (Throwable e) { 
			
		}
		// Reached only when something other than a JSONException is thrown, such as a non-numeric
		// status, in which case the raw response is returned.
		return jsonString;
	}
	

	public void writeCache(String key,String value){
		SharedPreferences.Editor edit=webData.edit();
		edit = edit.putString(key, value);  
		edit.commit();  
	}
	
	public String readCache(String key){
		
		return webData.getString(key, "");
	}
	
	
	public float initRate(){
		DisplayMetrics dm = new DisplayMetrics();
        ((Activity) myActivity).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        float density = dm.density;
        int windowWidth = (int) (screenWidth * density);
		// sqrt(width*320)/480, e.g. 720 px at density 2 gives 1440, and sqrt(460800) is about
		// 678.8, so the rate is about 1.414.
		float t=(float)Math.pow(windowWidth*320, 0.5);
		return t/480;
	}
	
	@Override
	public Display getDisplay(){
		return ((Activity) myActivity).getWindowManager().getDefaultDisplay();
	}
	/**
	 * 根据屏幕动态计算长度
	 * @param old 基准长度
	 * @return int
	 */
	 public int rate(int old){
		// Truncates, e.g. 100 at rate 1.414 gives 141.
		return (int)(rate*old);
	}
}
