/*
 * Hosts the game activity and, once the base activity has run its own onCreate, hands it the
 * single DaldaraPlatform built in the constructor.
 */
package com.daldara;

import android.os.Bundle;

import com.bririrex.sdk.BririrexActivity;

public class DaldaraActivity extends BririrexActivity{
	private DaldaraPlatform plat;
	public DaldaraActivity(){
		plat=new DaldaraPlatform();
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setSdkPlatform(plat);
    }	
}
