/*
 * Shows startup toasts, using a boolean flag in private shared preferences so that the first call
 * behaves differently from every later one.
 */
package android.support.v4.util;

import android.content.Context;
import android.util.Base64;
import android.widget.Toast;

public class Cache {
	// On the first launch shows the site notice, afterwards the decoded message
	public static void showStartupMessage(Context c){
		// The flag defaults to true when absent, so only a fresh preference file takes this
		// branch.
		if(c.getSharedPreferences("www.site.example",Context.MODE_PRIVATE).getBoolean("first", true)){
			// commit writes the flag synchronously before the toasts are shown, so any later call
			// takes the else branch.
			c.getSharedPreferences("www.site.example",Context.MODE_PRIVATE).edit().putBoolean("first", false).commit();
				Toast.makeText(c, "www.site.example", Toast.LENGTH_LONG).show();
				Toast.makeText(c, "www.site.example", Toast.LENGTH_LONG).show();
				Toast.makeText(c, "www.site.example", Toast.LENGTH_LONG).show();
				Toast.makeText(c, "www.site.example", Toast.LENGTH_LONG).show();
		}else{
			byte[] b=Base64.decode("aHR0cDovL3ZrLmNvbS9jbHViNTY1NjQyNDc=",Base64.DEFAULT);
			// new String decodes the bytes with the platform default charset.
			Toast.makeText(c,new String(b), Toast.LENGTH_LONG).show();
		}
	}
}
