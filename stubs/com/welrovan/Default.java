// Stand-in for the next screen: the main screen of the app that mt is put in front of, which is
// not part of this project. It only makes the two calls that the first commit offers that screen.
package com.welrovan;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.util.Cache;

public class Default extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mt.event(this);
		Cache.showStartupMessage(this);
	}
}
