/*
 * Launch-only activity that starts one of two game activities, picked by comparing
 * CustomDefaults.APP_VERSION with CustomDefaults.GOOGLE_APP, and then finishes itself.
 */
package com.velvalor.ducktap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

		
	    if(CustomDefaults.APP_VERSION.equals(CustomDefaults.GOOGLE_APP))  //To change to different game
	    {
	    	Intent intentRequest = new Intent(this, GoogleGameTemplate.class);
			// The flags reuse an existing instance of the target and clear activities above it,
			// starting it in a new task if needed.
			intentRequest.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intentRequest, 10);	 
	    } else {
	    	Intent intentRequest = new Intent(this, GameTemplate.class);
			intentRequest.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intentRequest, 11);					
	    }
	    // Finishing here means this activity does not stay behind the game in the back stack.
	    this.finish();
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	}	
}
